package com.lanvebex.RPC;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PushbackInputStream;
import java.net.Socket;
import java.util.Vector;

/**
 * The RPC stream between the two sides. Each value goes as one tagged item: a call (object id,
 * method number), an int, a string, a list of strings, or an object reference (an object of the
 * writer by the id this connection gives it, an object of the reader by its own id, or null).
 * A thread that waits for its reply serves the calls that come in first (calls nest); when no
 * thread waits, the reader thread serves them.
 */
public class CATRPCRemoteConnection implements Runnable
{
	/**
	 * Each item starts with one of these bytes, followed by its payload: ints for calls and
	 * references, a length and bytes for strings.
	 */
	private static final int CALL = 'C';
	private static final int INT = 'I';
	private static final int STRING = 'S';
	private static final int LIST = 'L';
	private static final int LOCAL = 'P';
	private static final int REMOTE = 'R';
	private static final int NULL = 'N';

	private Socket Sock;
	private PushbackInputStream Peek;
	private DataInputStream In;
	private DataOutputStream Out;
	/**
	 * An id is the index in this vector; index 0 holds the root. Released slots are set to null
	 * and never reused, because the vector only grows.
	 */
	private Vector Locals = new Vector();	// the objects of this side, by id
	private Thread Caller = null;			// the thread waiting for a reply
	private Thread Reader;
	/**
	 * Nested calls by the owning thread are counted; the thread owns the stream until the count
	 * returns to 0.
	 */
	private int CallDepth = 0;
	/**
	 * true while the reader thread leaves the stream to the calling thread.
	 */
	private boolean ReaderParked = false;
	private boolean Closed = false;

	/**
	 * iRoot gets id 0, the object the other side calls first (it may be null).
	 */
	public CATRPCRemoteConnection(Socket iSocket, CATRPCLocalProxy iRoot) throws IOException
	{
		Sock = iSocket;
		Peek = new PushbackInputStream(new BufferedInputStream(iSocket.getInputStream()));
		In = new DataInputStream(Peek);
		Out = new DataOutputStream(new BufferedOutputStream(iSocket.getOutputStream()));
		Locals.addElement(iRoot);
		Reader = new Thread(this, "CATRPC reader");
		// A daemon thread, so an open connection does not keep the JVM alive.
		Reader.setDaemon(true);
		Reader.start();
	}

	/**
	 * Serves the calls that come while no thread waits for a reply.
	 */
	public void run()
	{
		try
		{
			while (true)
			{
				// Blocks until data arrives, without consuming it. The byte is pushed back so that
				// whichever thread owns the stream reads it whole.
				int b = Peek.read();
				if (b < 0)
					break;
				Peek.unread(b);
				synchronized (this)
				{
					// While a thread waits for a reply, the pending bytes belong to that thread.
					// The reader hands over and peeks again only after ResumeRead.
					if (Caller != null)
					{
						ReaderParked = true;
						notifyAll();
						while (Caller != null)
							wait();
						ReaderParked = false;
						continue;
					}
				}
				// Without a waiting caller, only calls can arrive. Any other item means the stream
				// is out of step, and the connection ends.
				if (In.read() != CALL)
					throw new IOException("unexpected item");
				// If Invoke makes a call from here, Caller becomes the reader thread, and Expect
				// lets it read its own reply directly.
				Serve();
			}
		}
		catch (Exception e)
		{
			// Ends on end of stream or on any failure; later reads through Expect then fail.
			new CATRPCTrace("connection closed: " + e.getMessage());
		}
		synchronized (this)
		{
			// Setting ReaderParked too wakes a caller still waiting in Expect, which then sees
			// Closed instead of waiting forever.
			Closed = true;
			ReaderParked = true;
			notifyAll();
		}
	}

	/**
	 * Starts a call: the calling thread owns the replies until ResumeRead.
	 */
	public void Call(int objectId, int method)
	{
		synchronized (this)
		{
			Thread current = Thread.currentThread();
			// Another thread's call waits until ResumeRead frees the connection; the owning thread
			// passes through for nested calls.
			while (Caller != null && Caller != current)
			{
				try
				{
					wait();
				}
				catch (InterruptedException e)
				{
					throw new IllegalStateException(e);
				}
			}
			Caller = current;
			// Each Call must be paired with one ResumeRead, or other threads wait forever.
			CallDepth++;
		}
		try
		{
			// Out is locked on its own, so each item goes out whole even when several threads
			// write.
			synchronized (Out)
			{
				Out.writeByte(CALL);
				Out.writeInt(objectId);
				Out.writeInt(method);
				Out.flush();
			}
		}
		catch (IOException e)
		{
			throw new IllegalStateException("CATRPC write failed", e);
		}
	}

	/**
	 * Ends a call: the reader thread serves the next incoming calls.
	 */
	public synchronized void ResumeRead()
	{
		// A ResumeRead from a thread that does not own the call is ignored.
		if (Caller == Thread.currentThread() && --CallDepth == 0)
		{
			Caller = null;
			notifyAll();
		}
	}

	public void Close()
	{
		try
		{
			// Closing the socket makes the reader thread's read fail, which ends run.
			Sock.close();
		}
		catch (IOException e)
		{
		}
	}

	public void Write(int value)
	{
		try
		{
			synchronized (Out)
			{
				Out.writeByte(INT);
				Out.writeInt(value);
				Out.flush();
			}
		}
		catch (IOException e)
		{
			throw new IllegalStateException("CATRPC write failed", e);
		}
	}

	public void Write(CATString value)
	{
		try
		{
			synchronized (Out)
			{
				Out.writeByte(STRING);
				// A null CATString and a null string are sent the same way.
				WriteString(value == null ? null : value.string);
				Out.flush();
			}
		}
		catch (IOException e)
		{
			throw new IllegalStateException("CATRPC write failed", e);
		}
	}

