package com.fenletix.onetouch.pki;

import com.fenletix.util.TrueFalse;

/**
 * A style that form controls (and the form itself) name by id. Colours are "#AARRGGBB"; a
 * missing field keeps the screen's default.
 */
public class AssignmentFormStyle {
    public String id;

    public String background_color;
    public String text_color;

    public HorizontalAlignment text_alignment;
    public VerticalAlignment vertical_alignment;
    public TrueFalse text_bold;
    public TrueFalse text_italic;
    public FontSize text_size;
}
