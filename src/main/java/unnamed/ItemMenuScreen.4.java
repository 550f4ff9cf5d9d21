package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class ItemMenuScreen {
	private GameCanvas screenInfo;
	private PlayerStats player;
	private ItemBag bagInventory;
	private ItemBag dataB;
	private RolePlayingCanvas dialogHost;
	private TextPager menuFrame;
	private int entryCount;
	private String[] classNames;
	private int mode;
	private int cursorIndex;
	private int rowCount = 6;
	private int panelWidth2 = 45;
	private int panelHeight = 180;
	private int buttonCount;
	private Animation2[] cells;
	private int anchorIndex;
	private int listTop;
	private int listBottom;
	public boolean visible;
	private int anchorX2;
	private int anchorY2;
	private int alignFlags;
	private String footerText;
	private CountdownTimer blinkTimer;
	public boolean active2;
	private Animation3[] bigDigitIcons;
	private Animation3 currentPanel;
	private Animation3[] bagButtons;
	private Animation3[] greenIcons;
	private Animation3[] lockedSlots;
	private Animation3[] actionButtons;
	private Animation3[] buttonSprites;
	private cn.com.cyrotor.twof.system.GraphicsHelper renderer;
	private int equipSlot;
	public int[] cursorRows;
	private String[][] skillLabels;
	private int scrollPos;
	private int anchorX;
	private int anchorY;
	private boolean needsRedraw;
	private int buttonFocus;
	private boolean isActive;
	private String[] descLines, altLines;
	private String[][] itemLabels;
	private String[][] equipLabels;
	private boolean crafting;
	private int bagCursor;
	public boolean canBuy = false;
	private int accessoryCursor;
	private int blinkPhase;
	private int tabIndex;
	private int bagScrollTop;
	private int equipScrollTop;
	private int accessoryScrollTop;
	private int animTick;
	private int dragIndex;
	private int accessoryScrollOffset;
	private int expPercent;
	public boolean canLearnTalent = false;
	private int attributeIndex;
	private int craftIndex;
	private int dragStartX;
	private boolean compactLayout;
	private int pendingPoints;
	private int playerStr;
	private int playerInt;
	private int playerVit;
	private int bestScore;

	private void drawPanel(final Graphics graphics, final int selected, final int originX, final int originY) {
		renderer.drawFrame(graphics, originX, originY, this.panelWidth2, this.panelHeight, cn.com.cyrotor.twof.system.GameData.borderStyle, 0);
		final int innerWidth = this.panelWidth2 - (cn.com.cyrotor.twof.system.GameData.paddingX << 1);
		final int innerHeight = this.panelHeight - (cn.com.cyrotor.twof.system.GameData.paddingY << 1);
		final int contentX = originX + cn.com.cyrotor.twof.system.GameData.paddingX + 10;
		final int contentY = originY + cn.com.cyrotor.twof.system.GameData.paddingY + 10;
		for (int row = 0; row < 3; ++row) {
			if (row == selected) {
				// The highlight is drawn before the slot frame, so the frame stays on top; each
				// slot row is 54 px apart, e.g. row 2 starts at contentY + 108.
				this.drawFramedPanel(graphics, contentX - 3, contentY + row * 54 - 3, innerWidth - 20 + 6, innerHeight / 4 + 6, true, 20);
			}
			this.renderer.drawFrame(graphics, contentX, contentY + row * 54, innerHeight / 4, innerHeight / 4, cn.com.cyrotor.twof.system.GameData.borderStyle, 1);
			if (cn.com.cyrotor.twof.system.GameData.saveSlots[row] != null) {
				graphics.setColor(16777215);
				// Resets the clip to the whole panel before text, since the frame drawing may have
				// changed it.
				graphics.setClip(originX, originY, this.panelWidth2, this.panelHeight);
				GameCanvas.drawText(graphics, 0, cn.com.cyrotor.twof.system.GameData.saveSlots[row].getTimeText(), (contentX + 55), (contentY + 10 + row * 54), 20);
				// Thumbnail is 40x40 pixels with scan length 40, inset 3 px inside the slot frame.
				graphics.drawRGB(cn.com.cyrotor.twof.system.GameData.saveSlots[row].pixels, 0, 40, contentX + 3, contentY + row * 54 + 3, 40, 40, false);
			} else {
				graphics.setColor(16777215);
				graphics.setClip(originX, originY, this.panelWidth2, this.panelHeight);
				// Placeholder shown in the time position for an empty save slot.
				GameCanvas.drawText(graphics, 0, "--/-- --:--", (contentX + 55), (contentY + 10 + row * 54), 20);
			}
		}
	}

	private void setOrigin(final int x, final int y, final boolean redraw) {
		this.anchorX = x;
		this.anchorY = y;
		this.needsRedraw = redraw;
	}

	private void showTitle(final String title) {
		this.footerText = title;
		// Reset before start so each new title blinks from the beginning.
		this.blinkTimer.reset();
		this.blinkTimer.start();
	}

	private void loadItems(final String title, final Animation2[] items) {
		// The title argument is not used; the list is placed at the screen origin with bottom 3.
		this.setItemList(items, this.screenInfo.originX, this.screenInfo.originY, 3);
	}

	private void setItemList(final Animation2[] items, final int anchor, final int top, final int bottom) {
		// Focus returns to the first cell whenever a new list is set.
		this.buttonFocus = 0;
		this.buttonCount = items.length;
		this.cells = items;
		this.anchorIndex = anchor;
		this.listTop = top;
		this.listBottom = bottom;
		this.visible = true;
	}

	private void clearItemList() {
		this.buttonFocus = 0;
		this.cells = null;
		this.anchorIndex = 0;
		this.listTop = 0;
		// listBottom goes back to 20, not 0, when the list is hidden.
		this.listBottom = 20;
		this.visible = false;
	}

	public final void setState(final int state) {
		try {
			// mode is stored before anything can throw, so a failed setup still leaves the new
			// mode with whatever fields were set before the exception.
			this.mode = state;
			switch (mode) {
				case 0: {
					pendingPoints = player.getStrength();
					bestScore = player.getEndurance();
					playerInt = player.getConstitution();
					playerVit = player.getWillpower();
					playerStr = player.attributePoints;
					panelWidth2 = 176;
					panelHeight = 204;
					if (player.isMaster()) {
						// Master shows 6 entries, advanced 5, otherwise 4.
						this.entryCount = 6;
					} else if (player.isAdvanced()) {
						this.entryCount = 5;
					} else {
						this.entryCount = 4;
					}
					this.showSkill(this.cursorIndex);
					this.dialogHost.runScript(cn.com.cyrotor.twof.system.GameData.scriptNames[0], null);
				}
				break;
				case 1: {
					panelWidth2 = 176;
					panelHeight = 204;
					tabIndex = 0;
					bagCursor = 0;
					blinkPhase = 0;
					accessoryCursor = 0;
					bagScrollTop = 0;
					equipScrollTop = 0;
					accessoryScrollTop = 0;
					animTick = 0;
					dragIndex = 0;
					accessoryScrollOffset = 0;
					showEquipInfo(bagCursor);
				}
				break;
				case 2: {
					// This panel's width follows the button art, 25 px wider than the frame of
					// actionButtons[8].
					panelWidth2 = actionButtons[8].getCurrentFrame().getSource().width + 25;
					panelHeight = 120;
				}
				break;
				case 3: {
					panelWidth2 = 176;
					panelHeight = 204;
					getSkillInfo(attributeIndex);
					dialogHost.runScript(cn.com.cyrotor.twof.system.GameData.scriptNames[1], null);
				}
				break;
				case 4: {
					crafting = false;
					panelWidth2 = 176;
					panelHeight = 204;
					showItemInfo(craftIndex);
				}
				break;
				case 5: {
					panelWidth2 = 176;
					panelHeight = 204;
					this.showPrayer(this.dragStartX);
				}
				break;
				case 6: {
					panelWidth2 = 176;
					panelHeight = 204;
				}
				break;
				case 7: {
					panelWidth2 = 176;
					panelHeight = 204;
				}
				break;
				case 8: {
					this.canBuy = false;
					this.canLearnTalent = false;
					// These sizes match the field defaults used before any mode is set.
					this.panelWidth2 = 45;
					this.panelHeight = 180;
				}
				break;
				case 9: {
					panelWidth2 = 70;
					panelHeight = 95;
					if (cn.com.cyrotor.twof.system.SoundPlayer.isPlaying() || cn.com.cyrotor.twof.system.SoundPlayer.getPosition() == 0) {
						expPercent = 0;
					} else {
						// Only when playback is stopped at a nonzero position, e.g. position 2500
						// gives expPercent 100.
						expPercent = cn.com.cyrotor.twof.system.SoundPlayer.getPosition() / 25;
					}
				}
				break;
				case 10: {
					panelWidth2 = 176;
					panelHeight = 204;
				}
				break;
				case 12:
				// Mode 12 shares this setup, but showEquipInfo reads dataB only when mode is 11,
				// so mode 12 lists bagInventory.
				case 11: {
					panelWidth2 = 176;
					panelHeight = 204;
					showEquipInfo(bagCursor);
				}
				break;
			}
			// Mode 8 anchors at the bottom-left screen corner with TOP|LEFT (16|4 = 20); every
			// other mode centres on the screen with HCENTER|VCENTER (1|2 = 3).
			if (this.mode == 8) {
				this.anchorX2 = 0;
				this.anchorY2 = this.screenInfo.screenHeight;
				this.alignFlags = 20;
			} else {
				this.anchorX2 = this.screenInfo.screenWidth >> 1;
				this.anchorY2 = this.screenInfo.screenHeight >> 1;
				this.alignFlags = 3;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void loadStrings() {
		try {
			// Each line of a string file is split on "/" into fields; talent lines are read up to
			// field 4 by getSkillInfo.
			this.skillLabels = new String[StringTable.countLines("/str/skill.str")][];
			for (int i = 0; i < this.skillLabels.length; ++i) {
				final String s = StringTable.getLine("/str/skill.str", i);
				this.skillLabels[i] = MathUtil.split(s, "/");
			}
			this.equipLabels = new String[StringTable.countLines("/str/talent.str")][];
			for (int i = 0; i < this.equipLabels.length; ++i) {
				final String s = StringTable.getLine("/str/talent.str", i);
				this.equipLabels[i] = MathUtil.split(s, "/");
			}
			this.itemLabels = new String[StringTable.countLines("/str/prayer.str")][];
			for (int i = 0; i < this.itemLabels.length; ++i) {
				final String s = StringTable.getLine("/str/prayer.str", i);
				this.itemLabels[i] = MathUtil.split(s, "/");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private String getSkillInfo(final int index) {
		this.scrollPos = 0;
		this.isActive = true;
		int level = 0;
		// Row -1 uses the last talent line at level 0, but copies as many fields as row 0 has, so
		// the last line needs at least that many fields.
		if (this.cursorRows[index] == -1) {
			final String[] dialogLines = new String[this.equipLabels[0].length];
			System.arraycopy(this.equipLabels[this.equipLabels.length - 1], 0, dialogLines, 0, dialogLines.length);
			dialogLines[0] = String.valueOf(dialogLines[0]) + " 等级: " + level + "/3\n";
			dialogLines[1] = "先决条件: " + dialogLines[1] + "\n";
			this.menuFrame = new TextPager(String.valueOf(dialogLines[0]) + dialogLines[1], 156, 3200, 5, GameCanvas.defaultFont);
			this.descLines = this.menuFrame.getPageLines(1);
			return "OK";
		}
		final String[] dialogLines = new String[this.equipLabels[this.cursorRows[index]].length];
		System.arraycopy(this.equipLabels[this.cursorRows[index]], 0, dialogLines, 0, dialogLines.length);
		// Only rows 0 to 8 map to a player level; any other row stays at level 0.
		switch (this.cursorRows[index]) {
			case 0: {
				level = player.parryLevel;
				break;
			}
			case 1: {
				level = player.dodgeLevel;
				break;
			}
			case 2: {
				level = player.heroLevel;
				break;
			}
			case 3: {
				level = player.counterLevel;
				break;
			}
			case 4: {
				level = player.recklessLevel;
				break;
			}
			case 5: {
				level = player.breakArmorLevel;
				break;
			}
			case 6: {
				level = player.stepLevel;
				break;
			}
			case 7: {
				level = player.comboLevel;
				break;
			}
			case 8: {
				level = player.revengeLevel;
				break;
			}
		}
		dialogLines[0] = String.valueOf(dialogLines[0]) + " 等级: " + level + "/3\n";
		dialogLines[1] = "先决条件: " + dialogLines[1] + "\n";
		// tier = level + 2 picks which description fields are shown: level 0 shows field 2 as
		// level 1, level 1 shows fields 2 and 3, level 2 shows fields 3 and 4, and level 3 shows
		// field 4 as maxed. Any other level returns "NULL" and leaves menuFrame and descLines as
		// they were.
		final int tier = level + 2;
		if (this.cursorRows[index] != -1) {
			if (tier == 2) {
				dialogLines[2] = "等级1: " + dialogLines[2] + "\n";
				this.menuFrame = new TextPager(String.valueOf(dialogLines[0]) + dialogLines[1] + dialogLines[2], 156, 3200, 5, GameCanvas.defaultFont);
				this.descLines = this.menuFrame.getPageLines(1);
				return "OK";
			}
			if (tier == 3) {
				dialogLines[2] = "等级" + level + ": " + dialogLines[2] + "\n";
				dialogLines[3] = "下一级: " + dialogLines[3] + "\n";
				this.menuFrame = new TextPager(String.valueOf(dialogLines[0]) + dialogLines[2] + dialogLines[3], 156, 3200, 5, GameCanvas.defaultFont);
				this.descLines = this.menuFrame.getPageLines(1);
				return "OK";
			}
			if (tier == 4) {
				dialogLines[3] = "等级 " + level + ":" + dialogLines[3] + "\n";
				dialogLines[4] = "下一级: " + dialogLines[4] + "\n";
				this.menuFrame = new TextPager(String.valueOf(dialogLines[0]) + dialogLines[3] + dialogLines[4], 156, 3200, 5, GameCanvas.defaultFont);
				this.descLines = this.menuFrame.getPageLines(1);
				return "OK";
			}
			if (tier == 5) {
				dialogLines[4] = "等级满: " + dialogLines[4] + "\n";
				this.menuFrame = new TextPager(String.valueOf(dialogLines[0]) + dialogLines[4], 156, 3200, 5, GameCanvas.defaultFont);
				this.descLines = this.menuFrame.getPageLines(1);
				return "OK";
			}
		}
		return "NULL";
	}

	private void showSkill(final int index) {
		this.scrollPos = 0;
		this.isActive = true;
		this.menuFrame = new TextPager(String.valueOf(this.skillLabels[index][0]) + "\n" + this.skillLabels[index][1], 140, 3200, 5, GameCanvas.defaultFont);
		this.descLines = this.menuFrame.getPageLines(1);
	}

	private void showPrayer(final int index) {
		this.scrollPos = 0;
		this.isActive = true;
		String state;
		// The enabled tag is shown only for prayer 0; other prayers get a blank padding line so
		// the layout matches.
		if (index == 0 && cn.com.cyrotor.twof.system.GameData.isPrayerEnabled(0)) {
			state = "(已开启) \n";
		} else {
			state = "   \n";
		}
		this.menuFrame = new TextPager(String.valueOf(this.itemLabels[index][0]) + state + this.itemLabels[index][1], 140, 3200, 5, GameCanvas.defaultFont);
		this.descLines = this.menuFrame.getPageLines(1);
	}

	private void showEquipInfo(final int index) {
		int type = 0;
		if (this.tabIndex == 1) {
			type = 1;
		} else if (this.tabIndex == 2) {
			type = 2;
		}
		// compactLayout overrides the tab and always uses bucket 2; tab values other than 1 and 2
		// use bucket 0.
		if (this.compactLayout) {
			type = 2;
		}
		this.scrollPos = 0;
		this.isActive = true;
		ItemBag bag;
		if (this.mode == 11) {
			bag = dataB;
		} else {
			bag = bagInventory;
		}
		// An empty bucket leaves descLines from the previous screen, and the index must be within
		// the bucket's size.
		if (bag.getBucket(type).size() > 0) {
			final Item p = (Item) bag.getBucket(type).elementAt(index);
			this.menuFrame = new TextPager(" " + p.name + ":" + p.getFlavorText(), 140, 3200, 5, GameCanvas.defaultFont);
			this.descLines = this.menuFrame.getPageLines(1);
		}
		// Slots 0 to 3 describe the equipped item into altLines, not descLines, so both panes can
		// show at once.
		switch (this.equipSlot) {
			case 0: {
				this.showEquipDetail(player.getWeapon());
				break;
			}
			case 1: {
				this.showEquipDetail(player.getArmor());
				break;
			}
			case 2: {
				this.showEquipDetail(player.getShoes());
				break;
			}
			case 3: {
				this.showEquipDetail(player.getCharm());
				break;
			}
			case 4: {
				this.scrollPos = 0;
				this.isActive = true;
				final Item p = player.getAccessory();
				// With no accessory, menuFrame is not replaced here, so altLines is paged from
				// whichever pager was built last.
				if (p != null) {
					this.menuFrame = new TextPager("\n套装名称：" + p.name + "\n套装效果：" + p.getFlavorText(), 140, 3200, 5, GameCanvas.defaultFont);
				}
				this.altLines = this.menuFrame.getPageLines(1);
				break;
			}
		}
	}

	private void showItemInfo(final int index) {
		// A fresh Item is built from the class name only to read its name and flavour text.
		final Item p = new Item(this.classNames[index]);
		this.menuFrame = new TextPager(String.valueOf(p.name) + ":" + p.getFlavorText(), 140, 3200, 5, GameCanvas.defaultFont);
		this.descLines = this.menuFrame.getPageLines(1);
		this.scrollPos = 0;
		this.isActive = true;
	}

	private void showSetInfo(final int index) {
		this.scrollPos = 0;
		this.isActive = true;
		final Vector items = cn.com.cyrotor.twof.system.GameData.itemGroups[index].items;
		String text = "";
		// Each entry becomes "nameXquantity" on its own line; an empty group gives an empty pager.
		for (int k = 0; k < items.size(); ++k) {
			text = String.valueOf(text) + ((Item) items.elementAt(k)).name + "X" + ((Item) items.elementAt(k)).getQuantity() + "\n";
		}
		this.menuFrame = new TextPager(text, 140, 3200, 5, GameCanvas.defaultFont);
		this.descLines = this.menuFrame.getPageLines(1);
	}

	/**
	 * item must not be null; the equipped set's name and effect are appended only when an
	 * accessory is present.
	 */
	private void showEquipDetail(final Item item) {
		this.scrollPos = 0;
		this.isActive = true;
		final Item p = player.getAccessory();
		if (p != null) {
			this.menuFrame = new TextPager(" " + item.name + ":" + item.getFlavorText() + "\n套装名称：" + p.name + "\n套装效果：" + p.getFlavorText(), 140, 3200, 5, GameCanvas.defaultFont);
		} else {
			this.menuFrame = new TextPager(" " + item.name + ":" + item.getFlavorText(), 140, 3200, 5, GameCanvas.defaultFont);
		}
		this.altLines = this.menuFrame.getPageLines(1);
	}
}
