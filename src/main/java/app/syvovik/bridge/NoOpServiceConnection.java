/*
 * Implements ServiceConnection with empty callbacks, so a binding that uses it gets no notice when
 * the service connects or disconnects.
 */
package app.syvovik.bridge;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Service connection that ignores both callbacks. */
public final class NoOpServiceConnection implements ServiceConnection {
  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {}

  @Override
  public void onServiceDisconnected(ComponentName name) {}
}
