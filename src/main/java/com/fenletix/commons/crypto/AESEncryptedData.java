/*
 * Holds AES ciphertext with its IV and packs both into one array as a length byte, then the IV,
 * then the data; the byte[] constructor splits that form apart again.
 */
package com.fenletix.commons.crypto;

import com.fenletix.commons.util.ByteArray;

public class AESEncryptedData {

    private final byte[] data;
    private final byte[] iv;

    public AESEncryptedData(byte[] data, byte[] iv) {
        this.data = data;
        this.iv = iv;
    }

    public AESEncryptedData(byte[] encoded) {
        // For example, a 16-byte IV with 32 data bytes encodes to 49 bytes with encoded[0] = 16.
        // The length is one signed byte, so only IVs up to 127 bytes round-trip.
        int iv_len = encoded[0];
        this.iv = ByteArray.subArray(encoded, 1, iv_len);
        this.data = ByteArray.subArray(encoded, iv_len + 1, encoded.length-(iv_len + 1));
    }

    public byte[] getBytes() {
        return ByteArray.concat(new byte[] { (byte)this.iv.length }, ByteArray.concat(this.iv, this.data));
    }

    public byte[] getData() {
        return this.data;
    }

    public byte[] getIv() {
        return this.iv;
    }
}
