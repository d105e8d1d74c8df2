package com.selrozo.movescount.dagger;

/*
 * A dagger module for providing Apis
 */
public final class ApiModule {}
