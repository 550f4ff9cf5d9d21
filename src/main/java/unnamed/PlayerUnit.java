/*
 * Builds a player-side fighter from PlayerStats. The constructor copies the name, skills,
 * inventory and effects, writes the level and attribute values into variables, and adds the bonus
 * totals PlayerStats reports to the base rates. Skill levels from 1 to 3 then raise block, dodge
 * and seven special rates by fixed tiers, and those seven are capped at 100. During battle, setCt
 * shows a skill banner when CT crosses an ultimate's cost. setCt, setEnergy and prepareTurn run
 * the optional dialog scripts through the battle canvas.
 */
package unnamed;

/**
 * Player-side fighter built from PlayerStats. ultimateSkills needs at least two entries, and a non-null
 * dialogLines needs at least three (indexes 0, 1 and 2 are read).
 */
public final class PlayerUnit extends Combatant {
	private String[] dialogLines;
	private int selectedIndex;

	public PlayerUnit(SpriteBank spriteBank, FightCanvas battle, PlayerStats playerStats, String[] dialogLines) {
		// Speed and the attack and defense offsets go to Combatant. The remaining stats are
		// assigned field by field below.
		super(spriteBank, playerStats.moveSpeed, playerStats.attackOffset, playerStats.defenseOffset, battle);
		this.name = playerStats.name;
		this.normalSkills = playerStats.skills;
		this.ultimateSkills = playerStats.ultimateSkills;
		this.damageOffsetX = playerStats.battleStartX;
		this.damageOffsetY = playerStats.battleStartY;
		// A null argument leaves dialogLines null, which turns off every dialog script in this
		// class.
		if (dialogLines != null) {
			this.dialogLines = dialogLines;
		}

		// The CT cap equals the second ultimate's cost.
		this.maxCt = this.ultimateSkills[1].ctCost;
		this.itemBag = playerStats.getInventory();
		this.stats = playerStats.getActiveEffects();
		// Each call passes an assignment such as lv=12, so script expressions can read the level
		// and the four attributes.
		variables.evaluate("lv=" + playerStats.getLevel());
		variables.evaluate("str=" + playerStats.getStrength());
		variables.evaluate("eng=" + playerStats.getEndurance());
		variables.evaluate("con=" + playerStats.getConstitution());
		variables.evaluate("wil=" + playerStats.getWillpower());
		this.attackBase = playerStats.getAttack() + playerStats.getTotalAttackBonus();
		this.defense = playerStats.getDefense() + playerStats.getTotalDefenseBonus();
		this.critRate = playerStats.getCritRate() + playerStats.getTotalCritBonus();
		this.blockRate = playerStats.getBlockRate() + playerStats.getTotalBlockBonus();
		this.dodgeRate = playerStats.getDodgeRate() + playerStats.getTotalDodgeBonus();
		// Penetration has no base value and comes only from the bonus total.
		this.penetrateRate = playerStats.getTotalPenetrateBonus();
		this.maxHpBase = playerStats.getMaxHp() + playerStats.getTotalHpBonus();
		this.maxEnergyBase = playerStats.getMaxStamina() + playerStats.getEquipStaminaBonus();
		this.energyRegen = playerStats.getStaminaRecovery() + playerStats.getTotalStaminaRecoveryBonus();
		// Parry and jink bonuses are added on top, so block and dodge each combine two bonus
		// totals.
		this.blockRate += playerStats.getTotalParryRateBonus();
		this.dodgeRate += playerStats.getTotalJinkRateBonus();
		this.heroRate = playerStats.getHeroBonus();
		this.counterRate = playerStats.getCounterBonus();
		this.recklessRate = playerStats.getRecklessBonus();
		this.armorBreakRate = playerStats.getBreakArmorBonus();
		this.stepRate = playerStats.getStepBonus();
		this.comboRate = playerStats.getComboBonus();
		this.revengeRate = playerStats.getRevengeBonus();
		this.setHp(playerStats.getCurrentHp());
		this.heroLevel = playerStats.heroLevel;
		this.counterLevel = playerStats.counterLevel;
		this.recklessLevel = playerStats.recklessLevel;
		this.breakArmorLevel = playerStats.breakArmorLevel;
		this.stepLevel = playerStats.stepLevel;
		this.comboLevel = playerStats.comboLevel;
		this.revengeLevel = playerStats.revengeLevel;
		// Levels 1, 2 and 3 add 3, 6 and 10, and any other level adds nothing. The same pattern
		// below gives each special rate its own three tiers.
		switch (playerStats.parryLevel) {
		case 1:
			this.blockRate += 3;
			break;
		case 2:
			this.blockRate += 6;
			break;
		case 3:
			this.blockRate += 10;
		}

		switch (playerStats.dodgeLevel) {
		case 1:
			this.dodgeRate += 3;
			break;
		case 2:
			this.dodgeRate += 6;
			break;
		case 3:
			this.dodgeRate += 10;
		}

		switch (this.heroLevel) {
		case 1:
			this.heroRate += 13;
			break;
		case 2:
			this.heroRate += 26;
			break;
		case 3:
			this.heroRate += 40;
		}

		switch (this.counterLevel) {
		case 1:
			this.counterRate += 17;
			break;
		case 2:
			this.counterRate += 34;
			break;
		case 3:
			this.counterRate += 50;
		}

		switch (this.recklessLevel) {
		case 1:
			this.recklessRate += 13;
			break;
		case 2:
			this.recklessRate += 26;
			break;
		case 3:
			this.recklessRate += 40;
		}

		switch (this.breakArmorLevel) {
		case 1:
			this.armorBreakRate += 11;
			break;
		case 2:
			this.armorBreakRate += 22;
			break;
		case 3:
			this.armorBreakRate += 33;
		}

		switch (this.stepLevel) {
		case 1:
			this.stepRate += 8;
			break;
		case 2:
			this.stepRate += 16;
			break;
		case 3:
			this.stepRate += 25;
		}

		switch (this.comboLevel) {
		case 1:
			this.comboRate += 10;
			break;
		case 2:
			this.comboRate += 20;
			break;
		case 3:
			this.comboRate += 30;
		}

		switch (this.revengeLevel) {
		case 1:
			this.revengeRate += 7;
			break;
		case 2:
			this.revengeRate += 14;
			break;
		case 3:
			this.revengeRate += 20;
		}

		// Only the seven special rates are capped, so block, dodge and crit can exceed 100.
		// Example: a counter bonus of 60 at level 3 gives 110, which is stored as 100.
		this.heroRate = Math.min(this.heroRate, 100);
		this.counterRate = Math.min(this.counterRate, 100);
		this.recklessRate = Math.min(this.recklessRate, 100);
		this.armorBreakRate = Math.min(this.armorBreakRate, 100);
		this.stepRate = Math.min(this.stepRate, 100);
		this.comboRate = Math.min(this.comboRate, 100);
		this.revengeRate = Math.min(this.revengeRate, 100);
	}

