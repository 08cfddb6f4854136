// Stand-in for the closed ad SDK com.zig: shows nothing and does nothing.
package com.zig;

import android.app.Activity;

public class A {

    public static void f(Activity activity) {
    }
}
