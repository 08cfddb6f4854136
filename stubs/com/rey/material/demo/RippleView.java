// Stand-in for the ripple layout of rey material's demo app (not in the library):
// a RelativeLayout whose tap calls OnRippleCompleteListener.onComplete(this). Draws no ripple.
package com.rey.material.demo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RippleView extends RelativeLayout {

    public interface OnRippleCompleteListener {
        void onComplete(RippleView rippleView);
    }

    private OnRippleCompleteListener onRippleCompleteListener;

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
        onRippleCompleteListener = listener;
    }

    // A tap (onTouchEvent's ACTION_UP ends here) runs any OnClickListener, then the ripple listener.
    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (onRippleCompleteListener != null) {
            onRippleCompleteListener.onComplete(this);
            return true;
        }
        return handled;
    }
}
