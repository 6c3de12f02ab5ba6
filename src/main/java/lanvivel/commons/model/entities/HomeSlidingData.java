/*
 * Carries a title, description, type and image URL as package-private fields, readable through
 * getters and serializable with default Java serialization.
 */
package lanvivel.commons.model.entities;

import java.io.Serializable;

/**
 * Entity class to maintain Home Sliding data
 */
public class HomeSlidingData implements Serializable{

    String title;
    String desc;
    String Type;
    String imageUrl;

    public String getTitle(){
        return this.title;
    }

    public String getDesc(){
        return this.desc;
    }

    public String getType() {
        return Type;
    }

    /**
     * Defers to Object.toString, so the output is the class name and hash code, not the field
     * values.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
