package com.qualara.sdk;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Hands objects over to an activity, which an intent cannot carry: the sender registers them and
 * puts the key in the intent, the activity fetches them once.
 */
public final class PayloadRegistry {

    private static final Map<String, Object[]> payloads = new HashMap<String, Object[]>();

    private PayloadRegistry() {
    }

    public static synchronized String registerPayload(Object... payload) {
        String key = UUID.randomUUID().toString();
        payloads.put(key, payload);
        return key;
    }

    public static synchronized Object[] fetchPayload(String key) {
        return payloads.remove(key);
    }
}
