package com.qualara.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Ads returned by the server for one request, along with the position of the ad currently being played.
 */
public final class AdResponse {

	public List<Ad> ads = new ArrayList<Ad>();
	public int position;
	public String url;
	public boolean direct;
	public final String requestId;
	private int totalDuration;

	public AdResponse(String requestId) {
		this.requestId = requestId;
	}
	
	/**
	 * Out-of-range indexes give null, as does getCurrentAd on an empty list.
	 */
	public final Ad getAd(int index) {
		return index>=0 && index<ads.size()
			? ads.get(index)
			: null;
	}
		
	public final void addAd(Ad ad) {
		this.ads.add(ad);
		totalDuration += ad.duration;
	}
	
	/**
	 * Stays on the last ad and returns false when no next ad exists.
	 */
	public final boolean advance() {
		if (position+1<ads.size()) {
			position++;
			return true;
		}
		return false;
	}
	
	public final Ad getCurrentAd() {
		return getAd(position);
	}

}
