/*
 * Wraps a Context to work on files in the app's private file storage. It can rename a file within
 * its directory, delete a file, or read a whole file into memory. Callers pass plain file names
 * and the Context resolves them. Rename failures are printed, and read failures come back as null
 * rather than being thrown.
 */
package com.fenletix.android.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

public class FileUtil {

    private final Context context;

    public FileUtil(Context context) {
        this.context = context;
    }

    public void renameFile(String fromFilename, String toFilename) {

        // rename file
        File from = context.getFileStreamPath(fromFilename);
        // The target goes in the same directory as the source, so toFilename must be a bare name,
        // not a path.
        File to = new File(from.getParent(), toFilename);
        boolean success = from.renameTo(to);
        if (!success) {
            System.out.println("Unable to rename file: " + fromFilename + " to: " + toFilename);
        }
    }

    public void deleteFile(String filepath) {
        context.deleteFile(filepath);
    }

    public byte[] readFile(String fileName) {
        FileInputStream fis = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataInputStream in = null;
        byte[] data = null;
        try {
            fis = context.openFileInput(fileName);
            in = new DataInputStream(fis);
            byte[] buf = new byte[512];
            int sz;
            // read returns -1 at end of stream, which ends the loop. An empty file leaves baos
            // empty and yields a zero-length array, not null.
            while ((sz = fis.read(buf)) > 0) {
                baos.write(buf, 0, sz);
            }
            data = baos.toByteArray();
        } catch (Exception error) {
            // Any failure, such as a missing file, hands null to the caller.
            data = null;
        } finally {
            // Each close sits in its own try, so a failure closing one stream still lets the
            // others close.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception error) {
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception error) {
                }
            }
            try {
                baos.close();
            } catch (Exception error) {
            }
        }
        return data;
    }
}
