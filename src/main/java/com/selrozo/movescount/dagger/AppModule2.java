/*
 * Empty class with no members; factories accept an instance when created.
 */
package com.selrozo.movescount.dagger;

public final class AppModule2 {
}
