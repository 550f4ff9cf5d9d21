/*
 * Holds a character's stats and equipment. loadFromData reads key/value text, keeps the formula
 * strings, and then sets level and the four attributes. Each of those setters writes an assignment
 * such as "str=5" into the evaluator and then calls refreshStats, which re-evaluates every formula
 * into the derived stats and re-clamps current HP. The equip methods take an item only when its
 * slot number matches. They run the item's equip script and check the set-bonus table, which may
 * create a fifth accessory item. The total-bonus getters sum over the equipped items.
 */
package unnamed;

import cn.com.cyrotor.twof.system.GameConfig;

import java.io.IOException;

public final class PlayerStats {
    /**
     * The formula texts, from here to dodgeRateText, are evaluated only in refreshStats. They must
     * be assigned before the first setter call; loadFromData does this before it calls setLevel.
     */
    public String levelUpExpText;
    public String maxHpText;
    public String maxStaminaText;
    public String staminaRecoveryText;
    public String attackText;
    public String defenseText;
    public String critRateText;
    public String blockRateText;
    public String dodgeRateText;
    /**
     * Four regular and two ultimate skill slots. They stay null until loadFromData fills them from
     * the keys 技能1–技能4 and 绝技1–绝技2.
     */
    public EquipSlot[] skills;
    public EquipSlot[] ultimateSkills;
    /**
     * The setters cap these talent levels at 3. Since the fields are public, a direct write skips
     * that cap.
     */
    public int parryLevel;
    public int dodgeLevel;
    public int heroLevel;
    public int counterLevel;
    public int recklessLevel;
    public int breakArmorLevel;
    public int stepLevel;
    public int comboLevel;
    public int revengeLevel;
    /**
     * Start at -1 from the constructor; no method in this class assigns them.
     */
    public int rolledTalentA;
    public int rolledTalentB;
    public int rolledTalentC;
    public String name;
    public int moveSpeed;
    public int attackOffset;
    public int defenseOffset;
    public int battleStartX;
    public int battleStartY;
    public int initialPower;
    public int initialStamina;
    public int initialToughness;
    public int initialWill;
    public int initialParryLevel;
    public int initialDodgeLevel;
    public int initialHeroLevel;
    public int initialCounterLevel;
    public int initialRecklessLevel;
    public int initialBreakArmorLevel;
    public int initialStepLevel;
    public int initialComboLevel;
    public int initialRevengeLevel;
    /**
     * levelUp adds 10 and resetAttributes refunds spent points into this. The constructor leaves
     * it at 0 until loadFromData sets it.
     */
    public int attributePoints;
    public int talentPoints;

    /**
     * isAdvanced is true from 17 and isMaster from 22.
     */
    private int level;
    /**
     * Kept within 0..maxHp by setCurrentHp. refreshStats re-applies that clamp whenever maxHp may
     * have changed.
     */
    private int currentHp;
    private int maxHp;
    private int maxStamina;
    private int staminaRecovery;
    private int attackValue;
    private int defenseValue;
    private int critRate;
    private int blockRate;
    private int dodgeRate;
    private int strength;
    private int endurance;
    private int constitution;
    private int willpower;
    private int experience;
    private int gold;
    /**
     * Derived, like the eight fields after it: refreshStats overwrites them all from the formula
     * texts, so there are no setters.
     */
    private int expToNextLevel;
    private Item weapon;
    private Item armor;
    private Item shoes;
    private Item charm;
    /**
     * Set only by updateSetBonus. It is null unless the four equipped item names match a set-bonus
     * row.
     */
    private Item accessory;
    private ItemBag inventory;
    private ItemTotals activeEffects;
    /**
     * Used as an expression evaluator. Assignment strings such as "lv=5" set variables that later
     * formula evaluations read. Results are cast to int by the callers.
     */
    private Logger variables;

    /**
     * The skill arrays are only sized here, and all five item slots start as null, so loadFromData
     * must run before the bonus getters or skill lookups.
     */
    public PlayerStats() {
        variables = new Logger();
        inventory = new ItemBag();
        activeEffects = new ItemTotals();
        skills = new EquipSlot[4];
        ultimateSkills = new EquipSlot[2];
        rolledTalentA = -1;
        rolledTalentB = -1;
        rolledTalentC = -1;
    }

