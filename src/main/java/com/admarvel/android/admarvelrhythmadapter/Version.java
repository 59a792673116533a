package com.admarvel.android.admarvelrhythmadapter;

/**
 * Holds the adapter version string reported by the Rhythm adapter.
 */
class Version {
	// versions
	// major.minor.build

	static String ADAPTER_VERSION = "2.1.26";
}
