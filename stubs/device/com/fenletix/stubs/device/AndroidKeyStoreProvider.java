// Stands in for the device's Android key store under Robolectric, which has none. Keys are made with
// the JDK's own crypto and kept in memory: nothing is hardware-backed and nothing is persisted.
package com.fenletix.stubs.device;

import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * KeyStore.AndroidKeyStore, KeyGenerator.AES (KeyGenParameterSpec) and KeyPairGenerator.RSA
 * (KeyPairGeneratorSpec); a generated key is stored under its spec's alias. Tests call install()
 * before use and uninstall() after, which drops the provider and every key it holds.
 */
public final class AndroidKeyStoreProvider extends Provider {

    public static final String NAME = "AndroidKeyStore";

    private record Stored(KeyStore.Entry entry, Date created) {
    }

    private final Map<String, Stored> entries = new ConcurrentHashMap<>();

    public AndroidKeyStoreProvider() {
        super(NAME, "1.0", "Stand-in for the device's Android key store");
        add("KeyStore", NAME, Store::new);
        add("KeyGenerator", "AES", AesGenerator::new);
        add("KeyPairGenerator", "RSA", RsaGenerator::new);
    }

    public static void install() {
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    public static void uninstall() {
        Security.removeProvider(NAME);
    }

    private void add(String type, String algorithm, Supplier<Object> factory) {
        putService(new Service(this, type, algorithm, getClass().getName(), null, null) {
            @Override
            public Object newInstance(Object constructorParameter) {
                return factory.get();
            }
        });
    }

    private void store(String alias, KeyStore.Entry entry) {
        entries.put(alias, new Stored(entry, new Date()));
    }

    private KeyStore.Entry entry(String alias) {
        Stored stored = entries.get(alias);
        return stored == null ? null : stored.entry();
    }

    private final class Store extends KeyStoreSpi {

        @Override
        public Key engineGetKey(String alias, char[] password) {
            KeyStore.Entry e = entry(alias);
            if (e instanceof KeyStore.PrivateKeyEntry p) {
                return p.getPrivateKey();
            }
            return e instanceof KeyStore.SecretKeyEntry s ? s.getSecretKey() : null;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return entry(alias) instanceof KeyStore.PrivateKeyEntry p ? p.getCertificateChain() : null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            KeyStore.Entry e = entry(alias);
            if (e instanceof KeyStore.PrivateKeyEntry p) {
                return p.getCertificate();
            }
            return e instanceof KeyStore.TrustedCertificateEntry t ? t.getTrustedCertificate() : null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            Stored stored = entries.get(alias);
            return stored == null ? null : (Date) stored.created().clone();
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // The password is ignored here, while the device's Android key store throws a
            // KeyStoreException for a non-empty one.
            store(alias, key instanceof PrivateKey p ? new KeyStore.PrivateKeyEntry(p, chain) : new KeyStore.SecretKeyEntry((SecretKey) key));
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("Key encoding is unknown");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            store(alias, new KeyStore.TrustedCertificateEntry(cert));
        }

        // As on the device, no password is needed: getEntry(alias, null) returns the entry.
        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protParam) {
            return entry(alias);
        }

        @Override
        public void engineDeleteEntry(String alias) {
            entries.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(new ArrayList<>(entries.keySet()));
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return entries.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return entries.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            KeyStore.Entry e = entry(alias);
            return e instanceof KeyStore.PrivateKeyEntry || e instanceof KeyStore.SecretKeyEntry;
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return entry(alias) instanceof KeyStore.TrustedCertificateEntry;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return entries.keySet().stream().filter(a -> cert.equals(engineGetCertificate(a))).findFirst().orElse(null);
        }

        // As on the device, the store lives in the system and cannot be written out.
        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("The Android key store cannot be written to a stream");
        }

        // As on the device, load(null) is all it takes.
        @Override
        public void engineLoad(InputStream stream, char[] password) {
            if (stream != null) {
                throw new IllegalArgumentException("InputStream not supported");
            }
        }
    }

    private final class AesGenerator extends KeyGeneratorSpi {

        private KeyGenParameterSpec spec;

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("A KeyGenParameterSpec is required");
            }
            this.spec = (KeyGenParameterSpec) params;
        }

        @Override
        protected void engineInit(SecureRandom random) {
            throw new InvalidParameterException("A KeyGenParameterSpec is required");
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new InvalidParameterException("A KeyGenParameterSpec is required");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            byte[] key = new byte[(spec.getKeySize() > 0 ? spec.getKeySize() : 128) / 8];
            new SecureRandom().nextBytes(key);
            // The key bytes stay readable through getEncoded(), unlike a key from the device's
            // Android key store, whose getEncoded() returns null.
            SecretKey secretKey = new SecretKeySpec(key, "AES");
            store(spec.getKeystoreAlias(), new KeyStore.SecretKeyEntry(secretKey));
            return secretKey;
        }
    }

    private final class RsaGenerator extends KeyPairGeneratorSpi {

        private KeyPairGeneratorSpec spec;

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyPairGeneratorSpec)) {
                throw new InvalidAlgorithmParameterException("A KeyPairGeneratorSpec is required");
            }
            this.spec = (KeyPairGeneratorSpec) params;
        }

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new InvalidParameterException("A KeyPairGeneratorSpec is required");
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                generator.initialize(spec.getKeySize() > 0 ? spec.getKeySize() : 2048);
                // Both keys are ordinary JDK keys with an encoding; on the device, the private
                // key's getEncoded() returns null.
                KeyPair pair = generator.generateKeyPair();
                Certificate[] chain = {new StubCertificate(pair.getPublic())};
                store(spec.getKeystoreAlias(), new KeyStore.PrivateKeyEntry(pair.getPrivate(), chain));
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException("RSA key generation failed", e);
            }
        }
    }

    /**
     * The device keeps a self-signed X.509 certificate beside a private key. The JDK has no public
     * certificate builder, so this unsigned one only carries the public key. Its type must not be
     * "X.509", or PrivateKeyEntry copies the chain into an X509Certificate[] and fails.
     */
    private static final class StubCertificate extends Certificate {

        private final PublicKey publicKey;

        StubCertificate(PublicKey publicKey) {
            super("stub");
            this.publicKey = publicKey;
        }

        @Override
        public PublicKey getPublicKey() {
            return publicKey;
        }

        @Override
        public byte[] getEncoded() throws CertificateEncodingException {
            throw new CertificateEncodingException("A stub certificate has no encoding");
        }

        @Override
        public void verify(PublicKey key) throws SignatureException {
            throw new SignatureException("A stub certificate is not signed");
        }

        @Override
        public void verify(PublicKey key, String sigProvider) throws SignatureException {
            verify(key);
        }

        @Override
        public String toString() {
            return "StubCertificate[" + publicKey + "]";
        }
    }
}
