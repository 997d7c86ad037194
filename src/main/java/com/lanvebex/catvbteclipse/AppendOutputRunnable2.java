package com.lanvebex.catvbteclipse;

final class AppendOutputRunnable2 implements Runnable {


	AppendOutputRunnable2(CATVBTEclipseOutputWindow.DisplayThread t) {
		this.thread = t;
	}

	/**
	 *  Appends the output from the thread to the window _output.
	 */

	public void run() {
        // Appending touches an SWT widget, so this must run on the UI thread.
        thread.window._output.append(thread.OutMessage);
	}

	private final CATVBTEclipseOutputWindow.DisplayThread thread;
}
