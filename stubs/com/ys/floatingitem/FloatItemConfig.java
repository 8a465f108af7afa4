// Stand-in for the company float-ball library's configuration.
package com.ys.floatingitem;

public class FloatItemConfig {
    /** True when the float-ball menu uses its large layout. */
    public static boolean largeMenu;
}
