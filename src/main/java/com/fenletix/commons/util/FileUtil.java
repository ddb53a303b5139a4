/*
 * Reads an input stream to its end in 1024-byte chunks and decodes the bytes as UTF-8. Any failure
 * is printed and rethrown unchecked. The stream is not closed here.
 */
package com.fenletix.commons.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class FileUtil {
   public static String readFullyToString(InputStream in) {
      try {
         ByteArrayOutputStream buffer = new ByteArrayOutputStream();

         int nRead;
         byte[] data = new byte[1024];
         while((nRead = in.read(data)) != -1) {
            buffer.write(data, 0, nRead);
         }

         // a ByteArrayOutputStream does not need to be closed
         return buffer.toString("UTF-8");
      } catch(Exception e) {
         System.out.println("Unable to read fully: " + e);
         throw new RuntimeException("Unable to read fully", e);
      }
   }
}
