package unnamed;

import cn.com.cyrotor.twof.system.GameConfig;
import cn.com.cyrotor.twof.system.GameEvent;
import cn.com.cyrotor.twof.system.MusicPlayer;

/**
 * 游戏菜单界面
 */
public final class ItemMenuScreen {
    private Sprite[] backgroundSprites;
    private Sprite[] frameSprites;
    private Sprite[] iconSprites;
    private Sprite[] labelSprites;
    private Sprite cursorSprite;
    /**
     * Number of main menu entries. Confirm opens the state with the same number as the entry.
     */
    private int columnCount = 6;
    /**
     * Number of system menu entries in mode 2.
     */
    private int altSlotCount = 5;
    /**
     * Number of guide entries in mode 5.
     */
    private int rowCount = 4;
    private int entryCount;
    private int listSize;
    /**
     * One value per talent cell. -1 marks an unlearned talent, and values 4 to 8 choose which
     * talent cells 4 to 6 raise.
     */
    public int[] cursorRows;
    /**
     * The current screen state. Inside the shop, 11 means buying from dataB and anything else
     * means selling from bagInventory.
     */
    private int mode;
    private int pageIndex;
    private int optionIndex;
    private int tabIndex;
    private int subIndex;
    private int confirmState;
    private int gridLeft;
    private int gridTop;
    private int hoverIndex;
    private int attributeIndex;
    private int dragStartX;
    private int craftIndex;
    private int dragOffsetX;
    private int buttonFocus;
    private int choiceIndex;
    private int bagCursor;
    private int blinkPhase;
    private int actionIndex;
    private int equipIndex;
    private int accessoryCursor;
    private int activeRow;
    /**
     * Rows visible on one page of a list. Every row-on-page value stays between 0 and itemsPerPage
     * - 1.
     */
    private int itemsPerPage;
    private int bagScrollTop;
    private int equipScrollTop;
    private int accessoryScrollTop;
    private int craftScrollTop;
    private int panelWidth;
    private int animTick;
    private int dragIndex;
    private int accessoryScrollOffset;
    private int atkValue;
    private int cursorRow;
    private int anchorX;
    private int anchorY;
    private int anchorIndex;
    private int buttonCount;
    private int expPercent;
    /**
     * True while a button popup is open. The popup takes all keys until it is closed.
     */
    public boolean visible;
    public boolean active2;
    public boolean canBuy;
    public boolean canLearnTalent;
    private boolean active;
    private boolean compactLayout;
    private boolean crafting;
    private boolean attributeConfirm;
    private boolean detailOpen;
    private String[] infoLines;
    private int pendingPoints;
    private GameCanvas screenInfo;
    private PlayerStats player;
    private ItemBag bagInventory;
    private ItemBag dataB;
    private RolePlayingCanvas dialogHost;
    private String[] tabNames;
    private int menuIndex;
    private String firstOptionLabel;
    private String footerText2;

