/*
 * Logs the URL, fetches it with a GET asking for JSON, requires a 200 status and parses the body
 * into a Message through MessageParser. Every failure leaves as a GetMessageException.
 */
package com.fenletix.onetouch.enrollment;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.commons.http.ConnectionResult;
import com.fenletix.commons.http.StatusCode;
import com.fenletix.log.Logger;
import com.fenletix.onetouch.enrollment.messages.Message;
import com.fenletix.onetouch.enrollment.messages.MessageParser;

/**
 * Fetches an enrollment message with a plain GET and parses the JSON body.
 */
public class GetMessage {

    private final Logger logger;

    public GetMessage(Logger logger) {
        this.logger = logger;
    }

    public Message getMessage(ConnectionFactory connectionFactory, String url) throws GetMessageException {
        logger.info("Get message: " + url);
        try {
            ConnectionResult result = connectionFactory.getConnection().get(url, "application/json", null);

            // Checked before parsing, so a non-200 body is never parsed.
            if (result.getStatusCode() != StatusCode.OK) {
                throw new GetMessageException("Response code was " + result.getStatusCode() + ", expected 200");
            }

            return MessageParser.parseJson(result.getData());
        } catch (Exception e) {
            // This catch also wraps the exception thrown for a bad status, so callers see "Unable
            // to get message" with the status text in the cause.
            throw new GetMessageException("Unable to get message", e);
        }
    }
}
