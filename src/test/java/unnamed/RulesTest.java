/*
 * Checks the helpers the game rests on without driving the emulator: text wrapping, the score
 * client's form bodies and replies, the node list, tile lookup, the camera and tile marking. The
 * score client's settings are static, so its first check needs a JVM where no client id was set
 * yet.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** The rules the jobs rest on, in parts that run without the emulator. */
public class RulesTest {

	private static String[] strings(char[][] lines) {
		String[] result = new String[lines.length];
		for (int i = 0; i < lines.length; i++) {
			result[i] = new String(lines[i]);
		}
		return result;
	}

	@Test
	public void wrapTextBreaksLinesAndWrapsAtSpacesHalfSpacesPeriodsOrHard() {
		// Width 0 breaks only at newlines; with false the newline stays inside the one line.
		assertArrayEquals(new String[] { "PLAY!", "", "EXIT" }, strings(GameUtils.wrapText("PLAY!\n\nEXIT", true, 0)));
		assertArrayEquals(new String[] { "A\nB" }, strings(GameUtils.wrapText("A\nB", false, 0)));
		assertArrayEquals(new String[] { "TYPE THE", "LETTERS" }, strings(GameUtils.wrapText("TYPE THE LETTERS", true, 10)));
		// The s in QUIT?sNO breaks the line and is dropped, a period stays at the end of its line,
		// and text with no break point is cut hard at the width, here 4.
		assertArrayEquals(new String[] { "QUIT?", "NO" }, strings(GameUtils.wrapText("QUIT?sNO", true, 6)));
		assertArrayEquals(new String[] { "WWW.", "GAMES" }, strings(GameUtils.wrapText("WWW.GAMES", true, 6)));
		assertArrayEquals(new String[] { "ABCD", "EFGH", "IJ" }, strings(GameUtils.wrapText("ABCDEFGHIJ", true, 4)));
	}

	@Test
	public void scoreClientChecksItsSettingsThenBuildsBothFormBodies() {
		// Each missing setting gives its own code, checked in order: no client id 3, no password
		// 4, no game id 1, and no body is built on failure.
		ScoreClient.submitScore("A", 1, "1");
		assertEquals(3, ScoreClient.resultCode);
		ScoreClient.setClientId(10);
		ScoreClient.requestScores(0);
		assertEquals(4, ScoreClient.resultCode);
		ScoreClient.setPassword("P W");
		ScoreClient.submitScore("A", 1, "1");
		assertEquals(1, ScoreClient.resultCode);
		assertNull(ScoreClient.postRequest);

		ScoreClient.setGameId(35);
		ScoreClient.setSubGameId(2);
		ScoreClient.setDump("|1.0|");
		ScoreClient.submitScore("AB C", 700, "700");
		assertEquals(0, ScoreClient.resultCode);
		// Spaces encode as %20 and the bars as %7C, and rxv=11 ends each body.
		assertEquals("gid=35&cid=10&cpw=P%20W&sgd=2&pid=AB%20C&score=700&scp=700&rxv=11&dump=%7C1.0%7C",
			ScoreClient.postRequest);
		ScoreClient.requestScores(3);
		assertEquals("gid=35&cid=10&cpw=P%20W&sgd=2&vw=0&start=3&rxv=11", ScoreClient.postRequest);
	}

	@Test
	public void scoreClientReadsScoresAndNamesFromAReply() {
		ScoreClient.serverMessage = "900;AL;500;BOB;END;";
		// Fields alternate score and name, so fieldAt(i) reads field 2i and valueAt(i) field 2i +
		// 1; END is field 4.
		assertEquals("900", ScoreClient.fieldAt(0));
		assertEquals("AL", ScoreClient.valueAt(0));
		assertEquals("500", ScoreClient.fieldAt(1));
		assertEquals("BOB", ScoreClient.valueAt(1));
		assertEquals("END", ScoreClient.fieldAt(2));
	}

	@Test
	public void nodeListAddsAtEitherEndAndRemovesHeadTailAndMiddle() {
		NodeList list = new NodeList();
		ListNode a = new ListNode("a"), b = new ListNode("b"), c = new ListNode("c"), d = new ListNode("d");
		list.addTail(b);
		list.addHead(a);
		list.addTail(c);
		list.addTail(d);
		assertSame(a, list.head);
		assertSame(d, list.tail);
		assertEquals(4, list.size);

		// Removing a middle node joins its neighbours, and removing an end moves head or tail and
		// clears the new end's link.
		list.remove(c);
		assertSame(d, b.next);
		assertSame(b, d.previous);
		list.remove(a);
		assertSame(b, list.head);
		assertNull(b.previous);
		list.remove(d);
		assertSame(b, list.tail);
		assertNull(b.next);
		assertEquals(1, list.size);
		list.remove(b);
		assertEquals(true, list.isEmpty());
		assertNull(list.tail);
	}

