package com.tg.yj.personal.zxing.result;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.tg.yj.personal.R;
import com.tg.yj.personal.utils.ToolUtils;

/**
 * Base of the handlers of a decoded result: keeps the parsed result and offers the actions its
 * buttons run (web search, share by e-mail or SMS, open a URL, the custom product search).
 */
public abstract class ResultHandler {

  /** Preference holding the custom product search URL, "%s" standing for the text. */
  private static final String KEY_CUSTOM_PRODUCT_SEARCH = "preferences_custom_product_search";

  private final Activity activity;
  private final ParsedResult result;
  private final Result rawResult;
  private final String customProductSearch;

  ResultHandler(Activity activity, ParsedResult result, Result rawResult) {
    this.activity = activity;
    this.result = result;
    this.rawResult = rawResult;
    String search = PreferenceManager.getDefaultSharedPreferences(activity)
            .getString(KEY_CUSTOM_PRODUCT_SEARCH, null);
    this.customProductSearch = search == null || search.trim().isEmpty() ? null : search.trim();
  }

  public final ParsedResult getResult() {
    return result;
  }

  public abstract int getButtonCount();

  public abstract int getButtonText(int index);

  public abstract void handleButtonPress(int index);

  public abstract int getDisplayTitle();

  final boolean hasCustomProductSearch() {
    return customProductSearch != null;
  }

  final void webSearch(String query) {
    Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
    intent.putExtra("query", query);
    launchIntent(intent);
  }

  final void shareByEmail(String contents) {
    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
    intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.msg_default_mms_subject));
    intent.putExtra(Intent.EXTRA_TEXT, contents);
    launchIntent(intent);
  }

  final void shareBySms(String contents) {
    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
    intent.putExtra("sms_body", contents);
    launchIntent(intent);
  }

  final void openUrl(String url) {
    launchIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
  }

  /** The custom product search URL with the text (and the format, for "%f") filled in. */
  final String fillInCustomSearchUrl(String text) {
    String url = customProductSearch.replace("%s", Uri.encode(text));
    if (rawResult != null) {
      url = url.replace("%f", rawResult.getBarcodeFormat().toString());
    }
    return url;
  }

  private void launchIntent(Intent intent) {
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    try {
      activity.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      ToolUtils.showTip(activity, R.string.msg_intent_failed);
    }
  }
}
