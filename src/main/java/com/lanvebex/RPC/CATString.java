package com.lanvebex.RPC;

/**
 * String value carried by the RPC layer. A null string travels as null.
 */
public class CATString
{
	public String string;

	public CATString()
	{
		string = null;
	}

	public CATString(String iString)
	{
		string = iString;
	}

	public String toString()
	{
		// Gives null, not the text "null", for a null string.
		return string;
	}
}
