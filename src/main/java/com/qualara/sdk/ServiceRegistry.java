/*
 * Lazily creates and caches one instance per class through its no-argument constructor; get is
 * synchronized, so concurrent first calls still share one instance.
 */
package com.qualara.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one shared instance of each service class, made on first use.
 */
public enum ServiceRegistry {

    instance;

    private final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();

    public final synchronized <T> T get(Class<T> serviceClass) {
        Object service = services.get(serviceClass);
        if (service == null) {
            try {
                service = serviceClass.newInstance();
            } catch (Exception e) {
                // A class without an accessible no-argument constructor fails here with an
                // IllegalStateException carrying the cause.
                throw new IllegalStateException("Cannot create " + serviceClass.getName(), e);
            }
            services.put(serviceClass, service);
        }
        return serviceClass.cast(service);
    }
}
