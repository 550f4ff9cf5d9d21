/*
 * Tracks the timed buffs in effect and keeps a running sum of each of their eighteen bonuses.
 * addItem accepts only an item whose timer is still running, and it replaces any earlier item of
 * the same name after subtracting that item's bonuses. removeExpired subtracts the bonuses of
 * items whose timer reached zero and drops them. tickAll advances every timer but leaves the sums
 * alone, so an item whose timer ran out still counts until removeExpired runs. The getters read
 * the sums, some combining two of them or gating on a level.
 */
package unnamed;

import java.util.Vector;

public final class ItemTotals {
	/**
	 * Changes made directly to this list do not update the sums. addItem keeps at most one entry
	 * per name.
	 */
	public final Vector items = new Vector();
	private int hpSum;
	private int mpSum;
	private int energyRegenSum;
	private int attackSum;
	private int defenseSum;
	private int blockSum;
	private int dodgeSum;
	private int critSum;
	private int penetrateSum;
	private int parryRateSum;
	private int jinkRateSum;
	private int heroSum;
	private int counterSum;
	private int recklessSum;
	private int breakArmorSum;
	private int stepSum;
	private int comboSum;
	private int revengeSum;

	public final void addItem(Item item) {
		// An item whose timer is zero or less is ignored, and nothing changes.
		if (item.getTimer() > 0L) {
			int i;
			for (i = 0; i < this.items.size(); ++i) {
				Item existing;
				// The old entry's bonuses come off before the new item's go on, so adding the same
				// name twice counts it once. Re-adding the same object leaves the sums as they
				// were and moves the item to the end of the list.
				if ((existing = (Item) this.items.elementAt(i)).name.equals(item.name)) {
					this.hpSum -= existing.getHpBonus();
					this.mpSum -= existing.getMpBonus();
					this.energyRegenSum -= existing.getEnergyRegenBonus();
					this.attackSum -= existing.getAttackBonus();
					this.defenseSum -= existing.getDefenseBonus();
					this.blockSum -= existing.getBlockBonus();
					this.dodgeSum -= existing.getDodgeBonus();
					this.critSum -= existing.getCritBonus();
					this.penetrateSum -= existing.getPenetrateBonus();
					this.parryRateSum -= existing.getParryRateBonus();
					this.jinkRateSum -= existing.getJinkRateBonus();
					this.heroSum -= existing.getHeroBonus();
					this.counterSum -= existing.getCounterBonus();
					this.recklessSum -= existing.getRecklessBonus();
					this.breakArmorSum -= existing.getBreakArmorBonus();
					this.stepSum -= existing.getStepBonus();
					this.comboSum -= existing.getComboBonus();
					this.revengeSum -= existing.getRevengeBonus();
					this.items.removeElementAt(i);
					break;
				}
			}

			this.hpSum += item.getHpBonus();
			this.mpSum += item.getMpBonus();
			this.energyRegenSum += item.getEnergyRegenBonus();
			this.attackSum += item.getAttackBonus();
			this.defenseSum += item.getDefenseBonus();
			this.blockSum += item.getBlockBonus();
			this.dodgeSum += item.getDodgeBonus();
			this.critSum += item.getCritBonus();
			this.penetrateSum += item.getPenetrateBonus();
			this.parryRateSum += item.getParryRateBonus();
			this.jinkRateSum += item.getJinkRateBonus();
			this.heroSum += item.getHeroBonus();
			this.counterSum += item.getCounterBonus();
			this.recklessSum += item.getRecklessBonus();
			this.breakArmorSum += item.getBreakArmorBonus();
			this.stepSum += item.getStepBonus();
			this.comboSum += item.getComboBonus();
			this.revengeSum += item.getRevengeBonus();
			this.items.addElement(item);
		}
	}

