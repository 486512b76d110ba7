/*
 * Mutable record of one online user's login, current map name, x and y position, node number and
 * logged-in flag, set through the constructor or per-field setters.
 */
package pl.torrolor.endlessblow.dto;

public class UsersOnlineDto2 {

    private String login;
    private String currentMap;
    private float x;
    private float y;
    private int node;
    /**
     * The boolean field is named isLogged and is exposed as isLogged() and setLogged(), following
     * JavaBean naming for boolean properties.
     */
    private boolean isLogged;

    public void setCurrentMap(final String currentMap) {
        this.currentMap = currentMap;
    }

    public void setLogged(final boolean logged) {
        isLogged = logged;
    }

    public void setLogin(final String login) {
        this.login = login;
    }

    public void setNode(final int node) {
        this.node = node;
    }

    public void setX(final float x) {
        this.x = x;
    }

    public void setY(final float y) {
        this.y = y;
    }

    /**
     * Built through the getters rather than the fields, so overriding a getter changes this output
     * too.
     */
    @Override
    public String toString() {
        return "UsersOnlineDto2(" +
                "login=" + getLogin() +
                ", currentMap=" + getCurrentMap() +
                ", x=" + getX() +
                ", y=" + getY() +
                ", isLogged=" + isLogged() +
                ", node=" + getNode() +
                ')';
    }

    public String getLogin() {
        return login;
    }

    public String getCurrentMap() {

        return currentMap;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public boolean isLogged() {
        return isLogged;
    }

    public int getNode() {
        return node;
    }

    /**
     * Takes every field at once; arguments are stored as given with no checks, so a null login or
     * map is kept.
     */
    public UsersOnlineDto2(String login, String currentMap, float x, float y, int node, boolean isLogged) {
        this.login = login;
        this.currentMap = currentMap;
        this.x = x;
        this.y = y;
        this.node = node;
        this.isLogged = isLogged;
    }
}