    public final boolean isAdvanced() {
        return this.level >= 17;
    }

    public final boolean isMaster() {
        return this.level >= 22;
    }

    /**
     * Does nothing until all four slots hold items, and then leaves any earlier accessory as it
     * was. Otherwise it clears the accessory and scans the table. A row matches when its columns
     * 0–3 equal the weapon, armor, shoes and charm names in that order. Columns 4–6 build the
     * accessory, whose script is then applied, and the first match wins. During loadFromData the
     * first three equip calls return early, and only equipCharm reaches the scan.
     */
    private void updateSetBonus(GameContext gameContext) {
        if (weapon == null || armor == null || shoes == null || charm == null) {
            return;
        }
        String[][] data = GameConfig.setBonusTable;
        accessory = null;
        for (int i = 0; i < data.length; i++) {
            if (weapon.name.equals(data[i][0])
                    && armor.name.equals(data[i][1])
                    && shoes.name.equals(data[i][2])
                    && charm.name.equals(data[i][3])) {
                accessory = new Item(data[i][4], data[i][5], data[i][6]);
                accessory.applyTo(gameContext);
                return;
            }
        }
    }

    /**
     * The order matters. Formula texts come first because setLevel triggers refreshStats. Each
     * later setter call recomputes every derived stat again, so only the last one's values remain.
     * A value that isn't an integer makes parseInt throw NumberFormatException and stops loading
     * partway, with the fields assigned so far kept.
     */
    public final void loadFromData(String text, GameContext gameContext) throws IOException {
        ConfigReader reader = new ConfigReader(text);
        name = reader.getValue("名字");
        moveSpeed = Integer.parseInt(reader.getValue("移动速度"));
        attackOffset = Integer.parseInt(reader.getValue("攻击偏移"));
        defenseOffset = Integer.parseInt(reader.getValue("防御偏移"));
        battleStartX = Integer.parseInt(reader.getValue("战斗数值起点水平偏移"));
        battleStartY = Integer.parseInt(reader.getValue("战斗数值起点垂直偏移"));
        initialPower = Integer.parseInt(reader.getValue("初始力量"));
        initialStamina = Integer.parseInt(reader.getValue("初始体力"));
        initialToughness = Integer.parseInt(reader.getValue("初始强韧"));
        initialWill = Integer.parseInt(reader.getValue("初始意志"));
        initialParryLevel = Integer.parseInt(reader.getValue("初始招架等级"));
        initialDodgeLevel = Integer.parseInt(reader.getValue("初始闪避等级"));
        initialHeroLevel = Integer.parseInt(reader.getValue("初始英勇等级"));
        initialCounterLevel = Integer.parseInt(reader.getValue("初始反击等级"));
        initialRecklessLevel = Integer.parseInt(reader.getValue("初始鲁莽等级"));
        initialBreakArmorLevel = Integer.parseInt(reader.getValue("初始破甲等级"));
        initialStepLevel = Integer.parseInt(reader.getValue("初始瞬步等级"));
        initialComboLevel = Integer.parseInt(reader.getValue("初始连击等级"));
        initialRevengeLevel = Integer.parseInt(reader.getValue("初始复仇等级"));
        attributePoints = Integer.parseInt(reader.getValue("初始属性点"));
        talentPoints = Integer.parseInt(reader.getValue("初始天赋点"));
        levelUpExpText = reader.getValue("升级所需经验");
        maxHpText = reader.getValue("最大生命值");
        maxStaminaText = reader.getValue("最大体力值");
        staminaRecoveryText = reader.getValue("体力恢复");
        attackText = reader.getValue("攻击");
        defenseText = reader.getValue("防御");
        critRateText = reader.getValue("爆击率");
        blockRateText = reader.getValue("格挡率");
        dodgeRateText = reader.getValue("闪避率");
        // When this first refresh runs, only lv has been written by this load. Any attribute
        // variable still holds an earlier value, so the stats are not final until setWillpower
        // runs.
        setLevel(Integer.parseInt(reader.getValue("初始等级")));
        experience = Integer.parseInt(reader.getValue("初始经验"));
        // Goes through setGold so the 9999 cap applies; experience above is stored without any
        // cap.
        setGold(Integer.parseInt(reader.getValue("初始金钱")));
        setStrength(initialPower);
        setEndurance(initialStamina);
        setConstitution(initialToughness);
        setWillpower(initialWill);
        setParryLevel(initialParryLevel);
        setDodgeLevel(initialDodgeLevel);
        setHeroLevel(initialHeroLevel);
        setCounterLevel(initialCounterLevel);
        setRecklessLevel(initialRecklessLevel);
        setBreakArmorLevel(initialBreakArmorLevel);
        setStepLevel(initialStepLevel);
        setComboLevel(initialComboLevel);
        setRevengeLevel(initialRevengeLevel);
        // Each starting item is built from its name. An item whose slot number doesn't match is
        // ignored and leaves that slot as it was.
        equipWeapon(new Item(reader.getValue("初始武器")), gameContext);
        equipArmor(new Item(reader.getValue("初始护甲")), gameContext);
        equipShoes(new Item(reader.getValue("初始鞋子")), gameContext);
        equipCharm(new Item(reader.getValue("初始护符")), gameContext);
        // Each skill line is split on "|" and needs at least nine fields, or indexing throws.
        // Fields 2, 3, 7 and 8 are evaluated once, here, with the variables set above, so later
        // level or attribute changes don't update them. Field 6 counts as true only if it is
        // exactly "true". The eighth argument tells regular (false) from ultimate (true) skills.
        for (int i = 0; i < skills.length; i++) {
            String[] fields = MathUtil.split(reader.getValue("技能" + (i + 1)), "|");
            skills[i] = new EquipSlot(
                    fields[0],
                    fields[1],
                    (int) variables.evaluate(fields[2]),
                    (int) variables.evaluate(fields[3]),
                    fields[4],
                    fields[5],
                    fields[6].equals("true"),
                    false,
                    (int) variables.evaluate(fields[7]),
                    (int) variables.evaluate(fields[8]));
        }
        for (int i = 0; i < ultimateSkills.length; i++) {
            String[] fields = MathUtil.split(reader.getValue("绝技" + (i + 1)), "|");
            ultimateSkills[i] = new EquipSlot(
                    fields[0],
                    fields[1],
                    (int) variables.evaluate(fields[2]),
                    (int) variables.evaluate(fields[3]),
                    fields[4],
                    fields[5],
                    fields[6].equals("true"),
                    true,
                    (int) variables.evaluate(fields[7]),
                    (int) variables.evaluate(fields[8]));
        }
        // The old contents are cleared first, so loading again replaces the inventory instead of
        // adding to it.
        inventory.clearAll();
        activeEffects.clear();
        String[] itemNames = MathUtil.split(reader.getValue("初始物品"), ",");
        for (int i = 0; i < itemNames.length; i++) {
            // Skips empty names from the comma list; for example, "a,,b" adds only a and b.
            if (itemNames[i].length() > 0) {
                inventory.addItem(new Item(itemNames[i]));
            }
        }
        // Sets current HP to the new maximum. Before this it was only clamped by refreshStats,
        // from whatever value it held.
        setCurrentHp(maxHp);
    }

