/*
 * Persists a single ANCS client address in private SharedPreferences so it survives restarts.
 */
package com.selrozo.movescount.suuntoconnectivity.codec;

import android.content.Context;
import android.content.SharedPreferences;

public final class AncsAddressStore {
    private SharedPreferences prefs;

    public AncsAddressStore(Context context) {
        prefs = context.getSharedPreferences("suuntoconnectivitypreferences", Context.MODE_PRIVATE);
    }

    public final String getAncsAddress() {
        // Returns null when no address has been saved.
        return prefs.getString("ancs_client_address", null);
    }

    public final void saveAncsAddress(String address) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ancs_client_address", address);
        // commit writes synchronously on the calling thread before returning.
        editor.commit();
    }

}
