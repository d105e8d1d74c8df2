/*
 * Dagger members injector that fills the injectable fields of an already created MainActivity.
 * create wraps the three providers, and each injectMembers call invokes get on every provider and
 * stores the results directly in the activity's fields.
 */
package com.selrozo.movescount.mainview.activity;

import android.content.SharedPreferences;

import com.selrozo.movescount.manager.RequestHelper;
import com.selrozo.movescount.rest.DramaService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivityMembersInjector implements MembersInjector<MainActivity> {
  private final Provider<RequestHelper> requestHelperProvider;
  private final Provider<DramaService> dramaServiceProvider;
  private final Provider<SharedPreferences> preferencesProvider;

  private MainActivityMembersInjector(
      Provider<RequestHelper> requestHelperProvider,
      Provider<DramaService> dramaServiceProvider,
      Provider<SharedPreferences> preferencesProvider) {  
    // These asserts only check anything when the JVM runs with assertions enabled; otherwise a
    // null provider is stored and the NullPointerException surfaces at get() during injection.
    assert requestHelperProvider != null;
    this.requestHelperProvider = requestHelperProvider;
    assert dramaServiceProvider != null;
    this.dramaServiceProvider = dramaServiceProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
  }

  public static MembersInjector<MainActivity> create(Provider<RequestHelper> requestHelperProvider,
      Provider<DramaService> dramaServiceProvider,
      Provider<SharedPreferences> preferencesProvider) {  
      return new MainActivityMembersInjector(requestHelperProvider, dramaServiceProvider, preferencesProvider);
  }

@Override
  public void injectMembers(MainActivity instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The field named serviceManager is the one that receives the RequestHelper.
    instance.serviceManager = requestHelperProvider.get();
    instance.dramaService = dramaServiceProvider.get();
    instance.preferences = preferencesProvider.get();
  }
}
