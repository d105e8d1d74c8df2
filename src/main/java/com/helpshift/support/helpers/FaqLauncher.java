/*
 * Stores a null value under the "/faqs/" key in a SupportStorage built from the application
 * context.
 */
package com.helpshift.support.helpers;

import com.helpshift.support.SupportStorage;
import com.helpshift.util.ContextHolder;

public final class FaqLauncher {
    public static void openFaqs() {
        SupportStorage storage = new SupportStorage(ContextHolder.getApplicationContext());
        storage.put("/faqs/", null);
    }
}
