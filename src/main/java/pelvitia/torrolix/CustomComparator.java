/*
 * Orders Model objects by name using case-sensitive String order, so "Z" sorts before "a".
 */
package pelvitia.torrolix;

import java.util.Comparator;

import pelvitia.torrolix.object.Model;

public class CustomComparator implements Comparator<Model> {
    @Override
    public int compare(Model object1, Model object2) {
        return object1.getName().compareTo(object2.getName());
    }
}
