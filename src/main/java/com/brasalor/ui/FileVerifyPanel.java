/*
 * Shows one button that lets the user pick a single file, verifies its XML signature and reports
 * the outcome. A FileVerifyListener built on this panel is attached to the button, and
 * chooseAndVerify runs the chooser, the verifier and the result dialog one after another on the
 * calling thread.
 */
package com.brasalor.ui;

import com.brasalor.AppletParams;
import com.brasalor.verification.VerifierBase;
import com.brasalor.verification.XmlSignatureVerifier;

import java.awt.Color;
import java.awt.Dimension;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Panel weryfikacji plików.
 *
 */
public class FileVerifyPanel extends JPanel {
    
    private static final Logger logger = LoggerFactory.getLogger(FileVerifyPanel.class);

    private final JButton chooseButton = new JButton(AppletParams.getButtonName());
        
    private static final Dimension maxSize = new Dimension(1024, 100);

    
    public FileVerifyPanel() {
        setMaximumSize(maxSize);
        setBackground(Color.WHITE);
        chooseButton.addActionListener(new FileVerifyListener(this));
        add(chooseButton);
    }
    
    public final void chooseAndVerify() {

        logger.debug("starting verifyFile");
                
        JFileChooser chooser = new JFileChooser();
        
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int returnVal = chooser.showOpenDialog(this);
        
        // Cancelling or closing the chooser skips verification and shows nothing.
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            
            // jest wybrany plik
            File file = chooser.getSelectedFile();
            
            VerifierBase verifier = new XmlSignatureVerifier();
            boolean verified = verifier.verify(file);
            
            // The dialog gets the verifier's certificate list and the boolean result. It is modal
            // and opens from its own constructor, so this call returns only after the user closes
            // it.
            new VerifyResultDialog(verifier.getCertificates(), verified);
            
        }
    }
}
