/*
 * Answers xades4j's certificate lookup during verification by matching the selector first against
 * the certificates handed to the constructor, then against the ones xades4j passes in. The first
 * match is returned on its own as a one-element certification path.
 */
package com.brasalor.core;

import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import xades4j.providers.CannotBuildCertificationPathException;
import xades4j.providers.CertificateValidationProvider;
import xades4j.providers.ValidationData;

/**
 * Validates a signature against the certificates found in the signed document.
 */
public final class CertificateSelector implements CertificateValidationProvider {

  /**
   * Held by reference and never changed here; each validate call copies it.
   */
  private final List<X509Certificate> certificates;


  public CertificateSelector(List<X509Certificate> certificates) {
    this.certificates = certificates;
  }

  @Override
  public ValidationData validate(X509CertSelector certSelector, Date validationDate,
      Collection<X509Certificate> otherCerts) throws CannotBuildCertificationPathException {
    // The copy keeps addAll from growing the caller's list. It also puts the document's
    // certificates ahead of otherCerts, so when both contain a match, the document's certificate
    // wins.
    final List<X509Certificate> candidates = new ArrayList<X509Certificate>(certificates);
    candidates.addAll(otherCerts);
    for (X509Certificate certificate : candidates) {
      if (certSelector.match(certificate)) {
        return new ValidationData(Collections.singletonList(certificate));
      }
    }
    // Reached when neither list has a match, including when both are empty.
    throw new CannotBuildCertificationPathException(certSelector, "No certificate of the document matches", null);
  }

}
