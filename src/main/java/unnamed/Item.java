/*
 * Describes one inventory item. The constructor looks the name up in GameConfig.itemTable and
 * turns that row's text columns into category, use type and equip slot codes, a price, scripts,
 * texts and a buff countdown. Eighteen stat bonus fields start at zero and change only through
 * their setters. applyTo and applyEquipScript hand the item to GameContext.runScript with the use
 * or equip script, and applyTo also starts the buff timer, which tickBuffTimer advances and
 * getTimer reads. A static block turns GameConfig.itemList into names and cumulative drop weights,
 * and randomItem draws from them.
 */
package unnamed;

import cn.com.cyrotor.twof.system.GameConfig;

public final class Item {
	/**
	 * Parallel to dropWeights: index i of both comes from entry i of GameConfig.itemList, and a
	 * blank entry leaves a null name here.
	 */
	private static final String[] itemNames;
	/**
	 * Holds running totals rather than single weights, so each value is the upper bound of its
	 * entry's roll range.
	 */
	private static final int[] dropWeights;
	public final String name;
	private int hpBonus;
	private int mpBonus;
	private int energyRegenBonus;
	private int attackBonus;
	private int defenseBonus;
	private int blockBonus;
	private int dodgeBonus;
	private int critBonus;
	private int penetrateBonus;
	private int parryRateBonus;
	private int jinkRateBonus;
	private int heroBonus;
	private int counterBonus;
	private int recklessBonus;
	private int breakArmorBonus;
	private int stepBonus;
	private int comboBonus;
	private int revengeBonus;
	private int category;
	private int useType;
	private int equipSlot;
	private int price;
	private int quantity;
	private String useScript;
	private String equipScript;
	private String flavorText;
	private String effectText;
	/**
	 * Stays null when the two-argument constructor finds no matching table row.
	 */
	private CountdownTimer buffTimer;

	public Item(String name) {
		this(name, 1);
	}

	/**
	 * Only the first row whose column 0 equals the name is used. With no match, only name and
	 * quantity are set and every other field keeps its default.
	 */
	public Item(String name, int quantity) {
		this.name = name;

		for (int row = 0; row < GameConfig.itemTable.length; ++row) {
			if (GameConfig.itemTable[row][0].equals(name)) {
				// Columns 1 to 3 are compared with fixed text and mapped to small codes, with 0
				// for any text that matches none: category 1 or 2, use type 1 or 2, equip slot 1
				// to 4.
				this.category = GameConfig.itemTable[row][1]
						.equals("材料类") ? 1
						: (GameConfig.itemTable[row][1].equals("装备类") ? 2 : 0);
				this.useType = GameConfig.itemTable[row][2]
						.equals("恢复") ? 1
						: (GameConfig.itemTable[row][2].equals("强化") ? 2 : 0);
				this.equipSlot = GameConfig.itemTable[row][3].equals("武器") ? 1
						: (GameConfig.itemTable[row][3].equals("护甲") ? 2
								: (GameConfig.itemTable[row][3].equals("鞋子")
										? 3
										: (GameConfig.itemTable[row][3].equals("护符") ? 4 : 0)));
				// Price and buff duration columns must be numeric, or parsing throws.
				this.price = Integer.parseInt(GameConfig.itemTable[row][4]);
				this.useScript = GameConfig.itemTable[row][5];
				this.equipScript = GameConfig.itemTable[row][6];
				this.buffTimer = new CountdownTimer(Long.parseLong(GameConfig.itemTable[row][7]));
				this.flavorText = GameConfig.itemTable[row][8];
				this.effectText = GameConfig.itemTable[row][9];
				break;
			}
		}

		this.quantity = quantity;
	}

	/**
	 * Builds a script-only item without a table lookup. Quantity, price and all codes stay 0, and
	 * the timer gets a zero duration so getTimer and tickBuffTimer have a timer to work on.
	 */
	public Item(String name, String useScript, String flavorText) {
		this.name = name;
		this.useScript = useScript;
		this.flavorText = flavorText;
		this.buffTimer = new CountdownTimer(0L);
	}

	public final int getCategory() {
		return this.category;
	}

	public final int getUseType() {
		return this.useType;
	}

	public final int getEquipSlot() {
		return this.equipSlot;
	}

	public final int getPrice() {
		return this.price;
	}

	/**
	 * Shifting right by one halves the price and rounds down: a price of 15 gives 7, and -15 gives
	 * -8.
	 */
	public final int getHalfPrice() {
		return this.price >> 1;
	}

	public final String getFlavorText() {
		return this.flavorText;
	}

	/**
	 * The short text floated over a unit that uses the item.
	 */
	public final String getEffectText() {
		return this.effectText;
	}

	/**
	 * The use script is passed to runScript, and the buff timer starts only
	 * on this path.
	 */
	public final void applyTo(GameContext context) {
		context.runScript(this.useScript, this);
		this.buffTimer.start();
	}

	/**
	 * Runs the equip script and does not start the buff timer.
	 */
	public final void applyEquipScript(GameContext context) {
		context.runScript(this.equipScript, this);
	}

