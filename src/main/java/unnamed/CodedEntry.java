/*
 * A contact entry that carries an extra integer code, set at construction and readable directly or
 * through getCode.
 */
package unnamed;

import java.io.Serializable;

public class CodedEntry extends ContactEntry implements Serializable{


    public int code;

    public CodedEntry(String name, String number, String iconURI, long id, int code) {
        super(name, number, iconURI, id);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
