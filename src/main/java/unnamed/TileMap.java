package unnamed;

/**
 * Plain holder whose fields are set and read directly, with no checks.
 */
public class TileMap {

	public Point bounds;

	public int code;

	/**
	 * Direct reference to the source data, not a copy
	 */
	public byte[] data;

	public int level;
}
