/*
 * Plays each mode through the key events: scoring, missing, passing a level and losing every life
 * in normal play, scramble's random words, time attack's clock, the level menu and pause. Tests
 * run in name order and share the game's statics: job03 raises the highest normal level to 2,
 * job06 sets 7 to get the level menu, and job07 sets 1 to go straight to the level intro.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import brirero.BubbleBeeQuickType.BBQT;

/** The three modes, level select and pause. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest extends GameHarness {

	@Test
	public void job03NormalPlayScoresPassesTheLevelThenEndsInGameOver() throws Exception {
		toTitle();
		startMode(0);
		waitForState(LEVEL_INTRO);
		assertEquals(1, TypingGame.level);
		fire();
		assertEquals(PLAYING, TypingGame.gameState);

		typeWord();
		assertTrue(TypingGame.score > 0);
		typeWord();
		assertEquals(2, TypingGame.wordsDone);
		assertEquals(2, TypingGame.combo);

		pressWrongDigit();
		// A miss drops the combo back to 1, not 0.
		assertEquals(1, TypingGame.combo);
		int score = TypingGame.score;
		// KEYPAD puts no letter on key 1, so this press is always a miss, and it costs score.
		press(Canvas.KEY_NUM1);
		assertTrue(TypingGame.score < score);

		while (TypingGame.gameState == PLAYING) {
			typeWord();
		}
		waitForState(GAME_PASS);
		assertEquals(9, TypingGame.wordsDone);
		assertEquals(2, TypingGame.level);
		assertEquals(2, TypingGame.highestLevels[0]);

		fire();
		waitForState(LEVEL_INTRO);
		fire();
		// In level 2 every word is missed with key 1 until the lives run out.
		while (TypingGame.gameState == PLAYING) {
			if (TypingGame.currentWord != null) {
				press(Canvas.KEY_NUM1);
			}
			Thread.sleep(20);
		}
		waitForState(GAME_OVER);
		assertEquals(0, TypingGame.wordsDone);
		assertEquals(0, TypingGame.lives);
	}

	@Test
	public void job04ScrambleUsesRandomLettersOfTheLevelsLengths() throws Exception {
		toTitle();
		startMode(1);
		waitForState(LEVEL_INTRO);
		// Scramble runs with input flags 2, and level 1's words are all three letters long.
		assertEquals(2, TypingGame.inputFlags);
		for (char[] word : TypingGame.words) {
			assertEquals(3, word.length);
			for (char letter : word) {
				assertTrue(letter >= 'A' && letter <= 'Z');
			}
		}
		fire();
		typeWord();
		typeWord();
		assertEquals(2, TypingGame.wordsDone);
		assertTrue(TypingGame.score > 0);
	}

	@Test
	public void job05TimeAttackPlaysLevelSevenUntilTimeUp() throws Exception {
		toTitle();
		startMode(2);
		waitForState(PLAYING);
		assertEquals(7, TypingGame.level);
		assertEquals(100, TypingGame.totalWords);
		assertEquals(5, TypingGame.maxWordLength);
		int clock = TypingGame.timeLeft;
		typeWord();
		assertEquals(1, TypingGame.wordsDone);
		assertTrue(TypingGame.timeLeft < clock);

		// A small clock ends the run quickly; time up sets the level back to 1, and the entry
		// screen follows only if the score earns a place.
		TypingGame.timeLeft = 200;
		waitForState(TIME_UP);
		assertEquals(1, TypingGame.level);
		waitFor("the hiscore screens", 5000,
			() -> TypingGame.gameState == HISCORE_ENTRY || TypingGame.gameState == HISCORE_LOCAL);
	}

	@Test
	public void job06LevelSelectStartsTheChosenGroupOfLevels() throws Exception {
		toTitle();
		TypingGame.highestLevels[0] = 7;
		startMode(0);
		assertEquals(LEVEL, TypingGame.gameState);
		assertEquals(3, Arena.lines.length);
		assertEquals("LEVEL 7", new String(Arena.lines[2]));
		select(2);
		waitForState(LEVEL_INTRO);
		assertEquals(7, TypingGame.level);
		assertEquals("LEVEL 7", new String(Arena.lines[0]));
	}

	@Test
	public void job07PauseContinuesOrQuitsAndHidingThePhonePauses() throws Exception {
		toTitle();
		TypingGame.highestLevels[0] = 1;
		startMode(0);
		waitForState(LEVEL_INTRO);
		fire();
		waitForState(PLAYING);
		fire();
		assertEquals(PAUSE, TypingGame.gameState);
		select(0);
		assertEquals(PLAYING, TypingGame.gameState);

		((BBQT) Arena.midlet).pauseApp();
		assertEquals(PAUSE, TypingGame.gameState);
		((BBQT) Arena.midlet).startApp();
		select(0);
		typeWord();
		assertEquals(1, TypingGame.wordsDone);

		fire();
		select(1);
		assertEquals(QUIT_CONFIRM, TypingGame.gameState);
		assertEquals("QUIT?sNO", new String(Arena.lines[0]));
		select(0);
		assertEquals(PAUSE, TypingGame.gameState);
		select(1);
		select(1);
		assertEquals(TITLE, TypingGame.gameState);
	}

	@Test
	public void levelsAddWordsSpeedUpAndLengthenWordsInTurn() throws Exception {
		toTitle();
		Method setupLevel = TypingGame.class.getDeclaredMethod("setupLevel");
		setupLevel.setAccessible(true);
		TypingGame.inputFlags = 1;
		// level: words, target, spawn interval, shortest and longest word
		int[][] expected = { { 1, 10, 8, 10000, 3, 3 }, { 2, 10, 8, 8500, 3, 3 }, { 3, 10, 8, 8500, 3, 4 },
			{ 4, 15, 12, 8500, 3, 4 }, { 15, 30, 25, 4438, 4, 7 } };
		// Each level changes one thing in turn: level 2 shortens the interval, level 3 lengthens
		// the longest word, level 4 adds words.
		for (int[] row : expected) {
			TypingGame.level = (byte) row[0];
			setupLevel.invoke(null);
			assertEquals(row[1], TypingGame.totalWords);
			assertEquals(row[2], TypingGame.targetWords);
			assertEquals(row[3], TypingGame.spawnInterval);
			assertEquals(row[4], TypingGame.minWordLength);
			assertEquals(row[5], TypingGame.maxWordLength);
			// The rise speed is the fixed screen height times 1000 over the interval; at level 1 a
			// height of 100 gives intToFixed(100000) / 10000.
			assertEquals(GameUtils.intToFixed(Arena.screenHeight * 1000) / row[3], TypingGame.riseSpeed);
		}
	}
}
