/*
 * Stand-in for the native development toolkit (the host program the plug-in talks to over
 * com.lanvebex.RPC). It is not the toolkit: it listens on loopback, writes its port to
 * <installation>/CATRPC.port, and creates objects for the six factory names the plug-in asks for.
 *
 *   java -cp target/classes stubs/ToolkitStandIn.java <installation folder>
 *
 * Add-ins (Mkmk, Adele, CodeGenerator, Enovia, WAC): ExecuteCommand runs its command line as a
 * small script of statements separated by ';', calling back into Eclipse through the application
 * proxy it is handed, and answers 0 when every call answered 0 (else the first other answer):
 *   print <text>          PrintToOutputWindow(text)
 *   exec <command>        IApplicationProxy.ExecuteCommand(command)
 *   cmdmngr <l1>|<l2>...  listens on a free loopback port, runs "CAACmdMngrNoConsole <port>" in
 *                         Eclipse and sends the lines to the command manager that connects
 *   sleep <ms>            waits
 *   write <file> <text>   writes text (\n for a line break) to the file, as the toolkit writes its
 *                         ToolsData files
 *   [obj.]<n> <args> [> <reply>]  method n of the application (or of an object kept before):
 *                         args are #<int>, [a,b,...] (list of strings) or a string ('' is empty);
 *                         reply items are i (int), s (string), o=<name> (object kept as name);
 *                         the int status is read last.
 * Every call and its answers are appended to <installation>/ToolkitStandIn.log.
 * Event logs its label and answers 0. The licence manager always refuses RequestLicense;
 * InitializeServer answers 0 and GetMode 1.
 */

import com.lanvebex.RPC.CATListOfCATString;
import com.lanvebex.RPC.CATRPCLocalProxy;
import com.lanvebex.RPC.CATRPCRemoteConnection;
import com.lanvebex.RPC.CATRPCRemoteProxy;
import com.lanvebex.RPC.CATString;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;

public class ToolkitStandIn
{
	static File Install;
	static int Running = 0;

	public static void main(String[] args) throws Exception
	{
		Install = new File(args[0]);
		ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		File portFile = new File(Install, "CATRPC.port");
		File tmp = new File(Install, "CATRPC.port.tmp");
		try (FileWriter w = new FileWriter(tmp))
		{
			w.write(server.getLocalPort() + "\n");
		}
		tmp.renameTo(portFile);
		Log("listening on " + server.getLocalPort());
		while (true)
		{
			Socket s = server.accept();
			new CATRPCRemoteConnection(s, new Factory());
		}
	}

	static synchronized void Log(String line)
	{
		System.out.println("toolkit: " + line);
		try (PrintWriter w = new PrintWriter(new FileWriter(new File(Install, "ToolkitStandIn.log"), true)))
		{
			w.println(line);
		}
		catch (IOException e)
		{
			System.out.println(e);
		}
	}

	/** Object 0 of each connection: method 1 creates the object a factory name stands for. */
	static class Factory extends CATRPCLocalProxy
	{
		public void Invoke(int method, CATRPCRemoteConnection conn)
		{
			CATString name = new CATString();
			conn.Read(name);
			CATRPCLocalProxy created = null;
			if (name.string.equals("CATLicenseManagerProxyFactory"))
				created = new LicenseManager();
			else if (name.string.matches("CATIA(Mkmk|Adele|CodeGenerator|Enovia|WAC)AddinProxyFactory"))
				created = new Addin(name.string.substring(5, name.string.length() - 17));
			Log("create " + name.string + (created == null ? ": unknown" : ""));
			conn.Write(created);
			conn.Write(created == null ? -1 : 0);
		}
	}

	/** A remote object of Eclipse, called by method number. */
	static class Remote extends CATRPCRemoteProxy
	{
		protected String GetRemoteProxyFactoryName()
		{
			return "";
		}

		void Send(int method)
		{
			SendMethod(method);
		}
	}

	static class LicenseManager extends CATRPCLocalProxy
	{
		public void Invoke(int method, CATRPCRemoteConnection conn)
		{
			if (method == 1)
			{
				int pid = conn.ReadInt();
				conn.Read(new Remote());
				int type = conn.ReadInt();
				int count = conn.ReadInt();
				Log("RequestLicense pid=" + pid + " type=" + type + " count=" + count + ": refused");
				conn.Write(1);
			}
			else if (method == 2)
			{
				Log("InitializeServer " + conn.ReadInt() + " " + conn.ReadInt() + " " + conn.ReadInt());
				conn.Write(0);
			}
			else if (method == 3)
			{
				Log("GetMode");
				conn.Write(1);
			}
			else
				conn.Write(-1);
		}
	}

	static class Addin extends CATRPCLocalProxy
	{
		String Type;

		Addin(String type)
		{
			Type = type;
		}