	public void Write(CATListOfCATString value)
	{
		try
		{
			synchronized (Out)
			{
				Out.writeByte(LIST);
				// value must not be null; null entries are sent as null strings.
				Out.writeInt(value.list.length);
				for (int i = 0; i < value.list.length; i++)
					WriteString(value.list[i] == null ? null : value.list[i].string);
				Out.flush();
			}
		}
		catch (IOException e)
		{
			throw new IllegalStateException("CATRPC write failed", e);
		}
	}

	public void Write(CATRPCLocalProxy value)
	{
		int id = -1;
		if (value != null)
		{
			synchronized (Locals)
			{
				// An object keeps the same id on this connection. A new object is appended, so the
				// first one after the root gets 1.
				id = Locals.indexOf(value);
				if (id < 0)
				{
					Locals.addElement(value);
					id = Locals.size() - 1;
				}
			}
		}
		WriteReference(id < 0 ? NULL : LOCAL, id);
	}

	public void Write(CATRPCRemoteProxy value)
	{
		// An unbound proxy, with ObjectId -1, is sent as a null reference.
		if (value == null || value.ObjectId < 0)
			WriteReference(NULL, -1);
		else
			WriteReference(REMOTE, value.ObjectId);
	}

	public int ReadInt()
	{
		try
		{
			Expect(INT);
			return In.readInt();
		}
		catch (IOException e)
		{
			throw new IllegalStateException("CATRPC read failed", e);
		}
	}

	public void Read(CATString value)
	{
		try
		{
			Expect(STRING);
			value.string = ReadString();
		}
		catch (IOException e)
		{
			throw new IllegalStateException("CATRPC read failed", e);
		}
	}

	public void Read(CATListOfCATString value)
	{
		try
		{
			Expect(LIST);
			CATString[] list = new CATString[In.readInt()];
			for (int i = 0; i < list.length; i++)
				list[i] = new CATString(ReadString());
			value.list = list;
		}
		catch (IOException e)
		{
			throw new IllegalStateException("CATRPC read failed", e);
		}
	}

	/**
	 * Binds value to the object reference read: an object of the other side (or of this side, by
	 * its id). A null reference leaves it unbound.
	 */
	public void Read(CATRPCRemoteProxy value)
	{
		try
		{
			// -1 accepts any tag; the check below narrows it to the three reference tags.
			int tag = Expect(-1);
			if (tag != LOCAL && tag != REMOTE && tag != NULL)
				throw new IOException("reference expected, got " + (char) tag);
			// The id is always present, even after NULL, so it must be read to keep the stream in
			// step.
			int id = In.readInt();
			value.connection = this;
			value.ObjectId = (tag == NULL) ? -1 : id;
		}
		catch (IOException e)
		{
			throw new IllegalStateException("CATRPC read failed", e);
		}
	}

	private void WriteReference(int tag, int id)
	{
		try
		{
			synchronized (Out)
			{
				Out.writeByte(tag);
				Out.writeInt(id);
				Out.flush();
			}
		}
		catch (IOException e)
		{
			throw new IllegalStateException("CATRPC write failed", e);
		}
	}

	private void WriteString(String value) throws IOException
	{
		if (value == null)
		{
			// A length of -1 marks null, distinct from an empty string of length 0.
			Out.writeInt(-1);
			return;
		}
		// The length counts UTF-8 bytes, not chars. Example: "é" is sent with length 2.
		byte[] bytes = value.getBytes("UTF-8");
		Out.writeInt(bytes.length);
		Out.write(bytes);
	}

	private String ReadString() throws IOException
	{
		int length = In.readInt();
		if (length < 0)
			return null;
		byte[] bytes = new byte[length];
		In.readFully(bytes);
		return new String(bytes, "UTF-8");
	}

	/**
	 * Reads the next item's tag, serving the calls that come before it. The thread waiting for a
	 * reply first waits until the reader thread has stopped reading.
	 */
	private int Expect(int tag) throws IOException
	{
		synchronized (this)
		{
			// A calling thread other than the reader waits until the reader has parked, so two
			// threads never read the stream at once.
			while (Caller == Thread.currentThread() && Caller != Reader && !ReaderParked)
			{
				try
				{
					wait();
				}
				catch (InterruptedException e)
				{
					throw new IOException("interrupted");
				}
			}
			// Once the connection is closed, the reply can never arrive.
			if (Closed && Caller == Thread.currentThread() && Caller != Reader)
				throw new IOException("connection closed");
		}
		int read;
		// Calls that arrive before the expected item are nested callbacks. They are served on this
		// thread, and then reading resumes.
		while ((read = In.read()) == CALL)
			Serve();
		if (read < 0)
			throw new IOException("connection closed");
		// A tag of -1 accepts whatever item comes next.
		if (tag >= 0 && read != tag)
			throw new IOException("expected " + (char) tag + ", got " + (char) read);
		return read;
	}

	/**
	 * Serves one call whose tag was read: method 0 releases the object, any other goes to its
	 * Invoke.
	 */
	private void Serve() throws IOException
	{
		// The CALL tag has already been consumed by the caller of Serve.
		int id = In.readInt();
		int method = In.readInt();
		CATRPCLocalProxy target = null;
		synchronized (Locals)
		{
			// An out-of-range or released id leaves target null and is answered with -1.
			if (id >= 0 && id < Locals.size())
				target = (CATRPCLocalProxy) Locals.elementAt(id);
			// Id 0, the root, is never released. A released id answers -1 from then on.
			if (method == 0 && target != null && id > 0)
				Locals.setElementAt(null, id);
		}
		if (target == null)
			Write(-1);
		else if (method == 0)
			Write(0);
		else
			target.Invoke(method, this);
	}
}
