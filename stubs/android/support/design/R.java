// Replacement for the design library's R class: only the id of the Snackbar's message view,
// chosen outside the app (0x7f...) and framework (0x01...) id ranges.
package android.support.design;

public final class R {

    private R() {
    }

    public static final class id {

        private id() {
        }

        public static final int snackbar_text = 0x0f000001;
    }
}
