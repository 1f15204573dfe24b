// Replacement for the support library's ContextCompat: hands colour and permission look-ups
// to the framework Context.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    protected ContextCompat() {
    }

    /**
     * Needs API 23 here; the support version falls back on older levels.
     */
    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
