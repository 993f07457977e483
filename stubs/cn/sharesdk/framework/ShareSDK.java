// Stands in for ShareSDK (cn.sharesdk, sign-in and sharing service, not to be had): the entry
// point: platforms by name and services by class.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> PLATFORMS = new HashMap<String, Platform>();
    private static final Map<Class<?>, Object> SERVICES = new HashMap<Class<?>, Object>();

    /**
     * Does nothing in this stub, while ShareSDK's initSDK sets the SDK up for the given context.
     */
    public static void initSDK(Context context) {
    }

    public static synchronized void stopSDK() {
        PLATFORMS.clear();
        SERVICES.clear();
    }

    public static synchronized Platform getPlatform(String name) {
        Platform p = PLATFORMS.get(name);
        if (p == null) {
            p = new Platform(name);
            PLATFORMS.put(name, p);
        }
        return p;
    }

    public static synchronized void registerService(Class<?> service) {
        if (!SERVICES.containsKey(service)) {
            try {
                SERVICES.put(service, service.getDeclaredConstructor().newInstance());
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    public static synchronized void unregisterService(Class<?> service) {
        SERVICES.remove(service);
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> service) {
        return (T) SERVICES.get(service);
    }
}
