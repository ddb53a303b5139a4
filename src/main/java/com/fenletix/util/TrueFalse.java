package com.fenletix.util;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Pseudo-enum serialized as "true" or "false". JSON booleans are read too; string parsing ignores
 * case, and unknown values give FALSE.
 */
@JsonSerialize(using = TrueFalseSerializer.class)
public class TrueFalse {

  private static final String TRUE_VALUE = "true";
  private static final String FALSE_VALUE = "false";

  public static final TrueFalse TRUE = new TrueFalse();
  public static final TrueFalse FALSE = new TrueFalse();

  private TrueFalse() {
  }

  @JsonCreator
  public static TrueFalse parse(boolean value) {
    return value ? TRUE : FALSE;
  }

  @JsonCreator
  public static TrueFalse parse(String value) {
    return TRUE_VALUE.equalsIgnoreCase(value) ? TRUE : FALSE;
  }

  @Override
  public String toString() {
    return (this == TRUE) ? TRUE_VALUE : FALSE_VALUE;
  }
}
