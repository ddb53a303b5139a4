package com.fenletix.commons.oath;

public class OATHTokenParser
{
    /**
     * The spec string of a token, the form OATHToken.parse reads back.
     */
    public static String parseToken(OATHToken token)
    {
        return token.toString();
    }
}
