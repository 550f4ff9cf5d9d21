package unnamed;

import cn.com.cyrotor.twof.system.GameConfig;

/**
 * Item definition looked up by name in GameConfig.itemTable, plus timed stat bonuses.
 */
public final class Item {
	private static final String[] itemNames;
	private static final int[] dropWeights;
	public final String name;
	private int hpBonus;
	private int mpBonus;
	private int attackBonus;
	private int defenseBonus;
	private int speedBonus;
	private int luckBonus;
	private int magicBonus;
	private int agilityBonus;
	private int critBonus;
	private int evasionBonus;
	private int noBonus;
	private int resistBonus;
	private int accuracyBonus;
	private int focusBonus;
	private int powerBonus;
	private int staminaBonus;
	private int durabilityBonus;
	private int weightBonus;
	private int category;
	private int useType;
	private int equipSlot;
	private int price;
	private int quantity;
	private String description;
	private String iconName;
	private String flavorText;
	private String effectText;
	private CountdownTimer cooldown;

	public Item(String name) {
		this(name, 1);
	}

	/**
	 * If no row matches the name, only name and quantity are set.
	 */
	public Item(String name, int quantity) {
		this.name = name;

		for (int row = 0; row < GameConfig.itemTable.length; ++row) {
			if (GameConfig.itemTable[row][0].equals(name)) {
				// The category column matches two labels, giving 1 and 2. Any other text gives 0,
				// which keeps the value within ItemBag's three buckets.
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
				// Price and cooldown columns must be numeric, or parsing throws.
				this.price = Integer.parseInt(GameConfig.itemTable[row][4]);
				this.description = GameConfig.itemTable[row][5];
				this.iconName = GameConfig.itemTable[row][6];
				this.cooldown = new CountdownTimer(Long.parseLong(GameConfig.itemTable[row][7]));
				this.flavorText = GameConfig.itemTable[row][8];
				this.effectText = GameConfig.itemTable[row][9];
				break;
			}
		}

		this.quantity = quantity;
	}

	public Item(String name, String description, String flavorText) {
		this.name = name;
		this.description = description;
		this.flavorText = flavorText;
		this.cooldown = new CountdownTimer(0L);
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
	 * The shift rounds down: price 15 gives 7.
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
	 * The description column is the script passed to runScript, and the cooldown starts only
	 * on this path.
	 */
	public final void applyTo(GameContext context) {
		context.runScript(this.description, this);
		this.cooldown.start();
	}

	/**
	 * Uses the icon column as the key and does not start the cooldown.
	 */
	public final void applyAlt(GameContext context) {
		context.runScript(this.iconName, this);
	}

	public final void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public final void setTimer(long time) {
		this.cooldown.setDuration(time);
		this.cooldown.start();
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

	public final void setSpeedBonus(int speedBonus) {
		this.speedBonus = speedBonus;
	}

	public final int getSpeedBonus() {
		return this.speedBonus;
	}

	public final void setLuckBonus(int luckBonus) {
		this.luckBonus = luckBonus;
	}

	public final int getLuckBonus() {
		return this.luckBonus;
	}

	public final void setMagicBonus(int magicBonus) {
		this.magicBonus = magicBonus;
	}

	public final int getMagicBonus() {
		return this.magicBonus;
	}

	public final void setAgilityBonus(int agilityBonus) {
		this.agilityBonus = agilityBonus;
	}

	public final int getAgilityBonus() {
		return this.agilityBonus;
	}

	public final void setCritBonus(int critBonus) {
		this.critBonus = critBonus;
	}

	public final int getCritBonus() {
		return this.critBonus;
	}

	public final void setEvasionBonus(int evasionBonus) {
		this.evasionBonus = evasionBonus;
	}

	public final int getEvasionBonus() {
		return this.evasionBonus;
	}

	public final void setNoBonus(int noBonus) {
		this.noBonus = noBonus;
	}

	public final int getNoBonus() {
		return this.noBonus;
	}

	public final void setResistBonus(int resistBonus) {
		this.resistBonus = resistBonus;
	}

	public final int getResistBonus() {
		return this.resistBonus;
	}

	public final void setAccuracyBonus(int accuracyBonus) {
		this.accuracyBonus = accuracyBonus;
	}

	public final int getAccuracyBonus() {
		return this.accuracyBonus;
	}

	public final void setFocusBonus(int focusBonus) {
		this.focusBonus = focusBonus;
	}

	public final int getFocusBonus() {
		return this.focusBonus;
	}

	public final void setPowerBonus(int powerBonus) {
		this.powerBonus = powerBonus;
	}

	public final int getPowerBonus() {
		return this.powerBonus;
	}

	public final void setStaminaBonus(int staminaBonus) {
		this.staminaBonus = staminaBonus;
	}

	public final int getStaminaBonus() {
		return this.staminaBonus;
	}

	public final void setDurabilityBonus(int durabilityBonus) {
		this.durabilityBonus = durabilityBonus;
	}

	public final int getDurabilityBonus() {
		return this.durabilityBonus;
	}

	public final void setWeightBonus(int weightBonus) {
		this.weightBonus = weightBonus;
	}

	public final int getWeightBonus() {
		return this.weightBonus;
	}

	public final long getTimer() {
		return this.cooldown.getRemaining();
	}

	public final void tickCooldown() {
		this.cooldown.tick();
	}

	/**
	 * Roll 1 to 100 against the cumulative weights: 20, 30, 50 become 20, 50, 100, and a roll of
	 * 35 picks the second name. A roll above the last total returns null.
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
				dropWeights[i] += dropWeights[i - 1];
			}
		}

	}
}
