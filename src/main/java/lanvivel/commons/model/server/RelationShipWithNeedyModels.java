/*
 * Groups two response types for related users: a list wrapper, and per-user details of id, name,
 * avatar path and phone.
 */
package lanvivel.commons.model.server;

import java.util.ArrayList;

public class RelationShipWithNeedyModels {
    public RelationShipWithNeedyModels() {
    }

    /**
     * Non-static inner class, so creating one in code needs an outer instance, as in outer.new
     * ResponseToRelationShip().
     */
    public class ResponseToRelationShip {

        private ArrayList<InRelationUserDetails> data;

        private String message;
        private String status;

        public ArrayList<InRelationUserDetails> getData() {
            return this.data;
        }
    }


    public class InRelationUserDetails {
        private int id;
        private String name;
        private String avatarPath;
        private String phone;

        public int getId() {
            return this.id;
        }

        public String getName() {
            return this.name;
        }

        @Override
        public String toString() {
            // phone is labelled phoneNumber and printed without an equals sign, e.g. User [id=3,
            // Name=x, avatarPath=null, phoneNumber 555].
            return "User [id=" + this.id + ", Name=" + this.name + ", avatarPath=" + this.avatarPath + ", phoneNumber "
                    + this.phone + "]";
        }
    }

}
