/*
 * Decodes image bytes into a Bitmap only to record its width and height, which the getters then
 * return.
 */
package com.fenletix.util.android;

import android.graphics.Bitmap;

import com.fenletix.android.util.DataToBitmap;
import com.fenletix.onetouch.oath.VerifyImage;

public class VerifyImageAndroid implements VerifyImage {
  /**
   * Both sizes are 0 until setImageData succeeds.
   */
  private int imageWidth;
  private int imageHeight;

  @Override
  public void setImageData(byte[] imageData) {
    try {
      Bitmap bitmap = DataToBitmap.convert(imageData);
      imageWidth = bitmap.getWidth();
      imageHeight = bitmap.getHeight();
    } catch (Exception e) {
      imageWidth = 0;
      imageHeight = 0;
    }
  }

  @Override
  public int getWidth() {
    return imageWidth;
  }

  @Override
  public int getHeight() {
    return imageHeight;
  }
}
