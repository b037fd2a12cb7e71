/*
 * Modal PIN prompt for a chosen certificate index, laid out with absolute positions. Construction
 * prefills the field with the stored PIN for that index and shows a remember-PIN checkbox only
 * when a PIN URL is configured. It then blocks in setVisible until the dialog is closed. Callers
 * then read isCancelled, getPin and getRememberCheck.
 */
package com.brasalor.ui;

import com.brasalor.AppletParams;

import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPasswordField;

/**
 * Dialog do wpisania PINu.
 *
 */
public final class PinDialog extends JDialog {
    
    final JPasswordField pinField;
    
    /**
     * Starts true and is cleared only by the OK and Enter listeners after a non-empty PIN, so
     * closing the window leaves it true.
     */
    boolean cancelled = true;
    
    private final JCheckBox rememberCheck;

    public final JCheckBox getRememberCheck() {
        return rememberCheck;
    }
    
    public PinDialog(int certNum) {

        super((Frame) null, true); 
        
        setLocationRelativeTo(null);
        setSize(289, 137);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setResizable(false);
        setTitle("Proszę podać kod PIN");
        getContentPane().setLayout(null);
        JButton okButton = new JButton("OK");
        okButton.setBounds(51, 63, 100, 23);
        getContentPane().add(okButton);
        
        JButton cancelButton = new JButton("Anuluj");
        cancelButton.setBounds(161, 63, 100, 23);
        getContentPane().add(cancelButton);
        
        pinField = new JPasswordField();
        pinField.setBounds(10, 11, 251, 20);
        pinField.setText(AppletParams.getPinHolder().getPin(certNum));
        getContentPane().add(pinField);
     
        if (AppletParams.getPinCheckboxName() == null) {
            rememberCheck = new JCheckBox("Zapamiętaj PIN");
        }
        else {
            rememberCheck = new JCheckBox(AppletParams.getPinCheckboxName());
        }
        rememberCheck.setBounds(6, 38, 255, 23);
        rememberCheck.setSelected(false);
        // Without a PIN URL the box is never shown and stays unselected, so callers read false
        // from it.
        if (AppletParams.getPinUrl() != null) getContentPane().add(rememberCheck);
        
        // oklistener    
        okButton.addActionListener(new PinOkListener(this));
        
        cancelButton.addActionListener(new PinCancelListener(this));
        
        // enterlistener
        pinField.addActionListener(new PinEnterListener(this));

        this.setVisible(true);
    }

    
    public final boolean isCancelled() {
        return cancelled;
    }

    public final char[] getPin() {
        return pinField.getPassword();
    }
}
