/*
 * Declares injection entry points for two services and a getter for the
 * ApplicationComponentHolder. Implementations decide how each one is filled.
 */
package com.selrozo.movescount.dagger;

import com.selrozo.movescount.service.ANCSService;
import com.selrozo.movescount.suuntoconnectivity.SelrozoConnectivityService;

public interface ServiceInjector {

  ApplicationComponentHolder getComponent();

  void injectSelrozoConnectivityService(SelrozoConnectivityService service);

  void injectAncsService(ANCSService service);
}
