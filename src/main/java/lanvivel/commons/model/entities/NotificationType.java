/*
 * Each constant carries a label and an index that differs from its ordinal, so AT_HOME has ordinal
 * 0 but index 1.
 */
package lanvivel.commons.model.entities;

/**
 * Notification Type
 */
public enum NotificationType {

    AT_HOME("HOME",1), AT_WORK("OFFICE",2), CUSTOMISE("CUSTOM",0), ON("ALL",3),OFF("NONE",4);

    private final String name;
    private final int index;

    NotificationType(String name,int index){
        this.name=name;
        this.index=index;
    }
}
