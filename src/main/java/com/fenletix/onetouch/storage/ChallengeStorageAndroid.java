/*
 * Stores one challenge string per PKI profile in a file holding an int format version followed by
 * the string. Reading returns null when the file is missing, unreadable or of an unknown version;
 * putting null deletes the file instead.
 */
package com.fenletix.onetouch.storage;

import android.content.Context;

import com.fenletix.onetouch.profile.ProfilePKI;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class ChallengeStorageAndroid implements ChallengeStorage {

    /**
     * Format version written ahead of the challenge; getChallenge only accepts files whose first
     * int equals it.
     */
    private static final int VERSION_1 = 1;

    private final Context context;

    public ChallengeStorageAndroid(Context context) {
        this.context = context;
    }

    @Override
    public String getChallenge(ProfilePKI profile) {
        String fileName = FileNames.getChallengeFileName(profile);
        DataInputStream inputFile = null;

        try {
            inputFile = StorageAndroidUtil.openFileForReading(context, fileName);
            int version = inputFile.readInt();
            if (VERSION_1 == version) {
                return inputFile.readUTF();
            } else {
                // Caught by the catch below, so an unknown version also yields null rather than an
                // exception.
                throw new StorageException("Unknown version number " + version);
            }
        } catch (Exception e) {
            // couldn't find next challenge
            return null;

        } finally {
            StorageAndroidUtil.closeFile(inputFile);
        }
    }

    @Override
    public void putChallenge(ProfilePKI profile, String challenge) {
        String fileName = FileNames.getChallengeFileName(profile);

        // check for clear
        if (null == challenge) {
            StorageAndroidUtil.deleteFile(context, fileName);
        } else {
            DataOutputStream outputFile = null;
            try {
                outputFile = StorageAndroidUtil.openFileForWriting(context, fileName);
                // The int comes first because getChallenge reads it before the string; challenge
                // "abc" becomes the four-byte int 1, a two-byte length 3, then the three bytes.
                outputFile.writeInt(VERSION_1);
                outputFile.writeUTF(challenge);

            } catch (Exception e) {
                // error writing file
            } finally {
                StorageAndroidUtil.closeFile(outputFile);
            }
        }
    }

}
