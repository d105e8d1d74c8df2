/*
 * Empty final class with no members; its instances hold no state or behavior.
 */
package com.selrozo.movescount.dagger;

public final class AppModule3 {
}
