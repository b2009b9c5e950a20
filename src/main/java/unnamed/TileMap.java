package unnamed;

/**
 * Plain holder whose fields are set and read directly, with no checks.
 */
public class TileMap {

	public Point size;

	public int flags;

	/**
	 * Direct reference to the source data, not a copy
	 */
	public byte[] tiles;

	public int depth;
}
