/*
 * Contract for objects written to and read from a byte array at a given offset.
 */
package com.renletix.common;

public interface BinSerializable {
	public int getMinSerializedLength();

	public byte[] serialize();

	public int deserialize(byte[] array, int pos);
}
