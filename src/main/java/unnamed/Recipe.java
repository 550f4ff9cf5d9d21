/*
 * Crafts one item named resultName from the player's inventory. It first checks that each required
 * item is held in at least its required quantity, and only then removes all of them and adds the
 * result. A failed check leaves the inventory unchanged.
 */
package unnamed;

import java.util.Vector;

public final class Recipe {
    private String resultName;
    public final Vector requirements;

    public Recipe(String result) {
        resultName = result;
        requirements = new Vector();
    }

    public final boolean craft(PlayerStats stats) {
        for (int i = 0; i < requirements.size(); i++) {
            Item required = (Item) requirements.elementAt(i);
            if (stats.getInventory().countOf(required) < required.getQuantity()) {
                return false;
            }
        }
        for (int i = 0; i < requirements.size(); i++) {
            Item required = (Item) requirements.elementAt(i);
            stats.getInventory().removeItem(required, required.getQuantity());
        }
        stats.getInventory().addItem(new Item(resultName));
        return true;
    }
}
