/*
 * Immutable pairing of a numeric uid with a name, both fixed at construction.
 */
package braretro.com.pipi.Base.Agora;

public class User {
    public final int uid;
    public final String name;
    public User(int uid, String name) {
        this.uid = uid;
        this.name = name;
    }
}
