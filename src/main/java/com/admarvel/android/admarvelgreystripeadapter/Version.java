/*
 * Holds the adapter version string reported by the Greystripe adapter.
 */
package com.admarvel.android.admarvelgreystripeadapter;

class Version {
	static String ADAPTER_VERSION = "2.1.26";
}
