/*
 * Supplies the XAdES-BES profile to the file-signing flow inherited from FileSigner, which calls
 * createProfile once per sign with the token's keying provider.
 */
package com.brasalor.core.signing;

import java.io.File;

import xades4j.production.XadesBesSigningProfile;
import xades4j.production.XadesSigningProfile;
import xades4j.providers.KeyingDataProvider;

/**
 * Class for BES profile (only) signing
 */
public final class BesFileSigner extends FileSigner
{

	public BesFileSigner(File file)
	{
		super( file);
	}

	
	@Override
	protected final XadesSigningProfile createProfile(KeyingDataProvider keyingProvider)
	{
		return new XadesBesSigningProfile(keyingProvider);
	}

}
