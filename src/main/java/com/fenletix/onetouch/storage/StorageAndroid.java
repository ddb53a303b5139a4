/*
 * Implements Storage on the app's private files directory, naming every file through FileNames.
 * Push and PKI profiles are JSON strings read and written here, found by listing the directory and
 * keeping names with the right suffix; PKI data, fingerprint and quick-mode passwords, OATH data,
 * themes and action caches are handed to helper classes. Most public methods run under one static
 * lock, and since Java monitors are reentrant, locked methods can call each other. Construction
 * first migrates PKI data still in the version-1 layout, and password checks work by trying to
 * open the password-protected data.
 */
package com.fenletix.onetouch.storage;

import android.content.Context;

import com.fenletix.commons.oath.OATHToken;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.oath.Theme;
import com.fenletix.onetouch.pki.PKIData;
import com.fenletix.onetouch.profile.Profile;
import com.fenletix.onetouch.profile.ProfileOATH;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.profile.ProfilePush;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;

public class StorageAndroid implements Storage {
    /**
     * Static, so every StorageAndroid in the process shares one lock; separate instances built
     * from different Contexts still exclude each other.
     */
    private static final Object syncObject = new Object();

    private final Context context;

    public StorageAndroid(Context context) {
        this.context = context;
        // Runs before the object is used; the methods it calls take the lock themselves.
        upgradePKIDataFromVersion1();
    }

    @Override
    public void clear() {
        synchronized (syncObject) {
            // Each profile list is collected first and deleted afterwards, so deletion never
            // changes a directory listing that is still being walked.
            ArrayList<ProfilePush> profiles = getProfilesPush();
            for (ProfilePush profilePush : profiles) {
                deleteProfilePush(profilePush);
            }

            ArrayList<ProfilePKI> pkiProfiles = getProfilesPKI();
            for (ProfilePKI pkiProfilePKI : pkiProfiles) {
                deleteProfilePKI(pkiProfilePKI);
            }

            // OATH deletion goes through deleteProfileOATH, which also removes the profile's
            // fingerprint password.
            ArrayList<ProfileOATH> oathProfiles = getProfilesOATH();
            for (ProfileOATH profileOATH : oathProfiles) {
                deleteProfileOATH(profileOATH);
            }
        }
    }

    @Override
    public ArrayList<ProfilePush> getProfilesPush() {
        synchronized (syncObject) {
            ArrayList<ProfilePush> list = new ArrayList<ProfilePush>();

            // list() gives null when the directory cannot be read, and that case returns an empty
            // list; names come back in no guaranteed order, so neither does the result.
            String[] files = context.getFilesDir().list();
            if (files != null) {
                for (String aFile : files) {
                    if (aFile.endsWith(FileNames.PROFILE_PUSH_SUFFIX)) {
                        ProfilePush profile = getProfilePush(aFile);
                        // A file that cannot be read or parsed yields null and is skipped, so one
                        // bad file does not hide the rest.
                        if (profile != null) {
                            list.add(profile);
                        }
                    }
                }
            }
            return list;
        }
    }

    // normal file access methods
    private ProfilePush getProfilePush(String fileName) {
        // Takes a bare file name from the directory listing, not a profile; any failure, from
        // opening to JSON parsing, returns null.
        synchronized (syncObject) {
            DataInputStream inputFile = null;
            try {
                inputFile = StorageAndroidUtil.openFileForReading(context, fileName);
                String json = inputFile.readUTF();
                // convert to ProfilePush object
                return ProfilePush.parseJson(json.getBytes());
            } catch (Exception e) {
                // failed to read file
                return null;
            } finally {
                StorageAndroidUtil.closeFile(inputFile);
            }
        }
    }

    @Override
    public void putProfilePush(ProfilePush profilePush) {
        synchronized (syncObject) {
            String fileName = FileNames.getProfilePushFileName(profilePush);

            DataOutputStream outputFile = null;
            try {
                outputFile = StorageAndroidUtil.openFileForWriting(context, fileName);
                // writeUTF caps the JSON at 65535 encoded bytes. A larger profile throws.
                outputFile.writeUTF(profilePush.toJson());

            } catch (Exception e) {
                // Unlike the read paths, a failed write reaches the caller as an unchecked
                // exception.
                throw new RuntimeException("Unable to put push profile", e);
            } finally {
                StorageAndroidUtil.closeFile(outputFile);
            }
        }
    }

