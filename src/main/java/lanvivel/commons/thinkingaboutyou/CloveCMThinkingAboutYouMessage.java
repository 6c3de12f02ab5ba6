/*
 * Holds a message's text, sender name and sent date; only text and sender have getters.
 */
package lanvivel.commons.thinkingaboutyou;

public class CloveCMThinkingAboutYouMessage {
  String text;
  String senderName;
  String sentDate;

  public String getSenderName() {
    return senderName;
  }

  public String getText() {
    return text;
  }
}
