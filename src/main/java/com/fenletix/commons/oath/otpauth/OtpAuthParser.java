package com.fenletix.commons.oath.otpauth;

import com.fenletix.commons.oath.HOTPToken;
import com.fenletix.commons.oath.OATHException;
import com.fenletix.commons.oath.OATHToken;
import com.fenletix.commons.oath.TOTPToken;
import com.fenletix.commons.util.Base32;
import com.fenletix.commons.util.HEX;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.commons.util.URLCoder;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Parses otpauth key URIs (hotp/totp) into {@link OtpAuth} objects and builds such URIs from tokens.
 */
public class OtpAuthParser {

   private static final String SCHEME_HTTP = "http";
   private static final String SCHEME_DELIMITER = "://";

   private static final String ISSUER = "issuer";
   private static final String ALGORITHM = "algorithm";
   private static final String SECRET = "secret";
   private static final String COUNTER = "counter";
   private static final String DIGITS = "digits";
   private static final String PERIOD = "period";

   private static final int DEFAULT_COUNTER = 1;
   private static final int DEFAULT_PERIOD = 30;
   private static final int DEFAULT_DIGITS = 6;
   private static final String DEFAULT_ISSUER = "";
   private static final String DELIMITER = ":";

   public static final String TYPE_HOTP = "hotp";
   public static final String TYPE_TOTP = "totp";

   /**
    * Shared between parse and replacePrefixWithHttp; it stays empty until parse sets it, and an
    * empty list makes every scheme check fail.
    */
   private String[] supportedSchemes = new String[0];

   public OtpAuth parse(String data, String[] supportedSchemes) throws OtpAuthParserException {
      if(data == null) {
         throw new OtpAuthParserException("Input data is null");
      }

      // Must be set before getUrlFromString, because replacePrefixWithHttp reads this field rather
      // than a parameter.
      this.supportedSchemes = supportedSchemes;

      URL url = getUrlFromString(data);

      String type = parseType(url);
      String path = parseLabel(url);
      String queryStr = parseParameters(url);

      String accountName = parseAccountName(path);
      String issuer = parseIssuer(path, queryStr);
      String secret = parseSecret(queryStr);
      // Padding brings the length to a multiple of 8, as Base32.decode requires. For example, a
      // 26-character secret gets six '=' to make 32; the 130 data bits hold 16 full bytes, giving
      // 32 hex characters. A character outside the Base32 alphabet raises
      // IllegalArgumentException, which is not wrapped here.
      secret = new Base32().addPadding(secret);
      secret = HEX.toHex(new Base32().decode(secret));
      // Digits are read before the type branch, so a value other than 6 or 8 rejects both HOTP and
      // TOTP URIs.
      int length = parseDigits(queryStr);


      OtpAuth otpAuth = new OtpAuth();
      otpAuth.setAccountName(accountName);
      otpAuth.setIssuer(issuer);

      try {
         // parseType only ever returns one of the two type constants, so exactly one of these
         // branches sets the token.
         if(TYPE_HOTP.equals(type)) {
            long counter = parseCounter(queryStr);

            otpAuth.setOathToken(new HOTPToken(secret, counter, length));
         }

         if(TYPE_TOTP.equals(type)) {
            int period = parsePeriod(queryStr);
            String algorithm = parseAlgorithm(queryStr);

            otpAuth.setOathToken(new TOTPToken(algorithm, secret, 0L, period, length));
         }
      } catch(OATHException e) {
         // Token constructors report bad input as OATHException; this turns it into the parser's
         // own checked exception.
         throw new OtpAuthParserException("" + e.getMessage());
      }

      return otpAuth;
   }

   private URL getUrlFromString(String data) throws OtpAuthParserException {

      try {
         // java.net.URL has no handler for the otpauth scheme, so the prefix is rewritten to http,
         // which it can split into host, path and query.
         return new URL(replacePrefixWithHttp(data.trim()));
      } catch(MalformedURLException e) {
         throw new OtpAuthParserException("Malformed url " + e, e);
      }
   }

   private String replacePrefixWithHttp(String data) throws OtpAuthParserException {
      for(String supportedScheme : supportedSchemes) {
         String supportedSchemeAppended = addSchemeDelimiterIfNeeded(supportedScheme);
         if(data.toLowerCase().startsWith(supportedSchemeAppended)) {
            return SCHEME_HTTP + SCHEME_DELIMITER + data.substring(supportedSchemeAppended.length());
         }
      }

      throw new OtpAuthParserException("Incorrect scheme in " + data);
   }

