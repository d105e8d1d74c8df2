package com.selrozo.movescount.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import com.selrozo.movescount.SelrozoApplication;

import org.robolectric.Robolectric;

/**
 * The app under the device's part that Robolectric leaves out: binding one of the app's own
 * services creates that service and hands its binder to the caller, as the system would.
 */
public class DeviceApplication extends SelrozoApplication {

    @Override
    @SuppressWarnings("unchecked")
    public boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        ComponentName name = intent.getComponent();
        if (name != null && name.getPackageName().equals(getPackageName())) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(name.getClassName());
                Service service = Robolectric.buildService(type, intent).create().get();
                shadowOf(this).setComponentNameAndServiceForBindService(name, service.onBind(intent));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return super.bindService(intent, connection, flags);
    }
}
