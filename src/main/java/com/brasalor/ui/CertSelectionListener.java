/*
 * Fills the detail fields of VerifyResultDialog whenever the selection in its certificate list
 * changes. The selected list index is used directly as an index into the dialog's results array,
 * so the list and the array must keep the same order. From that entry it shows the certificate's
 * subject, issuer and validity dates, the signing time and three yes/no values.
 */
package com.brasalor.ui;

import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class CertSelectionListener implements ListSelectionListener {
    
    private VerifyResultDialog dialog;

    CertSelectionListener(VerifyResultDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void valueChanged(ListSelectionEvent e) {
        
        int i = dialog.certList.getSelectedIndex();
        // A cleared selection reports -1; returning here avoids indexing the array with -1, and
        // the fields keep the last entry's values.
        if (i < 0) return;
        X509Certificate cert = dialog.results[i].getCertificate();
        dialog.subjectText.setText(cert.getSubjectDN().getName());
        dialog.issuerText.setText(cert.getIssuerDN().getName());
        
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        dialog.validFromLabel.setText(sdf.format(cert.getNotBefore()));
        dialog.validToLabel.setText(sdf.format(cert.getNotAfter()));
        
        dialog.signingTimeLabel.setText(dialog.results[i].getSigningTime());

        if (dialog.results[i].isCounterSignature()) {
            dialog.countersignLabel.setText("Tak");
        }
        else dialog.countersignLabel.setText("Nie");
        
        if (dialog.results[i].isQualified()) {
            dialog.qualifiedLabel.setText("Tak");
        }
        else dialog.qualifiedLabel.setText("Nie");
        
        if (dialog.results[i].hasTimeStamp()) {
            dialog.timestampLabel.setText("Tak: " + dialog.results[i].getTimeStampTime());
        }
        else dialog.timestampLabel.setText("Nie");
    }
}
