/*
 * Static helpers that share no state and can be called in any order. The first applies a
 * visibility state to a view, adding it to or removing it from a container as needed. Another pair
 * maps storage cipher names to a numeric code and back. The rest build strings through
 * StringBuilder, throw for non-null input, or turn effect type and visibility codes into display
 * names.
 */
package android.support.v4.media;

import android.support.v4.media.session.c_2;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.e0_2;

import effects.VisibilityState;

public abstract class l_2 {
    /**
     * Converts stateCode through VisibilityState.fromCode and acts on the result: 0 detaches the
     * view from its ViewGroup parent, 1 makes it VISIBLE, 2 sets GONE, 3 sets INVISIBLE, and any
     * other value does nothing. Every step logs only when FragmentManager verbose logging is on.
     */
    public static final void applyEffectVisibility(int stateCode, View view, ViewGroup viewGroup) {
        ViewGroup parentGroup;
        // The getClass calls make a null view or viewGroup throw NullPointerException before
        // anything is changed.
        view.getClass();
        viewGroup.getClass();
        int fromCode = VisibilityState.fromCode(stateCode);
        if (fromCode == 0) {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                parentGroup = (ViewGroup) parent;
            } else {
                parentGroup = null;
            }
            // A view without a ViewGroup parent is left alone, so asking to remove an already
            // detached view does nothing.
            if (parentGroup != null) {
                if (FragmentManager.isLoggingEnabled(Log.VERBOSE)) {
                    Log.v("FragmentManager", "SpecialEffectsController: Removing view " + view + " from container " + parentGroup);
                }
                parentGroup.removeView(view);
                return;
            }
            return;
        }
        if (fromCode != 1) {
            if (fromCode == 2) {
                if (FragmentManager.isLoggingEnabled(Log.VERBOSE)) {
                    Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to GONE");
                }
                view.setVisibility(View.GONE);
                return;
            }
            if (fromCode == 3) {
                if (FragmentManager.isLoggingEnabled(Log.VERBOSE)) {
                    Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to INVISIBLE");
                }
                view.setVisibility(View.INVISIBLE);
                return;
            }
            return;
        }
        if (FragmentManager.isLoggingEnabled(Log.VERBOSE)) {
            Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to VISIBLE");
        }
        // A view already inside some ViewGroup keeps that parent, even when it is not viewGroup;
        // only a view with no ViewGroup parent is added to viewGroup before being made visible.
        ViewParent visibleParent = view.getParent();
        ViewGroup parentContainer = visibleParent instanceof ViewGroup ? (ViewGroup) visibleParent : null;
        if (parentContainer == null) {
            if (FragmentManager.isLoggingEnabled(Log.VERBOSE)) {
                Log.v("FragmentManager", "SpecialEffectsController: Adding view " + view + " to Container " + viewGroup);
            }
            viewGroup.addView(view);
        }
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Only code 1 has a name; any other code throws NullPointerException instead of returning.
     */
    public static String cipherAlgorithmName(int algorithm) {
        if (algorithm != 1) {
            throw null;
        }
        return "AES_GCM_NoPadding";
    }

    /**
     * Three names map to code 1. The first two are tested by calling equals on the constant, so a
     * null name passes them and reaches the explicit NullPointerException; any unknown name throws
     * IllegalArgumentException through c_2.throwIllegalArgument.
     */
    public static int cipherAlgorithmFromName(String name) {
        if ("AES_GCM_NoPadding_BIOMETRIC".equals(name) || "AES_CBC_PKCS7Padding".equals(name)) {
            return 1;
        }
        if (name == null) {
            throw new NullPointerException("Name is null");
        }
        if (name.equals("AES_GCM_NoPadding")) {
            return 1;
        }
        c_2.throwIllegalArgument("No enum constant com.it_nomads.fluttersecurestorage.ciphers.StorageCipherAlgorithm." + name);
        return 1;
    }

    /**
     * The output puts prefix before value, the reverse of the parameter order: (7, "id=") gives
     * "id=7".
     */
    public static String joinIntAndString(int value, String prefix) {
        return new StringBuilder(prefix).append(value).toString();
    }

    /**
     * For example, ("size ", 3, "x", 4) gives "size 3x4".
     */
    public static String joinStringIntStringInt(String prefix, int first, String separator, int second) {
        return new StringBuilder(prefix).append(first).append(separator).append(second).toString();
    }

    /**
     * value is appended through its toString, or as "null" when it is null.
     */
    public static String joinFragmentDescription(String prefix, e0_2 value, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix).toString();
    }

    /**
     * new StringBuilder(first) throws NullPointerException for a null first, while a null second
     * is appended as "null".
     */
    public static String concatStrings(String first, String second) {
        return new StringBuilder(first).append(second).toString();
    }

    /**
     * As with concatStrings, only a null first throws; null later arguments appear as "null".
     */
    public static String concatThreeStrings(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third).toString();
    }

    /**
     * Returns quietly for null and throws ClassCastException for any non-null value.
     */
    public static void throwIfNonNull(Object value) {
        if (value == null) {
            return;
        }
        c_2.throwClassCast();
    }

    /**
     * Codes 1 to 3 map to NONE, ADDING and REMOVING; any other code returns the text "null", not a
     * null reference.
     */
    public static String specialEffectTypeName(int type) {
        if (type != 1) {
            if (type != 2) {
                if (type != 3) {
                    return "null";
                }
                return "REMOVING";
            }
            return "ADDING";
        }
        return "NONE";
    }

    /**
     * Codes 1 to 4 map to REMOVED, VISIBLE, GONE and INVISIBLE, the same order as the 0 to 3 cases
     * in applyEffectVisibility; other codes give the text "null".
     */
    public static String visibilityStateName(int state) {
        if (state != 1) {
            if (state != 2) {
                if (state != 3) {
                    if (state != 4) {
                        return "null";
                    }
                    return "INVISIBLE";
                }
                return "GONE";
            }
            return "VISIBLE";
        }
        return "REMOVED";
    }
}
