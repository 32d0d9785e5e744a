package com.tg.essdk.showcase.lib;

/**
 * Result of a task LibUtil ran, delivered where LibUtil says (the main thread for logins).
 */
public interface TaskCallback {
    void onPostExecute(Integer result);
}
