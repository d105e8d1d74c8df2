package com.selrozo.movescount.host;

import android.app.Service;
import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowService;

/** stopSelf as the system takes it: the started service is destroyed soon after, once no one is bound (see ShadowDeviceContext). */
@Implements(Service.class)
public class ShadowDeviceService extends ShadowService {

    @RealObject
    private Service service;

    @Implementation
    @Override
    protected void stopSelf() {
        super.stopSelf();
        final ComponentName name = new ComponentName(service, service.getClass());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ShadowDeviceContext.stop(name, service);
            }
        });
    }
}
