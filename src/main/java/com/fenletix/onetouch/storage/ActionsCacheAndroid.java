/*
 * Keeps each PKI profile's Actions as one JSON string in its own file, named by FileNames from the
 * profile's hash. Reads and writes take one static lock, and both turn any failure into a quiet
 * result: a lost write, or an empty Actions on read.
 */
package com.fenletix.onetouch.storage;

import android.content.Context;

import com.fenletix.onetouch.pki.Actions;
import com.fenletix.onetouch.profile.ProfilePKI;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class ActionsCacheAndroid implements ActionsCache {

    /**
     * Static, so every instance in the process shares it; a new ActionsCacheAndroid per call still
     * excludes the others.
     */
    private static final Object syncObject = new Object();

    private final Context context;

    public ActionsCacheAndroid(Context context) {
        this.context = context;
    }

    @Override
    public void putProfileActions(ProfilePKI profile, Actions actions) {
        synchronized (syncObject) {
            String fileName = FileNames.getProfileActionsFileName(profile);

            DataOutputStream outputFile = null;
            try {
                outputFile = StorageAndroidUtil.openFileForWriting(context, fileName);
                // Written with writeUTF, so getProfileActions must read it back with readUTF in
                // the same order.
                outputFile.writeUTF(actions.toJson());

            } catch (Exception e) {
                System.out.println("Exception" + e);
                // error writing file
            } finally {
                StorageAndroidUtil.closeFile(outputFile);
            }
        }
    }

    @Override
    public Actions getProfileActions(ProfilePKI profile) {
        synchronized (syncObject) {
            String fileName = FileNames.getProfileActionsFileName(profile);

            DataInputStream inputFile = null;
            try {
                inputFile = StorageAndroidUtil.openFileForReading(context, fileName);
                // A missing file, a truncated one or JSON that Actions.parseJson rejects all land
                // in the catch below.
                String json = inputFile.readUTF();
                // convert to Actions object
                return Actions.parseJson(json.getBytes());

            } catch (Exception e) {
                // Just return empty action
                return new Actions();
            } finally {
                StorageAndroidUtil.closeFile(inputFile);
            }
        }
    }

    @Override
    public void deleteProfileActions(ProfilePKI profile) {
        StorageAndroidUtil.deleteFile(context, FileNames.getProfileActionsFileName(profile));
    }
}
