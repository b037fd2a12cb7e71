package com.brasalor.core;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

/**
 * Certificate found in a signed document, with what the document says of its signature.
 */
public final class CertificateInfo {

  /**
   * QCStatements extension of a qualified certificate.
   */
  private static final String QC_STATEMENTS_OID = "1.3.6.1.5.5.7.1.3";

  private final X509Certificate certificate;

  private final boolean counterSignature;

  private final String signingTime;

  private final boolean timeStamp;

  /**
   * Stays null until setTimeStampTime is called; the constructor never sets it.
   */
  private String timeStampTime;


  /**
   * @param base64Certificate content of ds:X509Certificate.
   * @throws IllegalArgumentException the content is not a certificate.
   */
  public CertificateInfo(String base64Certificate, boolean counterSignature, String signingTime, boolean timeStamp) {
    try {
      // commons-codec decoding skips characters outside the Base64 alphabet, so line breaks inside
      // ds:X509Certificate do not stop the parse. An X.509 factory returns X509Certificate, so the
      // cast holds.
      certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
          .generateCertificate(new ByteArrayInputStream(Base64.decodeBase64(base64Certificate)));
    } catch (CertificateException ex) {
      throw new IllegalArgumentException("Could not decode the certificate", ex);
    }
    this.counterSignature = counterSignature;
    this.signingTime = signingTime;
    this.timeStamp = timeStamp;
  }

  /**
   * The raw list must hold only CertificateInfo objects, or the cast throws ClassCastException.
   * The result keeps the input order, and an empty input gives an empty list.
   */
  public static List<X509Certificate> certificatesOf(List certificateInfos) {
    final List<X509Certificate> certificates = new ArrayList<X509Certificate>();
    for (Object info : certificateInfos) {
      certificates.add(((CertificateInfo) info).getCertificate());
    }
    return certificates;
  }

  public X509Certificate getCertificate() {
    return certificate;
  }

  /**
   * @return signing time of the signature.
   */
  public String getSigningTime() {
    return signingTime;
  }

  /**
   * @return true for a counter signature.
   */
  public boolean isCounterSignature() {
    return counterSignature;
  }

  public boolean isQualified() {
    // True whenever the extension is present, whatever statements it carries.
    return certificate.getExtensionValue(QC_STATEMENTS_OID) != null;
  }

  /**
   * @return true when the document has a timestamp.
   */
  public boolean hasTimeStamp() {
    return timeStamp;
  }

  /**
   * @return time of the timestamp.
   */
  public String getTimeStampTime() {
    return timeStampTime;
  }

  public void setTimeStampTime(String timeStampTime) {
    this.timeStampTime = timeStampTime;
  }

}
