/*
 * Holds the player's items in three lists indexed by Item.getCategory, merging items that share a
 * name into one entry with a count. Lookups, counts and removal all match by name, and pickRandom
 * draws from category 0.
 */
package unnamed;

import java.util.Vector;

public final class ItemBag {
	/**
	 * The index must be 0, 1 or 2, the only category codes that Item's constructors set.
	 */
	private Vector[] buckets = new Vector[] { new Vector(), new Vector(), new Vector() };

	/**
	 * When the name is already stored, the stored count rises by one, whatever quantity the passed
	 * item carries. Otherwise the passed object itself becomes the entry.
	 */
	public final void addItem(Item item) {
		Vector bucket = this.buckets[item.getCategory()];

		for (int i = 0; i < bucket.size(); ++i) {
			Item entry;
			if ((entry = (Item) bucket.elementAt(i)).name.equals(item.name)) {
				entry.setQuantity(entry.getQuantity() + 1);
				return;
			}
		}

		bucket.addElement(item);
	}

	public final void removeItem(Item item, int amount) {
		Vector bucket = this.buckets[item.getCategory()];

		for (int i = 0; i < bucket.size(); ++i) {
			Item entry;
			if ((entry = (Item) bucket.elementAt(i)).name.equals(item.name)) {
				// An amount equal to or above the count removes the entry: with a count of 3, an
				// amount of 3 drops it, and an amount of 2 leaves 1.
				if (entry.getQuantity() > amount) {
					entry.setQuantity(entry.getQuantity() - amount);
					return;
				}

				bucket.removeElementAt(i);
				return;
			}
		}

	}

	/**
	 * Categories are searched in the order 0, 1, 2, and the first name match is returned.
	 */
	public final Item findItem(String name) {
		for (int i = 0; i < this.buckets.length; ++i) {
			Vector bucket = this.buckets[i];

			for (int j = 0; j < bucket.size(); ++j) {
				Item entry;
				if ((entry = (Item) bucket.elementAt(j)).name.equals(name)) {
					return entry;
				}
			}
		}

		return null;
	}

	/**
	 * Returns the live list, so changes made through it change the bag.
	 */
	public final Vector getBucket(int category) {
		return this.buckets[category];
	}

	public final int countOf(Item item) {
		Vector bucket = this.buckets[item.getCategory()];

		for (int i = 0; i < bucket.size(); ++i) {
			Item entry;
			if ((entry = (Item) bucket.elementAt(i)).name.equals(item.name)) {
				return entry.getQuantity();
			}
		}

		return 0;
	}

	/**
	 * Picks uniformly among category-0 items with use type 1. It counts them, rolls a target from
	 * 1 to that count, then walks to the target-th match. With [A type 1, B type 0, C type 1] and
	 * target 2, C is returned.
	 */
	public final Item pickRandom(int type) {
		Vector bucket = this.buckets[0];
		int count = 0;

		int i;
		for (i = 0; i < bucket.size(); ++i) {
			if (((Item) bucket.elementAt(i)).getUseType() == 1) {
				++count;
			}
		}

		if (count > 0) {
			i = 0;
			int target = MathUtil.randomInt(1, count);
			int position = 0;

			while (true) {
				if (position < bucket.size()) {
					Item candidate;
					if ((candidate = (Item) bucket.elementAt(position)).getUseType() != 1
							|| ++i != target) {
						++position;
						continue;
					}

					return candidate;
				}

				return null;
			}
		} else {
			return null;
		}
	}

	public final void clearAll() {
		for (int i = 0; i < this.buckets.length; ++i) {
			this.buckets[i].removeAllElements();
		}

	}
}
