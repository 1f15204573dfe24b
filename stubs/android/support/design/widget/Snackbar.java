// Replacement for the design library's Snackbar: a dark bar with the message and an action
// button, added at the bottom of the screen's content frame until the action is tapped.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.design.R;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class Snackbar {

    public static final int LENGTH_INDEFINITE = -2;

    private final ViewGroup container;
    private final LinearLayout view;
    private final TextView textView;
    private final Button actionButton;
    /**
     * The duration is stored but never read, so the bar stays until its action is tapped. In the
     * design library, a duration other than LENGTH_INDEFINITE dismisses the bar on a timer.
     */
    private final int duration;

    private Snackbar(ViewGroup container, CharSequence text, int duration) {
        this.container = container;
        this.duration = duration;
        Context context = container.getContext();
        float density = context.getResources().getDisplayMetrics().density;

        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setBackgroundColor(0xFF323232);
        view.setPadding((int) (16 * density), (int) (6 * density), (int) (8 * density), (int) (6 * density));
        view.setElevation(6 * density);
        // Touches on the bar must not reach the screen underneath.
        view.setClickable(true);

        textView = new TextView(context);
        textView.setId(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setText(text);
        view.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        actionButton = new Button(context);
        actionButton.setBackgroundColor(Color.TRANSPARENT);
        actionButton.setVisibility(View.GONE);
        view.addView(actionButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public static Snackbar make(View view, int resId, int duration) {
        return new Snackbar(findContainer(view), view.getResources().getText(resId), duration);
    }

    /** The content frame of the window the view is in, or else its topmost ancestor. */
    private static ViewGroup findContainer(View view) {
        View root = view.getRootView();
        View content = root.findViewById(android.R.id.content);
        if (content instanceof ViewGroup) {
            return (ViewGroup) content;
        }
        if (root instanceof ViewGroup) {
            return (ViewGroup) root;
        }
        throw new IllegalArgumentException("No parent for the snackbar found from the given view.");
    }

    public Snackbar setAction(CharSequence text, final View.OnClickListener listener) {
        actionButton.setText(text);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dismiss();
            }
        });
        return this;
    }

    public Snackbar setActionTextColor(int color) {
        actionButton.setTextColor(color);
        return this;
    }

    public View getView() {
        return view;
    }

    /**
     * The bar is added at once with no animation or queue. The design library shows one snackbar
     * at a time through its manager and animates it in.
     */
    public void show() {
        if (view.getParent() != null) {
            return;
        }
        container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private void dismiss() {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
