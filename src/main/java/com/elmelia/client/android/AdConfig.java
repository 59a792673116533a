/*
 * Holds one ad's home page and Talk2Me page URLs, plus its tracking URLs grouped by kind, as
 * AdTypeHelper fills them from the store.
 */
package com.elmelia.client.android;

import com.elmelia.client.android.AdUtils.ViewIds;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class AdConfig {

    private AdConfig() {
    }

    /** The pages and tracking URLs of one ad. */
    static final class AdSettings {
        String homeUrl;
        String talk2meUrl;
        final Map<ViewIds, List<String>> trackingUrls = new HashMap<ViewIds, List<String>>();
    }
}
