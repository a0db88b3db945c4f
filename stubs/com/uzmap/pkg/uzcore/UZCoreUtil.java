// Stand-in for the APICloud engine's UZCoreUtil: colours are parsed by Android's Color.
package com.uzmap.pkg.uzcore;

import android.graphics.Color;

public class UZCoreUtil {
    public static int parseColor(String color) {
        return Color.parseColor(color);
    }
}
