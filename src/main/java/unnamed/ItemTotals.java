package unnamed;

import java.util.Vector;

/**
 * Running sums over the items whose timers are active. Each sum must always equal the total over
 * items.
 */
public final class ItemTotals {
	public final Vector items = new Vector();
	private int hpSum;
	private int mpSum;
	private int attackSum;
	private int defenseSum;
	private int speedSum;
	private int luckSum;
	private int magicSum;
	private int agilitySum;
	private int critSum;
	private int evasionSum;
	private int resistSum;
	private int accuracySum;
	private int focusSum;
	private int powerSum;
	private int staminaSum;
	private int durabilitySum;
	private int weightSum;
	private int extraSum;

	public final void addItem(Item item) {
		// Items with no time left are ignored.
		if (item.getTimer() > 0L) {
			int i;
			for (i = 0; i < this.items.size(); ++i) {
				Item existing;
				// A same-name entry is replaced: its earlier contribution is subtracted with the
				// same getters used when it was added, so a name is counted once.
				if ((existing = (Item) this.items.elementAt(i)).name.equals(item.name)) {
					this.hpSum -= existing.getHpBonus();
					this.mpSum -= existing.getMpBonus();
					this.attackSum -= existing.getAttackBonus();
					this.defenseSum -= existing.getDefenseBonus();
					this.speedSum -= existing.getSpeedBonus();
					this.luckSum -= existing.getLuckBonus();
					this.magicSum -= existing.getMagicBonus();
					this.agilitySum -= existing.getAgilityBonus();
					this.critSum -= existing.getCritBonus();
					this.evasionSum -= existing.getEvasionBonus();
					this.resistSum -= existing.getNoBonus();
					this.accuracySum -= existing.getResistBonus();
					this.focusSum -= existing.getAccuracyBonus();
					this.powerSum -= existing.getFocusBonus();
					this.staminaSum -= existing.getPowerBonus();
					this.durabilitySum -= existing.getStaminaBonus();
					this.weightSum -= existing.getDurabilityBonus();
					this.extraSum -= existing.getWeightBonus();
					this.items.removeElementAt(i);
					break;
				}
			}

			this.hpSum += item.getHpBonus();
			this.mpSum += item.getMpBonus();
			this.attackSum += item.getAttackBonus();
			this.defenseSum += item.getDefenseBonus();
			this.speedSum += item.getSpeedBonus();
			this.luckSum += item.getLuckBonus();
			this.magicSum += item.getMagicBonus();
			this.agilitySum += item.getAgilityBonus();
			this.critSum += item.getCritBonus();
			this.evasionSum += item.getEvasionBonus();
			this.resistSum += item.getNoBonus();
			this.accuracySum += item.getResistBonus();
			this.focusSum += item.getAccuracyBonus();
			this.powerSum += item.getFocusBonus();
			this.staminaSum += item.getPowerBonus();
			this.durabilitySum += item.getStaminaBonus();
			this.weightSum += item.getDurabilityBonus();
			this.extraSum += item.getWeightBonus();
			this.items.addElement(item);
		}
	}

	public final void removeExpired() {
		// The index advances only when nothing was removed, since removal shifts the next item
		// into slot i.
		for (int i = 0; i < this.items.size();) {
			Item item;
			if ((item = (Item) this.items.elementAt(i)).getTimer() <= 0L) {
				this.hpSum -= item.getHpBonus();
				this.mpSum -= item.getMpBonus();
				this.attackSum -= item.getAttackBonus();
				this.defenseSum -= item.getDefenseBonus();
				this.speedSum -= item.getSpeedBonus();
				this.luckSum -= item.getLuckBonus();
				this.magicSum -= item.getMagicBonus();
				this.agilitySum -= item.getAgilityBonus();
				this.critSum -= item.getCritBonus();
				this.evasionSum -= item.getEvasionBonus();
				this.resistSum -= item.getNoBonus();
				this.accuracySum -= item.getResistBonus();
				this.focusSum -= item.getAccuracyBonus();
				this.powerSum -= item.getFocusBonus();
				this.staminaSum -= item.getPowerBonus();
				this.durabilitySum -= item.getStaminaBonus();
				this.weightSum -= item.getDurabilityBonus();
				this.extraSum -= item.getWeightBonus();
				this.items.removeElementAt(i);
			} else {
				++i;
			}
		}

	}

	public final void clear() {
		this.hpSum = 0;
		this.mpSum = 0;
		this.attackSum = 0;
		this.defenseSum = 0;
		this.speedSum = 0;
		this.luckSum = 0;
		this.magicSum = 0;
		this.agilitySum = 0;
		this.critSum = 0;
		this.evasionSum = 0;
		this.resistSum = 0;
		this.accuracySum = 0;
		this.focusSum = 0;
		this.powerSum = 0;
		this.staminaSum = 0;
		this.durabilitySum = 0;
		this.weightSum = 0;
		this.extraSum = 0;
		this.items.removeAllElements();
	}

	public final int getHpBonus() {
		return this.hpSum;
	}

	public final int getStaminaBonus() {
		return this.mpSum;
	}

	public final int getAttackSum() {
		return this.attackSum;
	}

	public final int getAttackBonus() {
		return this.defenseSum;
	}

	public final int getDefenseBonus() {
		return this.speedSum;
	}

	public final int getLuckSum() {
		return this.luckSum;
	}

	public final int getMagicSum() {
		return this.magicSum;
	}

	public final int getCritChanceSum() {
		return this.agilitySum;
	}

	public final int getCritSum() {
		return this.critSum;
	}

	public final int getEvasionSum() {
		return this.evasionSum;
	}

	public final int getResistSum() {
		return this.resistSum;
	}

	/**
	 * The block and dodge buffs as battle adds them: luck plus evasion, magic plus resist.
	 */
	public final int getBlockBonus() {
		return this.luckSum + this.evasionSum;
	}

	public final int getDodgeBonus() {
		return this.magicSum + this.resistSum;
	}

	/**
	 * These sums count only when level is above 0. Otherwise 0 is returned.
	 */
	public final int getAgilityFor(int level) {
		return level > 0 ? this.accuracySum : 0;
	}

	public final int getBreakArmorFor(int level) {
		return level > 0 ? this.focusSum : 0;
	}

	public final int getRecklessFor(int level) {
		return level > 0 ? this.powerSum : 0;
	}

	public final int getDefenseFor(int level) {
		return level > 0 ? this.staminaSum : 0;
	}

	public final int getDurabilityFor(int level) {
		return level > 0 ? this.durabilitySum : 0;
	}

	public final int getWeightFor(int level) {
		return level > 0 ? this.weightSum : 0;
	}

	public final int getExtraFor(int level) {
		return level > 0 ? this.extraSum : 0;
	}

	/**
	 * Only ticks the timers. Expired items stay counted until removeExpired runs.
	 */
	public final void tickAll() {
		for (int i = 0; i < this.items.size(); ++i) {
			((Item) this.items.elementAt(i)).tickCooldown();
		}
	}
}
