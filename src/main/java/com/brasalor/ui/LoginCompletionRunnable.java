/*
 * Runnable that opens a progress dialog for a sign redirect task, with the login panel's parent as
 * its owner.
 */
package com.brasalor.ui;

import com.brasalor.signing.ProgressDialog;
import com.brasalor.signing.SignRedirectTask;

final class LoginCompletionRunnable implements Runnable {
    
    private SignRedirectTask task;
    private LoginPanel panel;

    LoginCompletionRunnable(LoginPanel panel, SignRedirectTask task) {
        this.panel = panel;
        this.task = task;
    }
    
    @Override
    public final void run() {
        // The dialog is not kept, and null is passed where the signing runnable passes an extra
        // message string.
        new ProgressDialog(panel.parent, task, 1000, null, "Trwa weryfikacja.");
    }
}
