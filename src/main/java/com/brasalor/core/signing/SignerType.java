/*
 * Names the accepted signer kinds; each base kind has a matching _T constant. fromString maps text
 * to a constant case-insensitively, falling back to DEFAULT.
 */
package com.brasalor.core.signing;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Valid signer types
 */
public enum SignerType
{
	DEFAULT, DEFAULT_T, COUNTERSIGNATURE, COUNTERSIGNATURE_T, MULTISIGNATURE, MULTISIGNATURE_T, BINARY, BINARY_T;
	
	private static final Logger logger = LoggerFactory.getLogger(SignerType.class);

	public static SignerType[] getAll()
	{
		// Returns a separate array, so changes by one caller are not seen by others.
		return values().clone();
	}
	
	public static SignerType fromString( String signatureType)
	{
		// Null and unknown text both give DEFAULT, so a caller cannot tell them from an explicit
		// "default".
		if (signatureType == null) {
			logger.debug("signerType set to null, returning DEFAULT");
			return DEFAULT;
		}

		for (SignerType type : SignerType.getAll())
			if (signatureType.equalsIgnoreCase(type.toString())) {
				logger.debug("signerType found, returning " + type);
				return type;
			}

		logger.debug("signerType not found, returning DEFAULT");
		return DEFAULT;
	}
 }
