/*
 * Action listener that forwards each event to the sign panel's sign method and does not read the
 * event.
 */
package com.brasalor.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SignActionListener implements ActionListener {
    
    private SignPanel panel;
    
    SignActionListener(SignPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        panel.sign();
    }
}
