/*
 * Turns a signer type into one signing run. sign builds the driver for the reader, downloads the
 * document from the page's documentUrl, picks a SignerBase subclass by type, and returns what that
 * signer reports after getting the driver, the bytes and the PIN. The two binary types also write
 * the download to a temporary file first. getCertificateChain reads the card's chain through the
 * same driver class and Base64-encodes it for the page.
 */
package com.brasalor.core;

import com.brasalor.AppletParams;
import com.brasalor.core.driver.DriverNotFoundException;
import com.brasalor.core.driver.PostException;
import com.brasalor.core.signing.BesCounterSignatureSigner;
import com.brasalor.core.signing.BesDetachedSigner;
import com.brasalor.core.signing.BesEnvelopedSigner;
import com.brasalor.core.signing.BesFileSigner;
import com.brasalor.core.signing.SignerBase;
import com.brasalor.core.signing.SignerType;
import com.brasalor.core.signing.TimestampFileSigner;
import com.brasalor.core.signing.TimestampedCounterSignatureSigner;
import com.brasalor.core.signing.TimestampedDetachedSigner;
import com.brasalor.core.signing.TimestampedEnvelopedSigner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStoreException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

import xades4j.XAdES4jException;

/**
 * Signs the document of the page with the signer of the given type.
 */
public class Signer {

  private static final Logger LOGGER = LoggerFactory.getLogger(Signer.class);

  private final SignerType type;


  public Signer(SignerType type) {
    this.type = type;
  }

  /**
   * Fetches the document, signs it on the card and posts the signed content.
   * 
   * @return true when the server took the signed content.
   */
  public boolean sign(int readerNumber, String pin) throws DriverNotFoundException, DocumentFetchException,
      PostException, IOException, KeyStoreException, ParserConfigurationException, TransformerException,
      XMLSecurityException, SAXException, XAdES4jException {

    final SignerDriver driver = new SignerDriver(readerNumber);

    final String documentUrl = AppletParams.getDocumentUrl();
    final byte[] document;
    try {
      // The whole document is held in memory, since the same bytes feed the signer's stream and,
      // for binary types, the saved file.
      document = IOUtils.toByteArray(new URL(documentUrl));
    } catch (IOException ex) {
      // Any read failure, such as a page the server lacks, is rethrown with the URL in its message
      // and the original error as cause.
      throw new DocumentFetchException(documentUrl, ex);
    }
    LOGGER.debug("Signing " + documentUrl + " as " + type);

    final SignerBase signer;
    switch (type) {
    case DEFAULT_T:
      signer = new TimestampedEnvelopedSigner();
      break;
    case COUNTERSIGNATURE:
      signer = new BesCounterSignatureSigner();
      break;
    case COUNTERSIGNATURE_T:
      signer = new TimestampedCounterSignatureSigner();
      break;
    case MULTISIGNATURE:
      signer = new BesDetachedSigner();
      break;
    case MULTISIGNATURE_T:
      signer = new TimestampedDetachedSigner();
      break;
    case BINARY:
      // File signers get a copy on disk, yet still receive the same bytes as a stream at the end.
      signer = new BesFileSigner(saveFile(documentUrl, document));
      break;
    case BINARY_T:
      signer = new TimestampFileSigner(saveFile(documentUrl, document));
      break;
    // DEFAULT and any type not listed above fall through to the plain enveloped signer.
    default:
      signer = new BesEnvelopedSigner();
    }

    return signer.sign(driver, new ByteArrayInputStream(document), pin);
  }

  /**
   * Saves the fetched file in a new temporary folder under the name it has in the URL.
   */
  private static File saveFile(String documentUrl, byte[] content) throws IOException {
    // getPath drops any query and decodes escapes, so .../nowy%20folder/umowa%20nowa.txt gives the
    // name umowa nowa.txt.
    final String path = URI.create(documentUrl).getPath();
    // A fresh temporary folder for each call keeps files with the same name from clashing.
    final File file = new File(Files.createTempDirectory("podpis").toFile(), path.substring(path.lastIndexOf('/') + 1));
    Files.write(file.toPath(), content);
    return file;
  }

  /**
   * @return Base64 of the certificate chain on the card, null when the chain is empty.
   */
  public static String getCertificateChain(int readerNumber, String pin) throws DriverNotFoundException,
      KeyStoreException, XAdES4jException {
    final String chain = SignerBase.getCertificateChain(new SignerDriver(readerNumber), pin);
    // The chain text is encoded as UTF-8 before Base64, and an empty chain yields null rather than
    // an empty string.
    return chain.isEmpty() ? null : Base64.encodeBase64String(chain.getBytes(StandardCharsets.UTF_8));
  }

  public static String readUtf8(ByteArrayOutputStream output) {
    return new String(output.toByteArray(), StandardCharsets.UTF_8);
  }

}
