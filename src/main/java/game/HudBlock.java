package game;

/**
 * A blast, spark or flying piece (GameScreen.spawnBlast). Type t shows frames 4t to 4t + 3 of set
 * 9, two ticks each, then ends; age counts the ticks and -1 ends it at once.
 */
public final class HudBlock extends Node {

    public int age;

    public void init(int type, int x, int y) {
        super.init(256, 9, 0, x, y, 0, null, null, null);
        GameGraphics.loadSprite(9);
        kind = type;
        age = 0;
        frame = type << 2;
    }

    public void update() {
        super.update();
        // age -1 ends it at once. Otherwise ages 1 to 7 show offsets 0 to 3 (age >> 1); type 2
        // shows frames 8 to 11.
        if (age < 0 || ++age >= 8) {
            state = -1;
        } else {
            frame = (kind << 2) + (age >> 1);
        }
    }
}
