package unnamed;

/**
 * The Logger evaluator over one shared static table, so a value set by "lv=..." is seen by later
 * formulas.
 */
public final class NumParser{
	private static final Logger variables=new Logger();
	
	public static long parse(String expr){
		return variables.evaluate(expr);
	}
}
