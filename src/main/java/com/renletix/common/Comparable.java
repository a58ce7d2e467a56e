package com.renletix.common;

/**
 * Ordering contract with an untyped argument, separate from java.lang.Comparable.
 */
public interface Comparable {
	/**
	 * Compares this object with the specified object for order. Returns a
	 * negative integer, zero, or a positive integer as this object is less
	 * than, equal to, or greater than the specified object.
	 * <p>
	 * 
	 *@param obj the Object to be compared.
	 */
	public int compareTo(Object obj);
}
