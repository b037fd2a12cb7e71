/*
 * Lets the user choose a certificate from the driver list, asks for its PIN and starts a
 * sign-and-redirect task. login waits on the modal PinDialog, then runs SignRedirectTask on a new
 * thread and queues a LoginCompletionRunnable holding the same task on the event thread. When the
 * remember box was ticked, a SendToUrlTask with the same index and PIN also starts on its own
 * thread.
 */
package com.brasalor.ui;

import com.brasalor.AppletParams;
import com.brasalor.SignerDrivers;
import com.brasalor.signing.SendToUrlTask;
import com.brasalor.signing.SignRedirectTask;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Panel logowania.
 *
 */
public class LoginPanel extends JPanel {
    
    private static final Logger logger = LoggerFactory.getLogger(LoginPanel.class);
    
    private final JButton loginButton = new JButton(AppletParams.getButtonName());
    
    final OptionPanel parent;
    
    private final JLabel label = new JLabel("Certyfikat:");
    
    private final JComboBox certComboBox = new JComboBox(new DefaultComboBoxModel(SignerDrivers.signerNames));
    
    private static final Dimension maxSize = new Dimension(1024, 100);
    
    public LoginPanel(OptionPanel parent) {
        this.parent = parent;
        setMaximumSize(maxSize);
        setBackground(Color.WHITE);
        add(label);
        add(certComboBox);
        // -1 from the parameters means no preset reader, so the combo box stays on its default
        // first entry.
        if (AppletParams.getReaderNumber() != -1) {
            certComboBox.setSelectedIndex(AppletParams.getReaderNumber());
        }
        logger.debug("LoginPanel - login option");
        loginButton.addActionListener(new LoginActionListener(this));
        add(loginButton);
    }
    
    public final void login() {
        
        logger.debug("starting sendToUrl");

        int certNumber = certComboBox.getSelectedIndex();
        
        // The dialog is modal and shows itself in its constructor, so execution waits here until
        // it is closed.
        PinDialog pinDialog = new PinDialog(certNumber);
		if (pinDialog.isCancelled()) {
			return;
		}

		String pin = new String(pinDialog.getPin());
		boolean remember = pinDialog.getRememberCheck().isSelected();

        SignRedirectTask redirectTask = new SignRedirectTask(pin, certNumber);
        Thread t = new Thread(redirectTask);

        t.start();
        
        // This is queued after the thread has started, so the runnable and the task can run at the
        // same time.
        SwingUtilities.invokeLater(new LoginCompletionRunnable(this, redirectTask));

        if (remember) {
            Thread tt = new Thread(new SendToUrlTask(certNumber, pin));
            tt.start();
        }
    }
}