    public final Item getAccessory() {
        return accessory;
    }

    public final Item getWeapon() {
        return weapon;
    }

    /**
     * Slot numbers: 1 weapon, 2 armor, 3 shoes, 4 charm; the three methods below follow the same
     * pattern. The script is applied before the field is replaced and before the set-bonus check.
     */
    public final void equipWeapon(Item item, GameContext gameContext) {
        if (item.getEquipSlot() == 1) {
            item.applyEquipScript(gameContext);
            weapon = item;
            updateSetBonus(gameContext);
        }
    }

    public final Item getArmor() {
        return armor;
    }

    public final void equipArmor(Item item, GameContext gameContext) {
        if (item.getEquipSlot() == 2) {
            item.applyEquipScript(gameContext);
            armor = item;
            updateSetBonus(gameContext);
        }
    }

    public final Item getShoes() {
        return shoes;
    }

    public final void equipShoes(Item item, GameContext gameContext) {
        if (item.getEquipSlot() == 3) {
            item.applyEquipScript(gameContext);
            shoes = item;
            updateSetBonus(gameContext);
        }
    }

    public final Item getCharm() {
        return charm;
    }

    public final void equipCharm(Item item, GameContext gameContext) {
        if (item.getEquipSlot() == 4) {
            item.applyEquipScript(gameContext);
            charm = item;
            updateSetBonus(gameContext);
        }
    }

