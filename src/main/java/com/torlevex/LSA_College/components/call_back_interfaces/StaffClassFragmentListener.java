/*
 * Single callback asking the listener to switch to the class at a position.
 */
package com.torlevex.LSA_College.components.call_back_interfaces;

public interface StaffClassFragmentListener {
	public void changeClass(int position);
}
