/*
 * Holds a boolean flag together with a byte array, both fixed at construction and read back
 * through getters.
 */
package com.zy16163.cloudphone.core;

final class FlaggedBytes
{
	FlaggedBytes(boolean flag, byte[] data)
	{
		this.flag = flag;
		this.data = data;
	}

	boolean getFlag()
	{
		return flag;
	}

	byte[] getData()
	{
		return data;
	}

	private final boolean flag;
	private final byte[] data;
}
