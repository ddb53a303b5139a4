/*
 * Turns a JSON value into a token by reading it as text and passing it to OATHToken.parse; an
 * empty or unknown spec throws IllegalArgumentException.
 */
package com.fenletix.commons.oath;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

class OATHTokenDeserializer extends JsonDeserializer<OATHToken>
{

    @Override
    public OATHToken deserialize(JsonParser parser, DeserializationContext context) throws IOException
    {
        final String spec = parser.getValueAsString();

        return OATHToken.parse(spec);
    }
}