		public void Invoke(int method, CATRPCRemoteConnection conn)
		{
			if (method == 1)
			{
				Log(Type + " SetApplicationProcess " + conn.ReadInt());
				conn.Write(0);
			}
			else if (method == 2)
			{
				CATString line = new CATString();
				conn.Read(line);
				Remote app = new Remote();
				conn.Read(app);
				int window = conn.ReadInt();
				synchronized (ToolkitStandIn.class)
				{
					Running++;
				}
				Log(Type + " ExecuteCommand " + line.string + (Running > 1 ? " (while another runs)" : ""));
				int rc = new Script(conn, app).Run(line.string);
				synchronized (ToolkitStandIn.class)
				{
					Running--;
				}
				Log(Type + " ExecuteCommand done " + rc);
				conn.Write(rc);
			}
			else if (method == 3)
			{
				CATString label = new CATString();
				conn.Read(label);
				conn.Read(new Remote());
				conn.Read(new Remote());
				Log(Type + " Event " + label.string + " async=" + conn.ReadInt());
				conn.Write(0);
			}
			else
				conn.Write(-1);
		}
	}

	static class Script
	{
		CATRPCRemoteConnection Conn;
		Hashtable Objects = new Hashtable();

		Script(CATRPCRemoteConnection conn, Remote app)
		{
			Conn = conn;
			Objects.put("app", app);
		}

		int Run(String script)
		{
			int rc = 0;
			String[] statements = script.split(";");
			for (int i = 0; i < statements.length; i++)
			{
				String statement = statements[i].trim();
				if (statement.length() == 0)
					continue;
				int status;
				try
				{
					status = Statement(statement);
				}
				catch (Exception e)
				{
					Log("  " + statement + " failed: " + e);
					status = -1;
				}
				if (rc == 0)
					rc = status;
			}
			return rc;
		}

		int Statement(String statement) throws Exception
		{
			String word = statement.split("\\s+")[0];
			String rest = statement.substring(word.length()).trim();
			if (word.equals("print"))
				return Call("app.36 " + rest, rest);
			if (word.equals("exec"))
				return Call("app.37 " + rest, rest);
			if (word.equals("sleep"))
			{
				Thread.sleep(Integer.parseInt(rest));
				return 0;
			}
			if (word.equals("write"))
			{
				String file = rest.split("\\s+")[0];
				new File(file).getAbsoluteFile().getParentFile().mkdirs();
				try (FileWriter w = new FileWriter(file))
				{
					w.write(rest.substring(file.length()).trim().replace("\\n", "\n"));
				}
				return 0;
			}
			if (word.equals("cmdmngr"))
				return CommandManager(rest.split("\\|"));
			return Call(statement, null);
		}

		/** One call: target.method, arguments, '>' and the reply items; text is a single string argument. */
		int Call(String statement, String text) throws Exception
		{
			String[] words = statement.split("\\s+");
			String target = "app";
			String method = words[0];
			if (method.indexOf('.') > 0)
			{
				target = method.substring(0, method.indexOf('.'));
				method = method.substring(method.indexOf('.') + 1);
			}
			Remote object = (Remote) Objects.get(target);
			if (object == null)
				throw new IllegalArgumentException("no object " + target);
			object.Send(Integer.parseInt(method));
			int w = 1;
			if (text != null)
			{
				Conn.Write(new CATString(text));
				w = words.length;
			}
			for (; w < words.length && !words[w].equals(">"); w++)
			{
				String arg = words[w];
				if (arg.startsWith("#"))
					Conn.Write(Integer.parseInt(arg.substring(1)));
				else if (arg.startsWith("[") && arg.endsWith("]"))
				{
					String[] items = arg.substring(1, arg.length() - 1).split(",", -1);
					CATListOfCATString list = new CATListOfCATString();
					list.list = new CATString[arg.length() == 2 ? 0 : items.length];
					for (int i = 0; i < list.list.length; i++)
						list.list[i] = new CATString(items[i]);
					Conn.Write(list);
				}
				else
					Conn.Write(new CATString(arg.equals("''") ? "" : arg));
			}
			StringBuffer answers = new StringBuffer();
			for (w++; w < words.length; w++)
			{
				String reply = words[w];
				if (reply.equals("i"))
					answers.append(" " + Conn.ReadInt());
				else if (reply.equals("s"))
				{
					CATString s = new CATString();
					Conn.Read(s);
					answers.append(" " + s.string);
				}
				else if (reply.startsWith("o="))
				{
					Remote r = new Remote();
					Conn.Read(r);
					Objects.put(reply.substring(2), r);
					answers.append(" " + reply);
				}
			}
			int status = Conn.ReadInt();
			Conn.ResumeRead();
			Log("  " + statement + " =>" + answers + " | " + status);
			return status;
		}

		/** Plays the toolkit side of the command manager: its trace lines go over the socket. */
		int CommandManager(String[] lines) throws Exception
		{
			try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
			{
				server.setSoTimeout(20000);
				int status = Call("app.37 CAACmdMngrNoConsole " + server.getLocalPort(), "CAACmdMngrNoConsole " + server.getLocalPort());
				if (status != 0)
					return status;
				try (Socket s = server.accept())
				{
					OutputStream out = s.getOutputStream();
					for (int i = 0; i < lines.length; i++)
						out.write((lines[i] + "\n").getBytes("UTF-8"));
					out.flush();
				}
				return 0;
			}
		}
	}
}
