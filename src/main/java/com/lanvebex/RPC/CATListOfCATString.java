package com.lanvebex.RPC;

/**
 * List of strings carried by the RPC layer; Read fills list, an empty list gives an empty array.
 */
public class CATListOfCATString
{
	/**
	 * Starts empty rather than null, because Write reads its length directly. Entries may be null.
	 */
	public CATString[] list = new CATString[0];

	public CATListOfCATString()
	{
	}
}
