package androidx.core.app;

import android.app.PictureInPictureParams;

/** Outlined platform call of API 31 and up. */
public final class j_2 {
    public static void q(PictureInPictureParams.Builder builder, boolean enabled) {
        builder.setAutoEnterEnabled(enabled);
    }
}
