/*
 * Callbacks for choosing a smile and for receiving one from a sender.
 */
package lanvivel.commons.thinkingaboutyou;

public interface SmileBackInterface
{
   public void onSmileSelected (int id);
   public void onSmileReceived (int senderUserId, int smileId);
}
