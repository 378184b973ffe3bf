/*
 * Plain record of eight values tied to a carteid, plus an id of its own, accessed only through
 * getters and setters with no checks or logic.
 */
package pelvitia.torrolix.object;

public class Historique {

    /**
     * Not set by the full constructor; stays 0 until setId, so records built with it all share id
     * 0 until then.
     */
    private int id;
    private int carteid;
    /**
     * Kept as a String; nothing in this class parses or checks its format.
     */
    private String date;
    private String cartetitre;
    private String carteexpediteur;
    private String cartedestinataire;
    private int cartenumeroenvoi;
    private String cartenumerocommande;
    /**
     * An int with no range check; any value passed to the constructor or setLecture is stored as
     * is.
     */
    private int lecture;

    /**
     * Leaves int fields at 0 and String fields null.
     */
    public Historique(){


    }
    /**
     * Assigns every field except id, in the argument order carteid, date, cartetitre,
     * carteexpediteur, cartedestinataire, cartenumeroenvoi, cartenumerocommande, lecture.
     */
    public Historique (int carteid , String date , String cartetitre , String carteexpediteur , String cartedestinataire , int cartenumeroenvoi, String cartenumerocommande, int lecture){
        this.carteid = carteid ;
        this.date = date ;
        this.cartetitre = cartetitre ;
        this.carteexpediteur = carteexpediteur ;
        this.cartedestinataire = cartedestinataire ;
        this.cartenumeroenvoi = cartenumeroenvoi ;
        this.cartenumerocommande =cartenumerocommande ;
        this.lecture = lecture ;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCarteid() {
        return carteid;
    }

    public void setCarteid(int carteid) {
        this.carteid = carteid;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCartetitre() {
        return cartetitre;
    }

    public void setCartetitre(String cartetitre) {
        this.cartetitre = cartetitre;
    }

    public String getCarteexpediteur() {
        return carteexpediteur;
    }

    public void setCarteexpediteur(String carteexpediteur) {
        this.carteexpediteur = carteexpediteur;
    }

    public String getCartedestinataire() {
        return cartedestinataire;
    }

    public void setCartedestinataire(String cartedestinataire) {
        this.cartedestinataire = cartedestinataire;
    }

    public int getCartenumeroenvoi() {
        return cartenumeroenvoi;
    }

    public void setCartenumeroenvoi(int cartenumeroenvoi) {
        this.cartenumeroenvoi = cartenumeroenvoi;
    }
    public String getCartenumerocommande(){
        return this.cartenumerocommande ;
    }

    public void setCartenumerocommande(String cartenumerocommande){
        this.cartenumerocommande = cartenumerocommande ;
    }
    public int getLecture() {
        return lecture;
    }

    public void setLecture(int lecture) {
        this.lecture = lecture;
    }
}