   private String addSchemeDelimiterIfNeeded(String supportedScheme) {
      if(!supportedScheme.endsWith(SCHEME_DELIMITER)) {
         supportedScheme += SCHEME_DELIMITER;
      }

      return supportedScheme;
   }

   private String parseType(URL url) throws OtpAuthParserException {
      // The URL host holds the token type, matched case-insensitively but returned as the
      // lowercase constant.
      String type = url.getHost();

      if(TYPE_HOTP.equals(type.toLowerCase())) {
         return TYPE_HOTP;
      }

      if(TYPE_TOTP.equals(type.toLowerCase())) {
         return TYPE_TOTP;
      }

      throw new OtpAuthParserException("Invalid type: " + type);
   }

   private String parseLabel(URL url) {
      String label = url.getPath();

      if(label.startsWith("/")) {
         label = label.substring(1);
      }
      return label.replace("%3a", ":").replace("%3A", ":"); // sometimes %3A is used as a delimiter
   }

   /**
    * A URI without a query gives "", in which no parameter is found.
    */
   private String parseParameters(URL url) {
      return StringUtils.preventNull(url.getQuery());
   }

   private String parseSecret(String queryStr) throws OtpAuthParserException {
      try {

         // The secret keeps its raw query encoding and is lowercased; Base32.decode uppercases it
         // again, so letter case in the URI does not matter.
         return getParameter(queryStr, SECRET).toLowerCase();
      } catch(QueryParamNotFoundException e) {
         throw new OtpAuthParserException("Secret is not found");
      }
   }

   private String parseAccountName(String path) {
      // Only the first ':' splits the label, so "Example:alice:x" gives the account "alice:x". A
      // label without ':' is entirely the account name.
      int delimiterIndex = path.indexOf(DELIMITER);

      if(delimiterIndex >= 0) {
         path = path.substring(delimiterIndex + 1);
      }

      return URLCoder.decode(path);
   }

   private String parseIssuer(String path, String queryStr) {
      try {

         // An explicit issuer parameter takes precedence over the label prefix; only the parameter
         // value is URL-decoded here.
         return URLCoder.decode(getParameter(queryStr, ISSUER));
      } catch(QueryParamNotFoundException e) {
         // Without an issuer parameter, the text before the first ':' is used. Because parseLabel
         // has already turned %3A into ':', "Example%3Aalice" yields the issuer "Example".
         int delimiterIndex = path.indexOf(':');

         if(delimiterIndex >= 0) {

            return URLCoder.decode(path.substring(0, delimiterIndex));
         }
      }
      return DEFAULT_ISSUER;
   }

   private long parseCounter(String queryStr) throws OtpAuthParserException {
      try {

         return Long.parseLong(getParameter(queryStr, COUNTER));
      } catch(QueryParamNotFoundException e) {
         // A missing counter makes HOTP start at 1, not 0, which matches the value toSpec(OtpAuth,
         // ...) leaves out.
         return DEFAULT_COUNTER;
      } catch(NumberFormatException e) {
         throw new OtpAuthParserException("NumberFormatException for " + COUNTER + ": " + e, e);
      }
   }

   private int parseDigits(String queryStr) throws OtpAuthParserException {
      try {
         int digits = Integer.parseInt(getParameter(queryStr, DIGITS));

         // This exception is not a NumberFormatException, so it passes both catch clauses
         // unchanged.
         if(digits != 6 && digits != 8) {
            throw new OtpAuthParserException("Digits was " + digits + " Expected 6 or 8");
         }

         return digits;
      } catch(QueryParamNotFoundException e) {
         return DEFAULT_DIGITS;
      } catch(NumberFormatException e) {
         throw new OtpAuthParserException("NumberFormatException for " + DIGITS + ": " + e, e);
      }
   }

   private int parsePeriod(String queryStr) throws OtpAuthParserException {
      try {

         return Integer.parseInt(getParameter(queryStr, PERIOD));
      } catch(QueryParamNotFoundException e) {

         return DEFAULT_PERIOD;
      } catch(NumberFormatException e) {

         throw new OtpAuthParserException("NumberFormatException for " + PERIOD + ": " + e, e);
      }
   }

