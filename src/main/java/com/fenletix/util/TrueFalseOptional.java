package com.fenletix.util;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Pseudo-enum serialized as "true", "false" or "optional". JSON booleans are read too; string
 * parsing ignores case, and unknown values give OPTIONAL.
 */
@JsonSerialize(using = TrueFalseOptionalSerializer.class)
public class TrueFalseOptional {

  private static final String TRUE_VALUE = "true";
  private static final String FALSE_VALUE = "false";
  private static final String OPTIONAL_VALUE = "optional";

  public static final TrueFalseOptional TRUE = new TrueFalseOptional();
  public static final TrueFalseOptional FALSE = new TrueFalseOptional();
  public static final TrueFalseOptional OPTIONAL = new TrueFalseOptional();

  private TrueFalseOptional() {
  }

  /**
   * True if parse recognises the value rather than falling back to OPTIONAL.
   */
  public static boolean isCorrectValue(String value) {
    return TRUE_VALUE.equalsIgnoreCase(value) || FALSE_VALUE.equalsIgnoreCase(value)
        || OPTIONAL_VALUE.equalsIgnoreCase(value);
  }

  @JsonCreator
  public static TrueFalseOptional parse(String value) {
    if (TRUE_VALUE.equalsIgnoreCase(value)) {
      return TRUE;
    } else if (FALSE_VALUE.equalsIgnoreCase(value)) {
      return FALSE;
    }
    return OPTIONAL;
  }

  /**
   * Lets Jackson read JSON booleans as TRUE or FALSE.
   */
  @JsonCreator
  private static TrueFalseOptional parse(boolean value) {
    return value ? TRUE : FALSE;
  }

  @Override
  public String toString() {
    if (this == TRUE) {
      return TRUE_VALUE;
    } else if (this == FALSE) {
      return FALSE_VALUE;
    }
    return OPTIONAL_VALUE;
  }
}
