// Replacement for the support library's ItemTouchHelper: watches touches on the attached
// RecyclerView and turns a vertical drag from one row onto another into Callback.onMove and a
// long enough sideways move into Callback.onSwiped.
package android.support.v7.widget.helper;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class ItemTouchHelper {

    public static final int UP = 1;
    public static final int DOWN = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int START = 16;
    public static final int END = 32;

    private static final int IDLE = 0;
    private static final int DRAGGING = 1;
    private static final int SWIPING = 2;
    private static final int IGNORED = 3;

    private final Callback callback;
    private RecyclerView recyclerView;

    private RecyclerView.ViewHolder pressed;
    private int flags;
    private float downX, downY;
    private int state;

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return handleTouch((RecyclerView) v, event);
        }
    };

    public ItemTouchHelper(Callback callback) {
        this.callback = callback;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView == recyclerView) {
            return;
        }
        if (this.recyclerView != null) {
            this.recyclerView.setOnTouchListener(null);
            endGesture();
        }
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            // This replaces any touch listener the list already had. The support library adds an
            // item touch listener instead, so other listeners keep working.
            recyclerView.setOnTouchListener(touchListener);
        }
    }

    private boolean handleTouch(RecyclerView rv, MotionEvent event) {
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                endGesture();
                pressed = findHolderAt(rv, event.getX(), event.getY());
                flags = pressed == null ? 0 : callback.getMovementFlags(rv, pressed);
                downX = event.getX();
                downY = event.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                if (pressed == null) {
                    return false;
                }
                // A drag starts as soon as a vertical move passes the touch slop. In the support
                // library, a drag starts by default only after a long press.
                if (state == IDLE && Math.max(Math.abs(dx), Math.abs(dy)) > touchSlop(rv)) {
                    if (Math.abs(dy) >= Math.abs(dx)) {
                        state = (dragFlags() & (UP | DOWN)) != 0 ? DRAGGING : IGNORED;
                    } else {
                        state = swipeDirection(rv, dx) != 0 ? SWIPING : IGNORED;
                    }
                }
                if (state == DRAGGING) {
                    pressed.itemView.setTranslationY(dy);
                } else if (state == SWIPING) {
                    pressed.itemView.setTranslationX(dx);
                }
                return state == DRAGGING || state == SWIPING;
            case MotionEvent.ACTION_UP:
                if (pressed == null) {
                    return false;
                }
                RecyclerView.ViewHolder holder = pressed;
                boolean taken = state == DRAGGING || state == SWIPING;
                boolean ignored = state == IGNORED;
                endGesture();
                if (ignored || holder.getAdapterPosition() < 0) {
                    return taken;
                }
                if (Math.abs(dy) >= Math.abs(dx) && Math.abs(dy) > touchSlop(rv)) {
                    RecyclerView.ViewHolder target = findHolderAt(rv, event.getX(), event.getY());
                    if (target != null && target != holder) {
                        int needed = target.getAdapterPosition() > holder.getAdapterPosition() ? DOWN : UP;
                        if ((dragFlags() & needed) != 0) {
                            // onMove is called once, on release, and its return value is ignored.
                            // The support library calls it during the drag each time the row
                            // passes another row, and it checks the returned value.
                            callback.onMove(rv, holder, target);
                            return true;
                        }
                    }
                } else if (Math.abs(dx) > Math.abs(dy)
                        && Math.abs(dx) > Math.max(touchSlop(rv), holder.itemView.getWidth() / 3f)) {
                    int direction = swipeDirection(rv, dx);
                    if (direction != 0) {
                        callback.onSwiped(holder, direction);
                        return true;
                    }
                }
                return taken;
            case MotionEvent.ACTION_CANCEL:
                endGesture();
                return false;
            default:
                return state == DRAGGING || state == SWIPING;
        }
    }

    private void endGesture() {
        if (pressed != null) {
            pressed.itemView.setTranslationX(0);
            pressed.itemView.setTranslationY(0);
        }
        pressed = null;
        state = IDLE;
    }

    private int dragFlags() {
        return (flags >> 16) & 0xff;
    }

    /**
     * LEFT or RIGHT when the swipe flags hold it, otherwise START or END for that side (following
     * the list's layout direction), otherwise 0 when the flags allow no swipe that way.
     */
    private int swipeDirection(RecyclerView rv, float dx) {
        int swipeFlags = (flags >> 8) & 0xff;
        boolean rtl = rv.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        int absolute = dx < 0 ? LEFT : RIGHT;
        int relative = (dx < 0) != rtl ? START : END;
        if ((swipeFlags & absolute) != 0) {
            return absolute;
        }
        if ((swipeFlags & relative) != 0) {
            return relative;
        }
        return 0;
    }

    private static int touchSlop(RecyclerView rv) {
        return ViewConfiguration.get(rv.getContext()).getScaledTouchSlop();
    }

    /** The holder whose row lies under the point (in the list's own coordinates), or null. */
    private static RecyclerView.ViewHolder findHolderAt(RecyclerView rv, float x, float y) {
        int contentX = (int) x + rv.getScrollX();
        int contentY = (int) y + rv.getScrollY();
        Rect bounds = new Rect();
        for (int i = 0; ; i++) {
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);
            if (holder == null) {
                return null;
            }
            bounds.set(0, 0, holder.itemView.getWidth(), holder.itemView.getHeight());
            rv.offsetDescendantRectToMyCoords(holder.itemView, bounds);
            if (bounds.contains(contentX, contentY)) {
                return holder;
            }
        }
    }

    public abstract static class Callback {

        public abstract int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

        public abstract boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                       RecyclerView.ViewHolder target);

        public abstract void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);

        /** Swipe flags go in bits 8-15, drag flags in bits 16-23. */
        public static int makeMovementFlags(int dragFlags, int swipeFlags) {
            // Bits 0-7 stay zero here. The support library also puts the drag and swipe flags
            // together in those bits.
            return (swipeFlags << 8) | (dragFlags << 16);
        }
    }
}
