/*
 * Supplies an AppInjector through its single get() method.
 */
package com.selrozo.movescount.dagger;

public interface ComponentSource {
    AppInjector get();
}
