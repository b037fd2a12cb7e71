/*
 * Cancel listener for the PIN dialog that hides the dialog and then disposes it to release its
 * window resources.
 */
package com.brasalor.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PinCancelListener implements ActionListener {
    
    private PinDialog dialog;

    PinCancelListener(PinDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final void actionPerformed(ActionEvent e) {
        dialog.setVisible(false);
        dialog.dispose();
    }
}
