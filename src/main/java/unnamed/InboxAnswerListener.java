/*
 * Callbacks through which InboxAdapter reports yes/no taps, with the message and its adapter
 * position.
 */
package unnamed;

import lanvivel.commons.inbox.model.InboxMessageModel;

public interface InboxAnswerListener {
    void onNominationAnswered(boolean answer,
                              InboxMessageModel messageModel,
                              int position);

    void onInvitationAnswered(boolean answer, InboxMessageModel messageModel, int position);
}