    public final ItemBag getInventory() {
        return inventory;
    }

    public final ItemTotals getActiveEffects() {
        return activeEffects;
    }

    public final int getLevel() {
        return level;
    }

    public final void setLevel(int level) {
        this.level = level;
        // refreshStats reads only the text fields and variables. The level can therefore reach the
        // derived values only through this call, and it must come before refreshStats. The other
        // stat setters follow the same order.
        variables.evaluate("lv=" + level);
        refreshStats();
    }

    /**
     * setLevel runs first so that maxHp is recomputed before the heal. If maxHp rises from 100 to
     * 120, current HP becomes 120.
     */
    public final void levelUp() {
        setLevel(level + 1);
        setCurrentHp(maxHp);
        attributePoints += 10;
        talentPoints++;
    }

    public final int getStrength() {
        return strength;
    }

    public final void setStrength(int strength) {
        this.strength = strength;
        variables.evaluate("str=" + strength);
        refreshStats();
    }

    public final int getEndurance() {
        return endurance;
    }

    public final void setEndurance(int endurance) {
        this.endurance = endurance;
        variables.evaluate("eng=" + endurance);
        refreshStats();
    }

    public final int getConstitution() {
        return constitution;
    }

    public final void setConstitution(int constitution) {
        this.constitution = constitution;
        variables.evaluate("con=" + constitution);
        refreshStats();
    }

    public final int getWillpower() {
        return willpower;
    }

    public final void setWillpower(int willpower) {
        this.willpower = willpower;
        variables.evaluate("wil=" + willpower);
        refreshStats();
    }

    public final int getExperience() {
        return experience;
    }

    public final void setExperience(int experience) {
        this.experience = experience;
    }

    public final int getGold() {
        return gold;
    }

    public final void setGold(int gold) {
        // Caps at 9999 but has no lower bound, so a negative addGold can push gold below zero.
        // With gold 9990, addGold(20) leaves 9999.
        this.gold = Math.min(gold, 9999);
    }

    public final void addGold(int amount) {
        setGold(gold + amount);
    }

    public final int getExpToNextLevel() {
        return expToNextLevel;
    }

    public final int getMaxStamina() {
        return maxStamina;
    }

    public final int getMaxHp() {
        return maxHp;
    }

    public final int getStaminaRecovery() {
        return staminaRecovery;
    }

    public final int getAttack() {
        return attackValue;
    }

    public final int getDefense() {
        return defenseValue;
    }

    public final int getCritRate() {
        return critRate;
    }

    public final int getBlockRate() {
        return blockRate;
    }

    public final int getDodgeRate() {
        return dodgeRate;
    }

    public final int getCurrentHp() {
        return currentHp;
    }

    public final void setCurrentHp(int currentHp) {
        // With maxHp 100: -5 gives 0, 150 gives 100, and 60 stays 60.
        this.currentHp = Math.min(Math.max(currentHp, 0), maxHp);
    }

    /**
     * Refunds the points spent above each initial value, then resets the attributes. Example:
     * initial power 5, current strength 8, other attributes at their initial values, 2 points left
     * gives 2 + 3 = 5 points. An attribute below its initial value makes its share of the refund
     * negative.
     */
    public final void resetAttributes() {
        attributePoints = attributePoints + strength + endurance + constitution + willpower
                - initialPower - initialStamina - initialToughness - initialWill;
        setStrength(initialPower);
        setEndurance(initialStamina);
        setConstitution(initialToughness);
        setWillpower(initialWill);
    }

    public final int getParryLevel() {
        return parryLevel;
    }