    @Override
    public void deleteProfilePush(ProfilePush profilePush) {
        synchronized (syncObject) {
            // The name is recomputed from the profile's current sender id, token and URL; if any
            // changed since the put, a different name comes out and the stored file stays.
            String fileName = FileNames.getProfilePushFileName(profilePush);
            StorageAndroidUtil.deleteFile(context, fileName);
        }
    }

    @Override
    public ArrayList<ProfilePKI> getProfilesPKI() {
        synchronized (syncObject) {
            ArrayList<ProfilePKI> list = new ArrayList<ProfilePKI>();

            String[] files = context.getFilesDir().list();
            if (files != null) {
                for (String aFile : files) {
                    if (aFile.endsWith(FileNames.PROFILE_PKI_SUFFIX)) {
                        // Same pattern as getProfilesPush: unreadable files are skipped rather
                        // than failing the whole list.
                        ProfilePKI profile = getProfilePKI(aFile);
                        if (profile != null) {
                            list.add(profile);
                        }
                    }
                }
            }
            return list;
        }
    }

    // normal file access methods
    private ProfilePKI getProfilePKI(String fileName) {
        synchronized (syncObject) {
            DataInputStream inputFile = null;
            try {
                inputFile = StorageAndroidUtil.openFileForReading(context, fileName);
                String json = inputFile.readUTF();
                // convert to ProfilePKI object
                return ProfilePKI.parseJson(json.getBytes());
            } catch (Exception e) {
                // failed to read file
                return null;
            } finally {
                StorageAndroidUtil.closeFile(inputFile);
            }
        }
    }

    @Override
    public void putProfile(Profile profile) {
        if (profile instanceof ProfilePKI) {
            // The cast makes Java pick the private ProfilePKI overload; without it this call would
            // resolve to this same method and recurse.
            putProfile((ProfilePKI) profile);
        } else if (profile instanceof ProfileOATH) {
            // OATH profiles are stored by StorageOATH; any other Profile type is rejected.
            new StorageOATH(context).putProfile((ProfileOATH) profile);
        } else {
            throw new RuntimeException("Unknown type");
        }
    }

    private void putProfile(ProfilePKI pkiProfile) {
        synchronized (syncObject) {
            String fileName = FileNames.getProfilePKIFileName(pkiProfile);

            DataOutputStream outputFile = null;
            try {
                outputFile = StorageAndroidUtil.openFileForWriting(context, fileName);
                outputFile.writeUTF(pkiProfile.toJson());

            } catch (Exception e) {
                throw new RuntimeException("Unable to put profile", e);
            } finally {
                StorageAndroidUtil.closeFile(outputFile);
            }
        }
    }

    @Override
    public Profile reloadProfilePKI(Profile profile) {
        synchronized (syncObject) {
            if (profile instanceof ProfilePKI) {
                String fileName = FileNames.getProfilePKIFileName((ProfilePKI) profile);
                // Returns a freshly parsed copy from the file, or null when the file is missing or
                // unreadable; the passed object itself is not updated.
                return getProfilePKI(fileName);
            } else if (profile instanceof ProfileOATH) {
                // Despite the method name, OATH profiles are reloaded too, through StorageOATH.
                return new StorageOATH(context).reloadProfile((ProfileOATH) profile);
            } else {
                throw new RuntimeException("Unknown profile type");
            }
        }
    }

    @Override
    public void deleteProfilePKI(ProfilePKI pkiProfile) {
        synchronized (syncObject) {
            // Removes the profile file and the files keyed by its hash: old-format and current PKI
            // data, the attempts counter, fingerprint and quick-mode passwords, cached actions and
            // the theme.
            StorageAndroidUtil.deleteFile(context, FileNames.getProfilePKIFileName(pkiProfile));
            StorageAndroidUtil.deleteFile(context, FileNames.getPKIDataVersion1FileName(pkiProfile));
            StorageAndroidUtil.deleteFile(context, FileNames.getPKIDataAuthenticationFileName(pkiProfile));
            StorageAndroidUtil.deleteFile(context, FileNames.getPKIDataSigningFileName(pkiProfile));
            StorageAndroidUtil.deleteFile(context, FileNames.getPasswordAttemptsFileName(pkiProfile));
            StorageAndroidFingerprint.deleteFingerprintPassword(context, pkiProfile);
            StorageQuickMode.deleteQuickModePassword(context, pkiProfile);
            new ActionsCacheAndroid(context).deleteProfileActions(pkiProfile);
            new StorageTheme(context).deleteTheme(pkiProfile);
        }
    }

