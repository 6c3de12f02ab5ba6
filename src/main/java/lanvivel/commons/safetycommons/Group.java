/*
 * Plain holder pairing a title with an untyped item list; the list is null until setItems, and
 * getItems returns the stored reference.
 */
package lanvivel.commons.safetycommons;

import java.util.ArrayList;

public class Group {
    private String title;
    private ArrayList<Object> list;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<Object> getItems() {
        return list;
    }

    public void setItems(ArrayList<Object> list) {
        this.list = list;
    }
}
