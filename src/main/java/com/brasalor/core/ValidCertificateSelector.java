/*
 * Picks the signing certificate from the ones xades4j reads from the card's key store. It returns
 * the first certificate whose validity period includes the current time, logs each skipped one at
 * debug level, and returns null when none qualifies.
 */
package com.brasalor.core;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xades4j.providers.impl.KeyStoreKeyingDataProvider.SigningCertSelector;

/**
 * Selects the first certificate on the card that is valid now.
 */
public final class ValidCertificateSelector implements SigningCertSelector {

  private static final Logger LOGGER = LoggerFactory.getLogger(ValidCertificateSelector.class);


  @Override
  public X509Certificate selectCertificate(List<X509Certificate> availableCertificates) {
    // The list's order decides which certificate wins when several are valid.
    for (X509Certificate certificate : availableCertificates) {
      try {
        // Expired and not-yet-valid certificates throw subclasses of CertificateException, so both
        // fall into the catch below.
        certificate.checkValidity();
        return certificate;
      } catch (CertificateException ex) {
        LOGGER.debug("Certificate not valid now: " + certificate.getSubjectDN(), ex);
      }
    }
    LOGGER.error("No valid certificate found on the card");
    return null;
  }

}
