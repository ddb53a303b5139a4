/*
 * Wraps an OCRATokenSpec as an OATH token. generateOCRA feeds the spec's bytes and key into the
 * shared OATHToken HMAC code, and the spec's counter is advanced after each created code or
 * successful check. The spec is held by reference, so anyone else holding it sees the counter
 * changes.
 */
package com.fenletix.commons.oath;

import com.fenletix.commons.oath.ocra.OCRASuite;
import com.fenletix.commons.oath.ocra.OCRATokenSpec;

public class OCRAToken extends OATHToken
{
    public static final String NAME = "OCRA";

    private final OCRATokenSpec spec;


    public static OCRAToken parse(String token)
    {
        return new OCRAToken(OCRATokenSpec.parse(token));
    }

    /**
     * Builds a new spec from the old one's suite text and inputs with only the counter replaced,
     * leaving the original token as it was.
     */
    public static OCRAToken copyOf(OCRAToken token, Long newCounter)
    {
        OCRATokenSpec newSpec = new OCRATokenSpec(token.getSpec().getOCRASuite().toString(),
                token.getSpec().getKey(),
                String.valueOf(newCounter),
                token.getSpec().getQuestion(),
                token.getSpec().getPassword(),
                token.getSpec().getSessionInformation(),
                token.getSpec().getTimeStamp());

        return new OCRAToken(newSpec);
    }

    public OCRAToken(OCRATokenSpec spec)
    {
        this.spec = spec;
    }

    @Override
    public String createOTP()
    {
        String otp = generateOCRA(this.spec);

        this.spec.incrementCounter();

        return otp;
    }

    @Override
    public boolean isValidOTP(String OTP)
    {
        // The counter moves only on a match, so a wrong code can be retried against the same
        // counter, and a null OTP simply fails.
        String correctOTP = generateOCRA(this.spec);

        if (correctOTP.equals(OTP))
        {
            this.spec.incrementCounter();

            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public String toString()
    {
        return spec.toString();
    }

    public OCRATokenSpec getSpec()
    {
        return spec;
    }


    protected String generateOCRA(OCRATokenSpec spec)
    {
        try
        {
            OCRASuite suite = spec.getOCRASuite();

            byte[] bytes = spec.getBytes();
            byte[] ocraK = spec.getKeyAsBytes();

            // The digit count and the HMAC algorithm both come from the suite's crypto function,
            // and the offset is always derived from the hash.
            return generateOTP(ocraK,
                    bytes,
                    suite.getCryptoFunction().getCodeDigits(),
                    DEFAULT_TRUNCATION_OFFSET,
                    suite.getCryptoFunction().getHashFunction().toHmac());
        }
        catch (Exception e)
        {
            // Any failure in the steps above becomes an OATHException carrying the cause and its
            // message.
            throw new OATHException("Failed to generate OCRA: %s", e, e.getMessage());
        }
    }

    /**
     * This setter and the next two widen the inherited protected setters to public without
     * changing their behavior.
     */
    @Override
    public void setSerial(String serial)
    {
        super.setSerial(serial);
    }

    @Override
    public void setManufacturer(String manufacturer)
    {
        super.setManufacturer(manufacturer);
    }

    @Override
    public void setTokenExpireDate(String tokenExpireDate)
    {
        super.setTokenExpireDate(tokenExpireDate);
    }

    public TokenType getTokenType()
    {
        return TokenType.OCRA;
    }
}
