/*
 * Account data holder whose Lombok annotations generate getters, setters and toString. The three
 * constructors fill different subsets: credentials only, credentials with email, or profile stats
 * and timestamps without a password; fields a constructor does not set stay null, 0 or false.
 */
package pl.torrolor.endlessblow.model;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class User {

    /**
     * Gson reads and writes name and pass under these exact JSON keys; the other fields keep their
     * field names.
     */
    @SerializedName("name")
    private String name;
    @SerializedName("pass")
    private String pass;
    private String email;
    private int level;
    private int exp;
    private int gold;
    private long regDate;
    private long lastVisited;
    private boolean loginStatus;

    public User(String name, String pass) {
        this.name = name;
        this.pass = pass;
    }

    public User(String name, String pass, String email) {
        this.name = name;
        this.pass = pass;
        this.email = email;
    }

    public User(String name, boolean loginStatus, int level, int exp, int gold, long regDate, long lastVisited) {
        this.name = name;
        this.loginStatus = loginStatus;
        this.level = level;
        this.exp = exp;
        this.gold = gold;
        this.regDate = regDate;
        this.lastVisited = lastVisited;
    }
}
