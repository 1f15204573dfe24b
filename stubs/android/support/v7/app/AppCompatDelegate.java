// Replacement for the support library's AppCompatDelegate: only the vector-drawable switch,
// which is just remembered because the framework inflates vector drawables itself.
package android.support.v7.app;

public abstract class AppCompatDelegate {

    private static boolean compatVectorFromResourcesEnabled;

    AppCompatDelegate() {
    }

    public static void setCompatVectorFromResourcesEnabled(boolean enabled) {
        compatVectorFromResourcesEnabled = enabled;
    }
}
