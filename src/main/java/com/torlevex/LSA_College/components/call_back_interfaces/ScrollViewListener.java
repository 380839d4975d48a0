/*
 * Listener given a scroll view's new and previous left and top offsets.
 */
package com.torlevex.LSA_College.components.call_back_interfaces;

public interface ScrollViewListener {

	void onScrollChanged(int left, int top, int oldLeft, int oldTop);
}
