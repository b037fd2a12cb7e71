/*
 * Action listener that hands each event to the file verify panel's chooseAndVerify and never reads
 * the event itself.
 */
package com.brasalor.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FileVerifyListener implements ActionListener {
    
    private FileVerifyPanel panel;

    FileVerifyListener(FileVerifyPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        panel.chooseAndVerify();
    }
}
