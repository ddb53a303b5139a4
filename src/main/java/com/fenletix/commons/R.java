package com.fenletix.commons;

public final class R {
    private R() { }
}
