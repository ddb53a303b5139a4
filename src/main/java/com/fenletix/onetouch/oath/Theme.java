package com.fenletix.onetouch.oath;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenletix.onetouch.Style;

/**
 * Colors (#AARRGGBB) and images of a profile. In JSON the images are Base64 strings.
 */
public class Theme {
    public String color_text;
    public String color_text_shadow;
    public String color_timebar;
    public String color_timebar_background;
    public String color_button_text;
    public String color_button_background;
    /**
     * Base name of the stored image files, set by StorageTheme.
     */
    public String images_file_name;

    public byte[] image_background_portrait;
    public byte[] image_background_landscape;
    public byte[] image_logo_portrait;
    public byte[] image_logo_landscape;
    public byte[] image_icon;

    /**
     * Text color in front, its shadow behind.
     */
    @JsonIgnore
    public Style getTextStyle() {
        Style style = new Style();
        style.color_foreground = color_text;
        style.color_background = color_text_shadow;
        return style;
    }

    @JsonIgnore
    public Style getProgressBarStyle() {
        Style style = new Style();
        style.color_foreground = color_timebar;
        style.color_background = color_timebar_background;
        return style;
    }
}
