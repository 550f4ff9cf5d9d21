package unnamed;

/** Runs a script: statements separated as GameConfig.splitStatements reads them. */
public interface GameContext {
	public void runScript(String script, Object context);
}
