package com.lanvebex.catvbteclipse;

final class CommandSucceededRunnable implements Runnable {


	CommandSucceededRunnable(CATVBTEclipseOutputWindow.DisplayThread t) {
		this.thread = t;
	}

	/**
	 *  Reports that the command succeeded and enables the close button.
	 */

	public void run() {
		// Widget updates must run on the UI thread; closing becomes possible only once the command
		// ends.
		thread.outputWindow._label.setText("Comand succeeded...");
		thread.outputWindow._closeButton.setEnabled(true);
	}

	private final CATVBTEclipseOutputWindow.DisplayThread thread;
}
