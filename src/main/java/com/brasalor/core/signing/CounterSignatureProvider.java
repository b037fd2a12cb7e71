/*
 * Supplies signature properties for counter-signing: each signature it serves gets a
 * counter-signature property built from the stored XadesSigner and the signer role
 * "CounterSignature".
 */
package com.brasalor.core.signing;

import xades4j.production.XadesSigner;
import xades4j.properties.CounterSignatureProperty;
import xades4j.properties.SignerRoleProperty;
import xades4j.providers.SignaturePropertiesCollector;
import xades4j.providers.SignaturePropertiesProvider;

final class CounterSignatureProvider implements SignaturePropertiesProvider {

  private XadesSigner signer;


  CounterSignatureProvider(XadesSigner signer) {
    this.signer = signer;
  }

  @Override
  public final void provideProperties(SignaturePropertiesCollector propsCol) {
    propsCol.addCounterSignature(new CounterSignatureProperty(this.signer));
    propsCol.setSignerRole(new SignerRoleProperty("CounterSignature"));
  }

}
