package com.fenletix.onetouch.oath;

/**
 * Decodes image data to learn its size; an image that does not decode reports 0 x 0.
 */
public interface VerifyImage {
    void setImageData(byte[] imageData);

    int getWidth();

    int getHeight();
}
