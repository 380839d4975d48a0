package com.torlevex.LSA_College.util;

/**
 * Receives the user's answer to a proposed load redistribution; both callbacks carry the same day
 * count that was offered.
 */
public interface LoadDistributionListener {
	
	
	/**
	 * Invoked when user accepts the resolution for load balancing.
	 * @param loadInDays no of days to be re-distributed.
	 */
	void onLoadAccepted(int loadInDays);
	
	/**
	 * Invoked when user rejects the resolution for load balancing.
	 * @param loadInDays no of days to be re-distributed.
	 */
	void onLoadRejected(int loadInDays);
}
