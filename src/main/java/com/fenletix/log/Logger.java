package com.fenletix.log;

/**
 * Receives informational and error messages as plain strings.
 */
public interface Logger {

    void info(String message);

    void error(String message);
}
