package com.lanvebex.catvbteclipse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog that runs a command and shows its output (standard output and error merged) line by line
 * as it comes. When the command ends the label tells whether it succeeded (exit code 0) or failed,
 * and the Close button, disabled until then, is enabled.
 */
public class CATVBTEclipseOutputWindow extends Dialog {

	/**
	 * Filled by createDialogArea and read by the runnables that DisplayThread hands to the UI
	 * thread.
	 */
	Text _output;
	Label _label;
	Button _closeButton;

	private String _title;
	private String[] _command;

	private static final int SIZING_OUTPUT_WIDTH = 500;
	private static final int SIZING_OUTPUT_HEIGHT = 300;

	/**
	 * Reads the command's output on its own thread and hands each line, then the end status, to the
	 * UI thread through the Append/CommandSucceeded/CommandFailed runnables.
	 */
	static class DisplayThread extends Thread {

		final CATVBTEclipseOutputWindow outputWindow;
		// The text being appended; the runnables run through syncExec, so it is read before the
		// next line replaces it.
		String OutMessage;

		private final String[] command;
		private final Display display;

		DisplayThread(CATVBTEclipseOutputWindow w, String[] cmd) {
			outputWindow = w;
			command = cmd;
			display = w.getShell().getDisplay();
		}

		public void run() {
			boolean succeeded = false;
			try {
				ProcessBuilder builder = new ProcessBuilder(command);
				// Standard error goes into the same stream, so one reader empties both pipes and
				// reports them in the order they were written.
				builder.redirectErrorStream(true);
				Process proc = builder.start();
				BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
				String line;
				while ((line = reader.readLine()) != null) {
					OutMessage = line + Text.DELIMITER;
					// syncExec makes the reader wait until each line is shown, so lines appear in
					// order and each one is shown before OutMessage is replaced.
					display.syncExec(new AppendOutputRunnable(this));
				}
				// readLine returns null only once the process closes its output. Only exit code 0
				// counts as success.
				succeeded = (proc.waitFor() == 0);
			} catch (IOException e) {
				// The command could not be started: its reason is the only output.
				OutMessage = e.getMessage() + Text.DELIMITER;
				display.syncExec(new AppendOutputRunnable(this));
			} catch (InterruptedException e) {
			}
			// This runs on every path, including a start failure and an interruption (which leave
			// succeeded false), so an end status is always reported.
			if (succeeded)
				display.syncExec(new CommandSucceededRunnable(this));
			else
				display.syncExec(new CommandFailedRunnable(this));
		}
	}

	/**
	 * The command is the program and its arguments; it starts when the window is created.
	 */
	public CATVBTEclipseOutputWindow(Shell parentShell, String title, String[] command) {
		super(parentShell);
		_title = title;
		_command = command;
		// RESIZE lets the user enlarge the window. The output Text fills the dialog area, so it
		// grows with the window.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (_title != null)
			shell.setText(_title);
	}

	protected Control createDialogArea(Composite parent) {
		Composite contents = (Composite) super.createDialogArea(parent);
		_output = new Text(contents, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		GridData data = new GridData(GridData.FILL_BOTH);
		// The hints set only the starting size of the output area.
		data.widthHint = SIZING_OUTPUT_WIDTH;
		data.heightHint = SIZING_OUTPUT_HEIGHT;
		_output.setLayoutData(data);

		_label = new Label(contents, SWT.NONE);
		_label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		StringBuffer cmdLine = new StringBuffer();
		// The label shows the arguments joined by single spaces, without quoting. The process
		// still receives the array exactly as given.
		for (int i = 0; i < _command.length; i++) {
			if (i > 0)
				cmdLine.append(' ');
			cmdLine.append(_command[i]);
		}
		_label.setText(cmdLine.toString());
		return contents;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		_closeButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
		// This stays disabled until the command ends. handleShellCloseEvent checks the same state.
		_closeButton.setEnabled(false);
	}

	public void create() {
		super.create();
		// The thread starts after super.create because its constructor reads the display from
		// getShell(), which exists only once the shell is built.
		new DisplayThread(this, _command).start();
	}

	/**
	 * The window's close box and Escape close it only once the command has ended.
	 */
	protected void handleShellCloseEvent() {
		if (_closeButton.isEnabled())
			super.handleShellCloseEvent();
	}
}
