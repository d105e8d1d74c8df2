package com.selrozo.movescount.host;

import android.app.QueuedWork;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.backend.LocalBackend;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.robolectric.RuntimeEnvironment;

/**
 * The app under the device's part that Robolectric leaves out: with -Dapp.data=FOLDER the app's
 * storage outlives the run there, as a device keeps it, and without -Dapp.backend the local
 * backend is started for the app's servers; the stand-in watch's state is kept among the app's
 * data. The app's own services are run by ShadowDeviceContext.
 */
public class DeviceApplication extends SelrozoApplication {

    /** The setting that names the stand-in watch's state folder (see stubs/native/komposti.c). */
    static final String WATCH_STATE = "watch.state";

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
        // The stand-in watch keeps its state in the app's data, so it is kept with it; a new one
        // comes as the watch ships (stubs/native/watch).
        File watch = new File(getDataDir(), "watch");
        if (!new File(watch, "watch.properties").exists()) {
            copy(new File("stubs/native/watch"), watch);
        }
        System.setProperty(WATCH_STATE, watch.getPath());
        super.onCreate();
    }

    /**
     * Writes the app's storage to the -Dapp.data folder, once pending preference writes are done;
     * what the app deleted goes from there too.
     */
    static void saveData() {
        String saved = System.getProperty("app.data", "");
        if (!saved.isEmpty()) {
            QueuedWork.waitToFinish();
            prune(RuntimeEnvironment.getApplication().getDataDir(), new File(saved));
            copy(RuntimeEnvironment.getApplication().getDataDir(), new File(saved));
        }
    }

    /** Deletes what the copy in to holds and from no longer does. */
    private static void prune(File from, File to) {
        File[] files = to.listFiles();
        for (File file : files != null ? files : new File[0]) {
            File source = new File(from, file.getName());
            if (file.isDirectory()) {
                prune(source, file);
            }
            if (!source.exists()) {
                file.delete();
            }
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
}
