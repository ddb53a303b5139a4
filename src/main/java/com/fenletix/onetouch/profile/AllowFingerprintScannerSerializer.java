/*
 * Writes an AllowFingerprintScanner to JSON as its string value, so the string parse method reads
 * it back unchanged.
 */
package com.fenletix.onetouch.profile;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

class AllowFingerprintScannerSerializer extends JsonSerializer<AllowFingerprintScanner> {

    @Override
    public void serialize(AllowFingerprintScanner object, JsonGenerator jgen, SerializerProvider provider)
            throws IOException {
        // Always written as a JSON string, never as a boolean, even for TRUE and FALSE.
        jgen.writeString(object.toString());
    }

}
