/*
 * Action listener that closes the verify result dialog by hiding it and then disposing it.
 */
package com.brasalor.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseDialogListener implements ActionListener {
    
    private VerifyResultDialog dialog;

    CloseDialogListener(VerifyResultDialog dialog) {
        this.dialog = dialog;
    }
    
     @Override
    public final void actionPerformed(ActionEvent e) {
        dialog.setVisible(false);
        // Disposing after hiding releases the window's native resources.
        dialog.dispose();
    }
}
