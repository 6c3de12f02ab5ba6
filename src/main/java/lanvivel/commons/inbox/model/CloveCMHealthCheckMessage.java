/*
 * Holds the text of a health-check message and has no accessors.
 */
package lanvivel.commons.inbox.model;

public class CloveCMHealthCheckMessage {

    String message;
}
