/*
 * Handles the OK button with the same check as the Enter key. A non-empty PIN clears the cancelled
 * flag and disposes the dialog so its caller resumes, while an empty PIN only shows an error
 * message.
 */
package com.brasalor.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class PinOkListener implements ActionListener {
    
    private PinDialog dialog;

    PinOkListener(PinDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final void actionPerformed(ActionEvent e) {
        if (dialog.pinField.getPassword().length > 0) {
            dialog.cancelled = false;
            dialog.setVisible(false);
            dialog.dispose();
        }
        else {
            JOptionPane.showMessageDialog(dialog, "Nie podano kodu PIN.", "Błąd", JOptionPane.ERROR_MESSAGE);    
        }
    }
}
