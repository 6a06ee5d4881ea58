package com.welromex.ee.config;

public final class StandardFunctionsEE {

    private StandardFunctionsEE() {
    }

    // The stand-in's standard function table holds every function this edition offers, so
    // there is nothing to add; repeated calls are harmless.
    public static void init() {
    }
}
