package com.fenletix.onetouch.oath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;

import com.fenletix.commons.oath.OATHToken;
import com.fenletix.log.StringLogger;
import com.fenletix.onetouch.ConnectionFactoryInstance;
import com.fenletix.onetouch.DeviceInfoAndroid;
import com.fenletix.onetouch.enrollment.Enrollment;
import com.fenletix.onetouch.enrollment.EnrollmentException;
import com.fenletix.onetouch.enrollment.EnrollmentResult;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;
import com.fenletix.pushnotification.FirebasePushNotificationHandler;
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
    private static final String SECRET_HEX = "3132333435363738393031323334353637383930";

    private static EnrollmentOATHResult enroll(String link) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        EnrollmentResult result = new Enrollment(ConnectionFactoryInstance.get(), new FirebasePushNotificationHandler(),
                DeviceInfoAndroid.get(context), new VerifyImageAndroid(), link, new StringLogger()).start();
        // The result travels to the next screens as JSON.
        return EnrollmentResult.parseJson(result.toJson().getBytes()).enrollmentOATHResults.get(0);
    }

    @Test
    public void otpauthLinkBecomesAStoredProfileAndToken() throws Exception {
        EnrollmentOATHResult result = enroll("otpauth://hotp/Example%20Bank:alice%40example.com?secret=" + SECRET + "&counter=0&pin=false");
        assertEquals("Example Bank", result.profile.issuer);
        assertEquals("alice@example.com", result.profile.username);
        assertEquals(TrueFalseOptional.FALSE, result.profile.lock.lock_required);
        assertNull(result.warning);

        Storage storage = new StorageAndroid(RuntimeEnvironment.getApplication());
        storage.putProfile(result.profile);
        storage.putOATHToken(result.profile, result.key, "1234567890");
        // RFC 4226 test values for counters 0 and 1.
        OATHToken token = storage.getOATHToken(storage.getProfilesOATH().get(0), "1234567890");
        assertEquals("755224", token.createOTP());
        assertEquals("287082", token.createOTP());
    }

    @Test
    public void linkParametersAndFaults() throws Exception {
        EnrollmentOATHResult totp = enroll("otpauth://totp/alice?issuer=Example&secret=" + SECRET.toLowerCase()
                + "&algorithm=SHA256&digits=8&period=60&pin=maybe");
        assertEquals("Example", totp.profile.issuer);
        assertEquals("TOTP:256:" + SECRET_HEX + ":0:60:8", totp.key.toString());
        assertEquals(TrueFalseOptional.OPTIONAL, totp.profile.lock.lock_required);
        assertEquals("Invalid pin value: maybe", totp.warning);

        for (String link : new String[]{"otpauth://hotp/alice?counter=0", "otpauth://sms/alice?secret=" + SECRET,
                "otpauth://totp/alice?secret=" + SECRET + "&digits=7"}) {
            try {
                enroll(link);
                fail("accepted " + link);
            } catch (EnrollmentException expected) {
            }
        }
    }
}
