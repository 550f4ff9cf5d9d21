package cn.com.cyrotor.twof.system;

import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import billing.SmsBilling;
import unnamed.ConfigReader;
import unnamed.Item;
import unnamed.MathUtil;
import unnamed.Recipe;
import unnamed.SaveRecord;
import unnamed.SpriteBank;
import unnamed.StringTable;

/**
 * The game's tables, texts and constants, with the script-text helpers and the save
 * slots. load() fills the tables once at start from these resources:
 * - /str/item.str: one item a line, 10 fields split by "|": name | category (材料类, 装备类, else
 *   consumable) | use (恢复, 强化, else none) | slot (武器 护甲 鞋子 护符, else none) | price (-1: not
 *   for sale) | use script | equip script | buff duration in ms | description | effect text;
 * - /str/set.str: one set a line, 7 fields split by "|": weapon | armour | shoes | charm | set
 *   name | set-bonus script | set-effect text;
 * - /str/recipe.str: one recipe a line, "result|material(count),material(count)...", in the
 *   order of the crafting menu;
 * - /str/config_game.str (key=value): 随机物品 (itemList) and 拾取物品 (PICKUP_LIST), each a ","
 *   list of name(weight) with weights adding up to 100.
 * Script statements are "object.command(arg,arg...)[condition,condition...]" separated by ";";
 * the argument and the condition lists are optional, and a "," or ";" inside parentheses or
 * brackets does not separate.
 */
public final class GameConfig{
	
	public static final int DECAY_RATE=2;
	public static final int SHAKE_STEP=10;
	public static final int MAX_QUEUE=3;
	public static final int MAX_SCROLL_STEP=16;
	public static final int MAX_SKEW=30;
	public static final int PARALLAX_PERCENT=50;
	public static final int NPC_COUNT=4;
	public static final int PAUSE_MIN=1000;
	public static final int PAUSE_MAX=3000;
	public static final int WAIT_MIN=4;
	public static final int WAIT_MAX=12;
	public static final int ACTION_TIME=500;
	public static final int STEP_SIZE=8;
	public static final int walkSpeed=3;
	
	/** Battle layout, expressions over screen.width and screen.height; unit x is from the centre, y from the ground's bottom. */
	public static final String SCREEN_WIDTH_KEY="screen.width";
	public static final String SCREEN_HEIGHT_KEY="screen.height";
	public static final String HERO_X="-36";
	public static final String HERO_Y="-84";
	public static final String ENEMY0_X="36";
	public static final String ENEMY0_Y="-84";
	public static final String ENEMY1_X="56";
	public static final String ENEMY1_Y="-70";
	public static final String MENU_ANCHOR_X="screen.width/2";
	public static final String MENU_ANCHOR_Y="screen.height/2";
	public static final String MENU_SLOT0_X="4";
	public static final String MENU_SLOT0_Y="4";
	public static final String MENU_SLOT1_X="screen.width-104";
	public static final String MENU_SLOT1_Y="4";
	public static final String MENU_SLOT2_X="screen.width-104";
	public static final String MENU_SLOT2_Y="32";
	public static final String MENU_SLOT3_X="4";
	public static final String MENU_SLOT3_Y="4";
	public static final String MENU_SLOT4_X="screen.width-104";
	public static final String MENU_SLOT4_Y="4";
	public static final String MENU_STATUS_X="4";
	public static final String MENU_STATUS_Y="screen.height-48";
	public static final String MENU_LIST_X="8";
	public static final String MENU_LIST_Y="56";
	
	/** Rock grab zones, rows {dx, dy, width, height, facing the hero must have}. */
	public static final int[][] rockBoxesA={{0,16,16,8,1},{0,-8,16,8,2},{16,0,8,16,4},{-8,0,8,16,8}};
	public static final int[][] rockBoxesB=rockBoxesA;
	
