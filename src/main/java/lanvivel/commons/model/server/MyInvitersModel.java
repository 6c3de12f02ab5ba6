/*
 * Inviter record with the inherited nominee fields and accessors only, adding none.
 */
package lanvivel.commons.model.server;

public class MyInvitersModel extends MyResponsibilitiesModel{
}
