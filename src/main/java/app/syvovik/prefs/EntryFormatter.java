/*
 * Formats one preferences map entry as an indented "name = value" line for
 * PreferencesMap.toString, through a single shared function instance.
 */
package app.syvovik.prefs;

import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class EntryFormatter extends Lambda implements Function1 {
    public static final EntryFormatter FORMATTER = new EntryFormatter(1);

    public EntryFormatter(int arity) {
        super(arity);
    }

    @Override
    public final Object invoke(Object obj) {
        Map.Entry entry = (Map.Entry) obj;
        // A null entry fails here, and a key that is not a PreferencesKey fails at the cast below.
        entry.getClass();
        String valueText;
        Object value = entry.getValue();
        // Byte arrays are listed element by element, so {1, -2} prints as [1, -2], because
        // String.valueOf on an array would not show its contents.
        if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            int i = 0;
            for (byte b : bytes) {
                i++;
                if (i > 1) {
                    sb.append(", ");
                }
                sb.append(String.valueOf(b));
            }
            sb.append("]");
            valueText = sb.toString();
        } else {
            valueText = String.valueOf(entry.getValue());
        }
        return "  " + ((PreferencesKey) entry.getKey()).name + " = " + valueText;
    }
}
