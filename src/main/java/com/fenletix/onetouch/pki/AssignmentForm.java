package com.fenletix.onetouch.pki;

import java.util.ArrayList;

/**
 * The form of an assignment: its controls, the styles they refer to by id, and the id of the
 * form's own style.
 */
public class AssignmentForm {
    public String style;
    public ArrayList<AssignmentFormControl> controls = new ArrayList<AssignmentFormControl>();
    public ArrayList<AssignmentFormStyle> styles = new ArrayList<AssignmentFormStyle>();

    /**
     * The first style with the given id, or null when the id is null or unknown.
     */
    public AssignmentFormStyle getStyle(String id) {
        if (id != null) {
            for (AssignmentFormStyle formStyle : styles) {
                if (id.equals(formStyle.id)) {
                    return formStyle;
                }
            }
        }
        return null;
    }
}
