/*
 * Runs one signing attempt for the card in a numbered reader and reports the outcome through the
 * inherited error-message and finished flags. If no login address is configured, it signs the
 * document directly with a Signer. Otherwise it reads the certificate chain from the card and
 * passes it, with the reader number, to a JavaScript redirect function in the hosting page through
 * the applet context. Finished is cleared at the start and set at the end, and a null error
 * message after finishing means no failure was recorded.
 */
package com.brasalor.signing;

import com.brasalor.AppletParams;
import com.brasalor.BaseApplet;
import com.brasalor.core.DocumentFetchException;
import com.brasalor.core.Signer;
import com.brasalor.core.driver.PostException;

import java.applet.AppletContext;
import java.net.MalformedURLException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Task podpisujący dokument; gdy ustawiony jest adres logowania, przekierowuje klienta z podpisem.
 */
public class SignRedirectTask extends AbstractSignTask {

    private static final Logger log = LoggerFactory.getLogger(SignRedirectTask.class);

    /**
     * PIN for the card; when it is null, run skips all signing and only toggles the finished flag,
     * leaving the error message null.
     */
    private final String pin;
    /**
     * Index of the reader holding the card, passed to direct signing, to the certificate-chain
     * lookup and into the redirect call.
     */
    private final int readerNumber;

    public SignRedirectTask(String pin, int readerNumber) {
        this.pin = pin;
        this.readerNumber = readerNumber;
    }

    @Override
    public void run() {
        setErrorMessage(null);
        setFinished(false);

        Signer signer = new Signer(AppletParams.getSignerType());

        if (this.pin != null) {
            try {
                // A null login address selects signing here; any other value selects the redirect
                // with the certificate chain.
                if (AppletParams.getLoginUrl() == null) {
                    log.debug("Signing with SignComponent.");
                    boolean signed = signer.sign(this.readerNumber, this.pin);
                    // A false result counts as a failure even though no exception was thrown.
                    if (!signed) {
                        log.debug("Found error in response");
                        setErrorMessage("Nie udało się złożyć podpisu na dokumencie. Nie udało się wysłać dokumentu. ");
                    }
                } else {
                    log.debug("Getting cert chain.");
                    // Static lookup that does not use the signer built above; a null chain gets
                    // the same message as a failed direct signature.
                    String base64CertificateChain = Signer.getCertificateChain(this.readerNumber, this.pin);
                    if (base64CertificateChain == null) {
                        log.debug("Found error in response");
                        setErrorMessage("Nie udało się złożyć podpisu na dokumencie. Nie udało się wysłać dokumentu. ");
                    } else {
                        // redirect klienta
                        try {
                            AppletContext context = BaseApplet.getInstance().getAppletContext();

                            StringBuilder url = new StringBuilder();
                            // For reader 2 this builds javascript:redirect("<chain>","2"), with
                            // the chain as the first argument and the reader number as the second.
                            url.append("javascript:redirect(\"").append(base64CertificateChain).append("\",\"").append(this.readerNumber).append("\")");

                            log.debug("Redirecting to: " + url);
                            context.showDocument(new URL(url.toString()));
                        } catch (MalformedURLException ex) {
                            log.error("Cannot redirect", ex);
                        }
                    }
                }
            } catch (RuntimeException ex) {
                log.error("Nie udało połączyć się z kartą w czytniku. Proszę sprawdzić czy czytnik jest podłączony do komputera i czy karta znajduje się w czytniku. Po podłączeniu czytnika/włożeniu karty proszę zamknąć przeglądarkę internetową a następnie uruchomić ją ponownie.", ex);
                setErrorMessage("Nie udało połączyć się z kartą w czytniku. Proszę sprawdzić czy czytnik jest podłączony do komputera i czy karta znajduje się w czytniku. Po podłączeniu czytnika/włożeniu karty proszę zamknąć przeglądarkę internetową a następnie uruchomić ją ponownie.");
            } catch (DocumentFetchException ex) {
                log.error("Nie udało się złożyć podpisu na dokumencie. Nie udało się pobrać pliku wejściowego.", ex);
                setErrorMessage("Nie udało się złożyć podpisu na dokumencie. Nie udało się pobrać pliku wejściowego.");
            } catch (PostException ex) {
                log.error("Nie udało się złożyć podpisu na dokumencie. Nie udało się skomunikować z serwerem. Nie można wysłać danych.", ex);
                setErrorMessage("Nie udało się złożyć podpisu na dokumencie. Nie udało się skomunikować z serwerem. Nie można wysłać danych.");
            } catch (Exception ex) {
                setErrorMessage("Nie udało się zalogować/zarejestrować. Upewnij się, że został wprowadzony poprawny kod PIN, wybrano poprawne urządzenia i certyfikat nie stracił ważności. ");

                // Each cause whose text matches overwrites the message, so the deepest match wins.
                // For example, a wrapper mentioning CKR_PIN_INCORRECT around a cause containing
                // "PKCS11 not found" ends with the reader message. If nothing matches, the generic
                // login text stays.
                for (Throwable t = ex; t != null; t = t.getCause()) {
                    String message = t.getMessage();
                    if (message == null) continue;
                    
                    if (message.contains("PKCS11 not found") || message.contains("but token only has")) { // Operation failed due to reader error
                        setErrorMessage("Nie udało połączyć się z kartą w czytniku. "
                                + "Proszę sprawdzić czy czytnik jest podłączony do komputera i czy karta znajduje się w czytniku. "
                                + "Po podłączeniu czytnika/włożeniu karty proszę zamknąć przeglądarkę internetową a następnie uruchomić ją ponownie.");
                    } else if (message.contains("CKR_PIN_INCORRECT") || message.contains("CKR_PIN_INVALID")) { // Invalid PIN in SignComponent
                        setErrorMessage("Nie udało się złożyć podpisu na dokumencie. "
                                + "Niepoprawny kod PIN.");
                    } else if (message.contains("CKR_PIN_LOCKED")) { // PIN locked
                        setErrorMessage("Nie udało się złożyć podpisu na dokumencie. "
                                + "Kod PIN zablokowany.");
                    } else if (message.contains("CKR_PIN_EXPIRED")) { // PIN expired
                        setErrorMessage("Nie udało się złożyć podpisu na dokumencie. "
                                + "Kod PIN wygasł.");
                    }
                    
                }
                
                log.error(getErrorMessage(), ex);
            }
        }

        // Reached after normal completion and after any caught exception, so callers see finished
        // even on failure; Errors are not caught and would skip it.
        setFinished(true);
    }

}
