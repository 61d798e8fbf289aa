/*
 * Holds a text, colour and screen position that live for 300 tick() calls.
 */
package game;

public class FloatingText {

    private int x, y;
    private int life;
    private String text;
    private int colour;

    /**
     * The argument order is colour, text, x, y.
     */
    public FloatingText(int colour, String text, int screenX, int screenY) {
        this.x = screenX;
        this.text = text;
        this.colour = colour;
        this.y = screenY;
        life = 300;
    }

    public boolean tick() {
        // Life starts at 300, so the 300th call returns false, the signal to drop the text.
        life--;
        return life > 0;
    }

    public String getText() {
        return text;
    }

    public int getLife() {
        return life;
    }

    public int getX() {
        return x;
    }

    public int getColour() {
        return colour;
    }

    public int getY() {
        return y;
    }

}
