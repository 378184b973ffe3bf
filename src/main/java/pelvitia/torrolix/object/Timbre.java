/*
 * Holds an id and name from array slots 0 and 1, plus one shared static selection.
 */
package pelvitia.torrolix.object;

public class Timbre {

    public String ID ;
    public String name ;


    public Timbre(String [] args){
        this.ID = args[0];
        this.name =args[1] ;
    }

    public static Timbre timbreSelection;

}
