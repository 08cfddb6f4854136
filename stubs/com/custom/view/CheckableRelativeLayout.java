// Stand-in for the outside layout com.custom.view.CheckableRelativeLayout: a RippleView usable from XML.
package com.custom.view;

import android.content.Context;
import android.util.AttributeSet;

import com.rey.material.demo.RippleView;

public class CheckableRelativeLayout extends RippleView {

    public CheckableRelativeLayout(Context context) {
        super(context);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
