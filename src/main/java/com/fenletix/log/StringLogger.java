package com.fenletix.log;

/**
 * Collects the messages, one per line; toString returns them all. Thread-safe: written on the
 * enrollment thread, read on the UI thread.
 */
public class StringLogger implements Logger {

    private final StringBuilder log = new StringBuilder();

    @Override
    public void info(String message) {
        add(message);
    }

    @Override
    public void error(String message) {
        add(message);
    }

    private synchronized void add(String message) {
        log.append(message).append('\n');
    }

    @Override
    public synchronized String toString() {
        return log.toString();
    }
}
