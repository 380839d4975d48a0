/*
 * Holds any object in a public field of a Serializable wrapper.
 */
package com.torlevex.LSA_College.util.common;

import java.io.Serializable;

public class ObjectSerializer  implements Serializable{

	public Object object;

	public ObjectSerializer(Object obj) {
		object = obj;
	}

}
