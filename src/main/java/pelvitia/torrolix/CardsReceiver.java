/*
 * Holds one receiver of a card: a numeric ID, a name, an email and an integer sent status. The
 * two-argument constructor starts the status at 0, and neither constructor sets the ID, which
 * stays 0 until setIDofReceiver is called.
 */
package pelvitia.torrolix;

public class CardsReceiver {

    int id_of_receiver;

    public int getIDofReceiver() {
        return id_of_receiver;
    }

    public void setIDofReceiver(int id_of_receiver) {
        this.id_of_receiver = id_of_receiver;
    }

    String name_of_receiver;

    public String getReceiverName() {
        return name_of_receiver;
    }

    public void setReceiverName(String name_of_receiver) {
        this.name_of_receiver = name_of_receiver;
    }

    String email_of_receiver;

    public String getReceiverEmail() {
        return email_of_receiver;
    }

    public void setReceiverEmail(String email_of_receiver) {
        this.email_of_receiver = email_of_receiver;

    }

    /**
     * Sent status as an integer; 0 is the value the two-argument constructor gives.
     */
    int send_card;

    public int getStatusCardSent() {
        return send_card;
    }

    public void setStatusCardSent(int send_card) {
        this.send_card = send_card;
    }

    public CardsReceiver(String name, String email, int send) {
        this.name_of_receiver = name;
        this.email_of_receiver = email;
        this.send_card = send;
    }

    public CardsReceiver(String name, String email) {
        this.name_of_receiver = name;
        this.email_of_receiver = email;
        this.send_card = 0;
    }

}
