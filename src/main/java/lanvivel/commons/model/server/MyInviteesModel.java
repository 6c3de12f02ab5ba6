/*
 * Invitee record with exactly the fields and accessors of MyNomineeModel, adding none.
 */
package lanvivel.commons.model.server;

public class MyInviteesModel extends MyNomineeModel{
}
