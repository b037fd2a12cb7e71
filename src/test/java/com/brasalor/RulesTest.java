/*
 * Checks the rules the jobs rely on: PIN handling after a wrong PIN, error messages for a missing
 * driver or document, parsing of the pins parameter, mapping of signer type names, and certificate
 * selection. The signing tests go through AppletHost and SignTimestampTask, while the rest build
 * objects directly with self-signed certificates made here.
 */
package com.brasalor;

import static com.brasalor.AppletHost.PIN;
import static com.brasalor.AppletHost.READER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brasalor.core.CertificateInfo;
import com.brasalor.core.CertificateSelector;
import com.brasalor.core.PinCipher;
import com.brasalor.core.PinMap;
import com.brasalor.core.ValidCertificateSelector;
import com.brasalor.core.signing.SignerType;
import com.brasalor.signing.SignTimestampTask;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;

import xades4j.providers.CannotBuildCertificationPathException;

/**
 * The rules and error paths that the jobs rest on.
 */
public class RulesTest {

  /**
   * A day is 86,400,000 ms. Because DAY is a long, from * DAY stays long, so -30 days is
   * -2,592,000,000 rather than an int overflow.
   */
  private static final long DAY = 24L * 60 * 60 * 1000;

  /**
   * Returns the task's error message, which is null when signing succeeded.
   */
  private static String signWith(int reader, String pin, String document) throws Exception {
    AppletHost.start("signerType", "DEFAULT", "documentUrl", AppletHost.server() + document);
    final SignTimestampTask task = new SignTimestampTask(pin, reader, false);
    task.run();
    return task.getErrorMessage();
  }

  /**
   * A certificate, with no QCStatements, valid from and to the given number of days from now.
   */
  private static X509Certificate certificate(String name, int from, int to) throws Exception {
    final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(1024);
    final KeyPair keys = generator.generateKeyPair();
    final long now = System.currentTimeMillis();
    // Issuer and subject are the same name and the serial is 1, so the certificate is self-signed,
    // with dates offset from now.
    return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(new X500Name(name),
        BigInteger.ONE, new Date(now + from * DAY), new Date(now + to * DAY), new X500Name(name), keys.getPublic())
        .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
  }

  @Test
  public void wrongPinClearsRememberedPin() throws Exception {
    AppletHost.start();
    // The PIN cache is made once for all applets, so the value stored here is the one the failed
    // signing must clear.
    AppletParams.getPinHolder().putPin(READER, "9999");
    assertTrue(signWith(READER, "9999", "document.xml").endsWith("Niepoprawny kod PIN."));
    assertEquals("", AppletParams.getPinHolder().getPin(READER));
  }

  @Test
  public void missingDriverOrDocumentEndsWithItsMessage() throws Exception {
    final String noDriver = "Nie znaleziono sterownika dla wybranego czytnika w systemie.";
    // For reader 3 the message only has to begin with the driver text, while reader 0 gives
    // exactly that text.
    assertTrue(signWith(3, PIN, "document.xml").startsWith(noDriver));
    assertEquals(noDriver, signWith(0, PIN, "document.xml"));
    assertEquals("Nie udało się złożyć podpisu na dokumencie. Nie udało się pobrać pliku wejściowego.",
        signWith(READER, PIN, "missing.xml"));
  }

  @Test
  public void pinMapPassesOverMalformedAndDuplicatePairs() {
    final PinCipher cipher = new PinCipher();
    // The pairs are 2 with 1111, garbage without a colon, 3 with nothing, x, 4 with sixteen zero
    // bytes, and 2 again with 3333. The first pair for 2 wins, and readers 3 and 4 give an empty
    // PIN.
    final PinMap pins = new PinMap("2:" + cipher.encrypt("1111") + ";garbage;3:;x:" + cipher.encrypt("2222") + ";4:"
        + Base64.getEncoder().encodeToString(new byte[16]) + ";2:" + cipher.encrypt("3333"));
    assertEquals("1111", pins.getPin(2));
    assertEquals("", pins.getPin(3));
    assertEquals("", pins.getPin(4));
    // Ciphertext that does not decrypt to a PIN yields an empty string.
    assertEquals("", cipher.decrypt(Base64.getEncoder().encodeToString(new byte[16])));
  }

  @Test
  public void signerTypeFromString() {
    // Names match regardless of case, and an unknown name or null falls back to DEFAULT.
    assertSame(SignerType.MULTISIGNATURE_T, SignerType.fromString("multiSignature_t"));
    assertSame(SignerType.DEFAULT, SignerType.fromString("ENVELOPED"));
    assertSame(SignerType.DEFAULT, SignerType.fromString(null));
  }

  @Test
  public void certificateRules() throws Exception {
    final X509Certificate expired = certificate("CN=Wygasly", -30, -1);
    final X509Certificate valid = certificate("CN=Wazny", -1, 30);
    // The selector skips the expired certificate and returns null when only expired ones remain.
    assertSame(valid, new ValidCertificateSelector().selectCertificate(Arrays.asList(expired, valid)));
    assertNull(new ValidCertificateSelector().selectCertificate(Collections.singletonList(expired)));

    final CertificateInfo plain = new CertificateInfo(Base64.getEncoder().encodeToString(valid.getEncoded()), false,
        "", false);
    assertFalse(plain.isQualified());

    final X509CertSelector selector = new X509CertSelector();
    selector.setSubject(valid.getSubjectX500Principal());
    // validate looks for the valid certificate's subject among the document's certificates, which
    // hold only the expired one, so it must throw.
    try {
      new CertificateSelector(Collections.singletonList(expired)).validate(selector, new Date(),
          Collections.<X509Certificate>emptyList());
      fail();
    } catch (CannotBuildCertificationPathException ex) {
      // no certificate of the document matches
    }
  }

}
