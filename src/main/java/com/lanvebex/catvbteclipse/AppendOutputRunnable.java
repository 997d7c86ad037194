package com.lanvebex.catvbteclipse;

final class AppendOutputRunnable implements Runnable {


	AppendOutputRunnable(CATVBTEclipseOutputWindow.DisplayThread t) {
		this.thread = t;
	}

	/**
	 *  Appends the output from the thread to the window _output.
	 */

	public void run() {
        // Appending touches an SWT widget, so this must run on the UI thread.
        thread.outputWindow._output.append(thread.OutMessage);
	}

	private final CATVBTEclipseOutputWindow.DisplayThread thread;
}
