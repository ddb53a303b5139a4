package com.fenletix.commons.oath;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

/**
 * Writes a token as its spec string, which OATHTokenDeserializer parses back.
 */
class OATHTokenSerializer extends JsonSerializer<OATHToken>
{

    @Override
    public void serialize(OATHToken token, JsonGenerator generator, SerializerProvider provider) throws IOException
    {
        generator.writeString(token.toString());
    }
}
