package com.fenletix.onetouch.enrollment;

import com.fenletix.commons.http.URLUtil;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.commons.util.URLCoder;

public class CommandUrl
{
    public static final String SCHEME_ONETOUCH = "phxidpush";
    
    private static final String SCHEME_SEPARATOR = "://";
    private static final String PARAMETER_RETURN_URL = "return_url";
    private static final String PARAMETER_ORIGIN_URL = "origin_url";
    private static final String PARAMETER_URL = "url";
    private static final String PARAMETER_ID = "id";
    private static final String PARAMETER_ISSUER = "issuer";

    public String url;
    public String return_url;
    public String scheme;
    public Command command;
    public String origin_url;
    public String id;
    public String issuer;
    
    /**
     * Raw command string, kept so every parse step reads from the same source and toString can
     * return it.
     */
    private final String input;

    enum Command
    {
        START,
        FETCH,
        ASSIGNMENT;

        private static final String COMMAND_START = "start";
        private static final String COMMAND_FETCH = "fetch";
        private static final String COMMAND_ASSIGNMENT = "assignment";

        /**
         * Matching ignores case, so "Fetch" or "FETCH" both give FETCH; a null host never matches
         * and throws with "Unsupported command null".
         */
        public static Command parseString(String command) throws CommandUrlException
        {
            if (COMMAND_START.equalsIgnoreCase(command))
                return START;
            if (COMMAND_FETCH.equalsIgnoreCase(command))
                return FETCH;
            if (COMMAND_ASSIGNMENT.equalsIgnoreCase(command))
                return ASSIGNMENT;
            throw new CommandUrlException("Unsupported command " + command);
        }
    }

    public CommandUrl(String input) throws CommandUrlException
    {
        this.input = input;
        parseScheme();
        parseCommand();
        // parseCommand must run first; command is still null before it and the switch would fail.
        // START falls into default, which reads only the optional return_url and origin_url.
        switch (command)
        {
            case FETCH:
                parseUrl();
                checkUrlExists();
                break;
            // Reading all the parameters comes before the checks, so the checks test the decoded
            // values; return_url stays optional here.
            case ASSIGNMENT:
                parseId();
                parseIssuer();
                parseReturnUrl();
                checkIdExists();
                checkIssuerExists();
                break;
            default:
                parseReturnUrl();
                parseOriginUrl();
                break;
        }
    }

    private void parseScheme() throws CommandUrlException
    {
        scheme = URLUtil.getScheme(input);
        if (!isSchemeValid())
            throw new CommandUrlException("Unsupported scheme " + scheme);
    }

    private boolean isSchemeValid()
    {
        // Exact, case-sensitive comparison, unlike the command name, which ignores case.
        if (SCHEME_ONETOUCH.equals(scheme))
            return true;
        return false;
    }

    private void parseCommand() throws CommandUrlException
    {
        command = Command.parseString(URLUtil.getHost(input));
    }

    private void parseUrl()
    {
        url = URLUtil.getParameter(input, PARAMETER_URL);
        if (url != null)
            url = URLCoder.decode(url);
    }
    
    private void parseReturnUrl()
    {
        return_url = URLUtil.getParameter(input, PARAMETER_RETURN_URL);
        if (return_url != null)
            return_url = URLCoder.decode(return_url);
    }

    private void parseOriginUrl()
    {
        origin_url = URLUtil.getParameter(input, PARAMETER_ORIGIN_URL);
        if (origin_url != null)
            origin_url = URLCoder.decode(origin_url);
    }
    
    private void parseId()
    {
        id = URLUtil.getParameter(input, PARAMETER_ID);
        if (id != null)
            id = URLCoder.decode(id);
    }
    
    private void parseIssuer()
    {
        issuer = URLUtil.getParameter(input, PARAMETER_ISSUER);
        if (issuer != null)
            issuer = URLCoder.decode(issuer);
    }
    
    /**
     * Rejects both an absent parameter and one that is present but empty, for example "id=".
     */
    private void checkIdExists() throws CommandUrlException
    {
        if (StringUtils.isEmptyOrNull(id))
            throw new CommandUrlException("id is missing");
    }
    
    private void checkIssuerExists() throws CommandUrlException
    {
        if (StringUtils.isEmptyOrNull(issuer))
            throw new CommandUrlException("issuer is missing");
    }
    
    private void checkUrlExists() throws CommandUrlException
    {
        if (StringUtils.isEmptyOrNull(url))
            throw new CommandUrlException("url is missing");
    }

    public boolean isStartCommand()
    {
        if (Command.START == command)
            return true;
        return false;
    }

    public boolean isFetchCommand()
    {
        if (Command.FETCH == command)
            return true;
        return false;
    }

    public boolean isAssignmentCommand()
    {
        if (Command.ASSIGNMENT == command)
            return true;
        return false;
    }

    public static String replaceScheme(String url, String newScheme)
    {
        if (url == null)
            return null;
        int separatorIndex = url.indexOf(SCHEME_SEPARATOR);
        if (separatorIndex > -1)
        {
            return newScheme + url.substring(separatorIndex);
        }
        return url;
    }

    @Override
    public String toString()
    {
        return input;
    }
}
