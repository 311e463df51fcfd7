/*
 * Emptiness check that treats a null collection the same as an empty one.
 */
package com.solrovel.utils;

import java.util.Collection;

public class Tools {

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}
}
