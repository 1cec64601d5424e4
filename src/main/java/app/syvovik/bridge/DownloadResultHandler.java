/*
 * Serves as a channel reply whose only effect is releasing the service's audio binding. Success,
 * error and notImplemented all make that same call, and the reply's value is ignored.
 */
package app.syvovik.bridge;

import app.syvovik.syvovik.DownloadService;

import io.flutter.plugin.common.MethodChannel;

/** Calls {@link DownloadService#unbindAudioService()} whatever the channel call returned. */
public final class DownloadResultHandler implements MethodChannel.Result {
  public final DownloadService service;

  public DownloadResultHandler(DownloadService service) {
    this.service = service;
  }

  @Override
  public void success(Object fetched) {
    service.unbindAudioService();
  }

  @Override
  public void error(String code, String message, Object details) {
    service.unbindAudioService();
  }

  @Override
  public void notImplemented() {
    service.unbindAudioService();
  }
}
