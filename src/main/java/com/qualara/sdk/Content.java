package com.qualara.sdk;

/**
 * A content item of an ad response: an ad with a title.
 */
public class Content extends Ad {

	public final String title;

	public Content(String id, String url, String title, int duration) {
		super(id, url, duration);
		this.title = title;
	}
}
