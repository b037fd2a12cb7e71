/*
 * Runs each job of the applet end to end. A test starts an applet through AppletHost with its own
 * parameters, runs a task directly on the test thread, and then reads what the web application
 * stored, checking signed bodies with XmlSignatureVerifier. The enveloped document is signed once
 * before all tests and shared: it is verified again and fetched back for countersigning.
 * AppletHost keeps one applet instance and a shared list of shown URLs, so each test starts a new
 * applet before running its task.
 */
package com.brasalor;

import static com.brasalor.AppletHost.PIN;
import static com.brasalor.AppletHost.READER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brasalor.core.CertificateInfo;
import com.brasalor.core.PinMap;
import com.brasalor.signing.SendToUrlTask;
import com.brasalor.signing.SignRedirectTask;
import com.brasalor.signing.SignTimestampTask;
import com.brasalor.verification.XmlSignatureVerifier;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;

import org.apache.xml.security.utils.Constants;
import org.apache.xml.security.utils.ElementProxy;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each job of the applet, on the card of stubs/card.sh and the web application of stubs/WebServer.java.
 */
public class JobsTest {

  private static final String PERSON = "CN=Jan Testowy, O=Brasalor, C=PL";

  /** The document signed enveloped on the card. */
  private static File signed;


  @BeforeClass
  public static void signDocument() throws Exception {
    // Signed once for the class; the countersignature and verification tests reuse this received
    // file.
    signed = sign("DEFAULT", "document.xml");
  }

  /**
   * Signs the document of the web application at the given path, as the sign button does, and checks that the
   * server got a document that verifies.
   */
  private static File sign(String signerType, String document) throws Exception {
    // Starting a new applet makes the task read the parameters given here.
    AppletHost.start("signerType", signerType, "documentUrl", AppletHost.server() + document);
    final SignTimestampTask task = new SignTimestampTask(PIN, READER, false);
    // run is called on this thread, so the task has ended before the assertions.
    task.run();
    assertNull(task.getErrorMessage());
    assertTrue(task.isFinished());
    // The received file with the highest number in its name is the body just posted.
    return AppletHost.lastReceived();
  }

  private static List<CertificateInfo> verify(File file) {
    final XmlSignatureVerifier verifier = new XmlSignatureVerifier();
    assertTrue(verifier.verify(file));
    return verifier.getCertificates();
  }

  @Test
  public void signsEnvelopedDetachedAndTimestamped() throws Exception {
    verify(signed);
    verify(sign("MULTISIGNATURE", "document.xml"));
    final CertificateInfo timestamped = verify(sign("DEFAULT_T", "document.xml")).get(0);
    assertTrue(timestamped.hasTimeStamp());
    assertNotNull(timestamped.getTimeStampTime());
  }

  @Test
  public void countersignsSignedDocument() throws Exception {
    // The document is served back from the received folder; the first certificate is the original
    // signature and the second the countersignature.
    final List<CertificateInfo> certificates = verify(sign("COUNTERSIGNATURE", "received/" + signed.getName()));
    assertEquals(2, certificates.size());
    assertFalse(certificates.get(0).isCounterSignature());
    assertTrue(certificates.get(1).isCounterSignature());
  }

  @Test
  public void signsFile() throws Exception {
    final Path folder = Files.createDirectories(AppletHost.folder().resolve("nowy folder"));
    Files.copy(AppletHost.folder().resolve("umowa.txt"), folder.resolve("umowa nowa.txt"));
    final File signature = folder.resolve("umowa.xml").toFile();
    // The URL escapes the spaces, while the saved copy keeps the decoded name umowa nowa.txt; the
    // received signature is placed in that same folder before verification.
    Files.copy(sign("BINARY", "nowy%20folder/umowa%20nowa.txt").toPath(), signature.toPath());
    verify(signature);
  }

  @Test
  public void verifiesCardSignatureAndRejectsAlteredCopy() throws Exception {
    final CertificateInfo certificate = verify(signed).get(0);
    // getName separates RDNs with bare commas, so spaces are added to compare with PERSON.
    assertEquals(PERSON, certificate.getCertificate().getSubjectX500Principal().getName().replace(",", ", "));
    assertTrue(certificate.getSigningTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    assertTrue(certificate.isQualified());

    final File altered = AppletHost.folder().resolve("altered.xml").toFile();
    Files.write(altered.toPath(), new String(Files.readAllBytes(signed.toPath()), StandardCharsets.UTF_8)
        .replaceFirst("Jan Testowy</wnioskodawca>", "Jan Inny</wnioskodawca>").getBytes(StandardCharsets.UTF_8));
    assertFalse(new XmlSignatureVerifier().verify(altered));
    // an XML file with no signature, named without its folder
    assertFalse(new XmlSignatureVerifier().verify(new File("pom.xml")));

    // Signing with a dsig prefix instead of ds checks that the signing time is still read; the
    // finally restores ds so that later signatures use it.
    ElementProxy.setDefaultPrefix(Constants.SignatureSpecNS, "dsig");
    final File prefixed;
    try {
      prefixed = sign("DEFAULT", "document.xml");
    } finally {
      ElementProxy.setDefaultPrefix(Constants.SignatureSpecNS, "ds");
    }
    assertFalse(verify(prefixed).get(0).getSigningTime().isEmpty());
  }

  @Test
  public void logsInWithCertificateChain() throws Exception {
    AppletHost.start("loginUrl", AppletHost.server() + "login");
    // SHOWN is shared across tests, so it is emptied to make the redirect its first entry.
    AppletHost.SHOWN.clear();
    final SignRedirectTask task = new SignRedirectTask(PIN, READER);
    task.run();
    assertNull(task.getErrorMessage());
    final String chain = Base64.getEncoder().encodeToString(PERSON.getBytes(StandardCharsets.UTF_8));
    // The expected chain is the card's subject name, Base64-encoded the way getCertificateChain
    // encodes it.
    assertEquals(new URL("javascript:redirect(\"" + chain + "\",\"2\")"), AppletHost.SHOWN.get(0));
  }

  @Test
  public void remembersPin() throws Exception {
    AppletHost.start();
    new SendToUrlTask(READER, PIN).run();
    final String posted = new String(Files.readAllBytes(AppletHost.lastReceived().toPath()), StandardCharsets.UTF_8);
    // The posted body starts with the reader number and a colon; parsed as a PinMap, it gives back
    // the PIN.
    assertTrue(posted.startsWith(READER + ":"));
    assertEquals(PIN, new PinMap(posted).getPin(READER));
  }

}
