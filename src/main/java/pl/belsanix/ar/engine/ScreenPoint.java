/*
 * Mutable pair of integer x and y values; the no-argument constructor leaves both at 0.
 */
package pl.belsanix.ar.engine;

public class ScreenPoint {
    private int x;
    private int y;

    public ScreenPoint() {
    }

    public ScreenPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }
}
