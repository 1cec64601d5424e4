/*
 * Calls each BuilderFactories wrapper under Robolectric and reads the outcome back from the
 * platform object: flag values, ImageReader settings, handwriting state and surface building.
 * Calls with nothing to read back, such as awaitFence, registerBackCallback and setCrop, pass as
 * long as they don't throw.
 */
package app.syvovik.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.HardwareBuffer;
import android.media.ImageReader;
import android.view.SurfaceControl;
import android.view.View;
import android.window.OnBackInvokedCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The platform wrappers. */
@RunWith(RobolectricTestRunner.class)
public class BuilderFactoriesTest {
    @Test
    public void wrappersReachThePlatform() {
        assertEquals(128L, BuilderFactories.appInfoFlags().getValue());
        assertEquals(0L, BuilderFactories.resolveInfoFlags().getValue());
        // The three setters run on one 64 by 32 builder before build. The reader must then report
        // 7 images, the PRIVATE format and GPU-sampled usage.
        ImageReader.Builder builder = BuilderFactories.imageReaderBuilder(64, 32);
        BuilderFactories.setMaxImagesSeven(builder);
        BuilderFactories.setUsageFlags(builder);
        BuilderFactories.setPrivateFormat(builder);
        ImageReader reader = builder.build();
        assertEquals(7, reader.getMaxImages());
        assertEquals(ImageFormat.PRIVATE, reader.getImageFormat());
        assertEquals(HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE, reader.getUsage());
        // A second builder checks the other max-images setter on its own: 4.
        ImageReader.Builder four = BuilderFactories.imageReaderBuilder(8, 8);
        BuilderFactories.setMaxImagesFour(four);
        assertEquals(4, four.build().getMaxImages());
        // ReflectionHelpers calls the static createEmpty method to get a fence for awaitFence.
        BuilderFactories.awaitFence(org.robolectric.util.ReflectionHelpers.callStaticMethod(
                android.hardware.SyncFence.class, "createEmpty"));
        View view = new View(RuntimeEnvironment.getApplication());
        BuilderFactories.disableAutoHandwriting(view);
        assertFalse(view.isAutoHandwritingEnabled());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OnBackInvokedCallback callback = () -> {};
        BuilderFactories.registerBackCallback(activity.getOnBackInvokedDispatcher(), callback);
        // The surface needs a name before it is built. showSurface runs on the builder before
        // build, and setCrop needs the built control.
        SurfaceControl.Builder surface = new SurfaceControl.Builder().setName("s");
        BuilderFactories.showSurface(surface);
        SurfaceControl control = surface.build();
        BuilderFactories.setCrop(new SurfaceControl.Transaction(), control, new Rect(0, 0, 1, 1));
    }
}
