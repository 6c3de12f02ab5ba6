/*
 * A UserDataModel subtype that adds no fields or methods of its own.
 */
package unnamed;

import lanvivel.commons.model.server.UserDataModel;

public class UserModel extends UserDataModel {
}
