/*
 * Creates and uses RSA key pairs held in the AndroidKeyStore. generateKeyPair creates a pair under
 * an alias, with a self-signed certificate valid for one year from now, and returns an RSAKeyPair
 * with the alias and the Base64 public key. sign reads the alias back through getPrivateKey and
 * signs with the stored private key. verify rebuilds the public key from its Base64 text and does
 * not touch the key store. The Context is used only to build the generation spec.
 */
package com.fenletix.android.crypto;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;

import com.fenletix.commons.crypto.RSA;
import com.fenletix.commons.crypto.RSAAlgorithm;
import com.fenletix.commons.crypto.RSAException;
import com.fenletix.commons.crypto.RSAKeyPair;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Calendar;

import javax.security.auth.x500.X500Principal;

public class RSAAndroidKeyStore {

    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private static final String ALGORITHM_RSA = "RSA";
    private final Context context;

    public RSAAndroidKeyStore(Context context) {
        this.context = context;
    }

    public boolean isAvailable() {
        // JELLY_BEAN_MR2 (API 18) added the AndroidKeyStore provider and KeyPairGeneratorSpec.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public RSAKeyPair generateKeyPair(String alias) throws RSAException {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            throw new RuntimeException("To low api version: " + android.os.Build.VERSION.SDK_INT);
        }
        try {
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            // The validity window starts now and ends one year later, so a key made on the first
            // of a month is certified until the same day next year.
            end.add(Calendar.YEAR, 1);
            KeyPairGeneratorSpec spec =
                    new KeyPairGeneratorSpec.Builder(context).setAlias(alias)
                            .setSubject(new X500Principal("CN=Your Company , O=Your Organization C=Your Coountry"))
                            .setSerialNumber(BigInteger.ONE).setStartDate(start.getTime()).setEndDate(end.getTime())
                            .build();
            KeyPairGenerator generator =
                    KeyPairGenerator.getInstance(ALGORITHM_RSA, ANDROID_KEY_STORE);
            generator.initialize(spec);
            KeyPair keyPair = generator.generateKeyPair();
            // Only the public key leaves this method, as Base64; the private key stays in the key
            // store and is reached through the alias.
            return new RSAKeyPair(alias, RSA.publicKeyToBase64(keyPair.getPublic()));
        } catch (Exception e) {
            throw new RSAException("Unable to generate key for alias: " + alias, e);
        }
    }

    public byte[] sign(RSAAlgorithm algorithm, RSAKeyPair keyPair, byte[] data) throws RSAException {
        try {
            String privateKeyAlias = keyPair.getPrivateKey();
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            keyStore.load(null);
            KeyStore.Entry entry = keyStore.getEntry(privateKeyAlias, null);
            // A missing alias gives a null entry and fails this check, as does a secret-key entry;
            // the catch wraps the error in RSAException.
            if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
                throw new RuntimeException("Not a private key");
            }
            // The algorithm's toString is used as the JCA signature algorithm name, so it must be
            // a name the provider accepts for an RSA private key.
            Signature signature = Signature.getInstance(algorithm.toString());
            signature.initSign(((KeyStore.PrivateKeyEntry) entry).getPrivateKey());
            signature.update(data);
            return signature.sign();
        } catch (Exception e) {
            throw new RSAException("Unable to sign data: " + e, e);
        }
    }

    public boolean verify(RSAAlgorithm algorithm, RSAKeyPair keyPair, byte[] data, byte[] signature) {
        try {
            PublicKey publicKey = RSA.createPublicKeyFromBase64(keyPair.getPublicKey());
            Signature verifier = Signature.getInstance(algorithm.toString());
            verifier.initVerify(publicKey);
            verifier.update(data);
            // A signature that does not match returns false. A malformed key, an unknown algorithm
            // or a badly encoded signature throws and also ends as false below.
            return verifier.verify(signature);
        } catch (Exception ignored) {
        }
        return false;
    }

}
