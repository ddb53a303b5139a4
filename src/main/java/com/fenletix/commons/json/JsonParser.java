/*
 * Converts between JSON and Java objects through one shared ObjectMapper. It wraps Jackson's
 * checked exceptions in the unchecked JsonParserException, with the target type's name in the
 * message.
 */
package com.fenletix.commons.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Jackson with default bean detection; unknown JSON fields are ignored.
 */
public class JsonParser {

    /**
     * One mapper is shared across instances and threads. ObjectMapper is thread-safe once
     * configured, so all configuration must stay in this initializer.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public <T> T parse(byte[] json, Class<T> type) throws JsonParserException {
        try {
            return MAPPER.readValue(json, type);
        } catch (IOException e) {
            throw new JsonParserException("Unable to parse JSON as " + type.getSimpleName(), e);
        }
    }

    public String toJson(Object o) throws JsonParserException {
        try {
            return MAPPER.writeValueAsString(o);
        } catch (JsonProcessingException e) {
            throw new JsonParserException("Unable to write JSON for " + o.getClass().getSimpleName(), e);
        }
    }
}
