/*
 * Holds the adapter version string reported by the Ivdopia adapter.
 */
package com.admarvel.android.admarvelivdopiaadapter;

class Version {
	static String ADAPTER_VERSION = "2.1.25";
}