    @Override
    public boolean isPasswordProtected(Profile profile) {
        synchronized (syncObject) {
            if (profile instanceof ProfilePKI) {
                return isPasswordProtected((ProfilePKI) profile);
            } else if (profile instanceof ProfileOATH) {
                return isPasswordProtected((ProfileOATH) profile);
            } else {
                // Any Profile that is neither PKI nor OATH throws here, as in changePassword and
                // isPasswordCorrect.
                throw new RuntimeException("Unknown profile type: " + profile);
            }
        }
    }

    private boolean isPasswordProtected(ProfilePKI profile) {
        try {
            // Probes with a fixed string; if the signing data opens with it, the profile counts as
            // unprotected. Only InvalidPasswordException means protected; any other exception
            // reaches the caller.
            getPKIDataForSigning(profile, "1234567890");
            return false;
        } catch (InvalidPasswordException e) {
            return true;
        }
    }

    private boolean isPasswordProtected(ProfileOATH profile) {
        try {
            // Same probe for OATH: a token that opens with the fixed string reports the profile as
            // unprotected.
            getOATHToken(profile, "1234567890");
            return false;
        } catch (InvalidPasswordException e) {
            return true;
        }
    }

    @Override
    public void changePassword(Profile profile, String oldPassword, String newPassword) throws InvalidPasswordException {
        synchronized (syncObject) {
            if (profile instanceof ProfilePKI) {
                ProfilePKI profilePKI = (ProfilePKI) profile;
                // A wrong old password throws here, before anything is written, so the stored data
                // stays as it was.
                PKIData pkiData = getPKIDataForSigning(profilePKI, oldPassword);
                // putPKIDataForSigning also rewrites the fingerprint and quick-mode copies, so
                // they follow the new password.
                putPKIDataForSigning(profilePKI, pkiData, newPassword);
            } else if (profile instanceof ProfileOATH) {
                // OATH password changes are left entirely to StorageOATH.
                new StorageOATH(context).changePassword((ProfileOATH) profile, oldPassword, newPassword);
            } else {
                throw new RuntimeException("Unknown profile type: " + profile);
            }
        }
    }

    @Override
    public boolean isPasswordCorrect(Profile profile, String password) {
        synchronized (syncObject) {
            if (profile instanceof ProfilePKI) {
                // A password is correct exactly when the signing data loads with it; the OATH
                // branch does the same with the token.
                return verifyPassword((ProfilePKI) profile, password);
            } else if (profile instanceof ProfileOATH) {
                return verifyPassword((ProfileOATH) profile, password);
            } else {
                throw new RuntimeException("Unknown profile type: " + profile);
            }
        }
    }

    private boolean verifyPassword(ProfilePKI profile, String password) {
        try {
            getPKIDataForSigning(profile, password);
            return true;
        } catch (InvalidPasswordException e) {
            // not good, failed to load
            return false;
        }
    }

    private boolean verifyPassword(ProfileOATH profile, String password) {
        try {
            getOATHToken(profile, password);
            return true;
        } catch (InvalidPasswordException e) {
            // not good, failed to load
            return false;
        }
    }

    @Override
    public PKIData getPKIDataForAuthentication(ProfilePKI profile) {
        synchronized (syncObject) {
            // The authentication copy is read without a password, unlike the signing copy.
            return StorageAndroidPKIData.getPKIDataForAuthentication(context, profile);
        }
    }

    @Override
    public void putPKIDataForAuthentication(ProfilePKI profilePKI, PKIData setPKIData) {
        synchronized (syncObject) {
            StorageAndroidPKIData.putPKIDataForAuthentication(context, profilePKI, setPKIData);
        }
    }

    @Override
    public PKIData getPKIDataForSigning(ProfilePKI profilePKI, String password) throws InvalidPasswordException {
        synchronized (syncObject) {
            return StorageAndroidPKIData.getPKIDataForSigning(context, profilePKI, password);
        }
    }

    @Override
    public void putPKIDataForSigning(ProfilePKI profilePKI, PKIData setPKIData, String password) {
        synchronized (syncObject) {
            StorageAndroidPKIData.putPKIDataForSigning(context, profilePKI, setPKIData, password);
            // Stored copies are refreshed only if they already exist, so setting data never
            // creates a fingerprint or quick-mode password.
            if (hasFingerprintPassword(profilePKI)) {
                putFingerprintPassword(profilePKI, password);
            }
            if (hasQuickModePassword(profilePKI)) {
                putQuickModePassword(profilePKI, password);
            }
            // The fixed string is the one isPasswordProtected probes with; storing under it drops
            // the fingerprint copy just rewritten above. Example: changePassword(p, "old",
            // "1234567890") stores the data under that string, removes the fingerprint password,
            // and isPasswordProtected(p) then returns false, while a quick-mode copy is kept.
            if (StringUtils.equals(password, "1234567890")) {
                deleteFingerprintPassword(profilePKI);
            }
        }
    }