    /**
     * 按键处理：1/131072 确认，2 上，4 下，8 左，16 右，262144 返回
     */
    public final void handleKeyInput(int eventCode) {
        // Keys go to the first open layer only: the shop (canBuy), then the talent prompt
        // (canLearnTalent), then the menu (active2). With none set, the key is ignored.
        if (canBuy) {
            // While active, the shop shows the buy or sell choice. Entry 0 enters buying, state
            // 11, and entry 1 enters selling, state 12.
            if (active) {
                switch (eventCode) {
                    case 1:
                    case 131072:
                        switch (menuIndex) {
                            case 0:
                                active = false;
                                setState(11);
                                return;
                            case 1:
                                active = false;
                                setState(12);
                                break;
                            default:
                                break;
                        }
                        return;
                    case 2:
                        // Adding the length before the modulo keeps the result non-negative,
                        // because Java's % keeps the sign of the left operand. With 2 entries, up
                        // from 0 gives (0 + 2 - 1) % 2 = 1.
                        menuIndex = (menuIndex + tabNames.length - 1) % tabNames.length;
                        return;
                    case 4:
                        menuIndex = (menuIndex + 1) % tabNames.length;
                        return;
                    case 262144:
                        // Back on the buy or sell choice closes the shop.
                        canBuy = false;
                        break;
                    default:
                        break;
                }
                return;
            }
            // 买入时操作商店的物品，卖出时操作玩家背包
            ItemBag bag = mode == 11 ? dataB : bagInventory;
            // Each shop tab works on one bucket of the chosen bag: tab 0 on bucket 0, tab 1 on
            // bucket 1 and tab 2 on bucket 2. Each tab keeps its own cursor, row and scroll top.
            switch (tabIndex) {
                case 0:
                    if (visible) {
                        switch (eventCode) {
                            case 1:
                            case 131072:
                                // Only button 0 acts. Any other button just closes the popup.
                                if (buttonFocus == 0) {
                                    Item theItem = (Item) bag.getBucket(0).elementAt(bagCursor);
                                    if (mode == 11) {
                                        // Buying needs gold of at least the price, so gold equal
                                        // to the price ends at 0. The bought entry is passed to
                                        // the player's bag, and the shop's own list is not changed
                                        // here.
                                        if (theItem.getPrice() <= player.getGold()) {
                                            player.setGold(player.getGold() - theItem.getPrice());
                                            bagInventory.addItem(theItem);
                                        } else {
                                            showTitle("你的钱不够了");
                                        }
                                    } else if (theItem.getPrice() == -1) {
                                        showTitle("该物品无法出售");
                                    } else {
                                        // Selling from a stack lowers its count in place and keeps
                                        // the entry. A single piece is removed from the bucket.
                                        if (theItem.getQuantity() > 1) {
                                            theItem.setQuantity(theItem.getQuantity() - 1);
                                        } else {
                                            bag.removeItem(theItem, 1);
                                            // The cursor only moves when the sold entry was the
                                            // last one. It steps back to the new last index, the
                                            // length becomes cursor + 1, and the page scrolls so
                                            // the cursor sits on the bottom row. For example, with
                                            // 6 entries, 4 per page and the cursor on index 5,
                                            // after the sale the cursor is 4, listSize 5, scroll
                                            // top 1 and row 3.
                                            if (bagCursor > bag.getBucket(0).size() - 1) {
                                                bagCursor = bag.getBucket(0).size() - 1;
                                                if (bagCursor < 0) {
                                                    bagCursor = 0;
                                                }
                                                listSize = bagCursor + 1;
                                                bagScrollTop = Math.max(listSize - itemsPerPage, 0);
                                                animTick = Math.min(itemsPerPage - 1, bagCursor);
                                            }
                                        }
                                        // The half price is read from theItem after it has left
                                        // the bucket; the local reference still holds it, so the
                                        // sale pays out either way.
                                        player.setGold(player.getGold() + theItem.getHalfPrice());
                                        showEquipInfo(bagCursor);
                                    }
                                }
                                clearItemList();
                                return;
                            case 2:
                                // While a popup is open, up and down cycle its buttonCount buttons
                                // with wrap. Left and right are swallowed so the list underneath
                                // does not move.
                                buttonFocus = buttonFocus == 0 ? buttonCount - 1 : buttonFocus - 1;
                                return;
                            case 4:
                                buttonFocus = buttonFocus == buttonCount - 1 ? 0 : buttonFocus + 1;
                                return;
                            case 8:
                                return;
                            case 16:
                                return;
                            case 262144:
                                clearItemList();
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    // With no popup open, the keys move the list or switch tabs.
                    switch (eventCode) {
                        case 1:
                        case 131072:
                            // With an empty list, confirm does nothing, and up and down below are
                            // ignored, so the cursor never leaves 0.
                            if (listSize > 0) {
                                setItemList(new Animation2[]{labelSprites[15].getAnimation().copy(), labelSprites[62].getAnimation().copy()}, anchorX, anchorY, 10);
                                return;
                            }
                            return;
                        case 2:
                            if (listSize > 0) {
                                // Each list keeps three numbers: the cursor in the whole list, its
                                // row on the visible page, and the scroll top, with scroll top +
                                // row = cursor. Moving up lowers both cursor and row. When the row
                                // would go above the page, it stays at 0 and the page scrolls up
                                // by one.
                                bagCursor--;
                                animTick--;
                                if (animTick < 0) {
                                    animTick = 0;
                                    bagScrollTop--;
                                }
                                // Wrapping from the first entry to the last shows the last full
                                // page. For example, with 8 entries and 5 per page, the cursor is
                                // 7, scroll top max(8 - 5, 0) = 3 and row min(4, 7) = 4. With
                                // fewer entries than a page, scroll top stays 0.
                                if (bagCursor < 0) {
                                    bagCursor = listSize - 1;
                                    bagScrollTop = Math.max(listSize - itemsPerPage, 0);
                                    animTick = Math.min(itemsPerPage - 1, bagCursor);
                                }
                                showEquipInfo(bagCursor);
                                return;
                            }
                            return;
                        case 4:
                            if (listSize > 0) {
                                bagCursor++;
                                animTick++;
                                // Past the bottom row, the row stays at itemsPerPage - 1 and the
                                // page scrolls down by one instead.
                                if (animTick > itemsPerPage - 1) {
                                    animTick = itemsPerPage - 1;
                                    bagScrollTop++;
                                }
                                // Moving past the last entry wraps to the top, and all three
                                // numbers go back to 0 together so the sum rule holds.
                                if (bagCursor > listSize - 1) {
                                    bagCursor = 0;
                                    animTick = 0;
                                    bagScrollTop = 0;
                                }
                                showEquipInfo(bagCursor);
                                return;
                            }
                            return;
                        // Right cycles the tabs 0 → 1 → 2 → 0 and left goes the other way. Each
                        // switch shows the info for that tab's remembered cursor.
                        case 8:
                            tabIndex = 2;
                            showEquipInfo(accessoryCursor);
                            return;
                        case 16:
                            tabIndex = 1;
                            showEquipInfo(blinkPhase);
                            return;
                        case 262144:
                            // Back leaves the list through enterTrade with the shop bag and
                            // whether buying, entry 0, was chosen.
                            enterTrade(dataB, menuIndex == 0);
                            break;
                        default:
                            break;
                    }
                    return;
                case 1:
                    if (visible) {
                        switch (eventCode) {
                            case 1:
                            case 131072:
                                if (buttonFocus == 0) {
                                    Item theItem = (Item) bag.getBucket(1).elementAt(blinkPhase);
                                    if (mode == 11) {
                                        if (theItem.getPrice() <= player.getGold()) {
                                            player.setGold(player.getGold() - theItem.getPrice());
                                            bagInventory.addItem(theItem);
                                        } else {
                                            showTitle("你的钱不够了");
                                        }
                                    } else if (theItem.getPrice() == -1) {
                                        showTitle("该物品无法出售");
                                    } else {
                                        if (theItem.getQuantity() > 1) {
                                            theItem.setQuantity(theItem.getQuantity() - 1);
                                        } else {
                                            bag.removeItem(theItem, 1);
                                            if (blinkPhase > bag.getBucket(1).size() - 1) {
                                                blinkPhase = bag.getBucket(1).size() - 1;
                                                if (blinkPhase < 0) {
                                                    blinkPhase = 0;
                                                }
                                                listSize = blinkPhase + 1;
                                                equipScrollTop = Math.max(listSize - itemsPerPage, 0);
                                                dragIndex = Math.min(itemsPerPage - 1, blinkPhase);
                                            }
                                        }
                                        player.setGold(player.getGold() + theItem.getHalfPrice());
                                    }
                                }
                                clearItemList();
                                return;
                            case 2:
                                buttonFocus = buttonFocus == 0 ? buttonCount - 1 : buttonFocus - 1;
                                return;
                            case 4:
                                buttonFocus = buttonFocus == buttonCount - 1 ? 0 : buttonFocus + 1;
                                return;
                            case 8:
                                return;
                            case 16:
                                return;
                            case 262144:
                                clearItemList();
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    switch (eventCode) {
                        case 1:
                        case 131072:
                            // On tab 1, the popup opens only while crafting is off and the list
                            // has entries.
                            if (!crafting && listSize > 0) {
                                setItemList(new Animation2[]{labelSprites[15].getAnimation().copy(), labelSprites[62].getAnimation().copy()}, anchorX, anchorY, 10);
                                return;
                            }
                            return;
                        case 2:
                            if (listSize > 0) {
                                blinkPhase--;
                                dragIndex--;
                                if (dragIndex < 0) {
                                    dragIndex = 0;
                                    equipScrollTop--;
                                }
                                if (blinkPhase < 0) {
                                    blinkPhase = listSize - 1;
                                    equipScrollTop = Math.max(listSize - itemsPerPage, 0);
                                    dragIndex = Math.min(itemsPerPage - 1, blinkPhase);
                                }
                                showEquipInfo(blinkPhase);
                                return;
                            }
                            return;
                        case 4:
                            if (listSize > 0) {
                                blinkPhase++;
                                dragIndex++;
                                if (dragIndex > itemsPerPage - 1) {
                                    dragIndex = itemsPerPage - 1;
                                    equipScrollTop++;
                                }
                                if (blinkPhase > listSize - 1) {
                                    blinkPhase = 0;
                                    dragIndex = 0;
                                    equipScrollTop = 0;
                                }
                                showEquipInfo(blinkPhase);
                                return;
                            }
                            return;
                        case 8:
                            tabIndex = 0;
                            showEquipInfo(bagCursor);
                            return;
                        case 16:
                            tabIndex = 2;
                            showEquipInfo(accessoryCursor);
                            return;
                        case 262144:
                            enterTrade(dataB, menuIndex == 0);
                            break;
                        default:
                            break;
                    }
                    return;
                case 2:
                    if (visible) {
                        switch (eventCode) {
                            case 1:
                            case 131072:
                                if (buttonFocus == 0) {
                                    Item theItem = (Item) bag.getBucket(2).elementAt(accessoryCursor);
                                    if (mode == 11) {
                                        if (theItem.getPrice() <= player.getGold()) {
                                            player.setGold(player.getGold() - theItem.getPrice());
                                            bagInventory.addItem(theItem);
                                        } else {
                                            showTitle("你的钱不够了");
                                        }
                                    } else if (theItem.getPrice() == -1) {
                                        showTitle("该物品无法出售");
                                    } else {
                                        if (theItem.getQuantity() > 1) {
                                            theItem.setQuantity(theItem.getQuantity() - 1);
                                        } else {
                                            bag.removeItem(theItem, 1);
                                            if (accessoryCursor > bag.getBucket(2).size() - 1) {
                                                accessoryCursor = bag.getBucket(2).size() - 1;
                                                if (accessoryCursor < 0) {
                                                    accessoryCursor = 0;
                                                }
                                                listSize--;
                                                accessoryScrollTop = Math.max(listSize - itemsPerPage, 0);
                                                accessoryScrollOffset = Math.min(itemsPerPage - 1, accessoryCursor);
                                            }
                                        }
                                        player.setGold(player.getGold() + theItem.getHalfPrice());
                                        showEquipInfo(accessoryCursor);
                                    }
                                }
                                clearItemList();
                                return;
                            case 2:
                                buttonFocus = buttonFocus == 0 ? buttonCount - 1 : buttonFocus - 1;
                                return;
                            case 4:
                                buttonFocus = buttonFocus == buttonCount - 1 ? 0 : buttonFocus + 1;
                                return;
                            case 8:
                                return;
                            case 16:
                                return;
                            case 262144:
                                clearItemList();
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    switch (eventCode) {
                        case 1:
                        case 131072:
                            if (listSize > 0) {
                                setItemList(new Animation2[]{labelSprites[15].getAnimation().copy(), labelSprites[62].getAnimation().copy()}, anchorX, anchorY, 10);
                                return;
                            }
                            return;
                        case 2:
                            if (listSize > 0) {
                                accessoryCursor--;
                                accessoryScrollOffset--;
                                if (accessoryScrollOffset < 0) {
                                    accessoryScrollOffset = 0;
                                    accessoryScrollTop--;
                                }
                                if (accessoryCursor < 0) {
                                    accessoryCursor = listSize - 1;
                                    accessoryScrollTop = Math.max(listSize - itemsPerPage, 0);
                                    accessoryScrollOffset = Math.min(itemsPerPage - 1, accessoryCursor);
                                }
                                showEquipInfo(accessoryCursor);
                                return;
                            }
                            return;
                        case 4:
                            if (listSize > 0) {
                                accessoryCursor++;
                                accessoryScrollOffset++;
                                if (accessoryScrollOffset > itemsPerPage - 1) {
                                    accessoryScrollOffset = itemsPerPage - 1;
                                    accessoryScrollTop++;
                                }
                                if (accessoryCursor > listSize - 1) {
                                    accessoryCursor = 0;
                                    accessoryScrollOffset = 0;
                                    accessoryScrollTop = 0;
                                }
                                showEquipInfo(accessoryCursor);
                                return;
                            }
                            return;
                        case 8:
                            // Tab 2 switches tabs only outside compact mode; in compact mode left
                            // and right do nothing.
                            if (!compactLayout) {
                                tabIndex = 1;
                                showEquipInfo(blinkPhase);
                                return;
                            }
                            return;
                        case 16:
                            if (!compactLayout) {
                                tabIndex = 0;
                                showEquipInfo(bagCursor);
                                return;
                            }
                            return;
                        case 262144:
                            enterTrade(dataB, menuIndex == 0);
                            return;
                        default:
                            return;
                    }
                default:
                    break;
            }
            return;
        }
        // Only a confirm on entry 0 or 1 closes this prompt, after running that entry's script.
        // Back and all other keys except up and down are ignored.
        if (canLearnTalent) {
            switch (eventCode) {
                case 1:
                case 131072:
                    switch (menuIndex) {
                        case 0:
                            dialogHost.runScript(firstOptionLabel, null);
                            canLearnTalent = false;
                            return;
                        case 1:
                            dialogHost.runScript(footerText2, null);
                            canLearnTalent = false;
                            return;
                        default:
                            return;
                    }
                case 2:
                    menuIndex = (menuIndex + tabNames.length - 1) % tabNames.length;
                    return;
                case 4:
                    menuIndex = (menuIndex + 1) % tabNames.length;
                    return;
                default:
                    break;
            }
            return;
        }
        if (active2) {
            // break menu leaves the whole mode switch. Nothing follows it, so it simply ends the
            // call.
            menu: switch (mode) {
                // Mode 0 has three pages chosen by confirmState: 0 spends attribute points, 1 is
                // equipment and 2 lists skills. Left and right cycle 0 → 2 → 1 → 0 going left.
                case 0:
                    switch (confirmState) {
                        case 0:
                            if (visible) {
                                switch (eventCode) {
                                    case 1:
                                    case 131072:
                                        // Button 0 commits the spent points and button 1 restores
                                        // them. Both close the popup, and back also restores.
                                        if (buttonFocus == 0) {
                                            commitAttributes();
                                            clearItemList();
                                            return;
                                        }
                                        if (buttonFocus == 1) {
                                            restoreState();
                                            clearItemList();
                                            return;
                                        }
                                        break menu;
                                    case 2:
                                        buttonFocus = buttonFocus == 0 ? buttonCount - 1 : buttonFocus - 1;
                                        return;
                                    case 4:
                                        buttonFocus = buttonFocus == buttonCount - 1 ? 0 : buttonFocus + 1;
                                        return;
                                    case 8:
                                        return;
                                    case 16:
                                        return;
                                    case 262144:
                                        restoreState();
                                        clearItemList();
                                        break;
                                    default:
                                        break;
                                }
                                return;
                            }
                            switch (eventCode) {
                                case 1:
                                case 131072:
                                    // Confirm spends a point on row activeRow only while
                                    // pendingPoints is above 0. The rows run 0 to 3 with wrap.
                                    if (pendingPoints > 0) {
                                        adjustStat(activeRow);
                                        return;
                                    }
                                    break menu;
                                case 2:
                                    activeRow = activeRow == 0 ? 3 : activeRow - 1;
                                    return;
                                case 4:
                                    activeRow = activeRow == 3 ? 0 : activeRow + 1;
                                    return;
                                case 8:
                                    // When pendingPoints no longer equals player.attributePoints,
                                    // leaving by left, right or back first asks to confirm, and
                                    // the page stays open until answered. Otherwise restoreState
                                    // runs before the page changes.
                                    if (pendingPoints != player.attributePoints) {
                                        showConfirm("确定加点？", new Animation2[]{labelSprites[15].getAnimation().copy(), labelSprites[62].getAnimation().copy()});
                                        return;
                                    }
                                    confirmState = 2;
                                    restoreState();
                                    return;
                                case 16:
                                    if (pendingPoints != player.attributePoints) {
                                        showConfirm("确定加点？", new Animation2[]{labelSprites[15].getAnimation().copy(), labelSprites[62].getAnimation().copy()});
                                        return;
                                    }
                                    confirmState = 1;
                                    restoreState();
                                    return;
                                case 262144:
                                    if (pendingPoints != player.attributePoints) {
                                        showConfirm("确定加点？", new Animation2[]{labelSprites[15].getAnimation().copy(), labelSprites[62].getAnimation().copy()});
                                        return;
                                    }
                                    // Leaving for the main menu resets every attribute-screen
                                    // cursor, so the screen reopens on page 0, row 0.
                                    actionIndex = 0;
                                    confirmState = 0;
                                    activeRow = 0;
                                    equipIndex = 0;
                                    panelWidth = 0;
                                    cursorRow = 0;
                                    restoreState();
                                    setState(8);
                                    break;
                                default:
                                    break;
                            }
                            return;
                        case 1:
                            if (visible) {
                                switch (eventCode) {
                                    case 1:
                                    case 131072:
                                        if (buttonFocus == 0) {
                                            // Compact mode opens the bag straight on the equipment
                                            // tab and blocks left and right tab switching. The
                                            // list then only serves to pick a piece for the chosen
                                            // slot. The tab 2 cursor, row and scroll top are reset
                                            // so the pick starts at the top.
                                            compactLayout = true;
                                            accessoryCursor = 0;
                                            accessoryScrollOffset = 0;
                                            accessoryScrollTop = 0;
                                            setState(1);
                                            tabIndex = 2;
                                        }
                                        clearItemList();
                                        return;
                                    case 2:
                                        buttonFocus = buttonFocus == 0 ? buttonCount - 1 : buttonFocus - 1;
                                        return;
                                    case 4:
                                        buttonFocus = buttonFocus == buttonCount - 1 ? 0 : buttonFocus + 1;
                                        return;
                                    case 8:
                                        return;
                                    case 16:
                                        return;
                                    case 262144:
                                        clearItemList();
                                        break;
                                    default:
                                        break;
                                }
                                return;
                            }
                            // The detail view takes confirm and back only to close itself; other
                            // keys are ignored while it is open.
                            if (detailOpen) {
                                switch (eventCode) {
                                    case 1:
                                    case 131072:
                                    case 262144:
                                        detailOpen = false;
                                        break;
                                    default:
                                        break;
                                }
                                return;
                            }
                            // 佩戴饰品时多出一个装备栏
                            int lastSlot = 3;
                            if (player.getAccessory() != null) {
                                lastSlot = 4;
                            }
                            switch (eventCode) {
                                case 1:
                                case 131072:
                                    // Row 4 exists only while an accessory is worn, so lastSlot
                                    // reaches 4 only then. It opens a detail view instead of the
                                    // equip list, and any confirm or back key closes that view.
                                    if (actionIndex == 4) {
                                        detailOpen = true;
                                        showEquipInfo(bagCursor);
                                        return;
                                    }
                                    setItemList(new Animation2[]{labelSprites[52].getAnimation().copy(), labelSprites[62].getAnimation().copy()}, anchorX, anchorY, 40);
                                    return;
                                case 2:
                                    // lastSlot is 3 or 4, so the rows wrap over four or five
                                    // entries. For example, up from row 0 goes to row 4 when an
                                    // accessory is worn.
                                    actionIndex = actionIndex == 0 ? lastSlot : actionIndex - 1;
                                    return;
                                case 4:
                                    actionIndex = actionIndex == lastSlot ? 0 : actionIndex + 1;
                                    return;
                                case 8:
                                    confirmState = 0;
                                    return;
                                case 16:
                                    confirmState = 2;
                                    return;
                                case 262144:
                                    actionIndex = 0;
                                    confirmState = 0;
                                    activeRow = 0;
                                    equipIndex = 0;
                                    panelWidth = 0;
                                    cursorRow = 0;
                                    setState(8);
                                    break;
                                default:
                                    break;
                            }
                            return;
                        case 2:
                            if (visible) {
                                switch (eventCode) {
                                    case 1:
                                    case 131072:
                                        clearItemList();
                                        return;
                                    case 2:
                                        buttonFocus = buttonFocus == 0 ? buttonCount - 1 : buttonFocus - 1;
                                        return;
                                    case 4:
                                        buttonFocus = buttonFocus == buttonCount - 1 ? 0 : buttonFocus + 1;
                                        return;
                                    case 8:
                                        return;
                                    case 16:
                                        return;
                                    case 262144:
                                        clearItemList();
                                        break;
                                    default:
                                        break;
                                }
                                return;
                            }
                            switch (eventCode) {
                                case 1:
                                case 131072:
                                    return;
                                case 2:
                                    // The skill list follows the same cursor, row and scroll-top
                                    // rule as the bag lists, using equipIndex, cursorRow and
                                    // panelWidth over entryCount entries.
                                    equipIndex--;
                                    cursorRow--;
                                    if (cursorRow < 0) {
                                        cursorRow = 0;
                                        panelWidth--;
                                    }
                                    if (equipIndex < 0) {
                                        equipIndex = entryCount - 1;
                                        panelWidth = Math.max(entryCount - itemsPerPage, 0);
                                        cursorRow = Math.min(itemsPerPage - 1, equipIndex);
                                    }
                                    showSkill(equipIndex);
                                    return;
                                case 4:
                                    equipIndex++;
                                    cursorRow++;
                                    if (cursorRow > itemsPerPage - 1) {
                                        cursorRow = itemsPerPage - 1;
                                        panelWidth++;
                                    }
                                    // Past the last skill, the list wraps to the top with all
                                    // three numbers reset.
                                    if (equipIndex > entryCount - 1) {
                                        panelWidth = 0;
                                        cursorRow = 0;
                                        equipIndex = 0;
                                        panelWidth = 0;
                                        cursorRow = 0;
                                    }
                                    showSkill(equipIndex);
                                    return;
                                case 8:
                                    confirmState = 1;
                                    return;
                                case 16:
                                    confirmState = 0;
                                    return;
                                case 262144:
                                    actionIndex = 0;
                                    confirmState = 0;
                                    activeRow = 0;
                                    equipIndex = 0;
                                    panelWidth = 0;
                                    cursorRow = 0;
                                    setState(8);
                                    return;
                                default:
                                    return;
                            }
                        default:
                            break;
                    }
                    return;
                case 1:
                    switch (tabIndex) {
                        case 0:
                            if (visible) {
                                switch (eventCode) {
                                    case 1:
                                    case 131072:
                                        if (buttonFocus == 0) {
                                            // Using an item applies it to dialogHost first, then
                                            // passes it to the skill book. The bucket may be
                                            // shorter afterwards, so the cursor is clamped the
                                            // same way as after a sale.
                                            Item theItem;
                                            (theItem = (Item) bagInventory.getBucket(0).elementAt(bagCursor)).applyTo(dialogHost);
                                            player.getSkillBook().useItem(theItem);
                                            if (bagCursor > bagInventory.getBucket(0).size() - 1) {
                                                bagCursor = bagInventory.getBucket(0).size() - 1;
                                                if (bagCursor < 0) {
                                                    bagCursor = 0;
                                                }
                                                listSize = bagCursor + 1;
                                                bagScrollTop = Math.max(listSize - itemsPerPage, 0);
                                                animTick = Math.min(itemsPerPage - 1, bagCursor);
                                            }
                                        }
                                        showEquipInfo(bagCursor);
                                        clearItemList();
                                        return;
                                    case 2:
                                        buttonFocus = buttonFocus == 0 ? buttonCount - 1 : buttonFocus - 1;
                                        return;
                                    case 4:
                                        buttonFocus = buttonFocus == buttonCount - 1 ? 0 : buttonFocus + 1;
                                        return;
                                    case 8:
                                        return;
                                    case 16:
                                        return;
                                    case 262144:
                                        clearItemList();
                                        break;
                                    default:
                                        break;
                                }
                                return;
                            }
                            switch (eventCode) {
                                case 1:
                                case 131072:
                                    if (listSize > 0) {
                                        setItemList(new Animation2[]{labelSprites[15].getAnimation().copy(), labelSprites[62].getAnimation().copy()}, anchorX, anchorY, 10);
                                        return;
                                    }
                                    break menu;
                                case 2:
                                    if (listSize > 0) {
                                        bagCursor--;
                                        animTick--;
                                        if (animTick < 0) {
                                            animTick = 0;
                                            bagScrollTop--;
                                        }
                                        if (bagCursor < 0) {
                                            bagCursor = listSize - 1;
                                            bagScrollTop = Math.max(listSize - itemsPerPage, 0);
                                            animTick = Math.min(itemsPerPage - 1, bagCursor);
                                        }
                                        showEquipInfo(bagCursor);
                                        return;
                                    }
                                    break menu;
                                case 4:
                                    if (listSize > 0) {
                                        bagCursor++;
                                        animTick++;
                                        if (animTick > itemsPerPage - 1) {
                                            animTick = itemsPerPage - 1;
                                            bagScrollTop++;
                                        }
                                        if (bagCursor > listSize - 1) {
                                            bagCursor = 0;
                                            animTick = 0;
                                            bagScrollTop = 0;
                                        }
                                        showEquipInfo(bagCursor);
                                        return;
                                    }
                                    break menu;
                                case 8:
                                    tabIndex = 2;
                                    showEquipInfo(accessoryCursor);
                                    return;
                                case 16:
                                    tabIndex = 1;
                                    showEquipInfo(blinkPhase);
                                    return;
                                case 262144:
                                    // Back resets the cursors of all three tabs, not only the
                                    // current one, so the bag reopens at the top of every tab.
                                    blinkPhase = 0;
                                    dragIndex = 0;
                                    equipScrollTop = 0;
                                    accessoryCursor = 0;
                                    accessoryScrollOffset = 0;
                                    accessoryScrollTop = 0;
                                    bagCursor = 0;
                                    animTick = 0;
                                    bagScrollTop = 0;
                                    setState(8);
                                    break;
                                default:
                                    break;
                            }
                            return;
                        case 1:
                            if (visible) {
                                switch (eventCode) {
                                    case 1:
                                    case 131072:
                                        clearItemList();
                                        return;
                                    case 2:
                                        buttonFocus = buttonFocus == 0 ? buttonCount - 1 : buttonFocus - 1;
                                        return;
                                    case 4:
                                        buttonFocus = buttonFocus == buttonCount - 1 ? 0 : buttonFocus + 1;
                                        return;
                                    case 8:
                                        return;
                                    case 16:
                                        return;
                                    case 262144:
                                        clearItemList();
                                        break;
                                    default:
                                        break;
                                }
                                return;
                            }
                            switch (eventCode) {
                                case 1:
                                case 131072:
                                    if (!crafting) {
                                        return;
                                    }
                                    break menu;
                                case 2:
                                    if (listSize > 0) {
                                        blinkPhase--;
                                        dragIndex--;
                                        if (dragIndex < 0) {
                                            dragIndex = 0;
                                            equipScrollTop--;
                                        }
                                        if (blinkPhase < 0) {
                                            blinkPhase = listSize - 1;
                                            equipScrollTop = Math.max(listSize - itemsPerPage, 0);
                                            dragIndex = Math.min(itemsPerPage - 1, blinkPhase);
                                        }
                                        showEquipInfo(blinkPhase);
                                        return;
                                    }
                                    break menu;
                                case 4:
                                    if (listSize > 0) {
                                        blinkPhase++;
                                        dragIndex++;
                                        if (dragIndex > itemsPerPage - 1) {
                                            dragIndex = itemsPerPage - 1;
                                            equipScrollTop++;
                                        }
                                        if (blinkPhase > listSize - 1) {
                                            blinkPhase = 0;
                                            dragIndex = 0;
                                            equipScrollTop = 0;
                                        }
                                        showEquipInfo(blinkPhase);
                                        return;
                                    }
                                    break menu;
                                case 8:
                                    tabIndex = 0;
                                    showEquipInfo(bagCursor);
                                    return;
                                case 16:
                                    tabIndex = 2;
                                    showEquipInfo(accessoryCursor);
                                    return;
                                case 262144:
                                    blinkPhase = 0;
                                    dragIndex = 0;
                                    equipScrollTop = 0;
                                    accessoryCursor = 0;
                                    accessoryScrollOffset = 0;
                                    accessoryScrollTop = 0;
                                    bagCursor = 0;
                                    animTick = 0;
                                    bagScrollTop = 0;
                                    setState(8);
                                    break;
                                default:
                                    break;
                            }
                            return;
                        case 2:
                            if (visible) {
                                switch (eventCode) {
                                    case 1:
                                    case 131072:
                                        clearItemList();
                                        return;
                                    case 2:
                                        buttonFocus = buttonFocus == 0 ? buttonCount - 1 : buttonFocus - 1;
                                        return;
                                    case 4:
                                        buttonFocus = buttonFocus == buttonCount - 1 ? 0 : buttonFocus + 1;
                                        return;
                                    case 8:
                                        return;
                                    case 16:
                                        return;
                                    case 262144:
                                        clearItemList();
                                        break;
                                    default:
                                        break;
                                }
                                return;
                            }
                            switch (eventCode) {
                                case 1:
                                case 131072:
                                    // Equipping from the bag happens only in compact mode and only
                                    // while the equipment bucket has entries; otherwise confirm
                                    // does nothing on this tab.
                                    if (compactLayout && bagInventory.getBucket(2).size() != 0) {
                                        switch (actionIndex) {
                                            case 0: {
                                                Item theItem = player.getWeapon();
                                                Item toEquip;
                                                // The chosen item must match the slot picked on the
                                                // equipment page. Row 0 takes equip slot 1, row 1
                                                // slot 2, row 2 slot 3 and row 3 slot 4. A mismatch
                                                // only shows a message and leaves the bag list open,
                                                // with nothing changed.
                                                if ((toEquip = (Item) bagInventory.getBucket(2).elementAt(accessoryCursor)).getEquipSlot() == 1) {
                                                    player.equipWeapon(toEquip, dialogHost);
                                                    // When the chosen entry is a stack, one piece is
                                                    // taken off the stack. The piece being replaced is
                                                    // added back to the bag, so the list keeps the stack
                                                    // at the same position.
                                                    if (toEquip.getQuantity() > 1) {
                                                        toEquip.setQuantity(toEquip.getQuantity() - 1);
                                                        bagInventory.addItem(theItem);
                                                    } else if (theItem != null) {
                                                        if (bagInventory.findItem(theItem.name) != null) {
                                                            bagInventory.addItem(theItem);
                                                            bagInventory.removeItem(toEquip, 1);
                                                            // The cursor only moves if the removed entry was the
                                                            // last one. It then steps back to the new last
                                                            // index, the length becomes cursor + 1, and the page
                                                            // scrolls so the cursor sits on the bottom row.
                                                            if (accessoryCursor > bagInventory.getBucket(2).size() - 1) {
                                                                accessoryCursor = bagInventory.getBucket(2).size() - 1;
                                                                if (accessoryCursor < 0) {
                                                                    accessoryCursor = 0;
                                                                }
                                                                listSize = accessoryCursor + 1;
                                                                accessoryScrollTop = Math.max(listSize - itemsPerPage, 0);
                                                                accessoryScrollOffset = Math.min(itemsPerPage - 1, accessoryCursor);
                                                            }
                                                        } else {
                                                            bagInventory.getBucket(2).setElementAt(theItem, accessoryCursor);
                                                        }
                                                    }
                                                    // Equipping always leaves compact mode and returns
                                                    // to the attribute screen, state 0. Clearing
                                                    // compactLayout lets left and right switch tabs
                                                    // again the next time the bag opens normally.
                                                    compactLayout = false;
                                                    setState(0);
                                                    return;
                                                }
                                                showTitle("装配位置不对");
                                                return;
                                            }
                                            case 1: {
                                                Item theItem = player.getArmor();
                                                Item toEquip;
                                                if ((toEquip = (Item) bagInventory.getBucket(2).elementAt(accessoryCursor)).getEquipSlot() == 2) {
                                                    player.equipArmor(toEquip, dialogHost);
                                                    if (toEquip.getQuantity() > 1) {
                                                        toEquip.setQuantity(toEquip.getQuantity() - 1);
                                                        bagInventory.addItem(theItem);
                                                    } else if (theItem != null) {
                                                        if (bagInventory.findItem(theItem.name) != null) {
                                                            bagInventory.addItem(theItem);
                                                            bagInventory.removeItem(toEquip, 1);
                                                            if (accessoryCursor > bagInventory.getBucket(2).size() - 1) {
                                                                accessoryCursor = bagInventory.getBucket(2).size() - 1;
                                                                if (accessoryCursor < 0) {
                                                                    accessoryCursor = 0;
                                                                }
                                                                listSize = accessoryCursor + 1;
                                                                accessoryScrollTop = Math.max(listSize - itemsPerPage, 0);
                                                                accessoryScrollOffset = Math.min(itemsPerPage - 1, accessoryCursor);
                                                            }
                                                        } else {
                                                            bagInventory.getBucket(2).setElementAt(theItem, accessoryCursor);
                                                        }
                                                    }
                                                    compactLayout = false;
                                                    setState(0);
                                                    // Armor, shoes and charm also call applyAlt on the
                                                    // new piece after returning to state 0; the weapon
                                                    // branch does not.
                                                    toEquip.applyAlt(dialogHost);
                                                    return;
                                                }
                                                showTitle("装配位置不对");
                                                return;
                                            }
                                            case 2: {
                                                Item theItem = player.getShoes();
                                                Item toEquip;
                                                if ((toEquip = (Item) bagInventory.getBucket(2).elementAt(accessoryCursor)).getEquipSlot() == 3) {
                                                    player.equipShoes(toEquip, dialogHost);
                                                    if (toEquip.getQuantity() > 1) {
                                                        toEquip.setQuantity(toEquip.getQuantity() - 1);
                                                        bagInventory.addItem(theItem);
                                                    } else if (theItem != null) {
                                                        if (bagInventory.findItem(theItem.name) != null) {
                                                            bagInventory.addItem(theItem);
                                                            bagInventory.removeItem(toEquip, 1);
                                                            if (accessoryCursor > bagInventory.getBucket(2).size() - 1) {
                                                                accessoryCursor = bagInventory.getBucket(2).size() - 1;
                                                                if (accessoryCursor < 0) {
                                                                    accessoryCursor = 0;
                                                                }
                                                                listSize = accessoryCursor + 1;
                                                                accessoryScrollTop = Math.max(listSize - itemsPerPage, 0);
                                                                accessoryScrollOffset = Math.min(itemsPerPage - 1, accessoryCursor);
                                                            }
                                                        } else {
                                                            bagInventory.getBucket(2).setElementAt(theItem, accessoryCursor);
                                                        }
                                                    }
                                                    compactLayout = false;
                                                    setState(0);
                                                    toEquip.applyAlt(dialogHost);
                                                    return;
                                                }
                                                showTitle("装配位置不对");
                                                return;
                                            }
                                            case 3: {
                                                Item theItem = player.getCharm();
                                                Item toEquip;
                                                if ((toEquip = (Item) bagInventory.getBucket(2).elementAt(accessoryCursor)).getEquipSlot() == 4) {
                                                    player.equipCharm(toEquip, dialogHost);
                                                    if (toEquip.getQuantity() > 1) {
                                                        toEquip.setQuantity(toEquip.getQuantity() - 1);
                                                        bagInventory.addItem(theItem);
                                                    } else if (theItem != null) {
                                                        if (bagInventory.findItem(theItem.name) != null) {
                                                            bagInventory.addItem(theItem);
                                                            bagInventory.removeItem(toEquip, 1);
                                                            if (accessoryCursor > bagInventory.getBucket(2).size() - 1) {
                                                                accessoryCursor = bagInventory.getBucket(2).size() - 1;
                                                                if (accessoryCursor < 0) {
                                                                    accessoryCursor = 0;
                                                                }
                                                                listSize = accessoryCursor + 1;
                                                                accessoryScrollTop = Math.max(listSize - itemsPerPage, 0);
                                                                accessoryScrollOffset = Math.min(itemsPerPage - 1, accessoryCursor);
                                                            }
                                                        } else {
                                                            bagInventory.getBucket(2).setElementAt(theItem, accessoryCursor);
                                                        }
                                                    }
                                                    compactLayout = false;
                                                    setState(0);
                                                    toEquip.applyAlt(dialogHost);
                                                    return;
                                                }
                                                showTitle("装配位置不对");
                                                break;
                                            }
                                            default:
                                                break;
                                        }
                                        return;
                                    }
                                    break;
                                case 2:
                                    if (listSize > 0) {
                                        accessoryCursor--;
                                        accessoryScrollOffset--;
                                        if (accessoryScrollOffset < 0) {
                                            accessoryScrollOffset = 0;
                                            accessoryScrollTop--;
                                        }
                                        if (accessoryCursor < 0) {
                                            accessoryCursor = listSize - 1;
                                            accessoryScrollTop = Math.max(listSize - itemsPerPage, 0);
                                            accessoryScrollOffset = Math.min(itemsPerPage - 1, accessoryCursor);
                                        }
                                        showEquipInfo(accessoryCursor);
                                        return;
                                    }
                                    break;
                                case 4:
                                    if (listSize > 0) {
                                        accessoryCursor++;
                                        accessoryScrollOffset++;
                                        if (accessoryScrollOffset > itemsPerPage - 1) {
                                            accessoryScrollOffset = itemsPerPage - 1;
                                            accessoryScrollTop++;
                                        }
                                        if (accessoryCursor > listSize - 1) {
                                            accessoryCursor = 0;
                                            accessoryScrollOffset = 0;
                                            accessoryScrollTop = 0;
                                        }
                                        showEquipInfo(accessoryCursor);
                                        return;
                                    }
                                    break;
                                case 8:
                                    if (!compactLayout) {
                                        tabIndex = 1;
                                        showEquipInfo(blinkPhase);
                                        return;
                                    }
                                    break;
                                case 16:
                                    if (!compactLayout) {
                                        tabIndex = 0;
                                        showEquipInfo(bagCursor);
                                        return;
                                    }
                                    break;
                                case 262144:
                                    // In compact mode, back returns to the attribute screen
                                    // without equipping. The other tabs' cursors stay as they are.
                                    if (compactLayout) {
                                        compactLayout = false;
                                        setState(0);
                                        return;
                                    }
                                    blinkPhase = 0;
                                    dragIndex = 0;
                                    equipScrollTop = 0;
                                    accessoryCursor = 0;
                                    accessoryScrollOffset = 0;
                                    accessoryScrollTop = 0;
                                    bagCursor = 0;
                                    animTick = 0;
                                    bagScrollTop = 0;
                                    setState(8);
                                    return;
                                default:
                                    return;
                            }
                            break menu;
                        default:
                            break;
                    }
                    return;
                case 2:
                    if (visible) {
                        switch (eventCode) {
                            case 1:
                            case 131072:
                                if (buttonFocus == 0) {
                                    // Button 0 stops the music, then dispatches GameEvent(0) to
                                    // the canvas.
                                    MusicPlayer.stop();
                                    screenInfo.dispatch(new GameEvent(0));
                                }
                                clearItemList();
                                return;
                            case 2:
                                buttonFocus = buttonFocus == 0 ? buttonCount - 1 : buttonFocus - 1;
                                return;
                            case 4:
                                buttonFocus = buttonFocus == buttonCount - 1 ? 0 : buttonFocus + 1;
                                return;
                            case 8:
                                return;
                            case 16:
                                return;
                            case 262144:
                                clearItemList();
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    switch (eventCode) {
                        case 1:
                        case 131072:
                            // System entries 0 and 1 both open state 7. subIndex stays set, and
                            // state 7 reads it to decide between save and load. Entry 4 opens the
                            // confirm popup shifted 20 pixels up and left.
                            switch (subIndex) {
                                case 0:
                                case 1:
                                    setState(7);
                                    return;
                                case 2:
                                    setState(9);
                                    return;
                                case 3:
                                    setState(10);
                                    return;
                                case 4:
                                    setItemList(new Animation2[]{labelSprites[15].getAnimation().copy(), labelSprites[62].getAnimation().copy()}, anchorX - 20, anchorY - 20, 36);
                                    break;
                                default:
                                    break;
                            }
                            return;
                        case 2:
                            // altSlotCount holds the number of system entries, 5, so subIndex runs
                            // 0 to 4 with wrap.
                            subIndex = subIndex == 0 ? altSlotCount - 1 : subIndex - 1;
                            return;
                        case 4:
                            subIndex = subIndex == altSlotCount - 1 ? 0 : subIndex + 1;
                            return;
                        case 262144:
                            subIndex = 0;
                            setState(8);
                            break;
                        default:
                            break;
                    }
                    return;
                case 3:
                    if (visible) {
                        switch (eventCode) {
                            case 1:
                            case 131072:
                                if (buttonFocus == 0) {
                                    // Button 0 learns the talent, then the info is refreshed so
                                    // the new level shows at once.
                                    learnTalent();
                                    getSkillInfo(attributeIndex);
                                }
                                clearItemList();
                                return;
                            case 2:
                                buttonFocus = buttonFocus == 0 ? buttonCount - 1 : buttonFocus - 1;
                                return;
                            case 4:
                                buttonFocus = buttonFocus == buttonCount - 1 ? 0 : buttonFocus + 1;
                                return;
                            case 8:
                                return;
                            case 16:
                                return;
                            case 262144:
                                clearItemList();
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    switch (eventCode) {
                        case 1:
                        case 131072:
                            // -1 表示尚未学会的天赋，需确认后学习
                            if (cursorRows[attributeIndex] == -1) {
                                if (player.talentPoints <= 0) {
                                    showTitle("天赋点不足");
                                    return;
                                }
                                // An unlearned talent can be learned only when at least one talent
                                // point is left, and parry, dodge, hero and counter levels total
                                // at least 6 (for example 3 + 3 + 0 + 0). When both hold, the
                                // learn popup opens; otherwise the prerequisite message is shown.
                                if (player.getParryLevel() + player.getDodgeLevel() + player.getHeroLevel() + player.getCounterLevel() >= 6) {
                                    setItemList(new Animation2[]{labelSprites[15].getAnimation().copy(), labelSprites[62].getAnimation().copy()}, anchorX, anchorY, 3);
                                    return;
                                }
                                showTitle("先决条件不足");
                                return;
                            }
                            // Raising a learned talent costs exactly one point. Every talent is
                            // capped at level 3, and no point is spent when the level is already
                            // 3.
                            if (player.talentPoints > 0) {
                                switch (attributeIndex) {
                                    case 0:
                                        if (player.getParryLevel() < 3) {
                                            player.setParryLevel(player.getParryLevel() + 1);
                                            player.talentPoints--;
                                        }
                                        break;
                                    case 1:
                                        if (player.getDodgeLevel() < 3) {
                                            player.setDodgeLevel(player.getDodgeLevel() + 1);
                                            player.talentPoints--;
                                        }
                                        break;
                                    case 2:
                                        // Hero needs parry plus dodge of at least 3, for example 2
                                        // + 1 or 3 + 0; counter below uses the same rule.
                                        if (player.getParryLevel() + player.getDodgeLevel() >= 3) {
                                            if (player.getHeroLevel() < 3) {
                                                player.setHeroLevel(player.getHeroLevel() + 1);
                                                player.talentPoints--;
                                            }
                                            break;
                                        }
                                        showTitle("先决条件不足");
                                        break;
                                    case 3:
                                        if (player.getParryLevel() + player.getDodgeLevel() >= 3) {
                                            if (player.getCounterLevel() < 3) {
                                                player.setCounterLevel(player.getCounterLevel() + 1);
                                                player.talentPoints--;
                                            }
                                            break;
                                        }
                                        showTitle("先决条件不足");
                                        break;
                                    // Cells 4 to 6 are not tied to one talent. The value stored in
                                    // cursorRows for the cell picks which talent is raised:
                                    // reckless for 4, break armor for 5, step for 6, combo for 7
                                    // and revenge for 8. Any other value spends nothing.
                                    case 4:
                                    case 5:
                                    case 6:
                                        if (cursorRows[attributeIndex] == 4) {
                                            if (player.getRecklessLevel() < 3) {
                                                player.setRecklessLevel(player.getRecklessLevel() + 1);
                                                player.talentPoints--;
                                            }
                                            break;
                                        }
                                        if (cursorRows[attributeIndex] == 5) {
                                            if (player.getBreakArmorLevel() < 3) {
                                                player.setBreakArmorLevel(player.getBreakArmorLevel() + 1);
                                                player.talentPoints--;
                                            }
                                            break;
                                        }
                                        if (cursorRows[attributeIndex] == 6) {
                                            if (player.getStepLevel() < 3) {
                                                player.setStepLevel(player.getStepLevel() + 1);
                                                player.talentPoints--;
                                            }
                                            break;
                                        }
                                        if (cursorRows[attributeIndex] == 7) {
                                            if (player.getComboLevel() < 3) {
                                                player.setComboLevel(player.getComboLevel() + 1);
                                                player.talentPoints--;
                                            }
                                            break;
                                        }
                                        if (cursorRows[attributeIndex] == 8 && player.getRevengeLevel() < 3) {
                                            player.setRevengeLevel(player.getRevengeLevel() + 1);
                                            player.talentPoints--;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                showTitle("天赋点不足");
                            }
                            // The info is refreshed after every attempt, even a refused one, so
                            // the shown level and points always match the player.
                            getSkillInfo(attributeIndex);
                            return;
                        case 2:
                            // Up and down move two cells at a time, left and right move one. Up
                            // stops at cell 0 instead of wrapping.
                            attributeIndex -= 2;
                            if (attributeIndex <= 0) {
                                attributeIndex = 0;
                            }
                            getSkillInfo(attributeIndex);
                            return;
                        case 4:
                            attributeIndex += 2;
                            if (attributeIndex > pageIndex - 1 - 1) {
                                attributeIndex = pageIndex - 1;
                            }
                            getSkillInfo(attributeIndex);
                            return;
                        case 8:
                            // Left and right wrap across all pageIndex cells. For example, with 7
                            // cells, left from cell 0 goes to cell 6, and right from cell 6 goes
                            // back to 0.
                            attributeIndex = attributeIndex == 0 ? pageIndex - 1 : attributeIndex - 1;
                            getSkillInfo(attributeIndex);
                            return;
                        case 16:
                            attributeIndex = attributeIndex == pageIndex - 1 ? 0 : attributeIndex + 1;
                            getSkillInfo(attributeIndex);
                            return;
                        // Key 32768 is handled only on the talent page. The first press opens the
                        // detail of the selected talent at the anchor; the second press closes it
                        // by re-entering state 3.
                        case 32768:
                            if (attributeConfirm) {
                                getSkillInfo(attributeIndex);
                                attributeConfirm = false;
                                setState(3);
                                return;
                            }
                            attributeConfirm = true;
                            getSkillInfo(attributeIndex);
                            showTalentDetail(anchorX, anchorY, false);
                            return;
                        case 262144:
                            // Back first closes an open talent detail. Only a back with no detail
                            // open returns to the main menu, with the cell reset to 0.
                            if (attributeConfirm) {
                                attributeConfirm = false;
                                setState(3);
                                return;
                            }
                            attributeIndex = 0;
                            setState(8);
                            break;
                        default:
                            break;
                    }
                    return;
                case 4:
                    if (visible) {
                        switch (eventCode) {
                            case 1:
                            case 131072:
                                if (buttonFocus == 0) {
                                    // Button 0 crafts while the recipe view is open, reporting
                                    // success or missing materials. Outside that view it switches
                                    // into it for the selected entry.
                                    if (crafting) {
                                        if (GameConfig.recipes[craftIndex].craft(player)) {
                                            showTitle("打造成功");
                                        } else {
                                            showTitle("材料不足");
                                        }
                                    } else {
                                        crafting = true;
                                        showSetInfo(craftIndex);
                                    }
                                }
                                clearItemList();
                                return;
                            case 2:
                                buttonFocus = buttonFocus == 0 ? buttonCount - 1 : buttonFocus - 1;
                                return;
                            case 4:
                                buttonFocus = buttonFocus == buttonCount - 1 ? 0 : buttonFocus + 1;
                                return;
                            case 8:
                                return;
                            case 16:
                                return;
                            case 262144:
                                clearItemList();
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    switch (eventCode) {
                        case 1:
                        case 131072:
                            if (crafting) {
                                setItemList(new Animation2[]{labelSprites[4].getAnimation().copy(), labelSprites[62].getAnimation().copy()}, anchorX, anchorY, 24);
                                return;
                            }
                            setItemList(new Animation2[]{labelSprites[15].getAnimation().copy(), labelSprites[62].getAnimation().copy()}, anchorX, anchorY, 10);
                            return;
                        case 2:
                            // The craft list uses the same scroll rule, with craftIndex as cursor,
                            // atkValue as row and craftScrollTop as scroll top.
                            craftIndex--;
                            atkValue--;
                            if (atkValue < 0) {
                                atkValue = 0;
                                craftScrollTop--;
                            }
                            if (craftIndex < 0) {
                                craftIndex = listSize - 1;
                                craftScrollTop = Math.max(listSize - itemsPerPage, 0);
                                atkValue = Math.min(itemsPerPage - 1, craftIndex);
                            }
                            // The detail shown follows the current view: recipe info while
                            // crafting, item info otherwise.
                            if (crafting) {
                                showSetInfo(craftIndex);
                                return;
                            }
                            showItemInfo(craftIndex);
                            return;
                        case 4:
                            craftIndex++;
                            atkValue++;
                            if (atkValue > itemsPerPage - 1) {
                                atkValue = itemsPerPage - 1;
                                craftScrollTop++;
                            }
                            if (craftIndex > listSize - 1) {
                                craftIndex = 0;
                                craftScrollTop = 0;
                                atkValue = 0;
                            }
                            if (crafting) {
                                showSetInfo(craftIndex);
                                return;
                            }
                            showItemInfo(craftIndex);
                            return;
                        case 262144:
                            // Back first leaves the recipe view and shows item info again. A
                            // second back returns to the main menu and resets the craft list.
                            if (crafting) {
                                showItemInfo(craftIndex);
                                crafting = false;
                                return;
                            }
                            setState(8);
                            craftIndex = 0;
                            craftScrollTop = 0;
                            atkValue = 0;
                            break;
                        default:
                            break;
                    }
                    return;
                case 5:
                    if (visible) {
                        switch (eventCode) {
                            case 1:
                            case 131072:
                                if (buttonFocus == 0) {
                                    switch (dragStartX) {
                                        case 0:
                                            // Guide entry 0 runs its script only when enhancement
                                            // is not already on; otherwise it only shows a
                                            // message. Entries 1 to 3 always run their scripts.
                                            // The info is refreshed afterwards.
                                            if (!RolePlayingCanvas.isEnhanced()) {
                                                dialogHost.runScript(GameConfig.guideScripts[0], null);
                                                break;
                                            }
                                            showTitle("强化已开启");
                                            break;
                                        case 1:
                                            dialogHost.runScript(GameConfig.guideScripts[1], null);
                                            break;
                                        case 2:
                                            dialogHost.runScript(GameConfig.guideScripts[2], null);
                                            break;
                                        case 3:
                                            dialogHost.runScript(GameConfig.guideScripts[3], null);
                                            break;
                                        default:
                                            break;
                                    }
                                    showGuideInfo(dragStartX);
                                }
                                clearItemList();
                                return;
                            case 2:
                                buttonFocus = buttonFocus == 0 ? buttonCount - 1 : buttonFocus - 1;
                                return;
                            case 4:
                                buttonFocus = buttonFocus == buttonCount - 1 ? 0 : buttonFocus + 1;
                                return;
                            case 8:
                                return;
                            case 16:
                                return;
                            case 262144:
                                clearItemList();
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    switch (eventCode) {
                        case 1:
                        case 131072:
                            setItemList(new Animation2[]{labelSprites[15].getAnimation().copy(), labelSprites[62].getAnimation().copy()}, anchorX, anchorY, 10);
                            return;
                        case 2:
                            // Guide entries move by 2 on up and down, and by 1 with wrap on left
                            // and right, over rowCount entries. Up stops at 0.
                            dragStartX -= 2;
                            if (dragStartX <= 0) {
                                dragStartX = 0;
                            }
                            showGuideInfo(dragStartX);
                            return;
                        case 4:
                            dragStartX += 2;
                            if (dragStartX > rowCount - 1 - 1) {
                                dragStartX = rowCount - 1;
                            }
                            showGuideInfo(dragStartX);
                            return;
                        case 8:
                            dragStartX = dragStartX == 0 ? rowCount - 1 : dragStartX - 1;
                            showGuideInfo(dragStartX);
                            return;
                        case 16:
                            dragStartX = dragStartX == rowCount - 1 ? 0 : dragStartX + 1;
                            showGuideInfo(dragStartX);
                            return;
                        case 262144:
                            dragStartX = 0;
                            setState(8);
                            break;
                        default:
                            break;
                    }
                    return;
                case 6:
                    if (visible) {
                        switch (eventCode) {
                            case 1:
                            case 131072:
                                clearItemList();
                                return;
                            case 2:
                                buttonFocus = buttonFocus == 0 ? buttonCount - 1 : buttonFocus - 1;
                                return;
                            case 4:
                                buttonFocus = buttonFocus == buttonCount - 1 ? 0 : buttonFocus + 1;
                                return;
                            case 8:
                                return;
                            case 16:
                                return;
                            case 262144:
                                clearItemList();
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    switch (eventCode) {
                        case 1:
                        case 131072:
                            // This popup has three buttons. choiceIndex runs 0 to 2 with wrap and
                            // is reset on back.
                            setItemList(new Animation2[]{labelSprites[60].getAnimation().copy(), labelSprites[61].getAnimation().copy(), labelSprites[62].getAnimation().copy()}, anchorX, anchorY, 6);
                            return;
                        case 2:
                            choiceIndex = choiceIndex == 0 ? 2 : choiceIndex - 1;
                            return;
                        case 4:
                            choiceIndex = choiceIndex == 2 ? 0 : choiceIndex + 1;
                            return;
                        case 262144:
                            choiceIndex = 0;
                            setState(8);
                            break;
                        default:
                            break;
                    }
                    return;
                case 7:
                    if (visible) {
                        switch (eventCode) {
                            case 1:
                            case 131072:
                                if (buttonFocus == 0) {
                                    if (subIndex == 0) {
                                        // subIndex, kept from the system menu, decides the action.
                                        // 0 saves to slot gridLeft. 1 loads slot gridTop, but only
                                        // if that slot is filled; an empty slot just closes the
                                        // popup.
                                        dialogHost.saveGame(gridLeft);
                                    } else if (subIndex == 1 && GameConfig.saveSlots[gridTop] != null) {
                                        // Music is stopped before the load event is dispatched,
                                        // the same as for the system menu's entry 4.
                                        MusicPlayer.stop();
                                        screenInfo.dispatch(new GameEvent(GameConfig.saveSlots[gridTop], false));
                                    }
                                }
                                clearItemList();
                                return;
                            case 2:
                                buttonFocus = buttonFocus == 0 ? buttonCount - 1 : buttonFocus - 1;
                                return;
                            case 4:
                                buttonFocus = buttonFocus == buttonCount - 1 ? 0 : buttonFocus + 1;
                                return;
                            case 8:
                                return;
                            case 16:
                                return;
                            case 262144:
                                clearItemList();
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    switch (eventCode) {
                        case 1:
                        case 131072:
                            setItemList(new Animation2[]{labelSprites[15].getAnimation().copy(), labelSprites[62].getAnimation().copy()}, anchorX, anchorY, 10);
                            return;
                        case 2:
                            if (subIndex == 0) {
                                // There are three slots, 0 to 2, with wrap. Saving and loading
                                // keep separate slot cursors, gridLeft and gridTop.
                                gridLeft = gridLeft == 0 ? 2 : gridLeft - 1;
                                return;
                            }
                            if (subIndex == 1) {
                                gridTop = gridTop == 0 ? 2 : gridTop - 1;
                                return;
                            }
                            break menu;
                        case 4:
                            if (subIndex == 0) {
                                gridLeft = gridLeft == 2 ? 0 : gridLeft + 1;
                                return;
                            }
                            if (subIndex == 1) {
                                gridTop = gridTop == 2 ? 0 : gridTop + 1;
                                return;
                            }
                            break menu;
                        case 262144:
                            gridLeft = 0;
                            gridTop = 0;
                            // Back resets both slot cursors and returns to the system menu, state
                            // 2, not the main menu.
                            setState(2);
                            break;
                        default:
                            break;
                    }
                    return;
                case 8:
                    switch (eventCode) {
                        case 1:
                        case 131072:
                            // The main menu entry index is used as the state number, so entries 0
                            // to 5 open states 0 to 5. columnCount must match the number of
                            // entries.
                            setState(optionIndex);
                            return;
                        case 2:
                            optionIndex = optionIndex == 0 ? this.columnCount - 1 : optionIndex - 1;
                            return;
                        case 4:
                            optionIndex = optionIndex == this.columnCount - 1 ? 0 : optionIndex + 1;
                            return;
                        case 262144:
                            optionIndex = 0;
                            // Back clears active2, so this handler ignores keys until the menu is
                            // opened again, and then runs system script 2.
                            active2 = false;
                            dialogHost.runScript(GameConfig.systemScripts[2], null);
                            break;
                        default:
                            break;
                    }
                    return;
                case 9:
                    switch (eventCode) {
                        case 1:
                        case 131072:
                            return;
                        case 2:
                            // hoverIndex only toggles between 0 and 1, so up and down act the
                            // same.
                            hoverIndex = hoverIndex == 0 ? 1 : 0;
                            return;
                        case 4:
                            hoverIndex = hoverIndex == 0 ? 1 : 0;
                            return;
                        case 8:
                            // expPercent is a volume step from 0 to 4, and each step is worth 25,
                            // so step 3 sets volume 75 and step 4 sets 100. Reaching 0 mutes the
                            // music instead of setting volume 0.
                            expPercent--;
                            if (expPercent <= 0) {
                                expPercent = 0;
                                MusicPlayer.setMuted(true);
                                return;
                            }
                            MusicPlayer.setVolume(expPercent * 25);
                            return;
                        case 16:
                            expPercent++;
                            // Step 4 is the top. Further presses change nothing and don't set the
                            // volume again.
                            if (expPercent > 4) {
                                expPercent = 4;
                                return;
                            }
                            // Coming up from step 0 the music was muted, so it is unmuted before
                            // the volume is set.
                            if (expPercent == 1) {
                                MusicPlayer.setMuted(false);
                            }
                            MusicPlayer.setVolume(expPercent * 25);
                            return;
                        case 262144:
                            hoverIndex = 0;
                            setState(2);
                            break;
                        default:
                            break;
                    }
                    break;
                case 10:
                    switch (eventCode) {
                        case 1:
                        case 131072:
                            return;
                        case 2:
                            // The info lines scroll with wrap over infoLines, and back resets to
                            // the first line.
                            dragOffsetX = dragOffsetX == 0 ? infoLines.length - 1 : dragOffsetX - 1;
                            return;
                        case 4:
                            dragOffsetX = dragOffsetX == infoLines.length - 1 ? 0 : dragOffsetX + 1;
                            return;
                        case 262144:
                            dragOffsetX = 0;
                            setState(2);
                            break;
                        default:
                            break;
                    }
                    return;
                default:
                    break;
            }
        }
    }
}
