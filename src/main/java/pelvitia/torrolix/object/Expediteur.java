/*
 * Mutable value object for the sender. The no-argument constructor leaves every field at its
 * default. The six-argument one fills all fields except id and pays, and the seven-argument one
 * chains to it and adds pays. id stays 0 until setId is called.
 */
package pelvitia.torrolix.object;

/**
 * The sender, one row of the "expediteur" table. pub is 1 when the sender accepts news and
 * offers, 0 otherwise. pays holds a country ID.
 */
public class Expediteur {

    private int id;
    private String civilite;
    private String prenom;
    private String nom;
    private String email;
    private String telephone;
    /**
     * Held as an int, and setPub stores any value exactly as given.
     */
    private int pub;
    private String pays;

    public Expediteur() {

    }

    public Expediteur(String civilite, String prenom, String nom, String email,
                      String telephone, int pub) {
        this.civilite = civilite;
        this.prenom = prenom;
        this.nom = nom;
        this.email = email;
        this.telephone = telephone;
        this.pub = pub;
    }

    public Expediteur(String civilite, String prenom, String nom, String email,
                      String telephone, int pub, String pays) {
        // Chaining keeps the shared assignments in one place, so a field added to the six-argument
        // form reaches both constructors.
        this(civilite, prenom, nom, email, telephone, pub);
        this.pays = pays;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCivilite() {
        return civilite;
    }

    public void setCivilite(String civilite) {
        this.civilite = civilite;
    }

    public String getPrenom() {
        return prenom;
    }

    public void setPrenom(String prenom) {
        this.prenom = prenom;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public int getPub() {
        return pub;
    }

    public void setPub(int pub) {
        this.pub = pub;
    }

    public String getPays() {
        return pays;
    }

    public void setPays(String pays) {
        this.pays = pays;
    }
}
