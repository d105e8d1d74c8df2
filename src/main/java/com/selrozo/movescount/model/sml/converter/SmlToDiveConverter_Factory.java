/*
 * Supplies SmlToDiveConverter instances: each get call builds a new converter, runs it through the
 * stored members injector and returns it. create builds a factory around a given injector.
 */
package com.selrozo.movescount.model.sml.converter;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class SmlToDiveConverter_Factory implements Factory<SmlToDiveConverter> {
  private final MembersInjector<SmlToDiveConverter> smlToDiveConverterMembersInjector;

  public SmlToDiveConverter_Factory(MembersInjector<SmlToDiveConverter> smlToDiveConverterMembersInjector) {  
    // This check runs only when JVM assertions are enabled; otherwise a null injector is stored as
    // is.
    assert smlToDiveConverterMembersInjector != null;
    this.smlToDiveConverterMembersInjector = smlToDiveConverterMembersInjector;
  }

  @Override
  public SmlToDiveConverter get() {  
    return MembersInjectors.injectMembers(smlToDiveConverterMembersInjector, new SmlToDiveConverter());
  }

  public static Factory<SmlToDiveConverter> create(MembersInjector<SmlToDiveConverter> smlToDiveConverterMembersInjector) {      
    return new SmlToDiveConverter_Factory(smlToDiveConverterMembersInjector);
  }
}
