/*
 * Adds a counter signature to the first XML Signature element of an existing document, using a key
 * on a PKCS#11 smart card. The input is parsed into a namespace-aware DOM, a uniquely named
 * security provider is installed for the card driver, and a XAdES signer from the subclass's
 * profile signs over the existing signature through an unsigned CounterSignature property. The
 * enriched document is serialised to UTF-8 and passed to validate, whose result is returned, and
 * the finally block calls removeProvider with the counter value.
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
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.xml.security.Init;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.utils.Constants;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import xades4j.XAdES4jException;
import xades4j.production.XadesFormatExtenderProfile;
import xades4j.production.XadesSignatureFormatExtender;
import xades4j.production.XadesSigner;
import xades4j.production.XadesSigningProfile;
import xades4j.properties.CounterSignatureProperty;
import xades4j.properties.UnsignedProperties;
import xades4j.providers.impl.PKCS11KeyStoreKeyingDataProvider;
import xades4j.utils.DOMHelper;

/**
 * Adds a counter signature to the signature in XML content passed by InputStream.
 */
public abstract class CounterSignatureSigner extends SignerBase {

  private static final Logger LOGGER = LoggerFactory.getLogger(CounterSignatureSigner.class);


  @Override
  public final boolean sign(SignerDriver signerDetails, InputStream xml, String userPinOnCard)
      throws PostException, IOException, KeyStoreException, ParserConfigurationException, TransformerException,
      XMLSecurityException, SAXException, XAdES4jException {

    final ByteArrayOutputStream result = new ByteArrayOutputStream();
    try {

      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      // Namespace awareness is needed for the getElementsByTagNameNS lookup of the XML-DSig
      // Signature element further down.
      dbf.setNamespaceAware(true);
      // do not resolve external entities or DTDs
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      Document signedXml = dbf.newDocumentBuilder().parse(xml);
      // Marks Id attributes as XML IDs so "#id" references in the existing signature can be
      // resolved.
      DOMHelper.useIdAsXmlId(signedXml.getDocumentElement());

      // Incrementing first gives each call a fresh provider name such as "sCrypto1", then
      // "sCrypto2"; the same counter value is passed to removeProvider in finally.
      final String providerName = "sCrypto" + Integer.toString(++providerCounter);

      installProvider(signerDetails, providerName);
      PKCS11KeyStoreKeyingDataProvider keyingProvider =
          new PKCS11KeyStoreKeyingDataProvider(signerDetails.getLibraryPath(), providerName,
              signerDetails.getSocketNumber(), new ValidCertificateSelector(), new PinPasswordProvider(userPinOnCard),
              new PinPasswordProvider(userPinOnCard), false);

      XadesSigningProfile profile = createProfile(keyingProvider);
      XadesSigner counterSigner = profile.newSigner();
      profile.withSignaturePropertiesProvider(new CounterSignatureProvider(counterSigner));

      XadesSignatureFormatExtender formExt = (new XadesFormatExtenderProfile()).getFormatExtender();
      ArrayList unsProps = new ArrayList();
      unsProps.add(new CounterSignatureProperty(counterSigner));
      // Apache XML Security must be initialised before XMLSignature can wrap an existing element.
      Init.init();
      // Only the first Signature in document order is counter-signed.
      final Element signatureElem = (Element) signedXml.getElementsByTagNameNS(Constants.SignatureSpecNS, "Signature").item(0);
      XMLSignature sigElement = new XMLSignature(signatureElem, signedXml.getBaseURI());

      // enrichSignature appends the counter signature as an unsigned property of the existing
      // signature, which is where the card key is used.
      formExt.enrichSignature(sigElement, new UnsignedProperties(unsProps));

      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      transformer.setParameter(OutputKeys.ENCODING, "UTF-8");
      transformer.transform(new DOMSource(signedXml), new StreamResult(result));

      final String signedContent = Signer.readUtf8(result);

      LOGGER.debug("Sending signed content");
      return validate(signedContent);
    } finally {
      result.close();
      removeProvider(providerCounter);
    }
  }

}