	public static final String[] TITLE_TEXTS={
		"提示：体力蓄满后按2键或4键出招。",
		"提示：CT足够时按1键或3键施放绝技。",
		"提示：体力蓄满时按5键打开战斗菜单，可以使用物品或逃跑。"
	};
	public static final String helpText="【移动】\n方向键行走，连按两次奔跑。\n【调查】\n面对人物或石头按确定键，可以对话、搬起或推动。\n【战斗】\n体力蓄满后按2、4键出招，17级与22级后还可用6、8键；CT足够时按1、3键施放绝技；体力蓄满时按5键打开战斗菜单。\n【菜单】\n左软键打开菜单：人物、物品、天赋、打造、祈祷与系统。\n【人物】\n分配属性点后确定，或恢复原样；更换装备，查看技能。\n【物品】\n使用道具，查看材料，穿戴装备。\n【天赋】\n用天赋点学习和提升天赋，按*键看说明。\n【打造】\n材料足够时可以打造装备。\n【祈祷】\n四种祈祷各有不同的效果。\n【系统】\n存档、读档、音量与帮助。";
	public static final String aboutText="一款角色扮演游戏。\n\n本程序仅供学习交流。";
	/** Run on entering the character page, on entering the talent page, and on closing the menu (or a shop): the last takes down the dialogue that opened it. */
	public static final String[] systemScripts={"","","dialogBox.hideDialog();dialogBox.hidePortrait()"};
	/** The four prayers 强化 丰收 新生 悔悟; 强化 is the paid feature (fee 0). */
	public static final String[] guideScripts={
		"system.markFee(0)",
		"user.addRandomItem()",
		"user.addHP(9999)",
		"user.resetAttributes()"
	};
	
	public static String[][] itemTable;
	public static String[][] setBonusTable;
	public static String itemList;
	public static String PICKUP_LIST;
	public static Recipe[] recipes;
	public static final SaveRecord[] saveSlots=new SaveRecord[3];
	private static final boolean[] fees=new boolean[4];
	
	public static void load() throws Exception{
		itemTable=rows("/str/item.str");
		setBonusTable=rows("/str/set.str");
		ConfigReader lists=new ConfigReader("/str/config_game.str");
		itemList=lists.getValue("随机物品");
		PICKUP_LIST=lists.getValue("拾取物品");
		String[][] data=rows("/str/recipe.str");
		recipes=new Recipe[data.length];
		for(int i=0;i<data.length;i++){
			recipes[i]=new Recipe(data[i][0]);
			String[] parts=MathUtil.split(data[i][1],",");
			for(int j=0;j<parts.length;j++){
				recipes[i].requirements.addElement(new Item(getName(parts[j]),Integer.parseInt(getArgs(parts[j])[0])));
			}
		}
		for(int i=0;i<saveSlots.length;i++){
			try{
				RecordStore store=RecordStore.openRecordStore("save"+i,false);
				saveSlots[i]=SaveRecord.fromBytes(store.getRecord(1));
				store.closeRecordStore();
			}catch(RecordStoreNotFoundException e){
				saveSlots[i]=null;
			}
		}
	}
	
	private static String[][] rows(String path) throws Exception{
		String[] lines=StringTable.load(path);
		String[][] rows=new String[lines.length][];
		for(int i=0;i<lines.length;i++){
			rows[i]=MathUtil.split(lines[i],"|");
		}
		return rows;
	}
	
	/**
	 * Writes a record into RMS under its slot (record.id) and shows it in saveSlots.
	 */
	public static void saveSlot(SaveRecord record) throws Exception{
		byte[] bytes=record.toBytes();
		RecordStore store=RecordStore.openRecordStore("save"+record.id,true);
		if(store.getNumRecords()==0){
			store.addRecord(bytes,0,bytes.length);
		}else{
			store.setRecord(1,bytes,0,bytes.length);
		}
		store.closeRecordStore();
		saveSlots[record.id]=record;
	}
	
	/**
	 * Fee flags live only in memory. markFee asks the billing service and sets the flag only when
	 * it answers paid.
	 */
	public static void markFee(int n){
		if(SmsBilling.pay(n)){
			fees[n]=true;
		}
	}
	
	public static void unmarkFee(int n){
		fees[n]=false;
	}
	
	public static boolean isEnabled(int n){
		return fees[n];
	}
	
	public static boolean isNpcNeeded(SpriteBank[] banks,int index){
		for(int i=0;i<banks.length;i++){
			if(banks[i]!=null&&banks[i].needsLoad(index)){
				return true;
			}
		}
		return false;
	}
	
