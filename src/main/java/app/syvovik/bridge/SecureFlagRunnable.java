package app.syvovik.bridge;

import android.view.WindowManager;

import app.syvovik.syvovik.MainActivity;

/** Sets or clears FLAG_SECURE on the activity's window. */
public final class SecureFlagRunnable implements Runnable {
  public final boolean secure;
  public final MainActivity activity;

  /** Captures the secure state and the activity to set it on. */
  public SecureFlagRunnable(boolean secure, MainActivity activity) {
    this.secure = secure;
    this.activity = activity;
  }

  @Override
  public void run() {
    // FLAG_SECURE blocks screenshots and keeps the window off non-secure displays. Window changes
    // like this must run on the UI thread.
    if (secure) {
      activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
          WindowManager.LayoutParams.FLAG_SECURE);
    } else {
      activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }
  }
}
