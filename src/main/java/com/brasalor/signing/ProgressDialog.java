/*
 * Shows a modal "please wait" dialog and polls the task with a Swing Timer every delay
 * milliseconds until the task reports finished. It then closes and shows the task's error message,
 * or else the success message. Because the dialog is application-modal, the constructor does not
 * return until the dialog closes, so the caller must start the task's thread before creating the
 * dialog.
 */
package com.brasalor.signing;

import com.brasalor.ui.OptionPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * Okno postępu: czeka na zakończenie zadania i pokazuje jego wynik.
 */
public final class ProgressDialog extends JDialog implements ActionListener {

    private final AbstractSignTask task;

    private final String successMessage;

    private final Timer timer;

    public ProgressDialog(OptionPanel parent, AbstractSignTask task, int delay, String successMessage, String waitMessage) {
        super(parent.getWindow(), ModalityType.APPLICATION_MODAL);
        this.task = task;
        this.successMessage = successMessage;

        setSize(350, 100);
        setLocationRelativeTo(parent);
        // The user cannot close the dialog while the task is still running.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        setResizable(false);
        setTitle("Proszę czekać");
        getContentPane().add(new JLabel(waitMessage, SwingConstants.CENTER));

        // The timer has to start before setVisible, because for a modal dialog that call blocks.
        timer = new Timer(delay, this);
        timer.start();
        this.setVisible(true);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Timer events run on the event thread, while finished is written by the task's thread.
        // The field is volatile in AbstractSignTask, so the write is seen here.
        if (!task.isFinished()) {
            return;
        }
        // The timer is stopped before the message box opens. The modal message box keeps
        // dispatching events, and finished stays true, so a running timer would show the message
        // again on every tick.
        timer.stop();
        setVisible(false);
        dispose();

        // An error message takes precedence. A null successMessage with no error closes the dialog
        // silently.
        if (task.getErrorMessage() != null) {
            JOptionPane.showMessageDialog(getOwner(), task.getErrorMessage(), "Błąd", JOptionPane.ERROR_MESSAGE);
        } else if (successMessage != null) {
            JOptionPane.showMessageDialog(getOwner(), successMessage, "Informacja", JOptionPane.INFORMATION_MESSAGE);
        }
    }
}
