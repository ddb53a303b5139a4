/*
 * Enrolls otpauth-style links through Enrollment, round-trips the result through JSON as the app
 * does between screens, and stores the profile and token through StorageAndroid. The first test
 * checks the parsed issuer, username and lock setting and the codes the stored token produces; the
 * second covers the pin parameter's values and a link refused for lacking a secret.
 */
package com.fenletix.onetouch.oath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.fenletix.commons.oath.OATHToken;
import com.fenletix.log.StringLogger;
import com.fenletix.onetouch.ConnectionFactoryInstance;
import com.fenletix.onetouch.enrollment.Enrollment;
import com.fenletix.onetouch.enrollment.EnrollmentException;
import com.fenletix.onetouch.enrollment.EnrollmentResult;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;
import com.fenletix.util.TrueFalseOptional;
import com.fenletix.util.android.VerifyImageAndroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An otpauth link enrolled as EnrollmentActivity runs it, then stored as EnrollmentStoreActivity does.
 */
@RunWith(RobolectricTestRunner.class)
public class EnrollmentOTPAUTHTest {

    private static final String SECRET = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ"; // "12345678901234567890"

    /**
     * Returns the first OATH result after the JSON round trip; each link here yields one.
     */
    private static EnrollmentOATHResult enroll(String link) throws Exception {
        EnrollmentResult result = new Enrollment(ConnectionFactoryInstance.get(), null, null, new VerifyImageAndroid(), link, new StringLogger()).start();
        // The result travels to the next screens as JSON.
        return EnrollmentResult.parseJson(result.toJson().getBytes()).enrollmentOATHResults.get(0);
    }

    @Test
    public void otpauthLinkBecomesAStoredProfileAndToken() throws Exception {
        // The label is split at the colon into issuer and username after percent-decoding;
        // pin=false gives lock_required FALSE and no warning.
        EnrollmentOATHResult result = enroll("otpauth://hotp/Example%20Bank:alice%40example.com?secret=" + SECRET + "&counter=0&pin=false");
        assertEquals("Example Bank", result.profile.issuer);
        assertEquals("alice@example.com", result.profile.username);
        assertEquals(TrueFalseOptional.FALSE, result.profile.lock.lock_required);
        assertNull(result.warning);

        Storage storage = new StorageAndroid(RuntimeEnvironment.getApplication());
        // The profile is stored first; the token is then stored under it, locked with the string
        // that must be given again to read it back.
        storage.putProfile(result.profile);
        storage.putOATHToken(result.profile, result.key, "1234567890");
        // RFC 4226 test values for counters 0 and 1.
        OATHToken token = storage.getOATHToken(storage.getProfilesOATH().get(0), "1234567890");
        // Each createOTP call uses the next counter, so the two calls give the codes for counters
        // 0 and 1.
        assertEquals("755224", token.createOTP());
        assertEquals("287082", token.createOTP());
    }

    @Test
    public void pinParameterSetsTheLockAndBadLinksAreRefused() throws Exception {
        // An unrecognised pin value still enrolls, with lock OPTIONAL and a warning naming the
        // value.
        EnrollmentOATHResult result = enroll("otpauth://totp/alice?secret=" + SECRET + "&pin=maybe");
        assertEquals(TrueFalseOptional.OPTIONAL, result.profile.lock.lock_required);
        assertEquals("Invalid pin value: maybe", result.warning);
        // The pocketpass scheme is accepted like otpauth, and pin=true makes the lock required.
        assertEquals(TrueFalseOptional.TRUE, enroll("pocketpass://totp/alice?secret=" + SECRET + "&pin=true").profile.lock.lock_required);
        try {
            // A link with no secret stops enrollment with EnrollmentException.
            enroll("otpauth://hotp/alice?counter=0");
            fail("accepted a link without secret");
        } catch (EnrollmentException expected) {
        }
    }
}
