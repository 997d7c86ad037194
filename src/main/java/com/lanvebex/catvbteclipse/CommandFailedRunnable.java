package com.lanvebex.catvbteclipse;

final class CommandFailedRunnable implements Runnable {


	CommandFailedRunnable(CATVBTEclipseOutputWindow.DisplayThread t) {
		this.thread = t;
	}

	/**
	 *  Reports that the command failed and enables the close button.
	 */

	public void run() {
		// Widget updates must run on the UI thread; closing becomes possible even after a failure.
		thread.outputWindow._label.setText("Comand failed...");
		thread.outputWindow._closeButton.setEnabled(true);
	}

	private final CATVBTEclipseOutputWindow.DisplayThread thread;
}
