package com.qualara.sdk;

/**
 * One ad of an ad response. The duration is in milliseconds.
 */
public class Ad {

	public final String id;
	public final String url;
	public final int duration;

	public Ad(String id, String url, int duration) {
		this.id = id;
		this.url = url;
		this.duration = duration;
	}
}
