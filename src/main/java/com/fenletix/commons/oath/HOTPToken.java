/*
 * Implements a counter-based one-time-password token with a hex secret, a counter and a digit
 * count, written as HOTP:secret:counter[:length]. parse reads that text, and toString writes it
 * back with all four parts. createOTP computes an HmacSHA1 code for the current counter through
 * the shared OATHToken code and then advances the counter. isValidOTP reuses createOTP and steps
 * the counter back on a mismatch, so only a matching code moves it forward.
 */
package com.fenletix.commons.oath;

import com.fenletix.commons.util.HEX;
import com.fenletix.commons.util.KeyGenerator;
import com.fenletix.commons.util.NumberGenerator;

public class HOTPToken extends OATHToken
{
    public static final int DEFAULT_KEY_LENGTH = 160;
    public static final String NAME = "HOTP";

    private static final int INDEX_PREFIX = 0;
    private static final int INDEX_SECRET = 1;
    private static final int INDEX_COUNTER = 2;
    private static final int INDEX_LENGTH = 3;

    private final String secret;
    private Long counter;
    private final Integer length;


    /**
     * split drops trailing empty fields, so HOTP:key:5: has three parts and succeeds with the
     * default length, while HOTP:key: has two parts and is rejected.
     */
    public static HOTPToken parse(String token)
    {
        if (token == null || token.equals(""))
        {
            throw new IllegalArgumentException("HOTP spec must not be empty or null");
        }

        String[] tokens = token.split(":");

        if (tokens.length < 3 || tokens.length > 4)
        {
            throw new IllegalArgumentException("Invalid number of tokens in HOTP spec: " + token);
        }

        if (!NAME.equals(tokens[INDEX_PREFIX]))
        {
            throw new IllegalArgumentException("Invalid HOTP spec prefix: " + tokens[INDEX_PREFIX]);
        }

        if (tokens[INDEX_SECRET] == null || tokens[INDEX_SECRET].equals(""))
        {
            throw new IllegalArgumentException("Missing or empty secret");
        }

        if (tokens[INDEX_COUNTER] == null || tokens[INDEX_COUNTER].equals(""))
        {
            throw new IllegalArgumentException("Missing or empty counter");
        }

        // With three parts the length falls back to DEFAULT_OTP_LENGTH; a non-numeric counter or
        // length throws NumberFormatException, which is a kind of IllegalArgumentException.
        if (tokens.length < 4)
        {
            return new HOTPToken(tokens[INDEX_SECRET], Long.parseLong(tokens[INDEX_COUNTER]), DEFAULT_OTP_LENGTH);
        }
        else
        {
            if (tokens[INDEX_LENGTH] == null || tokens[INDEX_LENGTH].equals(""))
            {
                throw new IllegalArgumentException("Missing or empty length");
            }

            return new HOTPToken(tokens[INDEX_SECRET], Long.parseLong(tokens[INDEX_COUNTER]), Integer.parseInt(tokens[INDEX_LENGTH]));
        }
    }


    public HOTPToken()
    {
        // The secret comes from KeyGenerator with DEFAULT_KEY_LENGTH, and the starting counter
        // comes from NumberGenerator with 0 and Integer.MAX_VALUE as bounds.
        this(new KeyGenerator().nextKey(DEFAULT_KEY_LENGTH), new Long(NumberGenerator.generate(0, Integer.MAX_VALUE)), DEFAULT_OTP_LENGTH);
    }

    public HOTPToken(int minCountValue, int maxCountValue, int otpLength)
    {
        this(new KeyGenerator().nextKey(DEFAULT_KEY_LENGTH), new Long(NumberGenerator.generate(minCountValue, maxCountValue)), otpLength);
    }

    public HOTPToken(String hexKey, Long counterStart, Integer otpLength)
    {
        // Bits are counted from whole hex pairs: 20 characters give 10 bytes, or 80 bits, and
        // pass; 19 characters give 9 bytes, or 72 bits, and fail. A null key throws
        // NullPointerException here.
        if ((hexKey.length() / 2) * 8 < MIN_KEY_LENGTH)
        {
            throw new IllegalArgumentException("Invalid secret: too short - must be at least " + MIN_KEY_LENGTH + " bits");
        }

        this.secret = hexKey;

        if (counterStart == null)
        {
            throw new IllegalArgumentException("Invalid counter: must not be null");
        }

        this.counter = counterStart;

        if (otpLength != null)
        {
            this.length = otpLength;
        }
        else
        {
            this.length = DEFAULT_OTP_LENGTH;
        }
    }

    /**
     * Same checks as the three-argument constructor, plus token metadata; a null serial,
     * manufacturer or expiry is stored as an empty string.
     */
    public HOTPToken(String hexKey, Long counterStart, Integer otpLength, String serial, String manufacturer, String tokenExpireDate)
    {
        if ((hexKey.length() / 2) * 8 < MIN_KEY_LENGTH)
        {
            throw new IllegalArgumentException("Invalid secret: too short - must be at least " + MIN_KEY_LENGTH + " bits");
        }

        this.secret = hexKey;

        if (counterStart == null)
        {
            throw new IllegalArgumentException("Invalid counter: must not be null");
        }

        this.counter = counterStart;

        if (otpLength != null)
        {
            this.length = otpLength;
        }
        else
        {
            this.length = DEFAULT_OTP_LENGTH;
        }

        setSerial(serial == null ? "" : serial);
        setManufacturer(manufacturer == null ? "" : manufacturer);
        setTokenExpireDate(tokenExpireDate == null ? "" : tokenExpireDate);
    }

    @Override
    public String createOTP()
    {
        try
        {
            // The counter is encoded as 8 big-endian bytes, so counter 1 becomes seven zero bytes
            // followed by 0x01, and the truncation offset is taken from the hash itself.
            final String otp = generateOTP(HEX.toBytes(this.secret), toByteArray(this.counter, 8), this.length, DEFAULT_TRUNCATION_OFFSET, "HmacSHA1");

            // Incremented only after a code has been produced, so if generation throws, the
            // counter stays unchanged.
            this.counter++;

            return otp;
        }
        catch (Exception e)
        {
            throw new RuntimeException("Failed to create OTP using HOTP", e);
        }
    }

    @Override
    public boolean isValidOTP(String otp)
    {
        if (otp == null)
        {
            return false;
        }

        // createOTP has already advanced the counter, and this branch keeps that step, so a
        // successful check uses up that counter value.
        if (createOTP().equals(otp))
        {
            return true;
        }
        else
        {
            // undo the counter step taken by createOTP
            this.counter--;

            return false;
        }
    }

    @Override
    public String toString()
    {
        // Produces the four-part form that parse accepts, so a token round-trips with its current
        // counter.
        return String.format("%s:%s:%d:%d", NAME, this.secret, this.counter, this.length);
    }


    public Long getCounter()
    {
        return counter;
    }

    public String getSecret()
    {
        return secret;
    }

    public Integer getLength()
    {
        return length;
    }

    @Override
    public TokenType getTokenType()
    {
        return TokenType.HOTP;
    }

}
