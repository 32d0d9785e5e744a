/*
 * Handles a decoded text result by offering buttons whose labels come from buttonTextIds. The
 * button index picks an action in handleButtonPress, so the array order must match the switch
 * cases. The last button, custom product search, is hidden when hasCustomProductSearch is false.
 */
package com.tg.yj.personal.zxing.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.tg.yj.personal.R;

/**
 * 结果为文本的处理器
 */
public final class TextResultHandler extends ResultHandler {

  // 按钮文本
  private static final int[] buttonTextIds = {
          R.string.button_web_search,
          R.string.button_share_by_email,
          R.string.button_share_by_sms,
          R.string.button_custom_product_search,
  };

  /**
   * 构造方法
   * @param activity 当前捕获活动
   * @param result 解码结果
   * @param rawResult 原生结果
   */
  public TextResultHandler(Activity activity, ParsedResult result, Result rawResult) {
    super(activity, result, rawResult);
  }

  @Override
  public int getButtonCount() {
    // With four ids, the count is 4 when custom search exists and 3 otherwise, so index 3 is only
    // offered in the first case.
    return hasCustomProductSearch() ? buttonTextIds.length : buttonTextIds.length - 1;
  }

  @Override
  public int getButtonText(int index) {
    return buttonTextIds[index];
  }

  @Override
  public void handleButtonPress(int index) {
    // Every action works on the display form of the parsed result.
    String text = getResult().getDisplayResult();
    switch (index) {
    case 0:
      webSearch(text);
      break;
    case 1:
      shareByEmail(text);
      break;
    case 2:
      shareBySms(text);
      break;
    case 3:
      // Builds a URL from the text through fillInCustomSearchUrl and opens it.
      openUrl(fillInCustomSearchUrl(text));
      break;
    }
  }

  @Override
  public int getDisplayTitle() {
    return R.string.result_text;
  }

}
