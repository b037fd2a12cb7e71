package com.brasalor.core.signing;

import xades4j.production.XadesBesSigningProfile;
import xades4j.production.XadesSigningProfile;
import xades4j.providers.KeyingDataProvider;

public final class BesCounterSignatureSigner extends CounterSignatureSigner {
  /**
   * Creates XAdES-BES profile for XadesSigningProfile object.
   * 
   * @param kd KeyingDataProvider object.
   * @return Created Profile.
   */
  @Override
  protected final XadesSigningProfile createProfile(KeyingDataProvider kd) {
    return new XadesBesSigningProfile(kd);
  }
}
