package com.brasalor.core.signing;

import xades4j.production.XadesSigningProfile;
import xades4j.providers.KeyingDataProvider;

public final class TimestampedDetachedSigner extends DetachedSigner {
  /**
   * Creates XAdES-T profile for XadesSigningProfile object.
   * 
   * @param kd KeyingDataProvider object.
   * @return Created profile.
   */
  @Override
  protected final XadesSigningProfile createProfile(KeyingDataProvider kd) {
    return createTimestampProfile(kd);
  }
}
