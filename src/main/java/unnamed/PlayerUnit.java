package unnamed;

/**
 * Player-side fighter built from PlayerStats. skillsB needs at least two entries, and a non-null
 * dialogLines needs at least three (indexes 0, 1 and 2 are read).
 */
public final class PlayerUnit extends Combatant {
	private String[] dialogLines;
	private int selectedIndex;

	public PlayerUnit(SpriteBank spriteBank, FightCanvas battle, PlayerStats playerStats, String[] dialogLines) {
		super(spriteBank, playerStats.moveSpeed, playerStats.attackOffset, playerStats.defenseOffset, battle);
		this.name = playerStats.name;
		this.skillsA = playerStats.skills;
		this.skillsB = playerStats.forbiddenSkills;
		this.drawX = playerStats.battleStartX;
		this.drawY = playerStats.battleStartY;
		if (dialogLines != null) {
			this.dialogLines = dialogLines;
		}

		// The CT cap equals the second ultimate's cost.
		this.maxCt = this.skillsB[1].ctCost;
		this.itemBag = playerStats.getInventory();
		this.stats = playerStats.getSkillBook();
		variables.evaluate("lv=" + playerStats.getLevel());
		variables.evaluate("str=" + playerStats.getStrength());
		variables.evaluate("eng=" + playerStats.getEndurance());
		variables.evaluate("con=" + playerStats.getConstitution());
		variables.evaluate("wil=" + playerStats.getWillpower());
		this.attackBase = playerStats.getAttack() + playerStats.getTotalCritBonus();
		this.defense = playerStats.getDefense() + playerStats.getTotalBlockBonus();
		this.critRate = playerStats.getCritRate() + playerStats.getTotalStaminaRecoveryBonus();
		this.hitRate = playerStats.getBlockRate() + playerStats.getTotalDodgeBonus();
		this.dodgeRate = playerStats.getDodgeRate() + playerStats.getDodgeRate2();
		this.penetrateRate = playerStats.getTotalAttackValueBonus();
		this.maxHpBase = playerStats.getMaxHp() + playerStats.getTotalHpBonus();
		this.maxEnergyBase = playerStats.getMaxStamina() + playerStats.getEquipStaminaBonus();
		this.energyRegen = playerStats.getStaminaRecovery() + playerStats.getTotalDefenseBonus();
		this.hitRate += playerStats.getTotalDefenseValueBonus();
		this.dodgeRate += playerStats.getTotalSpeedBonus();
		this.counterAttackRate = playerStats.getComboBonus();
		this.talentRate = playerStats.getCounterBonus();
		this.lastResistRate = playerStats.getRevengeBonus();
		this.armorBreakRate = playerStats.getStepBonus();
		this.shieldBreakRate = playerStats.getBreakArmorBonus();
		this.comboRate = playerStats.getRecklessBonus();
		this.reviveRate = playerStats.getHeroBonus();
		this.setHp(playerStats.getCurrentHp());
		this.counterRate = playerStats.heroLevel;
		this.skillLevel = playerStats.counterLevel;
		this.energyCost = playerStats.recklessLevel;
		this.ctCost = playerStats.breakArmorLevel;
		this.evadeRate = playerStats.stepLevel;
		this.parryRate = playerStats.comboLevel;
		this.skillSlot = playerStats.revengeLevel;
		// Each level selects a fixed bonus for tiers 1 to 3. Any other value, including 0, adds
		// nothing.
		switch (playerStats.parryLevel) {
		case 1:
			this.hitRate += 3;
			break;
		case 2:
			this.hitRate += 6;
			break;
		case 3:
			this.hitRate += 10;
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

		// These switches read the level fields copied just above, so the copies must stay before
		// them.
		switch (this.counterRate) {
		case 1:
			this.counterAttackRate += 13;
			break;
		case 2:
			this.counterAttackRate += 26;
			break;
		case 3:
			this.counterAttackRate += 40;
		}

		switch (this.skillLevel) {
		case 1:
			this.talentRate += 17;
			break;
		case 2:
			this.talentRate += 34;
			break;
		case 3:
			this.talentRate += 50;
		}

		switch (this.energyCost) {
		case 1:
			this.lastResistRate += 13;
			break;
		case 2:
			this.lastResistRate += 26;
			break;
		case 3:
			this.lastResistRate += 40;
		}

		switch (this.ctCost) {
		case 1:
			this.armorBreakRate += 11;
			break;
		case 2:
			this.armorBreakRate += 22;
			break;
		case 3:
			this.armorBreakRate += 33;
		}

		switch (this.evadeRate) {
		case 1:
			this.shieldBreakRate += 8;
			break;
		case 2:
			this.shieldBreakRate += 16;
			break;
		case 3:
			this.shieldBreakRate += 25;
		}

		switch (this.parryRate) {
		case 1:
			this.comboRate += 10;
			break;
		case 2:
			this.comboRate += 20;
			break;
		case 3:
			this.comboRate += 30;
		}

		switch (this.skillSlot) {
		case 1:
			this.reviveRate += 7;
			break;
		case 2:
			this.reviveRate += 14;
			break;
		case 3:
			this.reviveRate += 20;
		}

		// The caps run after every tier bonus, so a high base plus tier 3 still ends at 100.
		this.counterAttackRate = Math.min(this.counterAttackRate, 100);
		this.talentRate = Math.min(this.talentRate, 100);
		this.lastResistRate = Math.min(this.lastResistRate, 100);
		this.armorBreakRate = Math.min(this.armorBreakRate, 100);
		this.shieldBreakRate = Math.min(this.shieldBreakRate, 100);
		this.comboRate = Math.min(this.comboRate, 100);
		this.reviveRate = Math.min(this.reviveRate, 100);
	}

	public final void setHitCount(int index) {
		this.tryUseSkill(this.skillsA[index]);
	}

	/**
	 * The index is kept so that activateStunt can retry the same skill. Below the CT cost the
	 * skill is not tried and false is returned.
	 */
	public final boolean trySelect(int index) {
		this.selectedIndex = index;
		return this.ct >= this.skillsB[index].ctCost ? this.tryUseSkill(this.skillsB[index]) : false;
	}

	public final void activateStunt() {
		this.trySelect(this.selectedIndex);
	}

	/**
	 * Setting CT to 0 skips the threshold checks, so resetting never fires a hit position or
	 * dialog.
	 */
	public final void setCt(int value) {
		if (value == 0) {
			super.setCt(value);
		} else {
			int ct;
			// 1: below the first skill's cost, 2: between the first and the second skill's cost
			int stage = ((ct = this.getCt()) < this.skillsB[1].ctCost && ct >= this.skillsB[0].ctCost ? 2
					: (ct < this.skillsB[0].ctCost ? 1 : 0));
			// The stage is taken before the update, so the effects fire only when CT rises across
			// a cost, never while it stays above one.
			super.setCt(value);
			ct = this.getCt();
			if (stage == 1) {
				if (ct >= this.skillsB[1].ctCost) {
					// Crossing both costs in one update reports position 1, not 0.
					this.battle.setHitPosition(1);
					if (this.dialogLines != null) {
						this.battle.runScript(this.dialogLines[2], null);
					}
				} else if (ct >= this.skillsB[0].ctCost) {
					this.battle.setHitPosition(0);
					if (this.dialogLines != null) {
						this.battle.runScript(this.dialogLines[2], null);
					}
				}
			} else if (stage == 2 && ct >= this.skillsB[1].ctCost) {
				this.battle.setHitPosition(1);
				if (this.dialogLines != null) {
					this.battle.runScript(this.dialogLines[2], null);
				}
			}

		}
	}

	public final int getAttackPower() {
		int spread;
		// Spread uses integer division: attackBase 55 gives a spread of 5, and below 10 the spread
		// is 0 with no variation.
		return this.attackBase + MathUtil.randomInt(-(spread = this.attackBase / 10), spread);
	}

	protected final void die() {
		super.die();
		// Runs after super.die() and pins the move target to the current screen X.
		this.moveTargetX = this.getScreenX();
		this.battle.setTarget(this);
	}

	public final int pickRandomSkill() {
		return this.skillsB[0].ctCost;
	}

	public final int advanceHits() {
		return this.skillsB[1].ctCost;
	}

	/**
	 * The full-energy line is run on every set that leaves energy at the maximum, not only on the
	 * first.
	 */
	public final void setEnergy(int value) {
		super.setEnergy(value);
		if (this.dialogLines != null && this.getEnergy() == this.getMaxEnergy()) {
			this.battle.runScript(this.dialogLines[0], null);
		}

	}

	public final void prepareTurn() {
		if (this.dialogLines != null) {
			this.battle.runScript(this.dialogLines[1], null);
		}
	}
}
