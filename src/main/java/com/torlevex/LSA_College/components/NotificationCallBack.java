/*
 * Single-method callback interface whose implementers supply setNotification, which takes and
 * returns nothing.
 */
package com.torlevex.LSA_College.components;

public interface NotificationCallBack
{
	public void setNotification();
}
