/*
 * Stand-in for the AR engine's cn.garretix.Message (engine SDK, not served): a message id and its
 * dictionary body, as the tree's RouteCenter reads them (fields Id and body).
 */
package cn.garretix;

public class Message {
    int Id;
    GarreTixDictionary body;

    public Message(int id, GarreTixDictionary body) {
        this.Id = id;
        this.body = body;
    }

    public int getId() {
        return Id;
    }

    public GarreTixDictionary getBody() {
        return body;
    }
}