   private String parseAlgorithm(String queryStr) throws OtpAuthParserException {
      try {

         String algorithm = getParameter(queryStr, ALGORITHM);

         // Both "sha256" and "SHA-256" map to "256"; the token stores only the hash size, and
         // toSpec writes it back as "sha" plus that size.
         if(StringUtils.equalsIgnoreCase("sha1", algorithm)) {
            return "1";
         } else if(StringUtils.equalsIgnoreCase("sha256", algorithm)) {
            return "256";
         } else if(StringUtils.equalsIgnoreCase("sha512", algorithm)) {
            return "512";
         } else if(StringUtils.equalsIgnoreCase("sha-1", algorithm)) {
            return "1";
         } else if(StringUtils.equalsIgnoreCase("sha-256", algorithm)) {
            return "256";
         } else if(StringUtils.equalsIgnoreCase("sha-512", algorithm)) {
            return "512";
         } else {
            throw new OtpAuthParserException("Invalid algorithm " + algorithm);
         }
      } catch(QueryParamNotFoundException e) {
         // A missing algorithm defaults to SHA-1, stored as "1".
         return "1";
      } catch(NumberFormatException e) {
         throw new OtpAuthParserException("NumberFormatException for " + PERIOD + ": " + e, e);
      }
   }

   private String getParameter(String queryStr, final String name) throws QueryParamNotFoundException {
      // A query of "" splits into one empty pair without '=', so every lookup ends in
      // QueryParamNotFoundException. Pairs without '=' are skipped.
      for(String pair : queryStr.split("&")) {
         int indexOfEquals = pair.indexOf('=');
         if(indexOfEquals > -1) {

            String key = pair.substring(0, indexOfEquals);
            String value = pair.substring(indexOfEquals + 1);

            // Keys are lowercased before the comparison and the names are lowercase constants, so
            // "SECRET=" also matches. With duplicate keys the first one wins, and the value is
            // returned undecoded.
            if(key.toLowerCase().equals(name)) {
               return value;
            }
         }
      }
      throw new QueryParamNotFoundException("Could not find parameter " + name);

   }

   /**
    * The scheme is prepended as given, so it must already end with "://". Default period, digits,
    * counter and algorithm (SHA-1) are left out so parse restores them. A non-empty issuer appears
    * both as a label prefix and as a parameter.
    */
   public String toSpec(OtpAuth otpAuth, String scheme) throws OtpAuthParserException {
      String spec = scheme;

      if(otpAuth.getOathToken() instanceof TOTPToken) {
         spec += TYPE_TOTP + "/";
      } else if(otpAuth.getOathToken() instanceof HOTPToken) {
         spec += TYPE_HOTP + "/";
      } else {
         throw new OtpAuthParserException("Not instance of " + TYPE_HOTP + " or " + TYPE_TOTP);
      }

      if(!StringUtils.isEmptyOrNull(otpAuth.getIssuer())) {

         spec += URLCoder.encode(otpAuth.getIssuer()) + DELIMITER;
      }

      spec += URLCoder.encode(otpAuth.getAccountName());
      spec += "?";

      if(otpAuth.getOathToken() instanceof TOTPToken) {

         TOTPToken token = (TOTPToken) otpAuth.getOathToken();

         // Base32.encode pads to a multiple of 8 with '=', and the output is lowercased; parse
         // accepts both because decode skips '=' and uppercases.
         spec += SECRET + "=" + new Base32().encode(HEX.toBytes(token.getSecret())).toLowerCase();

         if(token.getStep().intValue() != DEFAULT_PERIOD) {
            spec += "&";
            spec += PERIOD + "=" + token.getStep();
         }

         if(token.getLength().intValue() != DEFAULT_DIGITS) {
            spec += "&";
            spec += DIGITS + "=" + token.getLength();
         }

         // The algorithm is stored as "1", "256" or "512", so "sha" plus that value gives
         // "sha256", which parseAlgorithm maps back.
         if(!"1".equals(token.getAlgorithm())) {
            spec += "&";
            spec += ALGORITHM + "=sha" + token.getAlgorithm();
         }

         if(!StringUtils.isEmptyOrNull(otpAuth.getIssuer())) {
            spec += "&";
            spec += ISSUER + "=" + URLCoder.encode(otpAuth.getIssuer());
         }
      }

      if(otpAuth.getOathToken() instanceof HOTPToken) {

         HOTPToken token = (HOTPToken) otpAuth.getOathToken();

         spec += SECRET + "=" + new Base32().encode(HEX.toBytes(token.getSecret())).toLowerCase();

         // The counter is left out only when it equals 1, the value parseCounter assumes when it
         // is missing.
         if(token.getCounter().longValue() != DEFAULT_COUNTER) {
            spec += "&";
            spec += COUNTER + "=" + token.getCounter();
         }

         if(token.getLength().intValue() != DEFAULT_DIGITS) {
            spec += "&";
            spec += DIGITS + "=" + token.getLength();
         }

         if(!StringUtils.isEmptyOrNull(otpAuth.getIssuer())) {
            spec += "&";
            spec += ISSUER + "=" + URLCoder.encode(otpAuth.getIssuer());
         }
      }

      return spec;
   }

