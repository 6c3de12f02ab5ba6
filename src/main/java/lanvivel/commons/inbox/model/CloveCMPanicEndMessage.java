/*
 * Holds the code of a panic that has ended; the constructor sets only the code.
 */
package lanvivel.commons.inbox.model;

public class CloveCMPanicEndMessage {

    String panicCode;

    String message;

    public CloveCMPanicEndMessage(String panicCode) {
        this.panicCode = panicCode;
    }

    public String getPanicCode() {
        return panicCode;
    }
}
