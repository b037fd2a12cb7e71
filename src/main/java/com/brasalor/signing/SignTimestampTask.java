/*
 * Runs one signing attempt for the card in a numbered reader, can start an upload on a separate
 * thread afterwards, and reports the outcome through the inherited error-message and finished
 * flags. Failures are mapped to user messages by exception type, and timestamp generation failures
 * get their own message. Failures of other types are matched by the text of their causes.
 * PIN-related failures also clear the PIN stored for that reader in the applet's PIN holder.
 */
package com.brasalor.signing;

import com.brasalor.AppletParams;
import com.brasalor.core.Signer;
import com.brasalor.core.driver.DriverNotFoundException;
import com.brasalor.core.driver.PostException;
import com.brasalor.core.DocumentFetchException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xades4j.production.PropertyDataGenerationException;

/**
 * Task podpisujący dokument; opcjonalnie uruchamia wysyłkę w osobnym wątku.
 */
public class SignTimestampTask extends AbstractSignTask {

    private static final Logger log = LoggerFactory.getLogger(SignTimestampTask.class);

    /**
     * PIN for the card; when null, nothing is signed or sent and only the finished flag is
     * toggled.
     */
    private final String pin;
    private final int readerNumber;
    /**
     * When true, a SendToUrlTask with the same reader and PIN is started after signing.
     */
    private final boolean sendToUrl;

    public SignTimestampTask(String pin, int readerNumber, boolean sendToUrl) {
        this.pin = pin;
        this.readerNumber = readerNumber;
        this.sendToUrl = sendToUrl;
    }

    @Override
    public void run() {
        setErrorMessage(null);
        setFinished(false);

        // The signer type comes from applet parameters, so the same task can drive different
        // signer implementations.
        Signer signer = new Signer(AppletParams.getSignerType());

        if (this.pin != null) {
            try {
                log.debug("Signing with SignComponent.");
                boolean signed = signer.sign(this.readerNumber, this.pin);
                // A false result sets an error but does not skip the send step below.
                if (!signed) {
                    log.debug("Found error in response");
                    setErrorMessage("Nie udało się złożyć podpisu na dokumencie. Nie udało się wysłać dokumentu. ");
                }
                // wysyłka w osobnym wątku
                if (sendToUrl) {
                    Thread thread = new Thread(new SendToUrlTask(this.readerNumber, this.pin));
                    thread.start();
                }
                
            } catch (PropertyDataGenerationException ex) {
                log.error("Nie udało się wygenerować znacznika czasu. Serwer znacznika czasu jest niedostępny.", ex);
                setErrorMessage("Nie udało się wygenerować znacznika czasu. Serwer znacznika czasu jest niedostępny.");
            } catch (RuntimeException ex) {
                log.error("Nie udało połączyć się z kartą w czytniku. Proszę sprawdzić czy czytnik jest podłączony do komputera i czy karta znajduje się w czytniku. Po podłączeniu czytnika/włożeniu karty proszę zamknąć przeglądarkę internetową a następnie uruchomić ją ponownie.", ex);
                setErrorMessage("Nie udało połączyć się z kartą w czytniku. Proszę sprawdzić czy czytnik jest podłączony do komputera i czy karta znajduje się w czytniku. Po podłączeniu czytnika/włożeniu karty proszę zamknąć przeglądarkę internetową a następnie uruchomić ją ponownie.");
            } catch (DocumentFetchException ex) {
                log.error("Nie udało się złożyć podpisu na dokumencie. Nie udało się pobrać pliku wejściowego.", ex);
                setErrorMessage("Nie udało się złożyć podpisu na dokumencie. Nie udało się pobrać pliku wejściowego.");
            } catch (PostException ex) {
                log.error("Nie udało się złożyć podpisu na dokumencie. Nie udało się wysłać pliku na serwer.", ex);
                setErrorMessage("Nie udało się złożyć podpisu na dokumencie. Nie udało się wysłać pliku na serwer.");
            } catch (DriverNotFoundException ex) {
                log.error("Nie udało się złożyć podpisu na dokumencie. Nie udało się wysłać pliku na serwer.", ex);
                // The driver exception's own message is shown to the user instead of a fixed text.
                setErrorMessage(ex.getMessage());
            } catch (Exception ex) {
                // Fallback for other checked exceptions: set a generic PIN/device/certificate
                // message, then refine it from the cause chain.
                setErrorMessage("Nie udało się złożyć podpisu na dokumencie. Upewnij się, że został wprowadzony poprawny kod PIN, wybrano poprawne urządzenia i certyfikat nie stracił ważności. ");

                // Each matching cause overwrites the message, so the deepest match decides the
                // final text. A chain that matches none of these keeps the generic message.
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
                        // Only PIN errors clear the stored PIN for this reader; reader errors
                        // leave it in place.
                        AppletParams.getPinHolder().clearPin(readerNumber);
                    } else if (message.contains("CKR_PIN_LOCKED")) { // PIN locked
                        setErrorMessage("Nie udało się złożyć podpisu na dokumencie. "
                                + "Kod PIN zablokowany.");
                        AppletParams.getPinHolder().clearPin(readerNumber);
                    } else if (message.contains("CKR_PIN_EXPIRED")) { // PIN expired
                        setErrorMessage("Nie udało się złożyć podpisu na dokumencie. "
                                + "Kod PIN wygasł.");
                        AppletParams.getPinHolder().clearPin(readerNumber);
                    }
                }
                
                // Logs whichever message was finally chosen, together with the original exception.
                log.error(getErrorMessage(), ex);
            }
        }

        // Marks completion of signing only; any upload thread started above may still be running.
        setFinished(true);
    }
}
