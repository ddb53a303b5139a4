/*
 * Joins KeyValue entries, in insertion order, into one string separated by "&"; an empty list
 * gives "".
 */
package com.fenletix.util;

import com.fenletix.commons.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FormString {
  private final List<KeyValue> keyValueList = new ArrayList<>();

  public void add(KeyValue keyValue) {
    // Null entries are rejected up front, so toString never meets one.
    if (keyValue == null) {
      throw new RuntimeException("Key value pair should not be null");
    }
    keyValueList.add(keyValue);
  }

  @Override
  public String toString() {
    String result = "";
    for (KeyValue current : keyValueList) {
      // The separator depends on the text so far, so entries rendering as x and y give x&y, but an
      // empty first entry gets no leading "&".
      if (!StringUtils.isEmptyOrNull(result)) {
        result += "&";
      }
      result += current.toString();
    }
    return result;
  }
}