   public String toSpec(String id, String key, String type, String scheme) throws OtpAuthParserException {
      try {
         // The key is inserted into the query exactly as given, so it must already be Base32 text.
         String schemeDelim = addSchemeDelimiterIfNeeded(scheme);
         String spec = schemeDelim + type + "/" + URLCoder.encode(id) + "?" + SECRET + "=" + key;

         // Parsing with a new parser that accepts only this scheme leaves this instance's
         // supportedSchemes untouched. The result is discarded: only the exceptions matter. An
         // invalid Base32 key surfaces as IllegalArgumentException, which the catch below
         // converts.
         new OtpAuthParser().parse(spec, new String[]{schemeDelim});
         return spec;
      } catch(IllegalArgumentException e) {
         throw new OtpAuthParserException(e.getMessage());
      }
   }

   public String toSpec(OATHToken token, String authID, String issuer, String scheme) throws OtpAuthParserException {
      scheme = addSchemeDelimiterIfNeeded(scheme);

      // The issuer is joined into the label and also sent as a parameter, so parseIssuer finds it
      // either way.
      authID = StringUtils.isEmptyOrNull(issuer) ?
            authID : issuer + ":" + authID;

      String spec;

      if(token instanceof HOTPToken) {
         HOTPToken hotpToken = (HOTPToken) token;

         String tokenKeyBase32 = keyHEXToBase32(hotpToken.getSecret());

         // Unlike toSpec(OtpAuth, ...), this variant always writes the counter and keeps the
         // secret uppercase.
         spec = scheme + TYPE_HOTP + "/" + URLCoder.encode(authID) + "?" + SECRET + "=" + tokenKeyBase32 + "&" + COUNTER
               + "=" + hotpToken.getCounter();

         if(!StringUtils.isEmptyOrNull(issuer)) {
            spec += "&" + ISSUER + "=" + URLCoder.encode(issuer);
         }

         if(hotpToken.getLength().intValue() != DEFAULT_DIGITS) {
            spec += "&" + OtpAuthParser.DIGITS + "=" + hotpToken.getLength();
         }
      } else if(token instanceof TOTPToken) {
         TOTPToken totpToken = (TOTPToken) token;

         String tokenKeyBase32 = keyHEXToBase32(totpToken.getSecret());

         spec = scheme + TYPE_TOTP + "/" + URLCoder.encode(authID) + "?" + SECRET + "=" + tokenKeyBase32;

         if(!StringUtils.isEmptyOrNull(issuer)) {
            spec += "&" + ISSUER + "=" + URLCoder.encode(issuer);
         }

         if(totpToken.getLength().intValue() != DEFAULT_DIGITS) {
            spec += "&" + OtpAuthParser.DIGITS + "=" + totpToken.getLength();
         }

         if(totpToken.getStep().intValue() != DEFAULT_PERIOD) {
            spec += "&" + PERIOD + "=" + totpToken.getStep();
         }

         if(!"1".equals(totpToken.getAlgorithm())) {
            spec += "&" + ALGORITHM + "=sha" + totpToken.getAlgorithm();
         }
      } else {
         throw new OtpAuthParserException("Unknown type of OATHToken");
      }

      // The URI is parsed only to reject one that cannot be read back; any failure propagates as
      // OtpAuthParserException.
      new OtpAuthParser().parse(spec, new String[]{scheme});
      return spec;
   }

   /**
    * HEX.toBytes rejects empty or non-hex keys with OATHException. A 16-byte key encodes to 26
    * characters plus six '=', for 32 in total.
    */
   private String keyHEXToBase32(String hex) {
      byte[] tokenKeyBytes = HEX.toBytes(hex);

      return new Base32().encode(tokenKeyBytes);
   }

   /**
    * A private checked signal that a query key is absent; each parse method catches it to pick a
    * default or to report an error.
    */
   private static class QueryParamNotFoundException extends Exception {
      QueryParamNotFoundException(String message) {
         super(message);
      }
   }
}
