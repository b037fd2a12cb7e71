/*
 * Selects a time-stamped signing profile by overriding the one profile hook it inherits, with
 * every other signing step left to the parent class.
 */
package com.brasalor.core.signing;

import java.io.File;

import xades4j.production.XadesSigningProfile;
import xades4j.providers.KeyingDataProvider;

/**
 * Class for T profile (time stamped) signing
 */
public final class TimestampFileSigner extends FileSigner
{

	public TimestampFileSigner(File file)
	{
		super( file);
	}
	
	
	@Override
	protected final XadesSigningProfile createProfile( KeyingDataProvider keyingProvider)
	{
		// Uses the parent's createTimestampProfile helper with the given keying provider.
		return createTimestampProfile(keyingProvider);
	}
		
}
