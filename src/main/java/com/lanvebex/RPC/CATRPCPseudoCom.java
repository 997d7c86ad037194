package com.lanvebex.RPC;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Finds the toolkit side. The toolkit writes the loopback port it listens on into the file
 * CATRPC.port of the com root folder.
 */
public class CATRPCPseudoCom
{
	/**
	 * Stays null until setComRoot is called; until then, Connect fails.
	 */
	private static String ComRoot = null;

	public static void setComRoot(String root)
	{
		ComRoot = root;
	}

	/**
	 * Opens a new connection to the toolkit; each remote object gets its own.
	 */
	public static CATRPCRemoteConnection Connect() throws IOException
	{
		if (ComRoot == null)
			throw new IOException("CATRPC: no com root");
		BufferedReader reader = new BufferedReader(new FileReader(new File(ComRoot, "CATRPC.port")));
		int port;
		try
		{
			// An empty file (readLine gives null) or a non-number both raise RuntimeExceptions,
			// reported here as a bad port file.
			port = Integer.parseInt(reader.readLine().trim());
		}
		catch (RuntimeException e)
		{
			throw new IOException("CATRPC: bad port file in " + ComRoot);
		}
		finally
		{
			reader.close();
		}
		// No root object, so calls from the toolkit to id 0 are answered with -1.
		return new CATRPCRemoteConnection(new Socket(InetAddress.getLoopbackAddress(), port), null);
	}
}