    public final void setParryLevel(int parryLevel) {
        // Caps at 3 with no lower bound; the eight talent setters below do the same.
        this.parryLevel = Math.min(parryLevel, 3);
    }

    public final int getDodgeLevel() {
        return dodgeLevel;
    }

    public final void setDodgeLevel(int dodgeLevel) {
        this.dodgeLevel = Math.min(dodgeLevel, 3);
    }

    public final int getHeroLevel() {
        return heroLevel;
    }

    public final void setHeroLevel(int heroLevel) {
        this.heroLevel = Math.min(heroLevel, 3);
    }

    public final int getCounterLevel() {
        return counterLevel;
    }

    public final void setCounterLevel(int counterLevel) {
        this.counterLevel = Math.min(counterLevel, 3);
    }

    public final int getRecklessLevel() {
        return recklessLevel;
    }

    public final void setRecklessLevel(int recklessLevel) {
        this.recklessLevel = Math.min(recklessLevel, 3);
    }

    public final int getBreakArmorLevel() {
        return breakArmorLevel;
    }

    public final void setBreakArmorLevel(int breakArmorLevel) {
        this.breakArmorLevel = Math.min(breakArmorLevel, 3);
    }

    public final int getStepLevel() {
        return stepLevel;
    }

    public final void setStepLevel(int stepLevel) {
        this.stepLevel = Math.min(stepLevel, 3);
    }

    public final int getComboLevel() {
        return comboLevel;
    }

    public final void setComboLevel(int comboLevel) {
        this.comboLevel = Math.min(comboLevel, 3);
    }

    public final int getRevengeLevel() {
        return revengeLevel;
    }

    public final void setRevengeLevel(int revengeLevel) {
        this.revengeLevel = Math.min(revengeLevel, 3);
    }

    /**
     * This and the later total getters read weapon, armor, shoes and charm without null checks, so
     * all four must be equipped; only the accessory may be null. refreshStats does not add these
     * sums into the derived stats.
     */
    public final int getTotalHpBonus() {
        return weapon.getHpBonus()
                + armor.getHpBonus()
                + shoes.getHpBonus()
                + charm.getHpBonus()
                + (accessory == null ? 0 : accessory.getHpBonus());
    }

    public final int getEquipStaminaBonus() {
        return weapon.getMpBonus()
                + armor.getMpBonus()
                + shoes.getMpBonus()
                + charm.getMpBonus()
                + (accessory == null ? 0 : accessory.getMpBonus());
    }

    public final int getTotalStaminaRecoveryBonus() {
        return weapon.getEnergyRegenBonus()
                + armor.getEnergyRegenBonus()
                + shoes.getEnergyRegenBonus()
                + charm.getEnergyRegenBonus()
                + (accessory == null ? 0 : accessory.getEnergyRegenBonus());
    }

    public final int getTotalAttackBonus() {
        return weapon.getAttackBonus()
                + armor.getAttackBonus()
                + shoes.getAttackBonus()
                + charm.getAttackBonus()
                + (accessory == null ? 0 : accessory.getAttackBonus());
    }

    public final int getTotalDefenseBonus() {
        return weapon.getDefenseBonus()
                + armor.getDefenseBonus()
                + shoes.getDefenseBonus()
                + charm.getDefenseBonus()
                + (accessory == null ? 0 : accessory.getDefenseBonus());
    }

    public final int getTotalBlockBonus() {
        return weapon.getBlockBonus()
                + armor.getBlockBonus()
                + shoes.getBlockBonus()
                + charm.getBlockBonus()
                + (accessory == null ? 0 : accessory.getBlockBonus());
    }

    public final int getTotalDodgeBonus() {
        return weapon.getDodgeBonus()
                + armor.getDodgeBonus()
                + shoes.getDodgeBonus()
                + charm.getDodgeBonus()
                + (accessory == null ? 0 : accessory.getDodgeBonus());
    }

    public final int getTotalCritBonus() {
        return weapon.getCritBonus()
                + armor.getCritBonus()
                + shoes.getCritBonus()
                + charm.getCritBonus()
                + (accessory == null ? 0 : accessory.getCritBonus());
    }

