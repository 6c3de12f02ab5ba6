package lanvivel.commons.social.server;

import lanvivel.commons.model.server.UserDataModel;

/**
 * The server's answer to a sign-up or profile edit: {"status", "message", "data": user}.
 */
public class SignUpResponse {

    private String status;

    private String message;

    private UserDataModel data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The user as stored by the server, with its id and code.
     */
    public UserDataModel getUserData() {
        return data;
    }
}
