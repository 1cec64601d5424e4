/*
 * Stand-in for Play Core's review manager (Play Core can't be had here): a is the review service,
 * present only where a com.android.vending package is installed, b the app's package name, c the
 * logger.
 */
package j1;

import android.content.Context;
import android.content.pm.PackageManager;

public final class g_2 {
    public static final k1.f_2 c = new k1.f_2("ReviewService");
    public final k1.l_2 a;
    public final String b;

    public g_2(Context context) {
        this.b = context.getPackageName();
        k1.l_2 service;
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            service = new k1.l_2(context);
        } catch (PackageManager.NameNotFoundException e) {
            service = null;
        }
        this.a = service;
    }
}
