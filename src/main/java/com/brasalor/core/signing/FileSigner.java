/*
 * Signs a file on a PKCS#11 token as a detached XAdES signature and posts the resulting XML to the
 * server. Each call to sign first installs a freshly numbered SunPKCS11 provider through
 * SignerBase. It then builds a keying provider on that provider and asks the subclass for the
 * profile. The reference is the file name relative to its parent directory, and the signature is
 * serialized to UTF-8 text. The server's answer is returned. The finally block closes the output
 * and removes the provider by the shared static counter, so the counter value must match the one
 * used at install time.
 */
package com.brasalor.core.signing;

import com.brasalor.core.PinPasswordProvider;
import com.brasalor.core.SignerDriver;
import com.brasalor.core.Signer;
import com.brasalor.core.ValidCertificateSelector;
import com.brasalor.core.driver.PostException;

import java.io.File;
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

import xades4j.XAdES4jException;
import xades4j.production.DataObjectReference;
import xades4j.production.SignedDataObjects;
import xades4j.production.XadesSigner;
import xades4j.properties.DataObjectFormatProperty;
import xades4j.providers.impl.PKCS11KeyStoreKeyingDataProvider;

/**
 * Abstract class for signing a file with a XAdES profile, referencing it by its base URI.
 */
public abstract class FileSigner extends SignerBase
{

	private static final Logger logger = LoggerFactory.getLogger( FileSigner.class);

	/**
	 * Needs a parent directory, since both the reference and the base URI are built from
	 * getParentFile.
	 */
	private final File file;

	public FileSigner( File file)
	{
		this.file = file;
	}

	
	@Override
	public final boolean sign(SignerDriver driver, InputStream fileStream, String pass) throws PostException, IOException, KeyStoreException, ParserConfigurationException, TransformerException, XAdES4jException
	{
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			docBuilderFactory.setNamespaceAware(true);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		
			String libPath = driver.getLibraryPath();
			// The pre-increment gives each call a new name; for example, counter 2 becomes
			// "sCrypto3", and the finally block removes that provider by the same counter value.
			String providerName = "sCrypto" + Integer.toString(++providerCounter);
			Integer socketNumber = driver.getSocketNumber();

			installProvider(driver, providerName);
			// The same PIN feeds both password providers, the one for the key store and the one
			// for the key entry.
			PKCS11KeyStoreKeyingDataProvider keyingProvider = new PKCS11KeyStoreKeyingDataProvider(libPath, providerName, socketNumber, new ValidCertificateSelector(), new PinPasswordProvider(pass), new PinPasswordProvider(pass), false);
			
			// The subclass decides the profile, so only the signature properties differ between
			// subclasses.
			XadesSigner signer = createProfile( keyingProvider).newSigner();

			logger.debug("Signing file:" + this.file.getAbsolutePath());
			logger.debug("Filename: " + this.file.getName());
			// For /docs/a.pdf the parent URI is file:/docs/, so the reference is "a.pdf";
			// characters such as spaces come out percent-encoded.
			String reference = this.file.getParentFile().toURI().relativize(this.file.toURI()).toString();
			DataObjectReference dataObjectReference = new DataObjectReference(reference);
			dataObjectReference.withDataObjectFormat(new DataObjectFormatProperty("application/octet-stream").withDescription("Dokument Adobe Acrobat [PDF]").withDocumentationUri(reference));
			
			// the reference is resolved against the directory of the signed file
			String baseUri = this.file.getParentFile().toURI().toString();
			logger.debug("ref base uri: " + baseUri);
			SignedDataObjects dataObject = new SignedDataObjects(dataObjectReference).withBaseUri(baseUri);
		
			Document doc = docBuilder.newDocument();
			// The signature element is appended to the empty document, and the file bytes are
			// fetched by resolving the reference against the base URI.
			signer.sign(dataObject, doc);

			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setParameter(OutputKeys.ENCODING, "UTF-8");
			transformer.transform(new DOMSource(doc), new StreamResult(output));

			String content = Signer.readUtf8(output);
			
			logger.debug("Sending signed content");
			System.out.println(content);
			
			// Returns whatever the server post reports; exceptions from signing or posting
			// propagate after the finally block runs.
			return validate( content);
		} finally {
			output.close(); // close resource before removing the provider
			// Closing comes first so the provider is still present while the stream is released.
			removeProvider( providerCounter);
		}
	}

}
