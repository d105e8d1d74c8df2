package com.selrozo.movescount.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.QueuedWork;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.backend.LocalBackend;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app under the device's part that Robolectric leaves out: binding one of the app's own
 * services creates that service and hands its binder to the caller, as the system would; with
 * -Dapp.data=FOLDER the app's storage outlives the run there, as a device keeps it; and without
 * -Dapp.backend the local backend is started for the app's servers.
 */
public class DeviceApplication extends SelrozoApplication {

    static {
        // The VM a device runs: the network libraries then deliver answers on the main thread.
        System.setProperty("java.vm.name", "Dalvik");
    }

    @Override
    public void onCreate() {
        // The app talks to nothing but this machine: the local backend stands in for its servers.
        if (System.getProperty("app.backend", "").isEmpty()) {
            try {
                System.setProperty("app.backend", LocalBackend.start(0, Paths.get("stubs/backend/accounts.json")).url());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        String saved = System.getProperty("app.data", "");
        if (!saved.isEmpty()) {
            copy(new File(saved), getDataDir());
        }
        super.onCreate();
    }

    /** Writes the app's storage to the -Dapp.data folder, once pending preference writes are done. */
    static void saveData() {
        String saved = System.getProperty("app.data", "");
        if (!saved.isEmpty()) {
            QueuedWork.waitToFinish();
            copy(RuntimeEnvironment.getApplication().getDataDir(), new File(saved));
        }
    }

    private static void copy(File from, File to) {
        File[] files = from.listFiles();
        if (files == null) {
            return;
        }
        to.mkdirs();
        for (File file : files) {
            File target = new File(to, file.getName());
            if (file.isDirectory()) {
                copy(file, target);
            } else {
                try {
                    Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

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
