/*
 * Stand-in for the start of the AMap 2D SDK (com.amap.api:map2d 5.2.0), whose map fetches its tiles
 * and checks its key on AMap's servers, which can't be reached here. Like the real one, it keeps
 * the context that the map fragment builds its map with before it is shown.
 */
package com.amap.api.maps2d;

import android.content.Context;
import android.os.RemoteException;

public final class MapsInitializer {

    static Context context;

    private MapsInitializer() {
    }

    public static void initialize(Context context) throws RemoteException {
        MapsInitializer.context = context.getApplicationContext();
    }
}
