/*
 * Stand-in for the wallpaper helper: its flag is negative, so FloatingServiceUtils shows the float.
 */
package com.ap.wp;

public class WpHelper {
    public static int getWpFlag() {
        return -1;
    }
}