	/**
	 * Normal skills are not checked against CT here.
	 */
	public final void useSkill(int index) {
		this.tryUseSkill(this.normalSkills[index]);
	}

	/**
	 * The index is kept so that activateStunt can retry the same skill. Below the CT cost the
	 * skill is not tried and false is returned.
	 */
	public final boolean trySelect(int index) {
		this.selectedIndex = index;
		return this.ct >= this.ultimateSkills[index].ctCost ? this.tryUseSkill(this.ultimateSkills[index]) : false;
	}

	public final void activateStunt() {
		this.trySelect(this.selectedIndex);
	}

	public final void setCt(int value) {
		// Resetting to zero skips the banner checks.
		if (value == 0) {
			super.setCt(value);
		} else {
			int ct;
			// 1: below the first skill's cost, 2: between the first and the second skill's cost
			int stage = ((ct = this.getCt()) < this.ultimateSkills[1].ctCost && ct >= this.ultimateSkills[0].ctCost ? 2
					: (ct < this.ultimateSkills[0].ctCost ? 1 : 0));
			super.setCt(value);
			// The stored CT is read back rather than the argument, and each crossing shows one
			// banner. With costs 50 and 100, raising CT from 40 to 120 shows only banner 1, while
			// raising it from 40 to 70 shows banner 0.
			ct = this.getCt();
			if (stage == 1) {
				if (ct >= this.ultimateSkills[1].ctCost) {
					this.battle.showSkillBanner(1);
					if (this.dialogLines != null) {
						this.battle.runScript(this.dialogLines[2], null);
					}
				} else if (ct >= this.ultimateSkills[0].ctCost) {
					this.battle.showSkillBanner(0);
					if (this.dialogLines != null) {
						this.battle.runScript(this.dialogLines[2], null);
					}
				}
			} else if (stage == 2 && ct >= this.ultimateSkills[1].ctCost) {
				this.battle.showSkillBanner(1);
				if (this.dialogLines != null) {
					this.battle.runScript(this.dialogLines[2], null);
				}
			}

		}
	}

	/**
	 * The spread is a tenth of attackBase, rounded down: attackBase 125 gives a spread of 12 and
	 * an offset drawn by MathUtil.randomInt(-12, 12).
	 */
	public final int getAttackPower() {
		int spread;
		return this.attackBase + MathUtil.randomInt(-(spread = this.attackBase / 10), spread);
	}

	/**
	 * After the base death handling, the move target is set to the current screen x and the unit
	 * is handed to the battle as the active one.
	 */
	protected final void die() {
		super.die();
		this.moveTargetX = this.getScreenX();
		this.battle.setActiveUnit(this);
	}

	public final int getFirstUltimateCost() {
		return this.ultimateSkills[0].ctCost;
	}

	public final int getSecondUltimateCost() {
		return this.ultimateSkills[1].ctCost;
	}

	public final void setEnergy(int value) {
		super.setEnergy(value);
		// Runs each time energy ends at the maximum, including repeat calls while already full.
		if (this.dialogLines != null && this.getEnergy() == this.getMaxEnergy()) {
			this.battle.runScript(this.dialogLines[0], null);
		}

	}

	/**
	 * Runs the second dialog line, and does nothing when dialogLines is null.
	 */
	public final void prepareTurn() {
		if (this.dialogLines != null) {
			this.battle.runScript(this.dialogLines[1], null);
		}
	}
}
