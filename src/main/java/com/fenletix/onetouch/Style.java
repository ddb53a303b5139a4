package com.fenletix.onetouch;

/**
 * A pair of colors in #AARRGGBB format, applied by ApplyStyle.
 */
public class Style {
    public String color_background;
    public String color_foreground;
}
