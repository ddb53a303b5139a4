package com.fenletix.android.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenletix.commons.crypto.AESEncryptedData;
import com.fenletix.commons.crypto.AESException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/**
 * The storage classes' use of the key store: a key generated under an alias encrypts, and a later
 * instance finds the same key and decrypts what was stored as bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class AESAndroidKeyStoreTest
{
    @Test
    public void encryptsAndDecryptsUnderAnAlias() throws Exception
    {
        assertTrue(AESAndroidKeyStore.isAvailable());
        byte[] clear = "secret profile data".getBytes(StandardCharsets.UTF_8);

        new AESAndroidKeyStore().generateKey("aes-test");
        byte[] stored = new AESAndroidKeyStore().encrypt("aes-test", clear).getBytes();

        AESAndroidKeyStore later = new AESAndroidKeyStore();
        assertTrue(later.isKeyAvailable("aes-test"));
        assertArrayEquals(clear, later.decrypt("aes-test", new AESEncryptedData(stored)));
    }

    /** Storage generates a key only when none is found, and reads a failure as unreadable data. */
    @Test
    public void missingKeyAndAlteredDataFail() throws Exception
    {
        AESAndroidKeyStore store = new AESAndroidKeyStore();
        assertFalse(store.isKeyAvailable("aes-missing"));
        assertFails(() -> store.encrypt("aes-missing", new byte[]{1}));

        store.generateKey("aes-altered");
        AESEncryptedData encrypted = store.encrypt("aes-altered", new byte[]{1, 2, 3});
        byte[] altered = encrypted.getData().clone();
        altered[0] ^= 1;
        assertFails(() -> store.decrypt("aes-altered", new AESEncryptedData(altered, encrypted.getIv())));
        assertFails(() -> store.decrypt("aes-missing", encrypted));
    }

    private interface Call
    {
        void run() throws AESException;
    }

    private static void assertFails(Call call)
    {
        try
        {
            call.run();
            fail("AESException expected");
        }
        catch (AESException expected)
        {
        }
    }
}
