/*
 * Signs a copy of an XML document with a card-held key, placing the copy inside a new signature
 * that forms a separate output document. The input is parsed, its root imported into an empty
 * document, a uniquely named PKCS#11 provider installed, and a XAdES signer from the subclass's
 * profile signs into that empty document. The result is serialised as UTF-8 and handed to
 * validate, whose result is returned, and finally calls removeProvider with the counter value.
 */
package com.brasalor.core.signing;

import com.brasalor.core.PinPasswordProvider;
import com.brasalor.core.Signer;
import com.brasalor.core.SignerDriver;
import com.brasalor.core.ValidCertificateSelector;
import com.brasalor.core.driver.PostException;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStoreException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import xades4j.XAdES4jException;
import xades4j.production.EnvelopedXmlObject;
import xades4j.production.SignedDataObjects;
import xades4j.production.XadesSigner;
import xades4j.providers.impl.PKCS11KeyStoreKeyingDataProvider;
import xades4j.utils.DOMHelper;

/**
 * Signs a copy of content passed by InputStream inside a new document.
 */
public abstract class DetachedSigner extends SignerBase {

  private static final Logger LOGGER = LoggerFactory.getLogger(DetachedSigner.class);


  @Override
  public final boolean sign(SignerDriver signerDetails, InputStream xml, String userPin) throws PostException,
      IOException, KeyStoreException, ParserConfigurationException, TransformerException, SAXException, XAdES4jException {

    final ByteArrayOutputStream result = new ByteArrayOutputStream();

    try {

      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setNamespaceAware(true);
      // do not resolve external entities or DTDs
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      // One builder is kept so it can both parse the input and create the empty target document.
      DocumentBuilder db = dbf.newDocumentBuilder();
      Document signedXml = db.parse(xml);

      Document doc = db.newDocument();
      DOMHelper.useIdAsXmlId(signedXml.getDocumentElement());

      // importNode with deep set to true copies the whole subtree into the new document; the
      // parsed input itself is never written out.
      Node rootSign = doc.importNode(signedXml.getDocumentElement(), true);
      // The "text/xml" MIME type and null encoding describe the object that holds the copied
      // content inside the signature.
      EnvelopedXmlObject envXmlObj = new EnvelopedXmlObject(rootSign, "text/xml", null);
      SignedDataObjects dataObjs = new SignedDataObjects(envXmlObj);

      // Each call increments the counter first, giving names such as "sCrypto3", and finally
      // passes the same counter value to removeProvider.
      final String providerName = "sCrypto" + Integer.toString(++providerCounter);

      installProvider(signerDetails, providerName);
      PKCS11KeyStoreKeyingDataProvider keyingProvider =
          new PKCS11KeyStoreKeyingDataProvider(signerDetails.getLibraryPath(), providerName, signerDetails
              .getSocketNumber(), new ValidCertificateSelector(), new PinPasswordProvider(userPin),
              new PinPasswordProvider(userPin), false);

      XadesSigner signer = createProfile(keyingProvider).newSigner();
      // Passing the empty document as parent makes the generated Signature element its root.
      signer.sign(dataObjs, doc);

      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      transformer.setParameter(OutputKeys.ENCODING, "UTF-8");
      // Only the new document, holding the signature with the enveloped copy, is serialised.
      transformer.transform(new DOMSource(doc), new StreamResult(result));

      final String signedContent = Signer.readUtf8(result);

      LOGGER.debug("Sending signed content");
      return validate(signedContent);
    } finally {
      result.close();
      removeProvider(providerCounter);
    }
  }

}