	public final void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	/**
	 * Replaces the duration and restarts the countdown, unlike applyTo, which keeps the duration
	 * from the table.
	 */
	public final void setTimer(long time) {
		this.buffTimer.setDuration(time);
		this.buffTimer.start();
	}

	public final int getQuantity() {
		return this.quantity;
	}

	public final void setHpBonus(int hpBonus) {
		this.hpBonus = hpBonus;
	}

	public final int getHpBonus() {
		return this.hpBonus;
	}

	public final void setMpBonus(int mpBonus) {
		this.mpBonus = mpBonus;
	}

	public final int getMpBonus() {
		return this.mpBonus;
	}

	public final void setEnergyRegenBonus(int energyRegenBonus) {
		this.energyRegenBonus = energyRegenBonus;
	}

	public final int getEnergyRegenBonus() {
		return this.energyRegenBonus;
	}

	public final void setAttackBonus(int attackBonus) {
		this.attackBonus = attackBonus;
	}

	public final int getAttackBonus() {
		return this.attackBonus;
	}

	public final void setDefenseBonus(int defenseBonus) {
		this.defenseBonus = defenseBonus;
	}

	public final int getDefenseBonus() {
		return this.defenseBonus;
	}

	public final void setBlockBonus(int blockBonus) {
		this.blockBonus = blockBonus;
	}

	public final int getBlockBonus() {
		return this.blockBonus;
	}

	public final void setDodgeBonus(int dodgeBonus) {
		this.dodgeBonus = dodgeBonus;
	}

	public final int getDodgeBonus() {
		return this.dodgeBonus;
	}

	public final void setCritBonus(int critBonus) {
		this.critBonus = critBonus;
	}

	public final int getCritBonus() {
		return this.critBonus;
	}

	public final void setPenetrateBonus(int penetrateBonus) {
		this.penetrateBonus = penetrateBonus;
	}

	public final int getPenetrateBonus() {
		return this.penetrateBonus;
	}

	public final void setParryRateBonus(int parryRateBonus) {
		this.parryRateBonus = parryRateBonus;
	}

	public final int getParryRateBonus() {
		return this.parryRateBonus;
	}

	public final void setJinkRateBonus(int jinkRateBonus) {
		this.jinkRateBonus = jinkRateBonus;
	}

	public final int getJinkRateBonus() {
		return this.jinkRateBonus;
	}

	public final void setHeroBonus(int heroBonus) {
		this.heroBonus = heroBonus;
	}

	public final int getHeroBonus() {
		return this.heroBonus;
	}

	public final void setCounterBonus(int counterBonus) {
		this.counterBonus = counterBonus;
	}

	public final int getCounterBonus() {
		return this.counterBonus;
	}

	public final void setRecklessBonus(int recklessBonus) {
		this.recklessBonus = recklessBonus;
	}

	public final int getRecklessBonus() {
		return this.recklessBonus;
	}

	public final void setBreakArmorBonus(int breakArmorBonus) {
		this.breakArmorBonus = breakArmorBonus;
	}

	public final int getBreakArmorBonus() {
		return this.breakArmorBonus;
	}

	public final void setStepBonus(int stepBonus) {
		this.stepBonus = stepBonus;
	}

	public final int getStepBonus() {
		return this.stepBonus;
	}

	public final void setComboBonus(int comboBonus) {
		this.comboBonus = comboBonus;
	}

	public final int getComboBonus() {
		return this.comboBonus;
	}

	public final void setRevengeBonus(int revengeBonus) {
		this.revengeBonus = revengeBonus;
	}

	public final int getRevengeBonus() {
		return this.revengeBonus;
	}

	public final long getTimer() {
		return this.buffTimer.getRemaining();
	}

	public final void tickBuffTimer() {
		this.buffTimer.tick();
	}

	/**
	 * Walks the cumulative weights in order and returns a new single item for the first named
	 * entry whose total reaches the roll. With entries weighted 30 and 50, the totals are 30 and
	 * 80: a roll of 45 picks the second entry, and a roll above 80 finds none and returns null.
	 */
	public static Item randomItem() {
		int roll = MathUtil.randomInt(1, 100);

		for (int i = 0; i < itemNames.length; ++i) {
			if (itemNames[i] != null && roll <= dropWeights[i]) {
				return new Item(itemNames[i]);
			}
		}

		return null;
	}

	static {
		String[] entries;
		// MathUtil.split gives one entry per comma-separated piece. Each piece supplies the name
		// through GameConfig.getName and the weight as the first value from GameConfig.getArgs.
		itemNames = new String[(entries = MathUtil.split(GameConfig.itemList, ",")).length];
		dropWeights = new int[entries.length];

		for (int i = 0; i < entries.length; ++i) {
			entries[i] = entries[i].trim();
			// Blank entries leave a null name and carry the running total, and randomItem skips them.
			if (entries[i].length() > 0) {
				itemNames[i] = GameConfig.getName(entries[i]);
				dropWeights[i] = Integer
						.parseInt(GameConfig.getArgs(entries[i])[0]);
			}
			// weights are accumulated so a single roll can be compared against them
			if (i > 0) {
				// Example: weights 10, blank, 20 become 10, 10, 30.
				dropWeights[i] += dropWeights[i - 1];
			}
		}

	}
}
