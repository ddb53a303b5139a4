/*
 * Base type for one-time-password tokens. It gives subclasses the shared HMAC-and-truncate code
 * and the metadata fields, and it picks the subclass from a spec string's prefix. Jackson writes
 * and reads tokens through the named serializer and deserializer, and the deserializer goes
 * through parse. generateOTP runs createHash, picks an offset with getTruncationOffset, takes a
 * 31-bit number with truncate, and fits it to the digit count in computeHOTP.
 */
package com.fenletix.commons.oath;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fenletix.commons.util.HEX;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@JsonSerialize(using = OATHTokenSerializer.class)
@JsonDeserialize(using = OATHTokenDeserializer.class)
public abstract class OATHToken
{
    public static final int DEFAULT_OTP_LENGTH = 6;
    /**
     * A negative offset makes getTruncationOffset use the hash's last nibble instead.
     */
    public static final int DEFAULT_TRUNCATION_OFFSET = -1;
    /**
     * Minimum key size in bits, which HOTPToken checks against its hex secret.
     */
    public static final int MIN_KEY_LENGTH = 80;

    public enum TokenType
    {
        OCRA,
        HOTP,
        TOTP
    }

    public abstract TokenType getTokenType();

    private String serial;
    private String manufacturer;
    private String tokenExpireDate;

    public abstract String createOTP();


    /**
     * Dispatches on the text up to and including the first colon, so anything without a known
     * prefix, including a bare HOTP with no colon, is rejected.
     */
    public static OATHToken parse(String spec)
    {
        if (spec == null || spec.equals(""))
        {
            throw new IllegalArgumentException("Invalid OATH token spec - must not be empty or null");
        }
        else if (spec.startsWith("HOTP:"))
        {
            return HOTPToken.parse(spec);
        }
        else if (spec.startsWith("TOTP:"))
        {
            return TOTPToken.parse(spec);
        }
        else if (spec.startsWith(OCRAToken.NAME + ":"))
        {
            return OCRAToken.parse(spec);
        }

        throw new IllegalArgumentException("Invalid OATH token spec: " + spec);
    }

    public abstract boolean isValidOTP(String otp);

    protected String generateOTP(byte[] K, byte[] C, int codeDigits, int truncationOffset, String crypto) throws InvalidKeyException, NoSuchAlgorithmException
    {
        byte[] hash = createHash(K, C, crypto);

        // zero digits means the full hash as hex
        if (codeDigits == 0)
        {
            return HEX.toHex(hash);
        }
        else
        {
            int offset = getTruncationOffset(truncationOffset, hash);

            String truncatedStr = truncate(hash, offset);

            return computeHOTP(truncatedStr, codeDigits);
        }
    }

    /**
     * Keeps the last codeDigits characters or left-pads with zeros: 1284755224 with 6 digits gives
     * 755224, and 42 with 6 digits gives 000042.
     */
    private String computeHOTP(String strDigits, int codeDigits)
    {

        if (strDigits.length() == codeDigits)
        {
            return strDigits;
        }
        else if (strDigits.length() > codeDigits)
        {
            return strDigits.substring(strDigits.length() - codeDigits);
        }
        else
        {
            while (strDigits.length() < codeDigits)
            {
                strDigits = "0" + strDigits;
            }
        }

        return strDigits;
    }

    // dynamic truncation: 31-bit value from four bytes starting at offset
    private String truncate(byte[] hash, int offset)
    {
        // Masking the top bit of the first byte keeps the result non-negative; for example, bytes
        // 0x4c 0x93 0xcf 0x18 give 1284755224.
        int truncatedValueInt = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16) | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);

        return Integer.toString(truncatedValueInt);
    }

    protected byte[] createHash(byte[] K, byte[] C, String cryptoAlgorithm) throws NoSuchAlgorithmException, InvalidKeyException
    {
        Mac mac = Mac.getInstance(cryptoAlgorithm);
        SecretKeySpec macKey = new SecretKeySpec(K, "RAW");
        mac.init(macKey);

        return mac.doFinal(C);
    }

    protected int getTruncationOffset(int truncationOffset, byte[] hash)
    {
        // A supplied offset is used only when 0 <= offset < length-4; otherwise the low four bits
        // of the last byte choose it, 0 to 15, which for a 20-byte SHA-1 hash keeps all four bytes
        // read inside the array.
        return (truncationOffset >= 0 && truncationOffset < hash.length - 4) ? truncationOffset : hash[hash.length - 1] & 0xf;
    }

    protected byte[] toByteArray(long number, int size)
    {
        // Writes number big-endian into size bytes, dropping higher bytes when size is under 8;
        // 258 with size 8 ends in 0x01 0x02.
        byte[] counter = new byte[size];
        long tmp = number;

        for (int i = size - 1; i >= 0; i--)
        {
            counter[i] = (byte)(tmp & 0xff);
            tmp >>= 8;
        }

        return counter;
    }

    protected void setSerial(String serial)
    {
        this.serial = serial;
    }

    public String getSerial()
    {
        return serial;
    }

    public String getManufacturer()
    {
        return manufacturer;
    }

    protected void setManufacturer(String manufacturer)
    {
        this.manufacturer = manufacturer;
    }

    public String getTokenExpireDate()
    {
        return tokenExpireDate;
    }

    protected void setTokenExpireDate(String tokenExpireDate)
    {
        this.tokenExpireDate = tokenExpireDate;
    }
}