	private static RayCastLayer layer(int flags, int depth, byte[] tiles) {
		RayCastLayer layer = new RayCastLayer();
		layer.flags = flags;
		layer.depth = depth;
		layer.tiles = tiles;
		layer.size = new Point();
		layer.size.set(3, 2);
		layer.cellSize = new Point();
		layer.cellSize.set(16, 16);
		layer.origin = new Point();
		return layer;
	}

	private static Point at(int x, int y) {
		Point p = new Point();
		p.set(x, y);
		return p;
	}

	@Test
	public void tileCodesNeedLookupAndRespectBoundsOrWrap() {
		// Three columns by two rows of 16 pixel cells, one byte each; with flag 0x100, 0x80 reads
		// 2 and 0x81 reads 3, while a plain 5 and points outside the grid read 0.
		byte[] tiles = { 0, (byte) 0x80, (byte) 0x81, 5, 0, 0 };
		RayCastLayer bounded = layer(0x100, 1, tiles);
		assertEquals(0, bounded.getTileCode(at(8, 8)));
		assertEquals(2, bounded.getTileCode(at(20, 8)));
		assertEquals(3, bounded.getTileCode(at(40, 8)));
		assertEquals(0, bounded.getTileCode(at(8, 20)));
		assertEquals(0, bounded.getTileCode(at(56, 8)));
		assertEquals(0, bounded.getTileCode(at(8, 40)));
		assertEquals(0, layer(0, 1, tiles).getTileCode(at(20, 8)));

		RayCastLayer wrapping = layer(0x130, 1, tiles);
		// With 0x130 positions wrap: x 68 is column 4, back to column 1, and x -24 reads the last
		// column while y 40 wraps to row 0.
		assertEquals(2, wrapping.getTileCode(at(20 + 48, 8)));
		assertEquals(3, wrapping.getTileCode(at(-24, 8 + 32)));

		// With two bytes a cell, the lookup reads each cell's first byte.
		RayCastLayer deep = layer(0x100, 2, new byte[] { 0, 0, (byte) 0x80, 0, (byte) 0x81, 0, 0, 0, 0, 0, 0, 0 });
		// With depth 2, cell n starts at byte 2n, so cell 1 reads 0x80 at byte 2.
		assertEquals(2, deep.getTileCode(at(20, 8)));
		assertEquals(3, deep.getTileCode(at(40, 8)));
	}

	@Test
	public void cameraMovesByItsVelocityAndKeepsItsPreviousPixelPosition() {
		Camera camera = new Camera();
		camera.velocity.set(GameUtils.intToFixed(10), GameUtils.intToFixed(-4));
		camera.update(1000);
		camera.update(500);
		// Velocity counts per 1000 time units: 10 after the first step, then 5 more;
		// previousPosition holds the position before the last step.
		assertEquals(15, camera.position.x);
		assertEquals(-6, camera.position.y);
		assertEquals(10, camera.previousPosition.x);
		assertEquals(-4, camera.previousPosition.y);
	}

	@Test
	public void markVisibleTilesRevealsOnlyPositiveTilesInTheSceneView() {
		Arena.scene.position.set(0, 0);
		Arena.scene.offset.set(20, 40);
		byte[] tiles = { 1, 2, 3, 4, (byte) 0x80, 6 };
		// Marking negates each positive tile whose centre is in view; non-positive bytes such as
		// 0x80 stay as they are.
		layer(0, 1, tiles).markVisibleTiles(Arena.scene);
		// Cell centres at x 8 and 24, y 8 and 24: only the first column lies in the 20 pixel view.
		assertArrayEquals(new byte[] { -1, 2, 3, -4, (byte) 0x80, 6 }, tiles);

		Arena.scene.position.set(16, 0);
		Arena.scene.offset.set(30, 40);
		// The view now spans x 16 to 46, covering the centres 24 and 40 of columns 1 and 2.
		layer(0, 1, tiles).markVisibleTiles(Arena.scene);
		assertArrayEquals(new byte[] { -1, -2, -3, -4, (byte) 0x80, -6 }, tiles);
	}
}
