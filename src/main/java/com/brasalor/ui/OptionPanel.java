/*
 * Builds a white, vertically stacked container that holds one of three feature panels, chosen by
 * an integer option: 1 for signing, 2 for file verification, 3 for login. The constructor also
 * writes Polish labels for file choosers and option panes into the global UIManager defaults. The
 * sign and login panels receive this panel as their parent. getWindow walks up the component tree
 * to find the enclosing Frame or Dialog.
 */
package com.brasalor.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Panel zawierający panel wybranej opcji apletu.
 *
 */
public final class OptionPanel extends JPanel {
    
    /**
     * Panel podpisywania.
     */
    private SignPanel signPanel;
    
    /**
     * Panel weryfikacji plików.
     */
    private FileVerifyPanel verifyPanel;

    /**
     * Panel logowania.
     */
    private LoginPanel loginPanel;
    
    public OptionPanel(int option) {
        this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        this.setBackground(Color.WHITE);

        // Any other option value matches no case and leaves the panel empty, while the UIManager
        // texts below are still set.
        switch (option) {
        case 1:
            // podpisywanie
            signPanel = new SignPanel(this);
            this.add(signPanel);
            break;

        case 2:
            // weryfikacja podpisu
            verifyPanel = new FileVerifyPanel();
            this.add(verifyPanel);
            break;

        case 3:
            // logowanie
            loginPanel = new LoginPanel(this);
            this.add(loginPanel);

            break;
        }
        
        // Polish language preferences for the JFileChooser.
        UIManager.put("FileChooser.acceptAllFileFilterText", "Wszystkie pliki");
        UIManager.put("FileChooser.cancelButtonText", "Anuluj");
        UIManager.put("FileChooser.cancelButtonToolTipText", "Zamknij okno i anuluj akcję.");
        UIManager.put("FileChooser.detailsViewButtonToolTipText", "Pokaż detale");

        UIManager.put("FileChooser.directoryDescriptionText", "Wybierz katalog");
        UIManager.put("FileChooser.directoryOpenButtonText", "Otwórz");
        UIManager.put("FileChooser.directoryOpenButtonToolTipText", "Otwórz katalog");
        UIManager.put("FileChooser.enterFilenameLabelText", "Nazwa pliku");

        UIManager.put("FileChooser.fileDescriptionText", "Opis pliku");
        UIManager.put("FileChooser.fileNameLabelText", "Nazwa pliku");
        UIManager.put("FileChooser.filesLabelText", "Pliki");
        UIManager.put("FileChooser.filesOfTypeLabelText", "Typy plików");

        UIManager.put("FileChooser.foldersLabelText", "Katalogi");
        UIManager.put("FileChooser.listViewButtonToolTipText", "Widok listy");
        UIManager.put("FileChooser.newFolderButtonToolTipText", "Utwórz nowy katalog");
        UIManager.put("FileChooser.openButtonText", "Otwórz");
        UIManager.put("FileChooser.openDialogTitleText", "Otwórz");
        UIManager.put("FileChooser.saveButtonText", "Zapisz");
        UIManager.put("FileChooser.saveButtonToolTipText", "Zapisz plik");
        UIManager.put("FileChooser.saveDialogTitleText", "Zapisz");
        UIManager.put("FileChooser.saveInLabelText", "Zapisz w:");

        UIManager.put("FileChooser.upFolderToolTipText", "Przejdź katalog do góry");
        UIManager.put("FileChooser.win32.newFolder", "Utwórz nowy katalog");
        UIManager.put("FileChooser.lookInLabelText", "Szukaj w:");
        UIManager.put("FileChooser.win32.newFolder.subsequent", "Otwórz katalog");
        UIManager.put("FileChooser.other.newFolder", "Utwórz nowy katalog");
        UIManager.put("FileChooser.other.newFolder.subsequent", "Utwórz nowy katalog");
        
        // Polish texts for JOptionPane.
        UIManager.put("OptionPane.yesButtonText", "Tak");
        UIManager.put("OptionPane.noButtonText", "Nie");
        UIManager.put("OptionPane.cancelButtonText", "Anuluj");
        UIManager.put("OptionPane.titleText", "Tytuł");
    }

    /**
     * Recursively follows getParent until it meets a Frame or Dialog, which includes JFrame and
     * JDialog; a plain Window is not matched. Precondition: the component must have such an
     * ancestor, because past the top of the tree getParent gives null and the next step calls
     * getParent on it.
     */
    private Window findWindow(Component component) {
        if (component instanceof Frame || component instanceof Dialog) {
            return (Window) component;
        }
        return findWindow(component.getParent());
    }

    public final Window getWindow() {
        return findWindow(this);
    }
}
