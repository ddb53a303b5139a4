/*
 * Drives ExistingProfiles.check through each Result. The cases are: nothing stored, a stored PKI
 * profile with valid or expired authentication data, another user under an exclusive or
 * non-exclusive issuer, and an OATH enrollment. Storage builds up across the steps, so the order
 * of the assertions matters until storage.clear().
 */
package com.fenletix.onetouch.pki;

import static org.junit.Assert.assertEquals;

import com.fenletix.onetouch.enrollment.EnrollmentPKIResult;
import com.fenletix.onetouch.enrollment.EnrollmentResult;
import com.fenletix.onetouch.oath.EnrollmentOATHResult;
import com.fenletix.onetouch.pki.ExistingProfiles.Result;
import com.fenletix.onetouch.profile.ProfileOATH;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;
import com.fenletix.util.TrueFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What EnrollmentActivity decides about a new enrollment from the profiles already stored.
 */
@RunWith(RobolectricTestRunner.class)
public class ExistingProfilesTest {

    /**
     * Wraps one PKI enrollment for issuer and username into an EnrollmentResult; exclusive sets
     * issuer_exclusive on this new profile, not on the stored one.
     */
    private static Result check(Storage storage, String issuer, String username, boolean exclusive) {
        EnrollmentPKIResult pkiResult = new EnrollmentPKIResult();
        pkiResult.profile = TestKeys.profile(issuer, username);
        pkiResult.profile.issuer_exclusive = exclusive ? TrueFalse.TRUE : TrueFalse.FALSE;
        EnrollmentResult result = new EnrollmentResult();
        result.add(pkiResult);
        return ExistingProfiles.check(storage, result);
    }

    @Test
    public void checkGivesEachOutcome() throws Exception {
        Storage storage = new StorageAndroid(RuntimeEnvironment.getApplication());
        assertEquals(Result.DONT_EXIST, check(storage, "Example", "alice", false));

        ProfilePKI stored = TestKeys.profile("Example", "alice");
        storage.putProfile(stored);
        // Authentication data whose certificate ends one day (86400000 ms) from now makes the
        // stored profile count as current.
        storage.putPKIDataForAuthentication(stored, TestKeys.pkiData(System.currentTimeMillis() + 86400000L));
        assertEquals(Result.EXISTS, check(storage, "Example", "alice", false));
        // Another user of the same issuer counts only when the issuer is exclusive.
        assertEquals(Result.DONT_EXIST, check(storage, "Example", "bob", false));
        assertEquals(Result.EXISTS, check(storage, "Example", "bob", true));
        // Exclusivity reaches only the same issuer, so Other finds nothing.
        assertEquals(Result.DONT_EXIST, check(storage, "Other", "alice", true));

        // Replacing the data with a certificate that ended a day ago turns the same match into
        // EXISTS_EXPIRED.
        storage.putPKIDataForAuthentication(stored, TestKeys.pkiData(System.currentTimeMillis() - 86400000L));
        assertEquals(Result.EXISTS_EXPIRED, check(storage, "Example", "alice", false));

        // OATH enrollments are matched against stored OATH profiles.
        storage.clear();
        EnrollmentOATHResult oathResult = new EnrollmentOATHResult();
        oathResult.profile = new ProfileOATH();
        oathResult.profile.issuer = "Example";
        storage.putProfile(oathResult.profile);
        EnrollmentResult oathEnrollment = new EnrollmentResult();
        oathEnrollment.add(oathResult);
        assertEquals(Result.EXISTS, ExistingProfiles.check(storage, oathEnrollment));
        // A stored OATH profile with issuer Example and no username does not count for a PKI
        // enrollment of the same issuer with a null username.
        assertEquals(Result.DONT_EXIST, check(storage, "Example", null, false));
    }
}
