package unnamed;

/**
 * One skill: a normal skill paid with energy, or an ultimate (usesCt) paid with CT.
 */
public final class EquipSlot{
	public final String name;
	public final String animation;
	public final int minDamage;
	public final int maxDamage;
	/** Formula text, evaluated as a percentage of the damage. */
	public final String damageRate;
	/** Formula text, a percentage added to the defence-break chance. */
	public final String breakBonus;
	public final boolean ranged;
	public final boolean usesCt;
	public final int energyCost;
	public final int ctCost;
	
	public EquipSlot(String name,String animation,int minDamage,int maxDamage,String damageRate,String breakBonus,boolean ranged,boolean usesCt,int energyCost,int ctCost){
		this.name=name;
		this.animation=animation;
		this.minDamage=minDamage;
		this.maxDamage=maxDamage;
		this.damageRate=damageRate;
		this.breakBonus=breakBonus;
		this.ranged=ranged;
		this.usesCt=usesCt;
		this.energyCost=energyCost;
		this.ctCost=ctCost;
	}
}
