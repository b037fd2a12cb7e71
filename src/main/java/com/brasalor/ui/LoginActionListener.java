/*
 * Action listener that forwards each event to the login panel's login method and ignores the event
 * object.
 */
package com.brasalor.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class LoginActionListener implements ActionListener {
    
    private LoginPanel panel;

    LoginActionListener(LoginPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        panel.login();
    }
}