    private void upgradePKIDataFromVersion1() {
        // The flag is set before any profile is migrated. An exception only skips that one
        // profile, and its old files stay, so the next process start tries it again.
        if (!StorageAndroidPKIData.hasUpdatedFromVersion1()) {
            StorageAndroidPKIData.didUpdateFromVersion1Done();
            ArrayList<ProfilePKI> profiles = getProfilesPKI();
            for (ProfilePKI profile : profiles) {
                try {
                    // read data stored in the old format
                    PKIData pkiData = StorageAndroidPKIData.getPKIDataVersion1(context, profile);
                    String password = StorageAndroidPKIData.getPKIDataVersion1Password(context, profile);
                    // put the PKI data using the new methods
                    putPKIDataForAuthentication(profile, pkiData);
                    putPKIDataForSigning(profile, pkiData, password);
                    // delete old files, once the data is stored in the new format
                    StorageAndroidUtil.deleteFile(context, FileNames.getPKIDataVersion1FileName(profile));
                    StorageAndroidUtil.deleteFile(context, FileNames.getPKIDataVersion1PasswordFileName(profile));
                } catch (Exception e) {
                    // some failure, oh well, continue
                }
            }
        }
    }

    @Override
    public boolean hasFingerprintPassword(Profile profile) {
        synchronized (syncObject) {
            // Fingerprint passwords are handled by StorageAndroidFingerprint, under this class's
            // lock.
            return StorageAndroidFingerprint.hasFingerprintPassword(context, profile);
        }
    }

    @Override
    public void putFingerprintPassword(Profile profile, String password) {
        synchronized (syncObject) {
            StorageAndroidFingerprint.putFingerprintPassword(context, profile, password);
        }
    }

    @Override
    public String getFingerprintPassword(Profile profile) throws StorageException {
        synchronized (syncObject) {
            return StorageAndroidFingerprint.getFingerprintPassword(context, profile);
        }
    }

    @Override
    public void deleteFingerprintPassword(Profile profile) {
        synchronized (syncObject) {
            StorageAndroidFingerprint.deleteFingerprintPassword(context, profile);
        }
    }

    @Override
    public ArrayList<ProfileOATH> getProfilesOATH() {
        // OATH operations create a new StorageOATH per call and do not take syncObject here.
        return new StorageOATH(context).getProfiles();
    }

    @Override
    public void deleteProfileOATH(ProfileOATH profileOATH) {
        StorageOATH storageOATH = new StorageOATH(context);
        storageOATH.deleteProfile(profileOATH);
        // Also removes the fingerprint password kept under the profile's hash.
        deleteFingerprintPassword(profileOATH);
    }

    @Override
    public void putOATHToken(ProfileOATH profileOATH, OATHToken oathToken, String password) {
        new StorageOATH(context).putOATHToken(profileOATH, oathToken, password);
    }

    @Override
    public OATHToken getOATHToken(ProfileOATH profileOATH, String password) throws InvalidPasswordException {
        return new StorageOATH(context).getOATHToken(profileOATH, password);
    }

    @Override
    public void putTheme(Profile profile, Theme theme) {
        // Theme storage goes through a new StorageTheme per call.
        new StorageTheme(context).putTheme(profile, theme);
    }

    @Override
    public Theme getTheme(Profile profile) {
        return new StorageTheme(context).getTheme(profile);
    }

    @Override
    public boolean hasQuickModePassword(Profile profile) {
        // Quick-mode passwords go to StorageQuickMode directly, without taking syncObject here.
        return StorageQuickMode.hasQuickModePassword(context, profile);
    }

    @Override
    public void putQuickModePassword(Profile profile, String password) {
        StorageQuickMode.putQuickModePassword(context, profile, password);
    }

    @Override
    public String getQuickModePassword(Profile profile) throws StorageException {
        return StorageQuickMode.getQuickModePassword(context, profile);
    }

    @Override
    public void deleteQuickModePassword(Profile profile) {
        StorageQuickMode.deleteQuickModePassword(context, profile);
    }
}
