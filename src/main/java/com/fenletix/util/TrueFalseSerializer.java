/*
 * Serializer named by TrueFalse's @JsonSerialize annotation, writing each value as the JSON string
 * "true" or "false" rather than a JSON boolean.
 */
package com.fenletix.util;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

class TrueFalseSerializer extends JsonSerializer<TrueFalse> {

  @Override
  public void serialize(TrueFalse object, JsonGenerator jgen, SerializerProvider provider) throws IOException {
    jgen.writeString(object.toString());
  }
}
