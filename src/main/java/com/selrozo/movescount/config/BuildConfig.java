package com.selrozo.movescount.config;

public interface BuildConfig {

    boolean isDebug();

    Environment getEnvironment();

    enum Environment {

        Production,
        ExtTest,
        Development

    }

}
