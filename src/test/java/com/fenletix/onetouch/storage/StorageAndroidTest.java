/*
 * Runs StorageAndroid against Robolectric's app files, and each test starts from a fresh PKI
 * profile with authentication data valid for one more day. The helpers repeat what the screens do:
 * storePKI writes the profile, then the authentication and signing data. enter runs one PIN
 * attempt and reads the profile back, so attempt counts are checked as stored, not as held in
 * memory. The tests cover round trips of each profile kind, PIN counting, quick-mode and
 * fingerprint passwords, failing writes, and moving version 1 data.
 */
package com.fenletix.onetouch.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fenletix.commons.oath.OATHToken;
import com.fenletix.onetouch.pki.PKIData;
import com.fenletix.onetouch.pki.TestKeys;
import com.fenletix.onetouch.profile.Profile;
import com.fenletix.onetouch.profile.ProfileOATH;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.profile.ProfilePush;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * The app's file storage as the enrollment and profile screens use it.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageAndroidTest {

    /**
     * Storing with this password leaves a profile not password protected, and changing to it drops
     * the fingerprint password, as the tests below show.
     */
    private static final String NO_PIN = "1234567890";

    private final Application app = RuntimeEnvironment.getApplication();
    private Storage storage;
    private ProfilePKI pki;
    private PKIData data;

    @Before
    public void setUp() throws Exception {
        storage = new StorageAndroid(app);
        pki = TestKeys.profile("Example", "alice");
        data = TestKeys.pkiData(System.currentTimeMillis() + 86400000L);
    }

    /** As EnrollmentStoreActivity stores a PKI profile. */
    private void storePKI(String password) {
        storage.putProfile(pki);
        storage.putPKIDataForAuthentication(pki, data);
        storage.putPKIDataForSigning(pki, data, password);
    }

    /** One PIN entry as every password screen handles it, read back from storage. */
    private Profile enter(String pin) {
        Profile profile = storage.reloadProfilePKI(pki);
        // A profile already due for erasure must not reach another attempt.
        assertFalse(profile.shouldEraseData());
        if (storage.isPasswordCorrect(profile, pin)) {
            profile.registerCorrectAttempt();
        } else {
            profile.registerIncorrectAttempt();
        }
        // Writing the profile back persists the changed attempt count before the reload reads it.
        storage.putProfile(profile);
        return storage.reloadProfilePKI(pki);
    }

    @Test
    public void eachProfileKindIsStoredAndReadBack() throws Exception {
        storePKI(NO_PIN);
        ProfilePKI readPKI = storage.getProfilesPKI().get(0);
        // toJson() of the stored and the read profile is compared, so every serialized field must
        // survive the round trip.
        assertEquals(pki.toJson(), readPKI.toJson());
        // Authentication data is read without a password, and signing data only with one.
        assertEquals(data.certificate, storage.getPKIDataForAuthentication(readPKI).certificate);
        assertEquals(data.private_key, storage.getPKIDataForSigning(readPKI, NO_PIN).private_key);
        assertFalse(storage.isPasswordProtected(readPKI));

        ProfileOATH oath = new ProfileOATH();
        oath.issuer = "Example";
        oath.parent_id = pki.id;
        storage.putProfile(oath);
        String token = "TOTP:1:3132333435363738393031323334353637383930:0:30:6";
        storage.putOATHToken(oath, OATHToken.parse(token), NO_PIN);
        ProfileOATH readOATH = storage.getProfilesOATH().get(0);
        assertEquals(pki.id, readOATH.parent_id);
        assertEquals(token, storage.getOATHToken(readOATH, NO_PIN).toString());

        ProfilePush push = ProfilePush.parseJson("{\"sender_id\":\"1\",\"token\":\"t\",\"url\":\"https://example.com/push\"}".getBytes());
        storage.putProfilePush(push);
        assertEquals(push.toJson(), storage.getProfilesPush().get(0).toJson());

        storage.clear();
        assertEquals(0, storage.getProfilesPKI().size() + storage.getProfilesOATH().size() + storage.getProfilesPush().size());
    }

    @Test
    public void pinOpensTheProfileAndEachWrongPinCountsDown() throws Exception {
        // The limit is kept as a string. With 3, one wrong PIN leaves 2 and a correct one restores
        // 3; the third wrong PIN in a row then marks the profile for erasure instead of leaving 0.
        pki.lock.incorrect_attempts = "3";
        storePKI("2468");
        assertTrue(storage.isPasswordProtected(pki));
        assertEquals(2, enter("1111").attemptsLeft());
        assertEquals(3, enter("2468").attemptsLeft());
        assertEquals(2, enter("1111").attemptsLeft());
        assertEquals(1, enter("1111").attemptsLeft());
        assertTrue(enter("1111").shouldEraseData());

    }

    @Test
    public void quickModeAndFingerprintPasswordsAreStoredAndRemoved() throws Exception {
        storePKI("2468");
        storage.putFingerprintPassword(pki, "2468");
        storage.putQuickModePassword(pki, "2468");
        assertEquals("2468", storage.getFingerprintPassword(pki));
        assertEquals("2468", storage.getQuickModePassword(pki));

        // Both follow a PIN change; removing the PIN drops the fingerprint one.
        storage.changePassword(pki, "2468", "1357");
        assertTrue(storage.isPasswordCorrect(pki, "1357") && !storage.isPasswordCorrect(pki, "2468"));
        assertEquals("1357", storage.getFingerprintPassword(pki));
        assertEquals("1357", storage.getQuickModePassword(pki));
        // Changing to NO_PIN removes the fingerprint password but keeps the quick-mode one, which
        // needs its own delete.
        storage.changePassword(pki, "1357", NO_PIN);
        assertFalse(storage.hasFingerprintPassword(pki));
        assertTrue(storage.hasQuickModePassword(pki));
        storage.deleteQuickModePassword(pki);
        assertFalse(storage.hasQuickModePassword(pki));

        // Deleting the profile takes its passwords with it.
        storage.putFingerprintPassword(pki, NO_PIN);
        storage.putQuickModePassword(pki, NO_PIN);
        storage.deleteProfilePKI(pki);
        assertFalse(storage.hasFingerprintPassword(pki) || storage.hasQuickModePassword(pki));
        assertEquals(0, storage.getProfilesPKI().size());
    }

    @Test
    public void writesThatFailAreReported() throws Exception {
        ProfileOATH oath = new ProfileOATH();
        oath.issuer = "x".repeat(70000); // more than one writeUTF string holds
        assertThrows(RuntimeException.class, () -> storage.putProfile(oath));
        // Both profile kinds report the failed write; for the PKI profile the long text goes into
        // username.
        pki.username = oath.issuer;
        assertThrows(RuntimeException.class, () -> storage.putProfile(pki));

        // A folder where the signing data goes makes its write fail.
        assertTrue(new File(app.getFilesDir(), FileNames.getPKIDataSigningFileName(pki)).mkdir());
        assertThrows(RuntimeException.class, () -> storage.putPKIDataForSigning(pki, data, NO_PIN));
    }

    /** Version 1 data is moved to the current format at start; old data stays until that works. */
    @Test
    public void versionOneDataIsMovedOnceItCanBeStored() throws Exception {
        storage.putProfile(pki);
        StorageAndroidPKIData.putPKIDataVersion1(app, pki, data, "2468");
        File signing = new File(app.getFilesDir(), FileNames.getPKIDataSigningFileName(pki));
        assertTrue(signing.mkdir());
        // Construction is what triggers the move. It fails here because the signing file path is a
        // folder, and the version 1 data must still be readable afterwards.
        new StorageAndroid(app);
        assertEquals(data.private_key, StorageAndroidPKIData.getPKIDataVersion1(app, pki).private_key);

        // The next process start tries again.
        assertTrue(signing.delete());
        // Clearing the static flag acts as a new process start, letting the next constructor try
        // the move again.
        ReflectionHelpers.setStaticField(StorageAndroidPKIData.class, "_hasUpdatedFromVersion1", false);
        storage = new StorageAndroid(app);
        assertEquals(data.private_key, storage.getPKIDataForSigning(pki, "2468").private_key);
        assertEquals(data.certificate, storage.getPKIDataForAuthentication(pki).certificate);
        // Once both kinds of data are stored in the new format, the version 1 file is deleted.
        assertFalse(new File(app.getFilesDir(), FileNames.getPKIDataVersion1FileName(pki)).exists());
    }
}
