/*
 * Builds Style objects for plain buttons and for the floating action button from color resources.
 * Each color is read as the resource's integer value and stored as the string that ColorUtil
 * produces.
 */
package com.fenletix.onetouch;

import android.content.Context;

import com.fenletix.commons.util.ColorUtil;

class CurrentBranding {
    static Style getPlainButtonStyle(Context context) {
        Style style = new Style();

        style.color_background = getColor(context, R.color.material_button_background);
        style.color_foreground = getColor(context, R.color.material_button_text);

        return style;
    }

    static Style getFABStyle(Context context) {
        Style style = new Style();

        style.color_background = getColor(context, R.color.actionbar_bright);
        style.color_foreground = getColor(context, R.color.actionbar_text);

        return style;
    }

    private static String getColor(Context context, int colorId) {
        return ColorUtil.colorToString(context.getResources().getInteger(colorId));
    }
}
