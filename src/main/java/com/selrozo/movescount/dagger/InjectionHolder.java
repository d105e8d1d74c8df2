/*
 * Enum singleton holding the two injectors. Both start null and must be assigned before any
 * Injectable class reads them.
 */
package com.selrozo.movescount.dagger;

public enum InjectionHolder {
    INSTANCE;

    public ServiceInjector appComponent;
    public AppComponent2 injector;
}
