/*
 * Builds a cumulative weight table once from GameConfig.PICKUP_LIST and rolls against it to create
 * an enemy, or none. A living enemy collides and stops the hero. Killing it turns both off and
 * adds to the player's inventory an item named after the enemy's current animation.
 */
package unnamed;

import cn.com.cyrotor.twof.system.GameConfig;
import javax.microedition.lcdui.Graphics;

/**
 * Enemy picked by a weighted roll over GameConfig.PICKUP_LIST.
 */
public final class Enemy extends Actor {
    private static final String names[];
    private static final int weights[];
    public boolean alive;

    static {
        // Each comma-separated entry holds a name and an argument list, read through GameConfig;
        // names and weights share the entry's index.
        final String entries[] = MathUtil.split(GameConfig.PICKUP_LIST, ",");
        names = new String[entries.length];
        weights = new int[entries.length];
        int i = 0;
        do {
            if (i >= entries.length)
                break;
            entries[i] = entries[i].trim();
            if (entries[i].length() > 0) {
                // An empty entry leaves its name null, and spawn skips it.
                names[i] = GameConfig.getName(entries[i]);
                // The first value of each entry is its weight. Adding the previous total turns 30,
                // 50, 20 into 30, 80, 100; an empty entry carries the total on.
                weights[i] = Integer.parseInt(GameConfig.getArgs(entries[i])[0]);
            }
            if (i > 0)
                weights[i] += weights[i - 1];
            i++;
        } while (true);
    }

    public Enemy(final SpriteAnimation anim, final int x, final int y) {
        super(anim, x, y);
        alive = true;
    }

    public static Enemy spawn(final SpriteBank bank, final int x, final int y) {
        final int roll = MathUtil.randomInt(1, 100);
        // The first non-null entry whose running total reaches the roll wins. With totals 30, 80,
        // 100, a roll of 45 picks the second entry. A roll above the last total returns null.
        for (int id = 0; id < names.length; id++) {
            if (names[id] != null && roll <= weights[id])
                return new Enemy(bank.loadFrame(names[id]), x, y);
        }
        return null;
    }

    public final void kill(final PlayerStats data) {
        alive = false;
        // The inventory item is made from the name of the animation shown at the moment of death.
        data.getInventory().addItem(new Item(getCurrentAnimation().name));
    }

    public final boolean collidesWith(final int offsetX, final int offsetY, final int rectX, final int rectY, final int rectW, final int rectH) {
        if (alive && super.collidesWith(offsetX, offsetY, rectX, rectY, rectW, rectH))
            return true;
        return false;
    }

    public final boolean canPass(final Actor other) {
        // Only a living enemy stops the hero; every other actor passes, and so does the hero once
        // the enemy is killed.
        if (alive && other instanceof Hero)
            return false;
        return true;
    }

    public final void paint(final Graphics g, final int offsetX, final int offsetY, final int clipX, final int clipY, final int clipW, final int clipH) {
        super.paint(g, offsetX, offsetY, clipX, clipY, clipW, clipH);
    }
}
