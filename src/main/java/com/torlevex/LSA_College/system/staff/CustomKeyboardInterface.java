/*
 * Declares the contract for a custom on-screen keyboard that a view can show, hide and query.
 */
package com.torlevex.LSA_College.system.staff;

import android.view.View;

public interface CustomKeyboardInterface {
	
	public void showCustomKeyboard( View v );

	public void hideCustomKeyboard();

	public boolean isCustomKeyboardVisible();
	
	public void hideSoftInput(View v);
}
