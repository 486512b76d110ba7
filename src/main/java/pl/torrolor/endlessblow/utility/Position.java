/*
 * Holds a pair of numeric coordinates, each with its own Number subtype, set only in the
 * constructor and printed by toString.
 */
package pl.torrolor.endlessblow.utility;

public class Position<X extends Number, Y extends Number> {
    private X x;
    private Y y;
    public Position(final X x, final Y y){
        this.x=x;
        this.y=y;}

    @Override
    public String toString(){return "Position(x="+this.getX()+", y="+this.getY()+")";}

    public X getX() {
        return x;
    }

    public Y getY() {
        return y;
    }
}
