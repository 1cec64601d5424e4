/*
 * Sets on a PiP params builder whether the activity enters picture-in-picture by itself when the
 * user leaves it.
 */
package androidx.core.app;

import android.app.PictureInPictureParams;

/** Outlined platform call of API 31 and up. */
public final class Api31Calls {
    public static void setAutoEnterEnabled(PictureInPictureParams.Builder builder, boolean enabled) {
        builder.setAutoEnterEnabled(enabled);
    }
}
