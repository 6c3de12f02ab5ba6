package lanvivel.commons.model.server;

/**
 * Base of several response types; adds no fields to MyNomineeModel.
 */
public class MyResponsibilitiesModel extends MyNomineeModel{
}
