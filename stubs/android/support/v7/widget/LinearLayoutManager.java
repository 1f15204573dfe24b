// Replacement for the support library's LinearLayoutManager: rows are always stacked
// vertically by RecyclerView; this only scrolls the attached list to a row.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int VERTICAL = 1;

    private final int orientation;
    private final boolean reverseLayout;

    /**
     * Orientation and reverseLayout are ignored, unlike the real manager.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
        this.reverseLayout = reverseLayout;
    }

    /**
     * Scrolls the list so the row at the position is at the top (or as far as the list can
     * scroll), now if the list is laid out, otherwise at its next layout.
     */
    public void scrollToPosition(int position) {
        if (recyclerView != null) {
            recyclerView.scrollToRow(position);
        }
    }
}
