/*
 * Shared machinery for signing with a PKCS#11 token. Each operation pre-increments the static
 * providerCounter and installs a SunPKCS11 provider named "sCrypto" plus that number. It works
 * through that provider, then removes "SunPKCS11-sCrypto" plus the same number in a finally block.
 * Subclasses supply the signing flow and the profile. This class also posts signed content to the
 * configured URL and reads the signing certificate chain. It builds a timestamping profile from
 * the TSA settings in AppletParams.
 */
package com.brasalor.core.signing;

import com.brasalor.AppletParams;
import com.brasalor.core.HttpPoster;
import com.brasalor.core.PinPasswordProvider;
import com.brasalor.core.SignerDriver;
import com.brasalor.core.ValidCertificateSelector;
import com.brasalor.core.driver.PostException;

import java.io.IOException;
import java.io.InputStream;
import java.security.AuthProvider;
import java.security.KeyStoreException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

import xades4j.XAdES4jException;
import xades4j.production.XadesSigningProfile;
import xades4j.production.XadesTSigningProfile;
import xades4j.providers.KeyingDataProvider;
import xades4j.providers.SigningCertChainException;
import xades4j.providers.impl.AuthenticatedTimeStampTokenProvider;
import xades4j.providers.impl.DefaultMessageDigestProvider;
import xades4j.providers.impl.HttpTimeStampTokenProvider;
import xades4j.providers.impl.PKCS11KeyStoreKeyingDataProvider;
import xades4j.providers.impl.TSAHttpAuthenticationData;
import xades4j.providers.impl.TSAHttpData;
import xades4j.verification.UnexpectedJCAException;

/** 
 * Base abstract class for signing with a PKCS#11 token.
 */
public abstract class SignerBase
{
	
    private static final Logger logger = LoggerFactory.getLogger( SignerBase.class);

	/**
	 * Shared by every signer and by getCertificateChain; a value is used for one install and the
	 * matching removal, so changing it between those two steps removes the wrong provider.
	 */
	protected static int providerCounter = 0;


	/**
	 * Subclasses return the result of posting the signed content for validation.
	 */
	public abstract boolean sign(SignerDriver driver, InputStream fileStream, String pass) throws PostException, IOException, KeyStoreException, ParserConfigurationException, TransformerException, XMLSecurityException, SAXException, XAdES4jException;
	
	/**
	 * Installs the SunPKCS11 provider of the driver under the given name, where xades4j looks for it first.
	 */
	protected static void installProvider( SignerDriver driver, String providerName)
	{
		// The leading "--" makes SunPKCS11 read the text as inline configuration instead of a file
		// path; a slot line is added only when the driver has a socket number.
		String config = "--name = " + providerName + "\nlibrary = " + driver.getLibraryPath();
		if (driver.getSocketNumber() != null)
			config += "\nslot = " + driver.getSocketNumber();
		// configure returns a new provider named "SunPKCS11-" plus the given name; addProvider
		// appends it at the lowest preference and changes nothing if that name is already
		// registered.
		Security.addProvider(Security.getProvider("SunPKCS11").configure(config));
	}

	/**
	 * Removing of the provider from Security.
	 */
	protected static void removeProvider( int providerCounter)
	{
		// The lookup uses the prefixed name that SunPKCS11 gives the configured provider.
		Provider removalProvider = Security.getProvider("SunPKCS11-sCrypto" + Integer.toString(providerCounter));
		if ( removalProvider != null) {
			// Logging out ends the token session; a failure is only logged, so the provider is
			// still removed.
			try {
				((AuthProvider)removalProvider).logout();
			} catch (Exception ex) {
				logger.error("Could not logout the provider", ex);
			}
			Security.removeProvider("SunPKCS11-sCrypto" + Integer.toString(providerCounter));
		} else {
			// A missing provider is only logged, not thrown, so callers in finally blocks keep
			// their original exception.
			logger.error("Could not found provider for removal!");
		}
		logger.debug("Providers after removal:");
		Provider[] providers = Security.getProviders();
		for ( Provider p : providers) {
			logger.debug(p.getName());
		}
	}
	
	/**
	 * Post signed content to the server for validation.
	 */
	protected static boolean validate( String fileContent) throws PostException
	{
		// The result is whatever HttpPoster reports for the URL taken from AppletParams.
		return HttpPoster.post(fileContent, AppletParams.getPostUrl());
	}

	
	/*
	 * GETTING CERTS AND CHAINS
	 */
	
	public static String getCertificateChain(SignerDriver driver, String pass) throws KeyStoreException, SigningCertChainException, UnexpectedJCAException
	{
		// Stays empty when the chain has no certificates.
		String chain = "";
		
		try {
			String providerName = "sCrypto" + Integer.toString(++providerCounter);
			installProvider(driver, providerName);
			PKCS11KeyStoreKeyingDataProvider keyingProvider = new PKCS11KeyStoreKeyingDataProvider(driver.getLibraryPath(), providerName, driver.getSocketNumber(), new ValidCertificateSelector(), new PinPasswordProvider(pass), new PinPasswordProvider(pass), false);

			List<X509Certificate> certChain = keyingProvider.getSigningCertificateChain();
			logger.debug("Number of certs:" + certChain.size());
			
			for (X509Certificate cert : certChain) {
				// Subject names are joined with no separator; for example, "CN=User, O=X" and
				// "CN=CA, O=X" give "CN=User, O=XCN=CA, O=X".
				chain += cert.getSubjectDN().getName();
			}
			logger.debug("Constructed chain: >" + chain + "<");		
		} finally {
			// Runs even when the provider or chain lookup throws, so a failed install still
			// attempts removal.
			removeProvider( providerCounter);
		}
		
		return chain;
	}


	/**
	 * Called once per sign with the keying provider built on the freshly installed provider.
	 */
	protected abstract XadesSigningProfile createProfile( KeyingDataProvider keyingProvider);
	
	
	/*
	 * CREATE TIMESTAMP profile
	 */
	protected static XadesTSigningProfile createTimestampProfile( KeyingDataProvider keyingProvider)
	{
		XadesTSigningProfile xadesProfile = new XadesTSigningProfile(keyingProvider);
		
		// When TSA is enabled, requests to the TSA URL carry the configured login and password;
		// otherwise the same URL is used without credentials.
		if (AppletParams.isTsaEnabled()) {
			TSAHttpAuthenticationData htpaData = new TSAHttpAuthenticationData(AppletParams.getTsaUrl(), AppletParams.getTsaLogin(), AppletParams.getTsaPassword());
			xadesProfile.withTimeStampTokenProvider(new AuthenticatedTimeStampTokenProvider(new DefaultMessageDigestProvider(), htpaData));
		} else {
			xadesProfile.withTimeStampTokenProvider(new HttpTimeStampTokenProvider(new DefaultMessageDigestProvider(), new TSAHttpData(AppletParams.getTsaUrl())));
		}
	
		return xadesProfile;
	}

}
