/*
 * Holds the adapter version string reported by the Medialets adapter.
 */
package com.admarvel.android.admarvelmedialetsadapter;

class Version {
	// version - major.minor.build
	static String ADAPTER_VERSION = "2.1.26";
}
