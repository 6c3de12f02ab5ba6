/*
 * Declares no members of its own. It inherits all nominee fields and accessors through
 * MyResponsibilitiesModel.
 */
package lanvivel.commons.model.server;

public class MyAngelModel extends MyResponsibilitiesModel{
}
