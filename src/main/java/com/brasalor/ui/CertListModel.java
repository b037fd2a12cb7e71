/*
 * Swing list model that shows one subject DN name for each certificate in the verify dialog's
 * results, with all names read once at construction.
 */
package com.brasalor.ui;

import com.brasalor.core.CertificateInfo;

import javax.swing.AbstractListModel;

final class CertListModel extends AbstractListModel {
    
    private String names[];
    
    private VerifyResultDialog dialog;

    CertListModel(VerifyResultDialog dialog) {
        
        this.dialog = dialog;
        
        String[] names = new String[dialog.results.length];
        
        int i = 0;
        
        // Names keep the order of dialog.results, so list index i maps to results[i].
        for (CertificateInfo certInfo : dialog.results) {
            names[i++] = certInfo.getCertificate().getSubjectDN().getName();
                    
        }
        
        this.names = names;
    }
    
    @Override
    public final int getSize() {
        return names.length;
    }

    @Override
    public final Object getElementAt(int index) {
        // An index outside 0 to size minus one throws ArrayIndexOutOfBoundsException.
        return names[index];
    }
}
