// Stand-in for the fused location provider of Google Play services, which this machine (and
// Robolectric) doesn't have; it takes the place of the served library's LocationServices class.
// The client it hands out answers from the device's own android.location.LocationManager (GPS,
// else network provider): getLastLocation() gives the last known fix, requestLocationUpdates(...,
// LocationCallback, Looper) passes on the last known fix and every new one as a LocationResult, and
// removeLocationUpdates(LocationCallback) stops them. Other members of the client are not called.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LocationServices {
    private LocationServices() {
    }

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    @SuppressLint("MissingPermission")
    private static Location lastKnown(LocationManager manager) {
        for (String provider : PROVIDERS) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null) return location;
        }
        return null;
    }

    @SuppressLint("MissingPermission")
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Map<LocationCallback, LocationListener> listeners = Collections.synchronizedMap(new HashMap<>());
        return (FusedLocationProviderClient) Proxy.newProxyInstance(
                FusedLocationProviderClient.class.getClassLoader(),
                new Class<?>[]{FusedLocationProviderClient.class},
                (proxy, method, args) -> {
                    String name = method.getName();
                    if (name.equals("getLastLocation") && (args == null || args.length == 0)) {
                        return Tasks.forResult(lastKnown(manager));
                    }
                    if (name.equals("requestLocationUpdates") && args.length == 3 && args[1] instanceof LocationCallback) {
                        LocationCallback callback = (LocationCallback) args[1];
                        LocationListener listener = location ->
                                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
                        listeners.put(callback, listener);
                        for (String provider : PROVIDERS) {
                            manager.requestLocationUpdates(provider, 0L, 0f, listener, (Looper) args[2]);
                        }
                        Location last = lastKnown(manager);
                        if (last != null) listener.onLocationChanged(last);
                        return Tasks.forResult(null);
                    }
                    if (name.equals("removeLocationUpdates") && args.length == 1 && args[0] instanceof LocationCallback) {
                        LocationListener listener = listeners.remove(args[0]);
                        if (listener != null) manager.removeUpdates(listener);
                        return Tasks.forResult(null);
                    }
                    if (name.equals("toString")) return "FusedLocationProviderClient stand-in";
                    if (name.equals("hashCode")) return System.identityHashCode(proxy);
                    if (name.equals("equals")) return proxy == args[0];
                    throw new UnsupportedOperationException(name);
                });
    }
}
