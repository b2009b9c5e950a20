/*
 * Walks the menus and the pages that need no play, going by menu line numbers and the state each
 * fire lands in. job01 must run first in the JVM, since it alone sees the fresh start; each later
 * test returns to the title through toTitle.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Start, the menus and the pages that need no play. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest extends GameHarness {

	@Test
	public void job01StartShowsTheSplashScreensThenTheTitle() throws Exception {
		startMidlet();
		// State 1 shows the splash screens one after the other, with loadIndex naming the one on
		// screen.
		waitForState(1);
		waitFor("the first splash", 5000, () -> Arena.overlay != null && TypingGame.loadIndex == 1);
		// A fire press counts only once more than 500 ticks have passed, so the single press below
		// moves to the second splash while the state stays 1.
		waitFor("fire to count", 5000, () -> TypingGame.elapsedTicks > 500);
		press(FIRE);
		waitFor("the second splash", 2000, () -> TypingGame.loadIndex == 2);
		assertEquals(1, TypingGame.gameState);
		fire();
		assertEquals(TITLE, TypingGame.gameState);
		assertNotNull(TypingGame.titleSprite);
		assertNotNull(TypingGame.background);
		assertEquals("PLAY!", new String(Arena.lines[0]));
		assertEquals(6, Arena.lines.length);

		// The sprite size the start reads is the average of its frames, and frames cut from a
		// sheet start from an image filled with the given colour.
		AnimatedSprite sprite = new AnimatedSprite(Image.createImage(10, 4));
		sprite.addImage(Image.createImage(20, 4));
		assertEquals(15, sprite.size.x);
		int[] pixel = new int[1];
		GameUtils.createFilledImage(2, 2, 0xFF0000).getRGB(pixel, 0, 1, 0, 0, 1, 1);
		// The mask drops the alpha byte, which the pixel may carry.
		assertEquals(0xFF0000, pixel[0] & 0xFFFFFF);
	}

	@Test
	public void job02MenusMoveWithWrapAroundAndCancelReturnsToTheTitle() throws Exception {
		toTitle();
		press(UP);
		assertEquals(5, Arena.selectedLine);
		press(DOWN);
		press(DOWN);
		assertEquals(1, Arena.selectedLine);
		press(UP);
		startMode(3);
		assertEquals(TITLE, TypingGame.gameState);
		select(0);
		assertEquals(MODE, TypingGame.gameState);
		assertEquals("TIME ATTACK", new String(Arena.lines[2]));
		press(UP);
		assertEquals(3, Arena.selectedLine);
		fire();
		assertEquals(TITLE, TypingGame.gameState);
	}

	@Test
	public void job09LocalScoresPageShowsTheTableAndReturns() throws Exception {
		toTitle();
		select(3);
		assertEquals(HISCORE_MENU, TypingGame.gameState);
		select(0);
		assertEquals(HISCORE_LOCAL, TypingGame.gameState);
		StringBuilder page = new StringBuilder();
		for (char[] line : Arena.lines) {
			page.append(new String(line)).append('\n');
		}
		assertTrue(page.toString(), page.toString().startsWith("LOCAL\nHISCORES\n\n------\nNORMAL\n------\nHARRY\nLEVEL 3\n1000\n"));
		fire();
		assertEquals(TITLE, TypingGame.gameState);
	}

	@Test
	public void job11InstructionsScrollAndCreditsReturnByTimer() throws Exception {
		toTitle();
		select(1);
		assertEquals(INSTRUCTIONS, TypingGame.gameState);
		assertEquals("INSTRUCTIONS", new String(Arena.lines[0]));
		int top = Arena.scrollPos.y;
		// Held for 500 ms rather than press's 60 ms, so the scroll moves far enough to see;
		// scrolling down lowers scrollPos.y.
		Arena.instance.keyPressed(DOWN);
		Thread.sleep(500);
		Arena.instance.keyReleased(DOWN);
		assertTrue(Arena.scrollPos.y < top);
		fire();
		assertEquals(TITLE, TypingGame.gameState);

		select(4);
		assertEquals(CREDITS, TypingGame.gameState);
		assertEquals("CREDITS", new String(Arena.lines[0]));
		// A small timer lets the credits end on their own without the full wait.
		TypingGame.stateTimer = 100;
		waitForState(TITLE);
	}

	@Test
	public void job12DetailSetsLowOrHighAndRedrawsTheBackdrop() throws Exception {
		toTitle();
		int skin = TypingGame.skin;
		select(2);
		assertEquals(DETAIL, TypingGame.gameState);
		select(1);
		assertEquals(TITLE, TypingGame.gameState);
		assertEquals(1, TypingGame.lowDetail);
		assertNull(TypingGame.background);
		assertNotEquals(skin, TypingGame.skin);

		select(2);
		assertEquals(1, Arena.selectedLine);
		press(UP);
		fire();
		assertEquals(0, TypingGame.lowDetail);
		assertNotNull(TypingGame.background);
	}
}
