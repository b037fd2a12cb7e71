package com.brasalor;

import com.brasalor.core.PinMap;
import com.brasalor.core.signing.SignerType;

/**
 * Parameters of the applet, read from the param tags of the page.
 */
public final class AppletParams {

  private static PinMap pinHolder;


  private AppletParams() {}

  private static String get(String name) {
    return BaseApplet.getInstance().getParameter(name);
  }

  public static String getButtonName() {
    return get("buttonName");
  }

  public static int getReaderNumber() {
    final String readerNumber = get("readerNumber");
    return readerNumber == null ? -1 : Integer.parseInt(readerNumber);
  }

  public static SignerType getSignerType() {
    return SignerType.fromString(get("signerType"));
  }

  public static String getDocumentUrl() {
    return get("documentUrl");
  }

  public static String getPostUrl() {
    return get("postUrl");
  }

  public static String getPinUrl() {
    return get("pinUrl");
  }

  public static String getPinCheckboxName() {
    return get("pinCheckboxName");
  }

  public static String getLoginUrl() {
    return get("loginUrl");
  }

  public static String getTsaUrl() {
    return get("tsaUrl");
  }

  /**
   * @return true when the timestamp authority wants a login and a password.
   */
  public static boolean isTsaEnabled() {
    return "true".equals(get("tsaEnabled"));
  }

  public static String getTsaLogin() {
    return get("tsaLogin");
  }

  public static String getTsaPassword() {
    return get("tsaPassword");
  }

  /**
   * @return PIN cache made once from the encrypted PIN values of the pins parameter.
   */
  public static synchronized PinMap getPinHolder() {
    if (pinHolder == null) {
      pinHolder = new PinMap(get("pins"));
    }
    return pinHolder;
  }

}
