/*
 * Selection entry for a friend. The constructor fills name, id and birthday and clears selected.
 * setSelected is the only setter, but every field is public and can also be written directly.
 */
package pelvitia.torrolix.object;

/**
 * A friend offered for selection. selected starts false.
 */
public class Model {

    public String name;
    public String id;
    public String birthday;
    public boolean selected;

    public Model(String name, String id, String birthday) {
        this.name = name;
        this.id = id;
        this.birthday = birthday;
        selected = false;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getBirthday() {
        return birthday;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
