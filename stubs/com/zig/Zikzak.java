// Stand-in for the closed ad SDK com.zig: shows nothing and does nothing.
package com.zig;

import android.app.Activity;

public class Zikzak {

    public static void init(Activity activity) {
    }
}
