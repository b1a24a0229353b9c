// The device's part in binding a service: the bound service is created on the first bind, as Android does,
// and the connection gets the binder that the service's onBind returns.
package host;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class DeviceContext extends ShadowContextImpl {

    static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static final Map<String, IBinder> binders = new HashMap<>();

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        ComponentName component = intent.getComponent();
        if (component == null) return false;
        // a service that binds another while it is created: no map is changed while it is read
        IBinder binder = binders.get(component.getClassName());
        if (binder == null) {
            binder = service(component.getClassName(), intent).get().onBind(intent);
            binders.put(component.getClassName(), binder);
        }
        IBinder bound = binder;
        new Handler(Looper.getMainLooper()).post(() -> connection.onServiceConnected(component, bound));
        return true;
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection connection) {
    }

    @SuppressWarnings("unchecked")
    static ServiceController<? extends Service> service(String name, Intent intent) {
        ServiceController<? extends Service> service = services.get(name);
        if (service == null) {
            try {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(name, service);
            service.create();
        }
        return service;
    }
}
