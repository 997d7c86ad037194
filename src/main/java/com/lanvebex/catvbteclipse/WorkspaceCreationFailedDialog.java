package com.lanvebex.catvbteclipse;

import com.lanvebex.catvbtjbase.CATVBTMsg;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 *  This utility class pops up a message dialog
 *  telling the user that the workspace could not
 *  be created.
 */
 final class WorkspaceCreationFailedDialog implements Runnable {


    /**
     * The generator is only stored here; run() builds the message from fixed keys alone.
     */
    WorkspaceCreationFailedDialog(CATEclipseProjectGenerator.WorkspaceGenerator inWspGenerator) {
        // save Generator pointer.

        this.generator = inWspGenerator;
    }

    /**
     *  Pops up a dialog that tells the user that workspace
     *  creation failed.
     */

    public void run() {
        // Display.getCurrent() only returns a display on the UI thread, so this runnable must be
        // posted through a Display; run elsewhere it would fail before any dialog opens.
        MessageDialog.openError(
              Display.getCurrent().getActiveShell()
            , CATVBTMsg.get("CATEclipseProjectGenerator.title.wspCreationFailed")
            , CATVBTMsg.get("CATEclipseProjectGenerator.msg.wspCreationFailed")
            );

    }


    private final CATEclipseProjectGenerator.WorkspaceGenerator generator;
}
