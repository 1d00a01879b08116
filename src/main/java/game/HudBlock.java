package game;

/**
 * A blast, spark or flying piece (GameScreen.spawnIcon, and the pulse that drawPulse puts on an
 * owner). Type t shows frames 4t to 4t + 3 of set 9, two ticks each, then ends; slot counts the
 * ticks and -1 ends it at once. A pulse keeps its offset (x, y) from its owner.
 */
public final class HudBlock extends Node {

    public int slot;
    private int offsetX;
    private int offsetY;

    public void init(int type, int x, int y) {
        super.init(256, 9, 0, x, y, 0, null, null, null);
        GameGraphics.loadSprite(9);
        kind = type;
        slot = 0;
        frame = type << 2;
        offsetX = this.x;
        offsetY = this.y;
    }

    public void update() {
        super.update();
        if (owner != null) {
            x = owner.x + offsetX;
            y = owner.y + offsetY;
            facing = owner.facing;
        }
        if (slot < 0 || ++slot >= 8 || owner != null && owner.state <= 0) {
            state = -1;
        } else {
            frame = (kind << 2) + (slot >> 1);
        }
    }
}