	public final void removeExpired() {
		// The index advances only when nothing was removed, because removeElementAt shifts the
		// next item into slot i.
		for (int i = 0; i < this.items.size();) {
			Item item;
			if ((item = (Item) this.items.elementAt(i)).getTimer() <= 0L) {
				this.hpSum -= item.getHpBonus();
				this.mpSum -= item.getMpBonus();
				this.energyRegenSum -= item.getEnergyRegenBonus();
				this.attackSum -= item.getAttackBonus();
				this.defenseSum -= item.getDefenseBonus();
				this.blockSum -= item.getBlockBonus();
				this.dodgeSum -= item.getDodgeBonus();
				this.critSum -= item.getCritBonus();
				this.penetrateSum -= item.getPenetrateBonus();
				this.parryRateSum -= item.getParryRateBonus();
				this.jinkRateSum -= item.getJinkRateBonus();
				this.heroSum -= item.getHeroBonus();
				this.counterSum -= item.getCounterBonus();
				this.recklessSum -= item.getRecklessBonus();
				this.breakArmorSum -= item.getBreakArmorBonus();
				this.stepSum -= item.getStepBonus();
				this.comboSum -= item.getComboBonus();
				this.revengeSum -= item.getRevengeBonus();
				this.items.removeElementAt(i);
			} else {
				++i;
			}
		}

	}

	/**
	 * Zeroes every sum together with the list, which keeps the sums equal to the bonuses of the
	 * listed items.
	 */
	public final void clear() {
		this.hpSum = 0;
		this.mpSum = 0;
		this.energyRegenSum = 0;
		this.attackSum = 0;
		this.defenseSum = 0;
		this.blockSum = 0;
		this.dodgeSum = 0;
		this.critSum = 0;
		this.penetrateSum = 0;
		this.parryRateSum = 0;
		this.jinkRateSum = 0;
		this.heroSum = 0;
		this.counterSum = 0;
		this.recklessSum = 0;
		this.breakArmorSum = 0;
		this.stepSum = 0;
		this.comboSum = 0;
		this.revengeSum = 0;
		this.items.removeAllElements();
	}

	public final int getHpBonus() {
		return this.hpSum;
	}

	/**
	 * Returns the mp sum under a stamina name.
	 */
	public final int getStaminaBonus() {
		return this.mpSum;
	}

	public final int getEnergyRegenSum() {
		return this.energyRegenSum;
	}

	public final int getAttackBonus() {
		return this.attackSum;
	}

	public final int getDefenseBonus() {
		return this.defenseSum;
	}

	public final int getBlockSum() {
		return this.blockSum;
	}

	public final int getDodgeSum() {
		return this.dodgeSum;
	}

	public final int getCritChanceSum() {
		return this.critSum;
	}

	public final int getPenetrateSum() {
		return this.penetrateSum;
	}

	public final int getParryRateSum() {
		return this.parryRateSum;
	}

	public final int getJinkRateSum() {
		return this.jinkRateSum;
	}

	/**
	 * The block and dodge buffs as battle adds them: block plus parry rate, dodge plus jink rate.
	 */
	public final int getBlockBonus() {
		return this.blockSum + this.parryRateSum;
	}

	public final int getDodgeBonus() {
		return this.dodgeSum + this.jinkRateSum;
	}

	/**
	 * Each of these level-gated getters returns its sum only for a level above 0. A level of 0 or
	 * below gives 0, whatever buffs are active.
	 */
	public final int getHeroFor(int level) {
		return level > 0 ? this.heroSum : 0;
	}

	public final int getCounterFor(int level) {
		return level > 0 ? this.counterSum : 0;
	}

	public final int getRecklessFor(int level) {
		return level > 0 ? this.recklessSum : 0;
	}

	public final int getBreakArmorFor(int level) {
		return level > 0 ? this.breakArmorSum : 0;
	}

	public final int getStepFor(int level) {
		return level > 0 ? this.stepSum : 0;
	}

	public final int getComboFor(int level) {
		return level > 0 ? this.comboSum : 0;
	}

	public final int getRevengeFor(int level) {
		return level > 0 ? this.revengeSum : 0;
	}

	/**
	 * Only counts the timers down. Call removeExpired afterwards to take finished buffs out of the
	 * sums.
	 */
	public final void tickAll() {
		for (int i = 0; i < this.items.size(); ++i) {
			((Item) this.items.elementAt(i)).tickBuffTimer();
		}
	}
}
