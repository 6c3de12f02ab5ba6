/*
 * Holds a generic message's title and body text, readable through getters.
 */
package lanvivel.commons.inbox.model;

public class CloveCMGenericMessage {

    String message, title;

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }
}
