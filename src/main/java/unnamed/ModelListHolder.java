/*
 * An ApiResponse specialised to UserModel that adds no members of its own.
 */
package unnamed;

public class ModelListHolder extends ApiResponse<UserModel> {
}
