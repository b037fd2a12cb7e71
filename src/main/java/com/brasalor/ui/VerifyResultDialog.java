/*
 * Modal result window for a signature check, with a CertListModel-backed list on the left and, on
 * the right, a verdict header plus subject, issuer, validity dates, signing time,
 * countersignature, qualified and timestamp details for the selected entry. The constructor copies
 * the results into an array, builds every component at fixed coordinates, wires
 * CertSelectionListener to fill the detail fields, selects the first entry and shows itself,
 * blocking until closed. The fields are package-private because CertSelectionListener reads and
 * writes them.
 */
package com.brasalor.ui;

import com.brasalor.core.CertificateInfo;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;

/**
 * Formatka pokazująca rezultat verify.
 * Jeśli zostało zweryfikowane więcej niź jeden podpis,
 * użytkownik może wybrać, który ma być wyświetlony
 */
public final class VerifyResultDialog extends JDialog {
    
    /**
     * Keeps the order of the list passed in; the selection listener uses a list index directly as
     * an index here.
     */
    CertificateInfo results[];
        
    final JList certList;
    
    JTextPane subjectText;
    
    JTextPane issuerText;
    
    JLabel validFromLabel;
    
    JLabel validToLabel;
    
    JLabel countersignLabel;
    
    JLabel signingTimeLabel;
    
    JLabel qualifiedLabel;
    
    JLabel timestampLabel;
    
    /**
     * allResults is a raw List and must hold only CertificateInfo objects; toArray into a
     * CertificateInfo array rejects anything else with an ArrayStoreException.
     */
    public VerifyResultDialog(List allResults, boolean verified) {
        super((Frame) null, true);
        
        results = (CertificateInfo[]) allResults.toArray(new CertificateInfo[0]);
        
        setSize(629, 484);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setResizable(false);
        setTitle("Rezultat weryfikacji");
        // Null layout: every component below is placed with setBounds inside the 629 by 484
        // dialog.
        getContentPane().setLayout(null);
        
        JButton okButton = new JButton("OK");
        okButton.setBounds(513, 422, 100, 23);
        getContentPane().add(okButton);
        
        JLabel lblCertyfikatWystawionyDla = new JLabel("Certyfikat wystawiony dla:");
        lblCertyfikatWystawionyDla.setBounds(230, 69, 218, 14);
        getContentPane().add(lblCertyfikatWystawionyDla);
        
        subjectText = new JTextPane();
        subjectText.setEditable(false);
        subjectText.setBounds(230, 88, 383, 81);
        getContentPane().add(subjectText);
        
        issuerText = new JTextPane();
        issuerText.setEditable(false);
        issuerText.setBounds(230, 201, 383, 81);
        getContentPane().add(issuerText);
        
        JLabel lblCertyfikatWystawionyPrzez = new JLabel("Certyfikat wystawiony przez:");
        lblCertyfikatWystawionyPrzez.setBounds(230, 180, 218, 14);
        getContentPane().add(lblCertyfikatWystawionyPrzez);
        
        JLabel lblWanyOd = new JLabel("Ważny od:");
        lblWanyOd.setBounds(230, 292, 123, 14);
        getContentPane().add(lblWanyOd);
        
        validFromLabel = new JLabel("");
        validFromLabel.setBounds(240, 307, 113, 14);
        getContentPane().add(validFromLabel);
        
        JLabel lblWanyDo = new JLabel("Ważny do:");
        lblWanyDo.setBounds(230, 332, 100, 14);
        getContentPane().add(lblWanyDo);
        
        validToLabel = new JLabel("");
        validToLabel.setBounds(240, 347, 113, 14);
        getContentPane().add(validToLabel);

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPane.setBounds(10, 11, 210, 434);
        getContentPane().add(scrollPane);
        
        certList = new JList();
        // The list model gets this dialog, whose results array is already filled at this point.
        certList.setModel(new CertListModel(this));
        scrollPane.setViewportView(certList);
        
        // Single selection ensures that getSelectedIndex in the listener names the only selected
        // entry.
        certList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        JLabel infoLabel = new JLabel();
        
        // The header reflects only the verified flag, independent of how many certificates were
        // found.
        if (verified) {
            infoLabel.setText("Dokument zweryfikowany poprawnie!");
            infoLabel.setForeground(new Color(27, 139, 61));
        }
        else {
            infoLabel.setText("Weryfikacja nie powiodła się!");
            infoLabel.setForeground(Color.RED);
        }
        
        infoLabel.setFont(new Font("Tahoma", Font.BOLD, 15));
        
        infoLabel.setBounds(230, 13, 383, 45);
        getContentPane().add(infoLabel);
        
        JLabel lblKontrasygnata = new JLabel("Kontrasygnata:");
        lblKontrasygnata.setBounds(230, 372, 128, 14);
        getContentPane().add(lblKontrasygnata);
        
        countersignLabel = new JLabel("");
        countersignLabel.setBounds(240, 387, 46, 14);
        getContentPane().add(countersignLabel);
        
        JLabel lblCzasPodpisu = new JLabel("Czas podpisu:");
        lblCzasPodpisu.setBounds(368, 293, 135, 14);
        getContentPane().add(lblCzasPodpisu);
        
        signingTimeLabel = new JLabel("");
        signingTimeLabel.setBounds(377, 307, 236, 14);
        getContentPane().add(signingTimeLabel);
        
        JLabel lblKwalifikowany = new JLabel("Kwalifikowany?");
        lblKwalifikowany.setBounds(368, 332, 223, 14);
        getContentPane().add(lblKwalifikowany);
        
        qualifiedLabel = new JLabel("");
        qualifiedLabel.setBounds(378, 347, 113, 14);
        getContentPane().add(qualifiedLabel);
        
        JLabel lblZnacznikCzasu = new JLabel("Znacznik czasu:");
        lblZnacznikCzasu.setBounds(368, 372, 245, 14);
        getContentPane().add(lblZnacznikCzasu);
        
        timestampLabel = new JLabel("");
        timestampLabel.setBounds(378, 391, 235, 14);
        getContentPane().add(timestampLabel);
        
        // Registered before the first selection below, so selecting index 0 fires the listener and
        // fills the detail fields at once; in the other order they would stay blank until the user
        // clicked an entry.
        certList.addListSelectionListener(new CertSelectionListener(this));
       
        // With no results nothing is selected and all detail labels keep their empty text.
        if (results.length > 0) certList.setSelectedIndex(0);
        
        okButton.addActionListener(new CloseDialogListener(this));
        
        // The dialog is modal, so this blocks its creator until the dialog is closed; all setup
        // must come before this line.
        this.setVisible(true);
    }
}
