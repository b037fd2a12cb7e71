package com.brasalor;

/**
 * Smart card readers and the paths of their PKCS#11 drivers, one entry per reader.
 */
public final class SignerDrivers {

  public static String[] signerNames;

  /**
   * Readers 0 and 1: file name under %windir%\system32; others: absolute library path.
   */
  public static String[] signerDlls;

  public static String[] alternativeSignerDlls;


  private SignerDrivers() {}

  public static synchronized void init() {
    if (signerNames != null) {
      return;
    }
    signerDlls = new String[] {"cryptoCertum3PKCS.dll", "opensc-pkcs11.dll", "/usr/lib/libcryptoCertum3PKCS.so",
        "/usr/lib/opensc-pkcs11.so", "/usr/local/lib/libcryptoCertum3PKCS.dylib"};
    alternativeSignerDlls = new String[] {null, null, "/usr/lib64/libcryptoCertum3PKCS.so",
        "/usr/lib/x86_64-linux-gnu/opensc-pkcs11.so", "/usr/lib/libcryptoCertum3PKCS.dylib"};
    signerNames = new String[] {"Certum (Windows)", "OpenSC (Windows)", "Certum (Linux)", "OpenSC (Linux)",
        "Certum (Mac OS X)"};
  }

  public static boolean isValid() {
    init();
    return signerDlls != null && alternativeSignerDlls != null && signerNames.length == signerDlls.length
        && signerDlls.length == alternativeSignerDlls.length;
  }

}
