/*
 * Runs submitted Runnables one at a time, in the order they were submitted.
 * RegisterNewThreadRequest wraps each in an unstarted Thread and queues it, starting a dispatcher
 * thread only when none is active. The dispatcher starts the head thread, joins it, then takes the
 * next, and exits once the queue is empty. Both methods share the queue and the flag under the
 * lock on this.
 */
package com.lanvebex.catvbteclipse;

import java.util.Vector;

public class CAASequencedThreadPool implements Runnable
{
    Vector ThreadArray;
    /**
     * True while no dispatcher is alive; it is only changed inside synchronized(this).
     */
    boolean NoThreadRunning;
    public CAASequencedThreadPool ()
    {
    	System.out.println("Constructor of CAASequencedThreadPool");
        NoThreadRunning=true;
        ThreadArray=new Vector();      
    }
    
    public void RegisterNewThreadRequest(Runnable MyThreadRequest)
    {
        synchronized(this)
        {
            ThreadArray.addElement(new Thread(MyThreadRequest));
            // Example: registering A then B while idle starts one dispatcher on A; B is only
            // queued and runs after A has been joined.
            if (NoThreadRunning)
            {
                Thread MyThread= new Thread(this);
                NoThreadRunning=false;
                MyThread.start();
            }
        }
    }

    public void run()
    {
        Thread MyThread=null;
        System.out.println("No Thread running to false");
        do
        {            
            synchronized(this)
            {
                if (!ThreadArray.isEmpty())
                {
                    MyThread=(Thread)ThreadArray.elementAt(0);
                    ThreadArray.removeElementAt(0);
                }
                else
                {
                	// Cleared under the same lock as the empty check, so a request queued after
                	// it starts a new dispatcher.
                	MyThread=null;
                	NoThreadRunning=true;
                }
            }

            if (MyThread!=null)
            {
                MyThread.start();
                System.out.println("Starting a thread");
                try{MyThread.join();
                System.out.println("thread finished");
                }
                catch(Exception e)
                {
                    System.out.println("Thread interrupted; message is:"+e);
                }
            }
        }
        while(MyThread!=null);
        System.out.println("No Thread running to true");

    }
}
