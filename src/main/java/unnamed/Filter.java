package unnamed;

/** Level.load hands each entity it reads to accept; the result (or null to drop it) is kept. */
public interface Filter {
	public Entity accept(Entity entity);
}
