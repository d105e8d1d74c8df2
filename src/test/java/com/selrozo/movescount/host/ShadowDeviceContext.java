package com.selrozo.movescount.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The system's part for the app's own services, from any context, which Robolectric only records:
 * startService creates the service once and hands it each start command on the main thread;
 * bindService creates it and gives its binder to the caller; the service is destroyed once it is
 * neither started (stopSelf, stopService) nor bound. Other apps' services are only recorded.
 * Registered in robolectric.properties, with ShadowDeviceService for stopSelf.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowDeviceContext extends ShadowContextImpl {

    /** A running service and what keeps it running. */
    private static final class Running {
        Service service;
        IBinder binder;
        boolean started;
        int lastStartId;
        final Set<ServiceConnection> connections = new HashSet<>();
    }

    /** The services of the application under test; a new application starts with none. */
    private static Application owner;
    private static final Map<ComponentName, Running> running = new HashMap<>();
    private static final Map<ServiceConnection, ComponentName> bindings = new HashMap<>();

    @Implementation
    @Override
    protected ComponentName startService(final Intent intent) {
        ComponentName name = super.startService(intent);
        final Class<? extends Service> type = ownService(intent);
        if (type != null) {
            // The system notes the start at once, so an unbind right after it leaves the service.
            Running known = registry().get(intent.getComponent());
            if (known != null) {
                known.started = true;
            }
            final Intent command = new Intent(intent);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Running service = runningFor(command, type);
                    service.started = true;
                    service.service.onStartCommand(command, 0, ++service.lastStartId);
                }
            });
        }
        return name;
    }

    @Implementation
    @Override
    protected boolean stopService(Intent intent) {
        boolean stopped = super.stopService(intent);
        if (ownService(intent) != null) {
            final ComponentName name = intent.getComponent();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    stop(name, null);
                }
            });
        }
        return stopped;
    }

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        Class<? extends Service> type = ownService(intent);
        if (type != null) {
            Running service = runningFor(intent, type);
            if (service.binder == null) {
                service.binder = service.service.onBind(intent);
            }
            service.connections.add(connection);
            bindings.put(connection, intent.getComponent());
            shadowOf(RuntimeEnvironment.getApplication())
                    .setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.binder);
        }
        return super.bindService(intent, connection, flags);
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection connection) {
        super.unbindService(connection);
        ComponentName name = bindings.remove(connection);
        Running service = name != null ? registry().get(name) : null;
        if (service != null) {
            service.connections.remove(connection);
            destroyIfUnused(name, service);
        }
    }

    /** The app's service so named while it runs, else null. */
    static Service running(ComponentName name) {
        Running service = registry().get(name);
        return service != null ? service.service : null;
    }

    /** The service stopped itself (service given) or was stopped: it goes once no one is bound. */
    static void stop(ComponentName name, Service self) {
        Running service = registry().get(name);
        if (service != null && (self == null || service.service == self)) {
            service.started = false;
            destroyIfUnused(name, service);
        }
    }

    private static void destroyIfUnused(ComponentName name, Running service) {
        if (!service.started && service.connections.isEmpty()) {
            running.remove(name);
            if (service.binder != null) {
                service.service.onUnbind(new Intent().setComponent(name));
            }
            service.service.onDestroy();
        }
    }

    private static Running runningFor(Intent intent, Class<? extends Service> type) {
        Running service = registry().get(intent.getComponent());
        if (service == null) {
            service = new Running();
            ServiceController<? extends Service> controller = Robolectric.buildService(type, intent);
            service.service = controller.get();
            // Kept before it is created: a start command that runs while the main looper idles
            // after onCreate finds this service instead of creating a second one.
            running.put(intent.getComponent(), service);
            controller.create();
        }
        return service;
    }

    private static Map<ComponentName, Running> registry() {
        if (owner != RuntimeEnvironment.getApplication()) {
            owner = RuntimeEnvironment.getApplication();
            running.clear();
            bindings.clear();
        }
        return running;
    }

    /** The service class when the intent names one of this app's services, else null. */
    @SuppressWarnings("unchecked")
    private static Class<? extends Service> ownService(Intent intent) {
        ComponentName name = intent.getComponent();
        if (name == null || !name.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            return null;
        }
        try {
            Class<?> type = Class.forName(name.getClassName());
            return Service.class.isAssignableFrom(type) ? (Class<? extends Service>) type : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
