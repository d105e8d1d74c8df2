/*
 * Empty class with no fields or methods.
 */
package com.selrozo.movescount.dagger;

public final class StorageModule {
}
