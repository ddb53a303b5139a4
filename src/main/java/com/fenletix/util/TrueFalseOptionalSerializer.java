/*
 * Serializer named by TrueFalseOptional's @JsonSerialize annotation; it writes each value as the
 * string "true", "false" or "optional".
 */
package com.fenletix.util;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

class TrueFalseOptionalSerializer extends JsonSerializer<TrueFalseOptional> {

  @Override
  public void serialize(TrueFalseOptional object, JsonGenerator jgen, SerializerProvider provider)
      throws IOException {
    // The lower-case toString output reads back through the case-ignoring parse(String).
    jgen.writeString(object.toString());
  }
}
