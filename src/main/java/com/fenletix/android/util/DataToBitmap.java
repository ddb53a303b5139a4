package com.fenletix.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class DataToBitmap {

    /**
     * Returns null when the data is not a decodable image.
     */
    public static Bitmap convert(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
