package com.brasalor.verification;

import com.brasalor.SignerDrivers;
import com.brasalor.core.CertificateInfo;
import com.brasalor.core.CertificateSelector;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.security.utils.Constants;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import xades4j.XAdES4jException;
import xades4j.properties.QualifyingProperty;
import xades4j.properties.SignatureTimeStampProperty;
import xades4j.verification.PropertyInfo;
import xades4j.verification.SignatureSpecificVerificationOptions;
import xades4j.verification.XAdESVerificationResult;
import xades4j.verification.XadesVerificationProfile;
import xades4j.verification.XadesVerifier;

/**
 * Verifies a XAdES signed XML file and collects the certificates found in it.
 */
public class XmlSignatureVerifier extends VerifierBase
{

	private static final Logger logger = LoggerFactory.getLogger( XmlSignatureVerifier.class);

	
	@Override
	public final boolean verify( File xmlFile)
	{		
		SignerDrivers.isValid();
		// Starts a new list on every call, so entries from earlier files never accumulate. After a
		// failure the list may hold only some entries.
		setCertificates(new ArrayList());
		try {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			documentBuilderFactory.setNamespaceAware(true);
			// no external entities or DTDs are loaded from the parsed file
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
			Document xmlDoc = builder.parse(xmlFile);
			// This is document-wide: one EncapsulatedTimeStamp anywhere marks every certificate as
			// timestamped.
			boolean hasTimeStamp = false;
			
			NodeList timeStampList = xmlDoc.getElementsByTagNameNS(QualifyingProperty.XADES_XMLNS, "EncapsulatedTimeStamp");
			if (timeStampList.getLength() > 0)
				hasTimeStamp = true;
			
			NodeList l = xmlDoc.getElementsByTagNameNS(Constants.SignatureSpecNS, "X509Certificate");
			for (int i = 0; i < l.getLength(); i++) {
				Node n = l.item(i);
				// The search starts at ds:X509Data, above the certificate element.
				boolean hasCounterSignature = hasCounterSignatureAncestor( n.getParentNode());
				getCertificates().add(new CertificateInfo(n.getTextContent(), hasCounterSignature, getSigningTime(n), hasTimeStamp));
			}
			
			// The certificates embedded in the document itself feed the selector used for
			// validation.
			CertificateSelector validationProvider = new CertificateSelector( CertificateInfo.certificatesOf(getCertificates()));
			XadesVerificationProfile profile = new XadesVerificationProfile(validationProvider);
			XadesVerifier verifier = profile.newVerifier();
			
			SignatureSpecificVerificationOptions ops = new SignatureSpecificVerificationOptions();
			
			// References resolve against the file's directory, matching the base URI used when
			// signing. For example, "a.pdf" resolves to a sibling file.
			String baseUri = xmlFile.getAbsoluteFile().getParentFile().toURI().toString();
			logger.debug("baseUri:" + baseUri);
			ops.useBaseUri(baseUri);
			logger.info("STARTING VERIFICATION");
			
			NodeList nl = xmlDoc.getElementsByTagNameNS(Constants.SignatureSpecNS, "Signature");
			Element rootEl = null;
			// Only the first ds:Signature in document order is verified. A file with none returns
			// false.
			for (int i = 0; i < nl.getLength(); i++) {
				Node node = nl.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					rootEl = (Element) node;
					break;
				}
			}
			if (rootEl == null)
				return false;
			XAdESVerificationResult verifyResult = verifier.verify(rootEl, ops);
			
			Date timestamp = null;
			// If several signature timestamps are present, the last one wins.
			for (PropertyInfo pi : verifyResult.getPropertiesAndData()) {
				QualifyingProperty qp = pi.getProperty();
				System.out.println(qp.getName());
				if (qp instanceof SignatureTimeStampProperty) {
					SignatureTimeStampProperty timestampProp = (SignatureTimeStampProperty) qp;
					timestamp = timestampProp.getTime();
				}
			}

			if (timestamp != null) {
				// The same timestamp time is applied to every certificate.
				for (CertificateInfo t : (List<CertificateInfo>) getCertificates()) {
					t.setTimeStampTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(timestamp));
				}
			}
			
			// Only the caught exception types turn into false; other runtime exceptions propagate.
			return true;
		} catch (IllegalArgumentException e) {
			logger.error("XML not validated!", e);
		} catch (XAdES4jException e) {
			logger.error("XML not validated!", e);
		} catch (IOException e) {
			logger.error("XML not validated!", e);
		} catch (ParserConfigurationException e) {
			logger.error("XML not validated!", e);
		} catch (SAXException e) {
			logger.error("XML not validated!", e);
		}
		
		return false;
	}
	
}
