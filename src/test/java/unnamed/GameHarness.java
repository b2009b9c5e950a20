package unnamed;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless host, in this JVM, and drives it as the
 * phone does: through the canvas key events, reading the game's own state. The game is one set
 * of statics with a running thread, so each test class gets a JVM of its own.
 */
public abstract class GameHarness {
	/**
	 * Raw key codes handed straight to the canvas, so they must be the values that Arena's
	 * keyPressed tests for.
	 */
	static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3;
	/**
	 * These are compared as they stand with TypingGame.gameState; states 1, 12 and 16 are used by
	 * number further down.
	 */
	static final int TITLE = 2, MODE = 3, LEVEL = 4, PAUSE = 5, QUIT_CONFIRM = 6, INSTRUCTIONS = 7, DETAIL = 8,
		HISCORE_ENTRY = 9, HISCORE_MENU = 10, HISCORE_LOCAL = 11, HISCORE_GLOBAL = 13, CREDITS = 14,
		LEVEL_INTRO = 17, PLAYING = 18, GAME_PASS = 19, TIME_UP = 21, GAME_OVER = 22;
	/** The keypad digit of each letter A to Z. */
	static final String KEYPAD = "22233344455566677778889999";

	interface Check {
		boolean ok() throws Exception;
	}

	/**
	 * Polls every 10 ms. On timeout the error names the state the game is stuck in, which is
	 * usually the clue to a failing test.
	 */
	static void waitFor(String what, long millis, Check check) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!check.ok()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + " in state " + TypingGame.gameState);
			}
			Thread.sleep(10);
		}
	}

	/** Waits for the state, then for two more frames, so that no key lands in the frame that entered it. */
	static void waitForState(int state) throws Exception {
		waitFor("state " + state, 20000, () -> TypingGame.gameState == state);
		waitTwoFrames();
	}

	/** Waits for two more frames, so that the frame under way, and any state it entered, is done. */
	static void waitTwoFrames() throws Exception {
		int frame = Arena.frameCounter;
		waitFor("two frames", 5000, () -> Arena.frameCounter - frame >= 2);
	}

	/**
	 * A press costs at least 120 ms, so the 40 tries in fire take about 4.8 s and the 20 in select
	 * about 2.4 s.
	 */
	static void press(int key) throws Exception {
		Arena.instance.keyPressed(key);
		Thread.sleep(60);
		Arena.instance.keyReleased(key);
		Thread.sleep(60);
	}

	static int digitFor(char letter) {
		// Uppercase A to Z only: 'C' is index 2, whose digit '2' gives KEY_NUM2.
		return Canvas.KEY_NUM0 + KEYPAD.charAt(letter - 'A') - '0';
	}

	/**
	 * Fires until the screen leaves its state: screens that count down take fire after 500 ms.
	 * Then waits two frames, so that the new state's setup is done before a test reads it.
	 */
	static void fire() throws Exception {
		int state = TypingGame.gameState;
		// If the state never changes, fire returns without waiting, and the caller's next check
		// fails instead.
		for (int i = 0; i < 40 && TypingGame.gameState == state; i++) {
			press(FIRE);
		}
		if (TypingGame.gameState != state) {
			waitTwoFrames();
		}
	}

	/** Moves the menu cursor down to the line and fires. */
	static void select(int line) throws Exception {
		// After 20 presses it fires on whatever line the cursor is on.
		for (int i = 0; i < 20 && Arena.selectedLine != line; i++) {
			press(DOWN);
		}
		fire();
	}

	/** Starts the MIDlet in the headless host, once in this JVM. */
	static void startMidlet() {
		// Arena.instance stays null until the MIDlet has been built, so the host is started at
		// most once per JVM.
		if (Arena.instance == null) {
			Headless.main(new String[] { "--usesystemclassloader", "brirero.BubbleBeeQuickType.BBQT" });
		}
	}

	/** Starts the MIDlet if need be, then brings the game back to the title menu. */
	static void toTitle() throws Exception {
		startMidlet();
		waitFor("the game thread", 20000, () -> Arena.gameThread != null && TypingGame.gameState != 0);
		long end = System.currentTimeMillis() + 60000;
		// Backs out of whatever screen an earlier test left. Menus pick their back line, and
		// states 12, 16 and TIME_UP are waited out, since they seem to leave by themselves. Any
		// other state takes fire.
		while (TypingGame.gameState != TITLE && System.currentTimeMillis() < end) {
			switch (TypingGame.gameState) {
			case MODE:
				select(3);
				break;
			case HISCORE_MENU:
				select(2);
				break;
			case PAUSE:
			case QUIT_CONFIRM:
				select(1);
				break;
			case TIME_UP:
			case 12:
			case 16:
				Thread.sleep(50);
				break;
			default:
				press(FIRE);
			}
		}
		waitForState(TITLE);
	}

	/** Starts a mode from the title: 0 normal, 1 scramble, 2 time attack. */
	static void startMode(int mode) throws Exception {
		select(0);
		waitForState(MODE);
		select(mode);
	}

	/** Types the current word to its end, reading each letter off the column. */
	static void typeWord() throws Exception {
		waitFor("a word", 20000, () -> TypingGame.currentWord != null || TypingGame.gameState != PLAYING);
		WordColumn word = TypingGame.currentWord;
		while (word != null && TypingGame.currentWord == word) {
			try {
				// After the last letter the indices run past the end. The exception is swallowed
				// until the game replaces the word.
				press(digitFor(word.letterRows[word.currentRow][word.currentColumn]));
			}
			catch (ArrayIndexOutOfBoundsException finished) {
				Thread.sleep(10);
			}
		}
	}

	/** Presses a digit that the current word's next letter is not on. */
	static void pressWrongDigit() throws Exception {
		waitFor("a word", 20000, () -> TypingGame.currentWord != null);
		WordColumn word = TypingGame.currentWord;
		char letter = word.letterRows[word.currentRow][word.currentColumn];
		// 'A' is on 2 and 'Z' on 9, so one of them is always a wrong digit.
		press(digitFor(digitFor(letter) == digitFor('A') ? 'Z' : 'A'));
	}
}
