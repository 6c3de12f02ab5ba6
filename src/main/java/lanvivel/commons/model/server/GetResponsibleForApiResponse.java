/*
 * Declares no members. Every field and accessor comes from MyNomineeModel by way of
 * MyResponsibilitiesModel.
 */
package lanvivel.commons.model.server;

import java.io.Serializable;

public class GetResponsibleForApiResponse extends MyResponsibilitiesModel implements Serializable{
}
