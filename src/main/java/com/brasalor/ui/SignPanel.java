/*
 * Lets the user choose a certificate from the driver list and sign with it after entering a PIN.
 * sign waits on the modal PinDialog, then starts a SignTimestampTask on a new thread with the PIN,
 * the certificate index and the remember choice. It also queues a SignCompletionRunnable holding
 * the same task on the event thread.
 */
package com.brasalor.ui;

import com.brasalor.AppletParams;
import com.brasalor.SignerDrivers;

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

import com.brasalor.signing.SignTimestampTask;

/**
 * Panel podpisywania.
 *
 */
public class SignPanel extends JPanel {
    
    private static final Logger logger = LoggerFactory.getLogger(SignPanel.class);
    
    private final JButton signButton = new JButton(AppletParams.getButtonName());
    
    private final JLabel label = new JLabel("Certyfikat:");
    
    private final JComboBox certComboBox = new JComboBox(new DefaultComboBoxModel(SignerDrivers.signerNames));
    
    final OptionPanel parent;
    
    private static final Dimension maxSize = new Dimension(1024, 100);

    
    public SignPanel(OptionPanel parent) {
        this.parent = parent;
        setMaximumSize(maxSize);
        setBackground(Color.WHITE);
        signButton.addActionListener(new SignActionListener(this));
        add(label);
        add(certComboBox);
        add(signButton);
        // A reader number of -1 keeps the combo box's default selection; any other value must be a
        // valid index into SignerDrivers.signerNames.
        if (AppletParams.getReaderNumber() != -1) 
            certComboBox.setSelectedIndex(AppletParams.getReaderNumber());
    }
    
    public final void sign() {

        logger.debug("starting signXml");
        
        int certNumber = certComboBox.getSelectedIndex();
       
        PinDialog pinDialog = new PinDialog(certNumber);
		// A cancelled dialog ends here without starting any thread.
		if (pinDialog.isCancelled()) {
			return;
		}
		String pin = new String(pinDialog.getPin());
		
		// Unlike login, the remember choice goes into the task itself instead of starting a
		// separate thread.
		boolean remember = pinDialog.getRememberCheck().isSelected();
		
		SignTimestampTask signTask = new SignTimestampTask(pin, certNumber, remember);

		// podpis w osobnym wątku, okno postępu w wątku GUI
		Thread t = new Thread(signTask);

        t.start();
        
        SwingUtilities.invokeLater(new SignCompletionRunnable(this, signTask));
    }
}
