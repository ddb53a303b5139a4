/*
 * Holds one immutable form entry. toString renders it URL-encoded, and one factory turns raw bytes
 * into a hashed value.
 */
package com.fenletix.util;

import com.fenletix.commons.crypto.Hash;
import com.fenletix.commons.util.Base64;
import com.fenletix.commons.util.URLCoder;

/**
 * One form entry; renders as URL-encoded "key=value".
 */
public class KeyValue {
  private final String key;
  private final String value;

  /**
   * Private, so instances come only from the factories.
   */
  private KeyValue(String key, String value) {
    this.key = key;
    this.value = value;
  }

  public static KeyValue create(String key, String value) {
    return new KeyValue(key, value);
  }

  /**
   * The value is Base64(SHA-256(data)).
   */
  public static KeyValue createSha256Base64(String key, byte[] data) {
    // A 32-byte SHA-256 digest Base64-encodes to 44 characters ending in one '='.
    return create(key, Base64.encode(Hash.sha256(data)));
  }

  @Override
  public String toString() {
    // Both sides are encoded, so the separator stays the only unencoded '='.
    return URLCoder.encode(key) + "=" + URLCoder.encode(value);
  }
}
