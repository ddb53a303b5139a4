/*
 * Downloads and checks a profile theme in start(). It sends a GET asking for JSON, requires status
 * OK, and parses the body into Theme. It then checks the six colors and the five images in field
 * order. Each failure is an EnrollmentThemeException, the first bad color or image stops the
 * checks, and no theme is returned then.
 */
package com.fenletix.onetouch.oath;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.commons.http.ConnectionResult;
import com.fenletix.commons.http.StatusCode;
import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.util.ColorUtil;
import com.fenletix.commons.util.StringUtils;

/**
 * Fetches a theme as JSON from the settings url: the color_* fields of Theme and its images as
 * Base64. Every color must be #AARRGGBB and every image given must decode.
 */
public class EnrollmentTheme {

    private final ConnectionFactory connectionFactory;
    private final String settingsUrl;
    private final VerifyImage verifyImage;

    public EnrollmentTheme(ConnectionFactory connectionFactory, String settingsUrl, VerifyImage verifyImage) {
        this.connectionFactory = connectionFactory;
        this.settingsUrl = settingsUrl;
        this.verifyImage = verifyImage;
    }

    /**
     * Formats warning text only, e.g. a pin value of "x" gives "Invalid pin value: x".
     */
    public static String createWarningMessageInvalidPinMode(String pinValue) {
        return "Invalid pin value: " + pinValue;
    }

    /**
     * @return null when there is no settings url
     */
    public Theme start() throws EnrollmentThemeException {
        // An empty string counts as no url, the same as null.
        if (StringUtils.isEmptyOrNull(settingsUrl)) {
            return null;
        }

        Theme theme;
        try {
            // The request, the status check and the parse share one catch, so any exception,
            // including the non-OK one thrown just below, is rewrapped with "Unable to get theme:
            // " before its message.
            ConnectionResult result = connectionFactory.getConnection().get(settingsUrl, "application/json", null);
            if (result.getStatusCode() != StatusCode.OK) {
                throw new EnrollmentThemeException("Response code was " + result.getStatusCode() + ", expected 200");
            }
            theme = new JsonParser().parse(result.getData(), Theme.class);
        } catch (Exception e) {
            throw new EnrollmentThemeException("Unable to get theme: " + e.getMessage(), e);
        }

        // These checks run outside the try, so their exceptions reach the caller unwrapped, and
        // their messages name the offending value.
        verifyColor(theme.color_text);
        verifyColor(theme.color_text_shadow);
        verifyColor(theme.color_timebar);
        verifyColor(theme.color_timebar_background);
        verifyColor(theme.color_button_text);
        verifyColor(theme.color_button_background);

        verifyImage(theme.image_background_portrait);
        verifyImage(theme.image_background_landscape);
        verifyImage(theme.image_logo_portrait);
        verifyImage(theme.image_logo_landscape);
        verifyImage(theme.image_icon);

        return theme;
    }

    private void verifyColor(String color) throws EnrollmentThemeException {
        if (!ColorUtil.verifyColorString(color)) {
            throw new EnrollmentThemeException("Invalid color in theme: " + color);
        }
    }

    /**
     * Images are optional; one that is given must decode to a non-empty picture.
     */
    private void verifyImage(byte[] image) throws EnrollmentThemeException {
        if (image == null) {
            return;
        }
        // The VerifyImage instance is shared across calls and each setImageData replaces the data,
        // so width and height must be read right after it, before the next image is set.
        verifyImage.setImageData(image);
        if (verifyImage.getWidth() <= 0 || verifyImage.getHeight() <= 0) {
            throw new EnrollmentThemeException("Invalid image in theme");
        }
    }
}
