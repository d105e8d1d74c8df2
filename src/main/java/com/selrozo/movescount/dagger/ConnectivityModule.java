/*
 * Has no fields or methods; it only serves as the module type that connectivity factories take.
 */
package com.selrozo.movescount.dagger;

public final class ConnectivityModule {
}
