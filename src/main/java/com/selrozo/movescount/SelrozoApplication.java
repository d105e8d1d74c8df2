/*
 * Registers the running Application in a static field, so static helpers can reach resources,
 * strings and display density. onCreate then initialises two helpers with the context and builds
 * two dependency graphs from separate module instances. It stores them in InjectionHolder.injector
 * and InjectionHolder.appComponent, and finally asks the injector for its core services.
 */
package com.selrozo.movescount;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.selrozo.movescount.dagger.ActivityTrendModule;
import com.selrozo.movescount.dagger.ApiModule;
import com.selrozo.movescount.dagger.AppComponent;
import com.selrozo.movescount.dagger.AppComponentImpl;
import com.selrozo.movescount.dagger.AppModule;
import com.selrozo.movescount.dagger.AppModule2;
import com.selrozo.movescount.dagger.AppModule3;
import com.selrozo.movescount.dagger.ConnectivityModule;
import com.selrozo.movescount.dagger.ConnectivityModule2;
import com.selrozo.movescount.dagger.DeviceModule;
import com.selrozo.movescount.dagger.InjectionHolder;
import com.selrozo.movescount.dagger.ModuleMarker;
import com.selrozo.movescount.dagger.StorageModule;
import com.selrozo.movescount.dagger.UtilModule;
import com.selrozo.movescount.util.MapsHelper;
import com.selrozo.movescount.util.WatchTextValidator;

/**
 * The application: holds the context for the static resource helpers, then builds the object
 * graph and starts the services every screen relies on.
 */
public class SelrozoApplication extends Application {

    /**
     * Set only in onCreate. Before that, getAppContext returns null and the other static helpers
     * throw NullPointerException.
     */
    private static SelrozoApplication instance;

    public static Context getAppContext() {
        return instance;
    }

    public static Resources getAppResources() {
        return instance.getResources();
    }

    public static String getStringRes(int id) {
        return instance.getString(id);
    }

    public static String getResourceString(int id) {
        return getStringRes(id);
    }

    public static String getStringResource(int id) {
        return getStringRes(id);
    }

    /**
     * Throws Resources.NotFoundException when no string has that name.
     */
    public static String getStringByName(String name) {
        // getIdentifier returns 0 for an unknown name, and getString rejects that id.
        return instance.getString(instance.getResources().getIdentifier(name, "string", instance.getPackageName()));
    }

    public static int dpToPx(int dp) {
        // Rounds dp times the screen density; for example, 10 dp at density 2.625 is 26.25, which
        // rounds to 26 px.
        return Math.round(dp * instance.getResources().getDisplayMetrics().density);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Static initialisers of views call dpToPx, so the instance is set before anything else.
        instance = this;
        // Both helpers get the context before either graph is built.
        WatchTextValidator.initialize(this);
        MapsHelper.initialize(this);

        AppComponentImpl.Builder app = AppComponentImpl.newBuilder();
        app.applicationModule = new AppModule(this);
        app.networkModule = new ApiModule();
        app.storageModule = new AppModule2();
        app.serviceModule = new AppModule3();
        app.managerModule = new DeviceModule();
        app.activityFeedModule = new ModuleMarker();
        app.databaseModule = new StorageModule();
        app.bluetoothModule = new ConnectivityModule();
        app.randomModule = new UtilModule();
        app.activityTrendModule = new ActivityTrendModule();
        // The builder fields are set directly before the component is constructed from them.
        InjectionHolder.INSTANCE.injector = new AppComponentImpl(app, (byte) 0);

        // The second graph gets its own AppModule(this) and its own module objects; none are
        // shared with the first builder.
        AppComponent.Builder services = AppComponent.builder();
        services.appModule = new AppModule(this);
        services.utilityModule = new ConnectivityModule2();
        services.storageModule = new AppModule2();
        services.connectivityModule = new ConnectivityModule();
        services.analyticsModule = new AppModule3();
        InjectionHolder.INSTANCE.appComponent = new AppComponent(services, (byte) 0);

        // Runs only after both InjectionHolder fields are set, so code reached from
        // getCoreServices can use both graphs.
        InjectionHolder.INSTANCE.injector.getCoreServices();
    }
}
