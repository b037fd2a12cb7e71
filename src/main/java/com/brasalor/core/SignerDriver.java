package com.brasalor.core;

import com.brasalor.SignerDrivers;
import com.brasalor.core.driver.DriverNotFoundException;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class storing valid path to PKCS#11 driver library and optionally port number of smart card reader.
 */
public class SignerDriver {

  private static final Logger LOGGER = LoggerFactory.getLogger(SignerDriver.class);

  private final Integer socketNumber;

  private final String libraryPath;


  /**
   * Checks system to find first valid PKCS#11 driver path.
   * 
   * @param selectedReader Reader type selected by user.
   * @throws DriverNotFoundException Driver could not be found. User should choose other smart card reader.
   */
  public SignerDriver(int selectedReader) throws DriverNotFoundException {
    SignerDrivers.init();
    String pathToChecK;

    if (selectedReader == 0 || selectedReader == 1) {
      socketNumber = selectedReader == 0 ? Integer.valueOf(2) : null;

      String winPath = System.getenv("windir");
      LOGGER.debug("Checking for Windows path:" + winPath);
      if ((winPath == null) || (winPath.isEmpty())) {
        throw new DriverNotFoundException();
      }
      pathToChecK = winPath + "\\system32\\" + SignerDrivers.signerDlls[selectedReader];

    } else if (selectedReader == 2 || selectedReader == 4) {
      socketNumber = 3;
      pathToChecK = SignerDrivers.signerDlls[selectedReader];
      final File driverFile = new File(pathToChecK);
      if (!driverFile.exists()) {
        pathToChecK = SignerDrivers.alternativeSignerDlls[selectedReader];
      }

    } else if (selectedReader == 3) {
      socketNumber = 0;
      pathToChecK = SignerDrivers.signerDlls[selectedReader];
      final File driverFile = new File(pathToChecK);
      if (!driverFile.exists()) {
        pathToChecK = SignerDrivers.alternativeSignerDlls[selectedReader];
      }

    } else {
      throw new DriverNotFoundException("");
    }

    final File driverFile = new File(pathToChecK);
    if (!driverFile.exists()) {
      throw new DriverNotFoundException(pathToChecK);
    }

    libraryPath = pathToChecK;
    LOGGER.debug(toString());
  }

  @Override
  public String toString() {
    return "SignerDriver [socketNumber=" + socketNumber + ", libraryPath=" + libraryPath + "]";
  }

  public final Integer getSocketNumber() {
    return socketNumber;
  }

  public final String getLibraryPath() {
    return libraryPath;
  }

}
