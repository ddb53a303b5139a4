package com.fenletix.commons.oath;

import com.fenletix.commons.util.HEX;

/**
 * RFC 6238 time-based token. The algorithm is "1", "256" or "512" for HMAC-SHA1/256/512, the start
 * time T0 is in seconds since the epoch and the step in seconds.
 */
public class TOTPToken extends OATHToken
{
    public static final String NAME = "TOTP";

    private static final int INDEX_PREFIX = 0;
    private static final int INDEX_ALGORITHM = 1;
    private static final int INDEX_SECRET = 2;
    private static final int INDEX_START_TIME = 3;
    private static final int INDEX_STEP = 4;
    private static final int INDEX_LENGTH = 5;

    private final String algorithm;
    private final String secret;
    private final Long startTime;
    private final Integer step;
    private final Integer length;


    /**
     * Accepts "TOTP:algorithm:secret:startTime:step:length", the form toString writes. A
     * non-numeric start time, step or length throws NumberFormatException.
     */
    public static TOTPToken parse(String token)
    {
        if (token == null || token.equals(""))
        {
            throw new IllegalArgumentException("TOTP spec must not be empty or null");
        }

        String[] tokens = token.split(":");

        if (tokens.length != 6)
        {
            throw new IllegalArgumentException("Invalid number of tokens in TOTP spec: " + token);
        }

        if (!NAME.equals(tokens[INDEX_PREFIX]))
        {
            throw new IllegalArgumentException("Invalid TOTP spec prefix: " + tokens[INDEX_PREFIX]);
        }

        return new TOTPToken(tokens[INDEX_ALGORITHM], tokens[INDEX_SECRET], Long.parseLong(tokens[INDEX_START_TIME]),
                Integer.parseInt(tokens[INDEX_STEP]), Integer.parseInt(tokens[INDEX_LENGTH]));
    }


    public TOTPToken(String algorithm, String hexKey, Long startTime, Integer step, Integer otpLength)
    {
        if (!"1".equals(algorithm) && !"256".equals(algorithm) && !"512".equals(algorithm))
        {
            throw new IllegalArgumentException("Invalid algorithm: " + algorithm + " - must be 1, 256 or 512");
        }

        this.algorithm = algorithm;

        if ((hexKey.length() / 2) * 8 < MIN_KEY_LENGTH)
        {
            throw new IllegalArgumentException("Invalid secret: too short - must be at least " + MIN_KEY_LENGTH + " bits");
        }

        this.secret = hexKey;

        if (startTime == null)
        {
            throw new IllegalArgumentException("Invalid start time: must not be null");
        }

        this.startTime = startTime;

        if (step == null || step <= 0)
        {
            throw new IllegalArgumentException("Invalid step: must be a positive number of seconds");
        }

        this.step = step;

        // A null length falls back to DEFAULT_OTP_LENGTH (6), as in HOTPToken.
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
     * The code for the current time step; the token itself does not change.
     */
    @Override
    public String createOTP()
    {
        try
        {
            long timeStep = (System.currentTimeMillis() / 1000 - this.startTime) / this.step;

            return generateOTP(HEX.toBytes(this.secret), toByteArray(timeStep, 8), this.length, DEFAULT_TRUNCATION_OFFSET, "HmacSHA" + this.algorithm);
        }
        catch (Exception e)
        {
            throw new RuntimeException("Failed to create OTP using TOTP", e);
        }
    }

    /**
     * Checks only the current time step, with no window.
     */
    @Override
    public boolean isValidOTP(String otp)
    {
        return otp != null && createOTP().equals(otp);
    }

    /**
     * How far the current time step has run, from 0 (just started) towards 1 (about to change).
     */
    public float positionInTimeStepWindow()
    {
        long stepMillis = this.step * 1000L;

        return ((System.currentTimeMillis() - this.startTime * 1000) % stepMillis) / (float) stepMillis;
    }

    @Override
    public String toString()
    {
        // Same format that parse accepts, so the output round-trips.
        return String.format("%s:%s:%s:%d:%d:%d", NAME, this.algorithm, this.secret, this.startTime, this.step, this.length);
    }


    public String getSecret()
    {
        return secret;
    }

    public String getAlgorithm()
    {
        return algorithm;
    }

    public Integer getStep()
    {
        return step;
    }

    public Integer getLength()
    {
        return length;
    }

    @Override
    public TokenType getTokenType()
    {
        return TokenType.TOTP;
    }

}
