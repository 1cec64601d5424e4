/*
 * Groups static one-line forwards to newer platform calls: typed package-manager flag objects,
 * ImageReader builder setup, surface visibility and crop, fence waiting, handwriting and
 * back-navigation registration, plus an empty noOp. Most take the object to act on as a parameter
 * and apply one fixed constant or argument to it. No state is shared between them. Each call must
 * run only on an API level that has the wrapped method.
 */
package app.syvovik.bridge;

import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.HardwareBuffer;
import android.hardware.SyncFence;
import android.media.ImageReader;
import android.view.SurfaceControl;
import android.view.View;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

/** Thin static wrappers around newer platform APIs. */
public abstract class BuilderFactories {
  private static final long FLAGS = 128L;
  private static final long RESOLVE_FLAGS = 0L;
  private static final int MAX_IMAGES_PREVIEW = 7;
  private static final int MAX_IMAGES_NOTIFICATION = 4;
  private static final long GPU_SAMPLED_USAGE = HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE;
  private static final int PRIVATE_FORMAT = ImageFormat.PRIVATE;

  /**
   * Wraps the fixed FLAGS mask in the typed flags object that newer PackageManager lookups take in
   * place of a raw int.
   */
  public static PackageManager.ApplicationInfoFlags appInfoFlags() {
    return PackageManager.ApplicationInfoFlags.of(FLAGS);
  }

  public static PackageManager.ResolveInfoFlags resolveInfoFlags() {
    return PackageManager.ResolveInfoFlags.of(RESOLVE_FLAGS);
  }

  public static ImageReader.Builder imageReaderBuilder(int width, int height) {
    return new ImageReader.Builder(width, height);
  }

  public static void noOp() {}

  /**
   * Blocks the calling thread with no timeout until the fence signals.
   */
  public static void awaitFence(SyncFence fence) {
    fence.awaitForever();
  }

  /**
   * The builder setter returns the builder but changes it in place, so dropping the return value
   * here loses nothing.
   */
  public static void setMaxImagesSeven(ImageReader.Builder b) {
    b.setMaxImages(MAX_IMAGES_PREVIEW);
  }

  public static void showSurface(SurfaceControl.Builder builder) {
    builder.setHidden(false);
  }

  /**
   * The crop takes effect only once the caller applies the transaction.
   */
  public static void setCrop(
      SurfaceControl.Transaction transaction, SurfaceControl control, Rect rect) {
    transaction.setCrop(control, rect);
  }

  public static void disableAutoHandwriting(View view) {
    view.setAutoHandwritingEnabled(false);
  }

  public static void registerBackCallback(
      OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
    dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
  }

  public static void setMaxImagesFour(ImageReader.Builder b) {
    b.setMaxImages(MAX_IMAGES_NOTIFICATION);
  }

  public static void setUsageFlags(ImageReader.Builder b) {
    b.setUsage(GPU_SAMPLED_USAGE);
  }

  public static void setPrivateFormat(ImageReader.Builder b) {
    b.setImageFormat(PRIVATE_FORMAT);
  }
}