	public static String[] splitStatements(String script){
		return splitTop(script,';');
	}
	
	/**
	 * The text before the first "(" or "[", trimmed: "name" of "name(30)", "a.b" of "a.b(x)".
	 */
	public static String getName(String s){
		return s.substring(0,headEnd(s)).trim();
	}
	
	/**
	 * The word after the last "." of the name: "setText" of "dialogBox.setText(...)".
	 */
	public static String commandOf(String statement){
		String name=getName(statement);
		return name.substring(name.lastIndexOf('.')+1);
	}
	
	/**
	 * The trimmed arguments inside the first parentheses, empty when there are none.
	 */
	public static String[] getArgs(String s){
		int open=headEnd(s);
		return open<s.length()&&s.charAt(open)=='('?splitTop(s.substring(open+1,closeOf(s,open)),','):new String[0];
	}
	
	/**
	 * The trimmed conditions inside the brackets after the arguments, empty when there are none.
	 */
	public static String[] conditionsOf(String statement){
		int at=headEnd(statement);
		if(at<statement.length()&&statement.charAt(at)=='('){
			at=closeOf(statement,at);
		}
		at=statement.indexOf('[',at);
		return at<0?new String[0]:splitTop(statement.substring(at+1,statement.lastIndexOf(']')),',');
	}
	
	private static int headEnd(String s){
		int i=0;
		while(i<s.length()&&s.charAt(i)!='('&&s.charAt(i)!='['){
			i++;
		}
		return i;
	}
	
	private static int closeOf(String s,int open){
		int depth=0;
		for(int i=open;;i++){
			char c=s.charAt(i);
			if(c=='('){
				depth++;
			}else if(c==')'&&--depth==0){
				return i;
			}
		}
	}
	
	/**
	 * Splits on sep outside parentheses and brackets and trims the pieces; blank text gives none.
	 */
	private static String[] splitTop(String s,char sep){
		Vector parts=new Vector();
		if(s.trim().length()>0){
			int depth=0;
			int start=0;
			for(int i=0;i<=s.length();i++){
				char c=i<s.length()?s.charAt(i):sep;
				if(c=='('||c=='['){
					depth++;
				}else if(c==')'||c==']'){
					depth--;
				}else if(c==sep&&depth==0){
					parts.addElement(s.substring(start,i).trim());
					start=i+1;
				}
			}
		}
		String[] result=new String[parts.size()];
		parts.copyInto(result);
		return result;
	}
	
	// Drawing
	/** Frame styles: GraphicsHelper draws every style alike. */
	public static final int frameStyle=0;
	public static final int panelStyle=0;
	public static final int boxStyle=0;
	public static final int TEXT_BOX_STYLE=0;
	/** Insets inside a frame (its border is 4 px) and list margins, in px. */
	public static final int borderLeft=4;
	public static final int borderTop=4;
	public static final int paddingX=4;
	public static final int paddingY=4;
	public static final int panelMarginX=4;
	public static final int panelMarginY=4;
	public static final int marginX=4;
	public static final int marginY=4;
	public static final int marginTop=4;
	public static final int listMargin=8;
	public static final int borderSize=8;
	public static final int titleHeight=18;
	/** Fills behind pages and lists, in the skin's browns. */
	public static final int panelColor=0x3a2814;
	public static final int listColor=0x4d4633;
	public static final int listBackgroundColor=0x4d4633;
	public static final int innerColor=0x4d4633;
	public static final int fillColor=0x2a1e10;
	/** px a dialogue line slides up per paint when a TextBox scrolls. */
	public static final int textScrollSpeed=4;
	/** px between dialogue lines. */
	public static final int TEXT_BOX_LINE_SPACING=2;
	/** Battle numbers: most digits shown before overflow glyphs, digit advances and the status icons' spacing, in px. */
	public static final int maxDigits=4;
	public static final int dmgWidth=10;
	public static final int crtWidth=12;
	public static final int healWidth=10;
	public static final int iconSpacing=18;
	
	/** A renderer of the game's UI skin. */
	public static GraphicsHelper createRenderer(){
		return new GraphicsHelper();
	}
}