    public final int getTotalPenetrateBonus() {
        return weapon.getPenetrateBonus()
                + armor.getPenetrateBonus()
                + shoes.getPenetrateBonus()
                + charm.getPenetrateBonus()
                + (accessory == null ? 0 : accessory.getPenetrateBonus());
    }

    public final int getTotalParryRateBonus() {
        return weapon.getParryRateBonus()
                + armor.getParryRateBonus()
                + shoes.getParryRateBonus()
                + charm.getParryRateBonus()
                + (accessory == null ? 0 : accessory.getParryRateBonus());
    }

    public final int getTotalJinkRateBonus() {
        return weapon.getJinkRateBonus()
                + armor.getJinkRateBonus()
                + shoes.getJinkRateBonus()
                + charm.getJinkRateBonus()
                + (accessory == null ? 0 : accessory.getJinkRateBonus());
    }

    /**
     * Zero unless heroLevel > 0. Each bonus below is gated by the level of its own
     * talent.
     */
    public final int getHeroBonus() {
        return heroLevel > 0
                ? weapon.getHeroBonus()
                + armor.getHeroBonus()
                + shoes.getHeroBonus()
                + charm.getHeroBonus()
                + (accessory == null ? 0 : accessory.getHeroBonus())
                : 0;
    }

    public final int getCounterBonus() {
        return counterLevel > 0
                ? weapon.getCounterBonus()
                + armor.getCounterBonus()
                + shoes.getCounterBonus()
                + charm.getCounterBonus()
                + (accessory == null ? 0 : accessory.getCounterBonus())
                : 0;
    }

    public final int getRecklessBonus() {
        return recklessLevel > 0
                ? weapon.getRecklessBonus()
                + armor.getRecklessBonus()
                + shoes.getRecklessBonus()
                + charm.getRecklessBonus()
                + (accessory == null ? 0 : accessory.getRecklessBonus())
                : 0;
    }

    public final int getBreakArmorBonus() {
        return breakArmorLevel > 0
                ? weapon.getBreakArmorBonus()
                + armor.getBreakArmorBonus()
                + shoes.getBreakArmorBonus()
                + charm.getBreakArmorBonus()
                + (accessory == null ? 0 : accessory.getBreakArmorBonus())
                : 0;
    }

    public final int getStepBonus() {
        return stepLevel > 0
                ? weapon.getStepBonus()
                + armor.getStepBonus()
                + shoes.getStepBonus()
                + charm.getStepBonus()
                + (accessory == null ? 0 : accessory.getStepBonus())
                : 0;
    }

    public final int getComboBonus() {
        return comboLevel > 0
                ? weapon.getComboBonus()
                + armor.getComboBonus()
                + shoes.getComboBonus()
                + charm.getComboBonus()
                + (accessory == null ? 0 : accessory.getComboBonus())
                : 0;
    }

    public final int getRevengeBonus() {
        return revengeLevel > 0
                ? weapon.getRevengeBonus()
                + armor.getRevengeBonus()
                + shoes.getRevengeBonus()
                + charm.getRevengeBonus()
                + (accessory == null ? 0 : accessory.getRevengeBonus())
                : 0;
    }

    /**
     * Evaluates all nine formulas with the current variables, then re-clamps current HP. Lowering
     * maxHp cuts current HP, but raising it doesn't heal. For example, HP 100 with maxHp dropping
     * to 80 gives 80, and it stays 80 if maxHp later goes back to 100.
     */
    private void refreshStats() {
        expToNextLevel = (int) variables.evaluate(levelUpExpText);
        maxHp = (int) variables.evaluate(maxHpText);
        maxStamina = (int) variables.evaluate(maxStaminaText);
        staminaRecovery = (int) variables.evaluate(staminaRecoveryText);
        attackValue = (int) variables.evaluate(attackText);
        defenseValue = (int) variables.evaluate(defenseText);
        critRate = (int) variables.evaluate(critRateText);
        blockRate = (int) variables.evaluate(blockRateText);
        dodgeRate = (int) variables.evaluate(dodgeRateText);
        setCurrentHp(currentHp);
    }
}
