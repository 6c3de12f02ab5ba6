/*
 * Callbacks for accepting, rejecting or removing the connection at a list position.
 */
package lanvivel.commons.thinkingaboutyou;

public interface ConnectionListInterface {
  void acceptConnection(int pos);

  void rejectConnection(int pos);

  void removeConnection(int pos);
}
