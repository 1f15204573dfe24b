// Replacement for the tip library: a builder makes a tip that shows a text next to an anchor
// view as an overlay on the activity's decor view; touching the tip or the overlay removes it and
// tells the dismiss listener.
package io.github.douglasjunior.androidSimpleTooltip;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SimpleTooltip {

    /** Told when a tip has been closed. */
    public interface OnDismissListener {
        void onDismiss(SimpleTooltip tooltip);
    }

    /** Every setter returns the builder. */
    public static class Builder {

        private final Activity activity;
        private View anchor;
        private String text = "";
        private int gravity = Gravity.BOTTOM;
        private OnDismissListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder anchorView(View anchor) {
            this.anchor = anchor;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        /** Where the tip goes: Gravity.TOP above the anchor, BOTTOM below, START/END beside, else centred on it. */
        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        // The display options below have no effect in this replacement.
        public Builder dismissOnInsideTouch(boolean value) {
            return this;
        }

        public Builder dismissOnOutsideTouch(boolean value) {
            return this;
        }

        public Builder modal(boolean value) {
            return this;
        }

        public Builder highlightShape(int value) {
            return this;
        }

        public Builder overlayOffset(float value) {
            return this;
        }

        public Builder onDismissListener(OnDismissListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Unlike the library, whose build() rejects a missing anchor view, a null anchor is
         * accepted here and the tip is centred over the whole window.
         */
        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }

    private final Activity activity;
    private final View anchor;
    private final String text;
    private final int gravity;
    private final OnDismissListener listener;
    private FrameLayout overlay;

    private SimpleTooltip(Builder builder) {
        activity = builder.activity;
        anchor = builder.anchor;
        text = builder.text;
        gravity = builder.gravity;
        listener = builder.listener;
    }

    /** Shows the tip now if the anchor is laid out, otherwise after its first layout. */
    public void show() {
        if (overlay != null) {
            return;
        }
        // The library shows the tip in a popup window with an arrow pointing at the anchor; here
        // it is a plain coloured text view laid over the decor view, with no arrow.
        overlay = new FrameLayout(activity);
        if (anchor == null || (anchor.isAttachedToWindow() && anchor.isLaidOut())) {
            addOverlay();
            return;
        }
        anchor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (anchor.isAttachedToWindow() && anchor.isLaidOut()) {
                    anchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    addOverlay();
                }
            }
        });
    }

    private void addOverlay() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        float density = activity.getResources().getDisplayMetrics().density;
        int margin = (int) (8 * density);
        int padding = (int) (12 * density);

        TextView tip = new TextView(activity);
        tip.setText(text);
        tip.setTextColor(Color.WHITE);
        tip.setBackgroundColor(0xFF3F51B5);
        tip.setPadding(padding, padding, padding, padding);

        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        tip.setOnClickListener(close);
        overlay.setOnClickListener(close);

        int decorWidth = decor.getWidth();
        int decorHeight = decor.getHeight();
        tip.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, decorWidth - 2 * margin), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(decorHeight, View.MeasureSpec.AT_MOST));
        int width = tip.getMeasuredWidth();
        int height = tip.getMeasuredHeight();

        int[] anchorPos = new int[2];
        int[] decorPos = new int[2];
        int anchorWidth = decorWidth;
        int anchorHeight = decorHeight;
        if (anchor != null) {
            anchor.getLocationInWindow(anchorPos);
            decor.getLocationInWindow(decorPos);
            anchorWidth = anchor.getWidth();
            anchorHeight = anchor.getHeight();
        }
        int anchorLeft = anchorPos[0] - decorPos[0];
        int anchorTop = anchorPos[1] - decorPos[1];

        int left = anchorLeft + (anchorWidth - width) / 2;
        int top = anchorTop + (anchorHeight - height) / 2;
        int absolute = Gravity.getAbsoluteGravity(gravity, decor.getLayoutDirection());
        int vertical = absolute & Gravity.VERTICAL_GRAVITY_MASK;
        int horizontal = absolute & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (vertical == Gravity.TOP) {
            top = anchorTop - height - margin;
        } else if (vertical == Gravity.BOTTOM) {
            top = anchorTop + anchorHeight + margin;
        } else if (horizontal == Gravity.LEFT) {
            left = anchorLeft - width - margin;
        } else if (horizontal == Gravity.RIGHT) {
            left = anchorLeft + anchorWidth + margin;
        }
        left = Math.max(0, Math.min(left, decorWidth - width));
        top = Math.max(0, Math.min(top, decorHeight - height));

        FrameLayout.LayoutParams tipParams = new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.LEFT);
        tipParams.leftMargin = left;
        tipParams.topMargin = top;
        overlay.addView(tip, tipParams);
        decor.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Private here, unlike the library, where dismiss() is public and callers can close a tip from
     * code; here only a tap on the tip or the overlay closes it.
     */
    private void dismiss() {
        if (overlay.getParent() == null) {
            return;
        }
        ((ViewGroup) overlay.getParent()).removeView(overlay);
        if (listener != null) {
            listener.onDismiss(this);
        }
    }
}
