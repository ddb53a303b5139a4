package com.fenletix.commons.oath;

/**
 * Unchecked. The message is a String.format pattern filled with args.
 */
public class OATHException extends RuntimeException
{
    public OATHException(String format, Object... args)
    {
        super(String.format(format, args));
    }


    public OATHException(String format, Throwable cause, Object... args)
    {
        super(String.format(format, args), cause);
    }
}
