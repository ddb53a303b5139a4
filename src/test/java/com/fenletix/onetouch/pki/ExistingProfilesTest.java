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

    private static final long DAY = 86400000L;

    @Test
    public void checkGivesEachOutcome() throws Exception {
        Storage storage = new StorageAndroid(RuntimeEnvironment.getApplication());
        assertEquals(Result.DONT_EXIST, ExistingProfiles.check(storage, pkiEnrollment("Example", "alice", false)));

        ProfilePKI stored = TestKeys.profile("Example", "alice");
        storage.putProfile(stored);
        storage.putPKIDataForAuthentication(stored, TestKeys.pkiData(System.currentTimeMillis() + DAY));
        assertEquals(Result.EXISTS, ExistingProfiles.check(storage, pkiEnrollment("Example", "alice", false)));
        // Another user of the same issuer counts only when the issuer is exclusive.
        assertEquals(Result.DONT_EXIST, ExistingProfiles.check(storage, pkiEnrollment("Example", "bob", false)));
        assertEquals(Result.EXISTS, ExistingProfiles.check(storage, pkiEnrollment("Example", "bob", true)));
        assertEquals(Result.DONT_EXIST, ExistingProfiles.check(storage, pkiEnrollment("Other", "alice", true)));

        storage.putPKIDataForAuthentication(stored, TestKeys.pkiData(System.currentTimeMillis() - DAY));
        assertEquals(Result.EXISTS_EXPIRED, ExistingProfiles.check(storage, pkiEnrollment("Example", "alice", false)));

        // OATH profiles are matched against stored OATH profiles only.
        storage.clear();
        ProfileOATH oath = new ProfileOATH();
        oath.issuer = "Example";
        oath.username = "alice";
        storage.putProfile(oath);
        EnrollmentResult oathEnrollment = new EnrollmentResult();
        EnrollmentOATHResult oathResult = new EnrollmentOATHResult();
        oathResult.profile = oath;
        oathEnrollment.add(oathResult);
        assertEquals(Result.EXISTS, ExistingProfiles.check(storage, oathEnrollment));
        assertEquals(Result.DONT_EXIST, ExistingProfiles.check(storage, pkiEnrollment("Example", "alice", false)));
    }

    private static EnrollmentResult pkiEnrollment(String issuer, String username, boolean exclusive) {
        EnrollmentPKIResult pkiResult = new EnrollmentPKIResult();
        pkiResult.profile = TestKeys.profile(issuer, username);
        pkiResult.profile.issuer_exclusive = exclusive ? TrueFalse.TRUE : TrueFalse.FALSE;
        EnrollmentResult result = new EnrollmentResult();
        result.add(pkiResult);
        return result;
    }
}
