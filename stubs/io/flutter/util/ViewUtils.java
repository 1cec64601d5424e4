/* Stand-in for Flutter's view helpers: a visitor of views, and a test of a view's class. */
package io.flutter.util;

import android.view.View;

public final class ViewUtils {
    /** Visits one view; answers whether it matches. */
    public interface ViewVisitor {
        boolean run(View view);
    }

    /** Whether the view is an instance of one of the classes. */
    public static boolean a(Class[] classes, View view) {
        for (Class type : classes) {
            if (type.isInstance(view)) {
                return true;
            }
        }
        return false;
    }
}
