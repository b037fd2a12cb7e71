/*
 * Runnable that opens a progress dialog for a sign timestamp task, owned by the sign panel's
 * parent window.
 */
package com.brasalor.ui;

import com.brasalor.signing.ProgressDialog;
import com.brasalor.signing.SignTimestampTask;

final class SignCompletionRunnable implements Runnable {
    
    private SignTimestampTask task;
    private SignPanel panel;
    
    SignCompletionRunnable(SignPanel panel, SignTimestampTask task) {
        this.panel = panel;
        this.task = task;
    }

    @Override
    public final void run() {
        // The dialog gets two message strings, where the login runnable passes null as its first
        // string, and no reference to it is kept.
        new ProgressDialog(panel.parent, task, 1000, 
                        "Podpis złożony poprawnie.",
                        "Trwa składanie podpisu na dokumencie.");
    }
}
