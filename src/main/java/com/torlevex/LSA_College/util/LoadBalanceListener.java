package com.torlevex.LSA_College.util;

/**
 * Implemented by whoever shows the user choices when a load of days needs balancing.
 */
public interface LoadBalanceListener {
	/**
	 * Invoked when component wants to display options to the user for load balancing.
	 * @param loadInDays no of days to be balanced.
	 */
	void showOptionsForLoad(int loadInDays);
}
