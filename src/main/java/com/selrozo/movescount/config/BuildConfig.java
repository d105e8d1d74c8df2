package com.selrozo.movescount.config;

public interface BuildConfig {

    boolean isDebug();

    Environment2 getEnvironment();

    enum Environment2 {

        Production,
        ExtTest,
        Development

    }

}
