/*
 * Builds an enemy combatant from its own config reader plus one shared enemy config, and drives
 * its battle behaviour. The constructor adds random per-enemy modifiers to the shared base values,
 * parses skills, drops, carried items and talents, then turns talent levels into capped rates.
 * update and retreat both choose actions through tryRandomSkill; aiType decides whether carried
 * items may be used instead. die grants experience, gold and drops to the battle.
 */
package unnamed;

import java.io.IOException;
import cn.com.cyrotor.twof.system.GameConfig;

public final class Monster extends Combatant {
    private int gold;
    private int exp;
    /**
     * Parallel to dropRates by index. Empty config entries leave a null name and a zero rate, and
     * die skips the null names.
     */
    private String[] dropNames;
    private int[] dropRates;
    private int enemyId;
    private PlayerStats playerData;
    /**
     * Shared by every Monster and loaded once when the class initializes. A failed load only
     * prints the stack trace, so config stays null.
     */
    private static ConfigReader config;
    // 0 = animal, 1 = human (may use carried items)
    private int aiType;

    static {
        try {
            config = new ConfigReader("/str/config_enemy.str");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Monster(SpriteBank[] sampleSprites, int spriteIndex, ConfigReader reader, FightCanvas _battle, PlayerStats _playerData) {
        // These three values go through Integer.parseInt rather than NumParser, so they must be
        // plain integer text or a NumberFormatException is thrown.
        super(sampleSprites[spriteIndex], Integer.parseInt(reader.getValue("移动速度")), Integer.parseInt(reader.getValue("攻击偏移")), Integer.parseInt(reader.getValue("防御偏移")), _battle);
        // The sprite index doubles as the enemy id; die treats id 9 specially.
        enemyId = spriteIndex;
        playerData = _playerData;
        itemBag = new ItemBag();
        stats = new ItemTotals();
        String[] data = MathUtil.split(reader.getValue("普通技能"), ",");
        normalSkills = new EquipSlot[data.length];
        for (int i = 0; i < data.length; i++) {
            data[i] = data[i].trim();
            String[] temp = MathUtil.split(data[i], "|");
            // Empty entries leave a null slot, so normalSkills may hold nulls. A non-empty entry needs
            // at least nine pipe-separated fields.
            if (data[i].length() > 0) {
                normalSkills[i] = new EquipSlot(temp[0], temp[1], (int) NumParser.parse(temp[2]), (int) NumParser.parse(temp[3]), temp[4], temp[5], temp[6].equals("true"), false, (int) NumParser.parse(temp[7]), (int) NumParser.parse(temp[8]));
            }
        }
        data = MathUtil.split(reader.getValue("掉落物品"), ",");
        dropNames = new String[data.length];
        dropRates = new int[data.length];
        for (int i = 0; i < data.length; i++) {
            data[i] = data[i].trim();
            if (data[i].length() > 0) {
                dropNames[i] = GameConfig.getName(data[i]);
                // The first argument of the entry is the percent chance out of 100 that die rolls
                // for this drop.
                dropRates[i] = (int) NumParser.parse(GameConfig.getArgs(data[i])[0]);
            }
        }
        data = MathUtil.split(reader.getValue("携带物品"), ",");
        for (String s : data) {
            s = s.trim();
            if (s.length() > 0) {
                // Carried items are what an aiType 1 monster may use in update.
                itemBag.addItem(new Item(GameConfig.getName(s), (int) NumParser.parse(GameConfig.getArgs(s)[0])));
            }
        }
        String temp = reader.getValue("终极技能").trim();
        if (temp.length() > 0) {
            data = MathUtil.split(temp, "|");
            ultimateSkills = new EquipSlot[1];
            ultimateSkills[0] = new EquipSlot(data[0], data[1], (int) NumParser.parse(data[2]), (int) NumParser.parse(data[3]), data[4], data[5], data[6].equals("true"), true, (int) NumParser.parse(data[7]), (int) NumParser.parse(data[8]));
            // The CT cap equals the ultimate's cost. Without an ultimate, ultimateSkills stays null and
            // maxCt is left unchanged.
            maxCt = ultimateSkills[0].ctCost;
        }
        int minLvl = (int) NumParser.parse(reader.getValue("最低等级"));
        int maxLvl = (int) NumParser.parse(reader.getValue("最高等级"));
        name = reader.getValue("名字");
        // The level is a random value between the bounds, capped at the player's level minus 15,
        // but never below minLvl. For example, min 5, max 20 and player level 18 give a cap of 3,
        // so the result is 5.
        NumParser.parse("lv=" + Math.max(Math.min(MathUtil.randomInt(minLvl, maxLvl), (playerData.getLevel() - 15)), minLvl));
        // Max HP is the shared base plus a random modifier drawn between this enemy's two bounds.
        maxHpBase = (int) NumParser.parse(config.getValue("生命值")) + MathUtil.randomInt((int) NumParser.parse(reader.getValue("最小生命修正值")), (int) NumParser.parse(reader.getValue("最大生命修正值")));
        maxEnergyBase = (int) NumParser.parse(reader.getValue("体力值"));
        // Regen is floored at 0. For example, base 2 with a modifier of -5 gives 0.
        energyRegen = Math.max((int) NumParser.parse(config.getValue("体力恢复")) + MathUtil.randomInt((int) NumParser.parse(reader.getValue("最小体力恢复修正值")), (int) NumParser.parse(reader.getValue("最大体力恢复修正值"))), 0);
        attackBase = (int) NumParser.parse(config.getValue("攻击"));
        defense = (int) (NumParser.parse(config.getValue("防御")) + MathUtil.randomInt((int) NumParser.parse(reader.getValue("最小防御修正值")), (int) NumParser.parse(reader.getValue("最大防御修正值"))));
        blockRate = (int) NumParser.parse(reader.getValue("格挡率"));
        dodgeRate = (int) NumParser.parse(reader.getValue("闪避率"));
        critRate = (int) NumParser.parse(config.getValue("爆击率"));
        exp = (int) NumParser.parse(config.getValue("经验值")) + MathUtil.randomInt((int) NumParser.parse(reader.getValue("最小经验修正值")), (int) NumParser.parse(reader.getValue("最大经验修正值")));
        gold = (int) NumParser.parse(config.getValue("金钱")) + MathUtil.randomInt((int) NumParser.parse(reader.getValue("最小金钱修正值")), (int) NumParser.parse(reader.getValue("最大金钱修正值")));
        temp = reader.getValue("AI类型");
        // Any value other than the two recognized texts falls back to 0.
        aiType = (temp.equals("动物") ? 0 : (temp.equals("人类") ? 1 : 0));
        damageOffsetX = (int) NumParser.parse(reader.getValue("战斗数值起点水平偏移"));
        damageOffsetY = (int) NumParser.parse(reader.getValue("战斗数值起点垂直偏移"));
        // Runs after maxHpBase is set, so the monster starts at full HP.
        setHp(maxHpBase);
        String[] talents = MathUtil.split(reader.getValue("天赋技能"), ",");
        for (int i = 0; i < talents.length; i++) {
            talents[i] = talents[i].trim();
            if (talents[i].length() > 0) {
                if (GameConfig.getName(talents[i]).equals("招架")) {
                    // The level is the entry's first argument capped at 3. Level 5 becomes 3 and
                    // adds 10; level 0 or below matches no case and adds nothing.
                    switch (Math.min((int) NumParser.parse(GameConfig.getArgs(talents[i])[0]), 3)) {
                        case 1: blockRate += 3; break;
                        case 2: blockRate += 6; break;
                        case 3: blockRate += 10; break;
                    }
                } else if (GameConfig.getName(talents[i]).equals("闪避")) {
                    switch (Math.min((int) NumParser.parse(GameConfig.getArgs(talents[i])[0]), 3)) {
                        case 1: dodgeRate += 3; break;
                        case 2: dodgeRate += 6; break;
                        case 3: dodgeRate += 10; break;
                    }
                } else if (GameConfig.getName(talents[i]).equals("英勇")) {
                    heroLevel = Math.min((int) NumParser.parse(GameConfig.getArgs(talents[i])[0]), 3);
                } else if (GameConfig.getName(talents[i]).equals("反击")) {
                    counterLevel = Math.min((int) NumParser.parse(GameConfig.getArgs(talents[i])[0]), 3);
                } else if (GameConfig.getName(talents[i]).equals("鲁莽")) {
                    recklessLevel = Math.min((int) NumParser.parse(GameConfig.getArgs(talents[i])[0]), 3);
                } else if (GameConfig.getName(talents[i]).equals("破甲")) {
                    breakArmorLevel = Math.min((int) NumParser.parse(GameConfig.getArgs(talents[i])[0]), 3);
                } else if (GameConfig.getName(talents[i]).equals("瞬步")) {
                    stepLevel = Math.min((int) NumParser.parse(GameConfig.getArgs(talents[i])[0]), 3);
                } else if (GameConfig.getName(talents[i]).equals("连技")) {
                    comboLevel = Math.min((int) NumParser.parse(GameConfig.getArgs(talents[i])[0]), 3);
                } else if (GameConfig.getName(talents[i]).equals("复仇")) {
                    revengeLevel = Math.min((int) NumParser.parse(GameConfig.getArgs(talents[i])[0]), 3);
                }
            }
        }
        // Level-to-rate tables, for example hero level 2 adds 26.
        switch (heroLevel) {
            case 1: heroRate += 13; break;
            case 2: heroRate += 26; break;
            case 3: heroRate += 40; break;
        }
        switch (counterLevel) {
            case 1: counterRate += 17; break;
            case 2: counterRate += 34; break;
            case 3: counterRate += 50; break;
        }
        switch (recklessLevel) {
            case 1: recklessRate += 10; break;
            case 2: recklessRate += 20; break;
            case 3: recklessRate += 30; break;
        }
        switch (breakArmorLevel) {
            case 1: armorBreakRate += 8; break;
            case 2: armorBreakRate += 16; break;
            case 3: armorBreakRate += 25; break;
        }
        switch (stepLevel) {
            case 1: stepRate += 7; break;
            case 2: stepRate += 14; break;
            // Level 3 jumps to 40 rather than following the step of 7.
            case 3: stepRate += 40; break;
        }
        switch (comboLevel) {
            case 1: comboRate += 8; break;
            case 2: comboRate += 16; break;
            case 3: comboRate += 25; break;
        }
        switch (revengeLevel) {
            case 1: revengeRate += 7; break;
            case 2: revengeRate += 11; break;
            case 3: revengeRate += 15; break;
        }
        // The rates were raised with +=, so the clamp bounds the sum with whatever value each rate
        // already held.
        heroRate = Math.min(heroRate, 100);
        counterRate = Math.min(counterRate, 100);
        recklessRate = Math.min(recklessRate, 100);
        armorBreakRate = Math.min(armorBreakRate, 100);
        stepRate = Math.min(stepRate, 100);
        comboRate = Math.min(comboRate, 100);
        revengeRate = Math.min(revengeRate, 100);
    }

    public final boolean update() {
        if (isActive()) {
            // AI acts only during battle and only once energy has refilled completely.
            if (battle.isInBattle() && getEnergy() == getMaxEnergy()) {
                switch (aiType) {
                    case 0:
                        tryRandomSkill();
                        break;
                    case 1:
                        // This is an integer percent. For example, 30 HP out of 150 gives 20, so
                        // an item is used with a 30% chance.
                        int hpRatio = getHp() * 100 / getMaxHp();
                        Item item = itemBag.pickRandom(1);
                        // With no item to use, the human type behaves like the animal type.
                        if (item != null) {
                            if (hpRatio <= 20) {
                                if (MathUtil.chance(30, 100)) {
                                    useItem(item);
                                } else {
                                    tryRandomSkill();
                                }
                            } else if (hpRatio <= 40) {
                                if (MathUtil.chance(50, 100)) {
                                    useItem(item);
                                } else {
                                    tryRandomSkill();
                                }
                            } else {
                                tryRandomSkill();
                            }
                        } else {
                            tryRandomSkill();
                        }
                        break;
                }
            }
        }
        // Movement and animation in the superclass run every frame, whether or not the AI acted.
        return super.update();
    }

    public final void die() {
        // For enemy 9, the target's HP is written back to the player data and the battle is exited
        // before normal death handling.
        if (enemyId == 9) {
            playerData.setCurrentHp(getTarget().getHp());
            battle.exitBattle();
        }
        super.die();
        if (battle.getParentScreen() != null) {
            // When option 0 is enabled, experience is doubled (50 becomes 100) and gold is
            // quadrupled (30 becomes 120).
            battle.addExp(GameConfig.isEnabled(0) ? exp << 1 : exp);
            // Only type 0 monsters give no gold.
            if (aiType != 0) {
                battle.addGold(GameConfig.isEnabled(0) ? gold << 2 : gold);
            }
            for (int i = 0; i < dropNames.length; i++) {
                // Each drop is rolled independently, so several drops or none can come from one
                // kill.
                if (dropNames[i] != null && MathUtil.chance(dropRates[i], 100)) {
                    battle.addDrop(new Item(dropNames[i]));
                }
            }
        }
    }

    /**
     * When CT is full (a positive cap that has been reached), only CT-based skills the current CT
     * covers are counted. Otherwise only energy-based skills the current energy covers are
     * counted. One of the counted skills is tried, and true is returned once it has been.
     */
    private boolean tryRandomSkill() {
        int count = 0;
        int e = getEnergy();
        int ct = getCt();
        int max = getMaxCt();
        // A max of 0 means no ultimate set the cap, so this always takes the energy branch.
        if (max > 0 && ct >= max) {
            for (int i = 0; i < normalSkills.length; i++) {
                if (normalSkills[i] != null && normalSkills[i].usesCt && ct >= normalSkills[i].ctCost) {
                    count++;
                }
            }
        } else {
            for (int i = 0; i < normalSkills.length; i++) {
                if (normalSkills[i] != null && !normalSkills[i].usesCt && e >= normalSkills[i].energyCost) {
                    count++;
                }
            }
        }
        if (count > 0) {
            // A random position from 1 to count is drawn. The second pass walks the same eligible
            // skills until it reaches that position. For example, with eligible skills at indexes
            // 1 and 4 and num 2, index 4 is tried.
            int num = MathUtil.randomInt(1, count);
            count = 0;
            for (int i = 0; i < normalSkills.length; i++) {
                // This test must match the two counting loops above, or the chosen position can
                // miss its skill or pick a different one.
                if (normalSkills[i] != null && (max > 0 && ct >= max ? normalSkills[i].usesCt && ct >= normalSkills[i].ctCost : !normalSkills[i].usesCt && e >= normalSkills[i].energyCost)) {
                    count++;
                    if (count == num) {
                        tryUseSkill(normalSkills[i]);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    protected final void retreat(boolean hadDelay) {
        // Reacts only when retreating from an attack that had no delay.
        if (isAttacking() && !hadDelay) {
            switch (aiType) {
                case 0:
                case 1:
                    boolean used = false;
                    if (ultimateSkills != null) {
                        // The ultimate takes priority whenever current CT covers its cost.
                        if (getCt() >= ultimateSkills[0].ctCost) {
                            tryUseSkill(ultimateSkills[0]);
                            used = true;
                        }
                    }
                    if (!used) {
                        // Otherwise a random skill follows with a 65% chance, or always when the
                        // target's defense is broken.
                        if (MathUtil.chance(65, 100) || getTarget().getDefenseBroken()) {
                            tryRandomSkill();
                        }
                    }
                    break;
            }
        }
        // The superclass retreat runs in every case, after any skill attempt.
        super.retreat(hadDelay);
    }
}
