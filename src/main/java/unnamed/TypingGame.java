/*
 * Runs a keypad typing game on top of the Arena framework, with all game data held in static
 * fields. A static initializer reads the word tables from the "/w" resource and loads the menu
 * sprites. setState enters each state: it resets the shared menu and text fields and hands Arena a
 * display mode. tickGame and updateCursor then decide the next state from timers and menu picks.
 * During play, updateAll spawns word columns, matches number-key presses against the current
 * letter, scores them and ends the level with a pass or a fail, while shouldContinue loads the
 * level sprites and picks the words from the same resource. Player stats, names, unlocked levels
 * and local and global hiscores are kept in record stores through GameUtils and are sent to a
 * score server.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The main class of the game.
 */
public final class TypingGame extends Arena
{
	/** Index of the next splash image to show. */
	public static int loadIndex = 0;
	/** Splash images shown at start-up. */
	public static final String[] splashImages =
	{
		"/lg.png",
		"/brirero.png"
	};
	
	
	// Game data
	
	/** Default values for the statistics record, the first entry marks the record version. */
	public static final int[] defaultStats =
	{
		103, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};
	
	/** Game player stats. */
	public static final int[] stats =
	{
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};
	
	/** Last entered hiscore name. */
	public static String[] playerNames =
	{
		"A.........",
	};
	
	/** Highest level reached in each game mode. */
	public static int[] highestLevels =
	{
		1, 1, 1
	};
	
	/** Whether each local hiscore has been submitted. */
	public static int[] hiscoreSubmitted =
	{
		1, 1, 1, 1, 1, 1, 1, 1, 1
	};
	
	/** Hiscore names, the local entries first, then the global ones. */
	public static String[] hiscoreNames =
	{
		"TOM", "DICK", "HARRY", "TOM", " DICK", "HARRY", "TOM", " DICK", "HARRY",
		"TOM", "DICK", "HARRY", "TOM", "DICK", "HARRY", "TOM", "DICK", "HARRY",
	};
	
	/** High scores. */
	public static int[] hiscoreScores =
	{
		100, 500, 1000, 100, 500, 1000, 100, 500, 1000,
		100, 500, 1000, 100, 500, 1000, 100, 500, 1000,
	};
	
	/** High level/word counts. */
	public static int[] hiscoreLevels =
	{
		1, 2, 3, 1, 2, 3, 1, 2, 3,
		1, 2, 3, 1, 2, 3, 1, 2, 3,
	};
	
	/** Detail setting, 1 for low detail. */
	public static int lowDetail = 0;
	
	
	// Game resources
	
	/** Animation sprite for the score and multiplier digits. */
	public static AnimatedSprite digitSprite;
	
	/**
	 * Loaded in shouldContinue from packed entry 1 of "/i" and set to null on entering the title
	 * state; paintOverlay draws its frame 23 beside the combo digits and frame 18 after the time
	 * attack seconds.
	 */
	public static AnimatedSprite panelSprite;
	
	/**
	 * Loaded in shouldContinue from packed entry 1 of "/l" and released again whenever the title
	 * state is entered.
	 */
	public static AnimatedSprite letterSprite;
	
	/**
	 * Loaded in shouldContinue from packed entry 2 of "/l"; unlike the other level sprites, the
	 * title state does not clear it.
	 */
	public static AnimatedSprite keySprite;
	
	/**
	 * Loaded once in the static initializer from packed entry 3 of "/l".
	 */
	public static AnimatedSprite menuSprite;
	
	/**
	 * Loaded the first time the title state is entered, and dropped in the load-graphics state to
	 * free memory for play; drawTitle paints it only while it is non-null, so the title is rebuilt
	 * when the menu is next shown.
	 */
	public static AnimatedSprite titleSprite;
	
	/** Animation sprite for the loading and progress bars. */
	public static AnimatedSprite balloonSprite;
	
	
	// Game logic
	
	private static final byte GAMESTATE_PRELOAD = 1;
	/**
	 * State codes used by setState and tickGame. Their numeric order matters, because the default
	 * branch of tickGame and the end of the splash sequence both move to gameState + 1.
	 */
	private static final byte GAMESTATE_TITLE = 2;
	private static final byte GAMESTATE_MODE = 3;
	private static final byte GAMESTATE_LEVEL = 4;
	private static final byte GAMESTATE_PAUSE = 5;
	private static final byte GAMESTATE_QUIT_CONFIRM = 6;
	private static final byte GAMESTATE_INSTRUCTIONS = 7;
	private static final byte GAMESTATE_DETAIL = 8;
	private static final byte GAMESTATE_HISCORE_ENTRY = 9;
	private static final byte GAMESTATE_HISCORE_MENU = 10;
	private static final byte GAMESTATE_HISCORE_LOCAL = 11;
	private static final byte GAMESTATE_HISCORE_SUBMIT = 12;
	private static final byte GAMESTATE_HISCORE_GLOBAL = 13;
	private static final byte GAMESTATE_CREDITS = 14;
	private static final byte GAMESTATE_UNAVAILABLE = 15;
	private static final byte GAMESTATE_LOADGFX = 16;
	/**
	 * Must stay just below GAMESTATE_PLAYING, because the default tickGame branch moves from the
	 * intro to play by adding one.
	 */
	private static final byte GAMESTATE_LEVEL_INTRO = 17;
	private static final byte GAMESTATE_PLAYING = 18;
	private static final byte GAMESTATE_GAME_PASS = 19;
	private static final byte GAMESTATE_GAME_FAIL = 20;
	private static final byte GAMESTATE_TIME_UP = 21;
	private static final byte GAMESTATE_GAME_OVER = 22;
	private static final byte GAMESTATE_MESSAGE = 23;
	
	/**
	 * Current state; it is changed only through setState, which also resets the per-state fields.
	 */
	public static byte gameState;
	/**
	 * Milliseconds left before the state times out. Zero means the state has no timeout, and a
	 * negative value means it has expired, because tickCountdown steps past exactly zero.
	 */
	public static int stateTimer;
	/**
	 * Milliseconds since the state was entered; tickCountdown ignores skip keys until this passes
	 * 500, so a press that ended one screen does not also end the next one.
	 */
	public static int elapsedTicks;
	
	/**
	 * Skin index from 0 to 3 that selects the backdrop color and the tile frames in renderSkin;
	 * each call there picks a value different from the current one.
	 */
	public static byte skin;
	/** Pre-rendered menu background image. */
	public static AnimatedSprite background;
	/**
	 * Loading bar fill from 0 to 100. shouldContinue raises it by 10 for each of the four sprites,
	 * then by 50 / totalWords for each word read.
	 */
	public static byte loadProgress;
	/**
	 * ARGB color returned by renderSkin; drawBackground fills the screen with it whenever there is
	 * no pre-rendered background, as in low detail.
	 */
	public static int backgroundColor;
	
	/**
	 * Level number, starting at 1. setupLevel forces it to 7 in time attack, and when time runs
	 * out it is overwritten with wordsDone, so the hiscore table then stores a word count.
	 */
	public static byte level;
	/**
	 * Milliseconds left in time attack; startLevel sets 60000 and updateAll counts it down only in
	 * that mode.
	 */
	public static int timeLeft;
	/**
	 * Milliseconds until the next word column may spawn; updateAll counts it down and refills it
	 * after each spawn.
	 */
	public static int wordTimer;
	/**
	 * Milliseconds a column takes to rise one screen height. It starts at 10000 and is cut by 15%
	 * on levels 2, 5, 8 and so on.
	 */
	public static int spawnInterval;
	/**
	 * Fixed-point rise speed in pixels per second, derived as screen height times 1000 over
	 * spawnInterval; for example a 160 pixel screen and 10000 ms give 16 pixels per second.
	 */
	public static int riseSpeed;
	
	/**
	 * Number of lane heights the screen is split into when spacing spawns; 2 spawns a column each
	 * time the last one has risen half the screen.
	 */
	public static byte maxLanes;
	/**
	 * Bounds for random word lengths, inclusive; setupLevel starts both at the shortest length in
	 * the word table and raises them every third level up to 7.
	 */
	public static byte minWordLength;
	public static byte maxWordLength;
	/**
	 * Most words a column may carry; spawnWord picks 1 up to this value.
	 */
	public static byte wordCountMax;
	
	/**
	 * Score multiplier from 1 to 10; flawless words raise it and any wrong key resets it to 1.
	 */
	public static byte combo;
	/**
	 * Bounce of the combo digits in milliseconds, set to 1000 on each combo change and decayed to
	 * 0 by tickHud.
	 */
	public static int comboBounceTimer;
	
	/**
	 * Bits 1, 2 and 4 select normal, scramble or time attack mode. Bit 0x10 asks to skip the
	 * current word and bit 0x20 marks a typing key; updateAll clears both after each tick.
	 */
	public static byte inputFlags;
	/**
	 * Lives left in the run; startLevel sets it to 1 and a missed level target takes one away.
	 */
	public static byte lives;
	public static int score;
	/**
	 * Bounce per score digit, counted from the right, that falls from 1000 to 0. It has eight
	 * entries, but updateScore touches only positions 0 to 6.
	 */
	public static int[] scoreDigitOffsets = new int[8];
	
	/**
	 * Letters offered by the last number key, with bit n standing for 'A' + n; it is zero when no
	 * key was pressed this tick.
	 */
	public static int keyMask;
	/** Number of words typed correctly in a row. */
	public static byte streak;
	/** Whether the current word has been typed without mistakes. */
	public static boolean wordFlawless;
	/** Whether frame timing is being recorded. */
	public static boolean timingActive;
	
	/** Animation frame for the menu arrows. */
	public static int animFrame;
	
	/**
	 * Column the player is typing, or null until updateAll picks the first unfinished column in
	 * actor group 2.
	 */
	public static WordColumn currentWord;
	/**
	 * Words in the level; it is forced to 100 in time attack after the target has been worked out
	 * from the level value.
	 */
	public static byte totalWords;
	/**
	 * Words needed to pass, 85% of totalWords rounded down: 10 words give 8.
	 */
	public static byte targetWords;
	/**
	 * Words completed in this level; it is checked against targetWords when the level ends.
	 */
	public static byte wordsDone;
	/**
	 * Number of spawnWord calls this level, reset in shouldContinue.
	 */
	public static byte spawnCount;
	
	/**
	 * Header values from "/w": the number of starting-letter groups, then the shortest and longest
	 * word lengths held in the table.
	 */
	public static byte alphabetSize;
	public static byte minLetter;
	public static byte maxLetter;
	/**
	 * Number of word lengths per letter row of wordCounts and wordOffsets; lengths 3 to 7 give 5.
	 */
	public static byte letterStride;
	
	/**
	 * Raw header blocks read from "/w", each sized by the int that precedes it in the stream.
	 */
	public static byte[] wordIndexData;
	public static byte[] wordLengthData;
	/**
	 * Word count for each pair of letter group and length, indexed as letter * letterStride +
	 * length - minLetter.
	 */
	public static byte[] wordCounts;
	/**
	 * Character offset, from the start of "/w", of each group's first word. The words in a group
	 * all have the same length and follow each other without separators.
	 */
	public static int[] wordOffsets;
	
	/**
	 * Words picked for the current level, totalWords of them; spawnWord takes them in order
	 * through wordCursor.
	 */
	public static char[][] words;
	/**
	 * Index of the next word in words that spawnWord will hand out; time attack wraps it back to
	 * 0.
	 */
	public static byte wordCursor;
	public static int dataOffset;
	/**
	 * Text shown by the message state through text id 0.
	 */
	public static String customText;
	
	/**
	 * State that the message state moves to once it is dismissed.
	 */
	public static byte fallbackState;
	/**
	 * Frame count and milliseconds gathered during play while timingActive is set; recordStats
	 * turns them into an average frame rate.
	 */
	public static long timedFrames;
	public static long timedMillis;
	
	
	/**
	 * Runs once when the class loads: it sets the detail level from the memory size, reads the
	 * word table header and loads the menu sprites before any instance is built.
	 */
	static
	{
		try
		{
			// Less than 190 KB of total heap switches to low detail, so no pre-rendered background
			// image is made later.
			if(Runtime.getRuntime().totalMemory() < 190 * 1024)
				lowDetail = 1;
			
			// The header has three single bytes, then four blocks that each start with an int
			// length; the first three blocks hold bytes and the last holds ints.
			final DataInputStream in = new DataInputStream(
				GameUtils.openResource("/w"));
			
			dataOffset = 0;
			alphabetSize = (byte)in.read();
			minLetter = (byte)in.read();
			maxLetter = (byte)in.read();
			dataOffset += 3;
			
			// For example, lengths 3 to 7 give a stride of 5 entries per letter.
			letterStride = (byte)(maxLetter - minLetter + 1);
			
			final int size1 = in.readInt();
			wordIndexData = new byte[size1];
			in.readFully(wordIndexData);
			dataOffset += size1 + 1;
			
			final int size2 = in.readInt();
			wordLengthData = new byte[size2];
			in.readFully(wordLengthData);
			dataOffset += size2 + 1;
			
			final int size3 = in.readInt();
			wordCounts = new byte[size3];
			in.readFully(wordCounts);
			dataOffset += size3 + 1 ;
			
			final int size4 = in.readInt();
			wordOffsets = new int[size4];
			
			for(int i = 0; i < wordOffsets.length; ++i)
				wordOffsets[i] = in.readInt();
			
			dataOffset += size4 + 1;
			
			// Only the header is read here. shouldContinue opens the resource again later to read
			// the chosen words by offset.
			in.close();
			GameUtils.collectGarbage();
			
			menuSprite = GameUtils.loadSprite(
				GameUtils.readPackedEntry("/l", 3),
				0);
			
			new AnimatedSprite(GameUtils.loadPackedImage("/i", 4));
			
			balloonSprite = GameUtils.loadSprite(
				GameUtils.readPackedEntry("/i", 5),
				0);
			
			// Adds packed image 3 to the balloon sprite. drawBar paints this sprite's frames 0, 1
			// and 2 as the frame, the fill and the target marker.
			balloonSprite.addImage(GameUtils.loadPackedImage("/i", 3));
			
			GameUtils.collectGarbage();
		}
		catch(Exception e)
		{
			// A failure here leaves the remaining sprites null, and the catch stops the class load
			// from failing.
			GameUtils.logError(e, "BBQTGameEngine static init", 0);
		}
		
		// Fills the inherited Arena player field; updateAll and the paint methods cast it to
		// Playfield and depend on it being set.
		player = new Playfield();
		
		GameUtils.collectGarbage();
	}
	
	/**
	 * Constructs a new game.
	 */
	public TypingGame()
	{
		super(false);
		
		loadRecords();
	}
	
	/**
	 * Prepares a text to be shown for a game state.
	 *
	 * @param text
	 *					ID for the text that is to be displayed.
	 */
	private static void layoutText(final byte text)
	{
		// Wraps the text into lines that fit the screen width less two glyph widths, then centers
		// the block vertically using a line pitch of 1.5 glyph heights.
		final AnimatedSprite spr = GameUtils.fontGlyphs[0];
		final int padding = spr.size.y * 3 / 2;
		
		Arena.lines = GameUtils.wrapText(
			getText(text),
			true,
			(Arena.screenWidth - spr.size.x * 2) / spr.size.x);
		
		// Example: a 160 pixel screen, 8 pixel glyphs (pitch 12) and 10 lines give (160 - 120) / 2
		// = 20. A block taller than the screen gives a negative value, so it starts one pitch from
		// the top.
		int offset = (Arena.screenHeight - (padding *
			Arena.lines.length)) / 2;
		
		if(offset < 0)
			offset = padding;
		
		Arena.scrollPos.y = GameUtils.intToFixed(offset);
		Arena.textAnchor = Graphics.HCENTER | Graphics.VCENTER;
	}
	
	/**
	 * State transition logic for the game.
	 *
	 * @param newState
	 *					State to enter.
	 */
	public static void setState(final byte newState)
	{
		// Enters a state by first resetting the fields shared with Arena, then applying the setup
		// for that state. Some branches call setState again at once to pass through to another
		// state.
		System.out.println("State change: " + gameState + "->" + newState);
		
		gameState = newState;
		// Clears the fire flag so the press that caused this change is not read again by the new
		// state.
		Arena.backPressed = false;
		elapsedTicks = 0;
		// Starts each menu on its first line; the detail menu then overrides this with the current
		// setting.
		Arena.selectedLine = 0;
		
		Arena.overlayPos.set(Arena.screenWidth / 2,
			Arena.screenHeight / 2);
		
		Arena.scrollPos.set(
			GameUtils.intToFixed(Arena.screenWidth / 2),
			GameUtils.intToFixed(Arena.screenHeight - GameUtils.fontGlyphs[0].
			size.y * 2));
		
		Arena.overlayAnchor = Graphics.HCENTER | Graphics.VCENTER;
		Arena.textAnchor = Graphics.HCENTER | Graphics.VCENTER;
		
		switch(gameState)
		{
			// Each entry shows the next splash image for 3000 ms. tickGame re-enters this same
			// state when the timer runs out, so loadIndex walks through splashImages and then
			// falls through to the title.
			case GAMESTATE_PRELOAD:
			{
				Arena.fillColor = -1;
				
				try
				{
					// Are there any sprites left to load?
					if(loadIndex < splashImages.length)
					{
						Arena.overlay = new AnimatedSprite(
							GameUtils.loadImage(splashImages[loadIndex]));
						
						++loadIndex;
						stateTimer = 3000;
						
						// The arguments are the state and event flags passed straight to Arena.setState.
						Arena.setState((short)512, (short)641);
					}
					else
					{
						setState((byte)(gameState + 1));
					}
				}
				catch(Exception e)
				{
					GameUtils.logError(e, null, 1);
				}
			}
			break;
			
			case GAMESTATE_TITLE:
			{
				// Frees the play-time sprites and the word list so the title image and the skin
				// background fit into memory.
				letterSprite = null;
				panelSprite = null;
				digitSprite = null;
				words = null;
				GameUtils.collectGarbage();
				
				stateTimer = 3000;
				Arena.overlay = null;
				timingActive = false;
				
				Arena.lines = GameUtils.wrapText(
					getText((byte)1),
					true,
					0);
				
				// The title image and skin are built only when there is no title image yet: on the
				// first visit and after the load-graphics state has dropped it.
				if(titleSprite == null)
				{
					try
					{
						background = null;
						GameUtils.collectGarbage();
						
						titleSprite = new AnimatedSprite(
							GameUtils.loadPackedImage("/i", 0));
						
						GameUtils.collectGarbage();
						
						backgroundColor = renderSkin();
						GameUtils.collectGarbage();
					}
					catch(Exception e)
					{
						GameUtils.logError(e, null, 2);
						// After a load failure, low detail keeps renderSkin from building a
						// background image on later calls.
						lowDetail = 1;
					} 
				}
				
				Arena.setState((short)32, (short)544);
			}
			break;
			
			case GAMESTATE_MODE:
			{
				Arena.lines = GameUtils.wrapText(
					getText((byte)3),
					true,
					0);
				
				Arena.setState((short)32, (short)544);
			}
			break;
			
			case GAMESTATE_LEVEL:
			{
				// Picks the unlocked level count for the mode, checking the mode bits in the order
				// normal, scramble, time attack.
				int numLevels = 0;
				
				if(1 == (inputFlags & 1))
					numLevels = highestLevels[0];
				else if(2 == (inputFlags & 2))
				{
					numLevels = highestLevels[1];
				}
				else if(4 == (inputFlags & 4))
				{
					numLevels = highestLevels[2];
				}
				
				// Skip the level selection if no later level group is unlocked.
				if(numLevels < 3)
				{
					setState(GAMESTATE_LOADGFX);
					return;
				}
				else
				{
					// One entry per group of three levels, e.g. highestLevels 7 gives 3 entries
					// labelled 1, 4 and 7.
					Arena.lines = new char[1 + ((numLevels -
						1) / 3)][];
					int i;
					int label;
					
					for(i = 0, label = 1; i < Arena.lines.length;
						++i, label += 3)
					{
						Arena.lines[i] =
							(getText((byte)19) + " " +
							label).toCharArray();
					}
					
					Arena.setState((short)32, (short)544);
				}
			}
			break;
			
			case GAMESTATE_PAUSE:
			{
				Arena.lines = GameUtils.wrapText(
					getText((byte)6),
					true,
					0);
				
				Arena.setState((short)32, (short)544);
			}
			break;
			
			case GAMESTATE_QUIT_CONFIRM:
			{
				Arena.lines = GameUtils.wrapText(
					getText((byte)7),
					true,
					0);
				
				Arena.setState((short)32, (short)544);
			}
			break;
			
			case GAMESTATE_INSTRUCTIONS:
			{
				layoutText((byte)18);
				// Gives 2000 ms per wrapped line before the screen returns to the title; 12 lines
				// stay for 24 seconds unless fire is pressed.
				stateTimer = 2000 * Arena.lines.length;
				Arena.setState((short)576, (short)576);
			}
			break;
			
			case GAMESTATE_DETAIL:
			{
				Arena.lines = GameUtils.wrapText(
					getText((byte)4),
					true,
					0);
				
				Arena.selectedLine = lowDetail;
				
				Arena.setState((short)32, (short)544);
			}
			break;
			
			case GAMESTATE_HISCORE_ENTRY:
			{
				// Does the score beat the lowest hiscore of the played mode?
				if((score > hiscoreScores[0] && (1 ==
					(inputFlags & 1))) || (score >
					hiscoreScores[3] && (2 == (inputFlags
					& 2))) || (score > hiscoreScores[6]
					&& (4 == (inputFlags & 4))))
				{
					// Text 31 ends with a blank line, the name line and another blank line;
					// advanceInput edits these last three lines as the caret and the name.
					layoutText((byte)31);
					Arena.setState((short)520, (short)588);
				}
				else
					setState(GAMESTATE_HISCORE_LOCAL);
			}
			break;
			
			case GAMESTATE_HISCORE_MENU:
			{
				Arena.lines = GameUtils.wrapText(
					getText((byte)5),
					true,
					0);
				
				Arena.setState((short)32, (short)544);
			}
			break;
			
			case GAMESTATE_HISCORE_LOCAL:
			{
				layoutText((byte)14);
				stateTimer = 2000 * Arena.lines.length;
				Arena.setState((short)576, (short)576);
			}
			break;
			
			case GAMESTATE_HISCORE_SUBMIT:
			{
				// Shows the wait text and forces a repaint, because submitHiscores blocks inside
				// this call until the network work is done.
				layoutText((byte)16);
				Arena.setState((short)0, (short)64);
				Arena.instance.repaint();
				
				submitHiscores();
				
				// Goes on to show the global table whether or not the fetch succeeded.
				setState(GAMESTATE_HISCORE_GLOBAL);
			}
			break;
			
			case GAMESTATE_HISCORE_GLOBAL:
			{
				layoutText((byte)15);
				stateTimer = 2000 * Arena.lines.length;
				Arena.setState((short)576, (short)576);
			}
			break;
			
			case GAMESTATE_CREDITS:
			{
				layoutText((byte)17);
				stateTimer = 2000 * Arena.lines.length;
				Arena.setState((short)576, (short)576);
			}
			break;
			
			case GAMESTATE_UNAVAILABLE:
			{
				layoutText((byte)13);
				stateTimer = 2000 * Arena.lines.length;
				Arena.setState((short)576, (short)576);
			}
			break;
			
			case GAMESTATE_LOADGFX:
			{
				// Drops the title image before setupLevel and the level load, so play has more
				// free memory.
				titleSprite = null;
				GameUtils.collectGarbage();
				
				// Works out word count, lengths and speed for the current level; shouldContinue
				// then sizes its word arrays from totalWords.
				setupLevel();
				
				Arena.setState((short)2, (short)2);
			}
			break;
			
			case GAMESTATE_LEVEL_INTRO:
			{
				// Time attack skips the level summary and starts play at once.
				if(4 == (inputFlags & 4))
					setState(GAMESTATE_PLAYING);
				else
				{
					stateTimer = 0;
					
					layoutText((byte)20);
					
					Arena.setState((short)520, (short)72);
				}
			}
			break;
			
			case GAMESTATE_PLAYING:
			{
				// Starts timing only on the first entry, so resuming from pause carries on the
				// same measurement rather than restarting it.
				if(!timingActive)
				{
					timingActive = true;
					timedFrames = 0;
					timedMillis = 0;
				}
				
				Arena.setState((short)12, (short)12);
			}
			break;
			
			case GAMESTATE_GAME_PASS:
			{
				// Folds this level's frame timing into the stored averages before the summary is
				// shown.
				recordStats();
				
				layoutText((byte)21);
				stateTimer = 0;
				
				Arena.setState((short)520, (short)76);
			}
			break;
			
			case GAMESTATE_GAME_FAIL:
			{
				recordStats();
				
				// Is the player in time attack mode?
				if(4 == (inputFlags & 4))
					setState(GAMESTATE_PLAYING);
				else
				{
					layoutText((byte)22);
					
					stateTimer = 0;
					// A zero timer lets the first column of the next attempt spawn without
					// waiting.
					wordTimer = 0;
					
					Arena.setState((short)520, (short)76);
				}
			}
			break;
			
			case GAMESTATE_TIME_UP:
			{
				layoutText((byte)23);
				
				// Time up waits 2000 ms and then moves to hiscore entry; tickGame gives no key
				// skip for this state.
				stateTimer = 2000;
				timingActive = false;
				Arena.setState((short)520, (short)76);
			}
			break;
			
			case GAMESTATE_GAME_OVER:
			{
				layoutText((byte)24);
				stateTimer = 0;
				timingActive = false;
				Arena.setState((short)520, (short)76);
			}
			break;
			
			case GAMESTATE_MESSAGE:
			{
				// A zero timer means the message stays until fire is pressed, after which tickGame
				// moves to fallbackState.
				stateTimer = 0;
				layoutText((byte)0);
				Arena.setState((short)576, (short)576);
			}
			break;
			
			default:
			{
				System.out.println("Invalid game state: " + gameState);
			}
			break;
		}
	}
	
	/**
	 * Picks a new random skin and renders the menu background for it.
	 *
	 * @return
	 *					Background color as an ARGB color.
	 */
	private static int renderSkin()
	{
		// Drops the old background before the new one is built, so the two images never use memory
		// at the same time.
		background = null;
		GameUtils.collectGarbage();
		
		// Draws new values until one differs from the previous skin; for example, from skin 2 the
		// draws 2, 2, 0 end on 0.
		for(byte previous = skin; previous == skin; skin =
			(byte)(Math.abs(Arena.random.nextInt()) % 4));
		
		System.out.println("New skin: " + skin);
		
		byte[] frames;
		int rgb = 0xff669955;
		
		try
		{
			frames = new byte[0];
			
			// Backdrop color and image frames
			switch(skin)
			{
				case 0:
				{
					rgb = 0xff669955;
					frames = new byte[] { 0 };
				}
				break;
				
				case 1:
				{
					rgb = 0xff889966;
					frames = new byte[] { 1, 2 };
				}
				break;
				
				case 2:
				{
					rgb = 0xff5599bb;
					frames = new byte[] { 3, 4 };
				}
				break;
				
				case 3:
				{
					rgb = 0xffccaa55;
					frames = new byte[] { 5, 6 };
				}
				break;
				
				default:
				break;
			}
			
			// In low detail only the color is returned, so background stays null and
			// drawBackground fills the screen with the color.
			if(lowDetail > 0)
				return rgb;
			
			AnimatedSprite spr =
				GameUtils.loadSprite(
				GameUtils.readPackedEntry("/l", 0), 0);
			
			spr.removeUnused(spr.markUsed(frames, null));
			GameUtils.collectGarbage();
			
			background = null;
			GameUtils.collectGarbage();
			
			Image bgImage = Image.createImage(
				Arena.screenWidth, Arena.screenHeight);
			
			// Paints ten tiles for each tile-sized cell of the screen; a 176x208 screen with 16x16
			// tiles gets 11 * 13 * 10 = 1430 tiles.
			final int tileCount = (Arena.screenWidth /
				spr.size.x) * (Arena.screenHeight /
				spr.size.y) * 10;
			
			Graphics g = bgImage.getGraphics();
			
			// Paint the background color.
			g.setColor(rgb);
			g.fillRect(0, 0, Arena.screenWidth,
				Arena.screenHeight);
			
			// Paint in the background tiles.
			for(int i = 0; i < tileCount; ++i)
			{
				// nextInt % width lies between -width and width, so part of each batch lands off
				// screen and is clipped. The frame cycles through the skin's list starting at its
				// first entry, giving 3, 4, 3, 4 for skin 2.
				spr.paint(g,
					Arena.random.nextInt() %
					Arena.screenWidth,
					Arena.random.nextInt() %
					Arena.screenHeight,
					i % frames.length + frames[0], Graphics.HCENTER | Graphics.VCENTER, 0);
			}
			
			GameUtils.collectGarbage();
			// Wraps the finished image in a sprite so drawBackground can paint it with one call.
			background = new AnimatedSprite(bgImage);
			GameUtils.collectGarbage();
		}
		catch(Exception e)
		{
			GameUtils.logError(e, null, 3);
		}
		
		return rgb;
	}
	
	
	// Game logic
	
	private static void spawnWord()
	{
		++spawnCount;
		
		// Takes a free column actor from Arena; when none is returned, this call spawns nothing.
		final WordColumn newWord = (WordColumn)Arena.acquireActor();
		
		// Is there a lane available?
		if(null != newWord)
		{
			// Chooses 1 to wordCountMax words; Math.abs keeps a negative remainder from giving a
			// negative count.
			char[][] letters = new char[Math.max(Math.abs(Arena.random.
				nextInt() % wordCountMax) + 1, 1)][];
			
			// Hands out consecutive entries of words and moves wordCursor past them; updateAll
			// stops calling this once the cursor reaches totalWords.
			for(int i = 0; i < letters.length; ++i, ++wordCursor)
				letters[i] = words[wordCursor];
			
			newWord.setUp(letters, riseSpeed);
			Arena.queueActor(newWord, 0);
			// Group 2 holds the live word columns; updateAll scans it to choose the next word, and
			// tickCountdown checks it for emptiness.
			Arena.setGroup(newWord, 2);
		}
	} 
	
	/**
	 * Starts a new run in the given mode. It counts the play in stats (slot 2 normal, 1 scramble,
	 * 3 time attack) and resets the score, combo, lives, level and clock.
	 */
	private static void startLevel(final byte mode)
	{
		if(4 == (mode & 4))
			++stats[3];
		else if(2 == (mode & 2))
			++stats[1];
		else if(1 == (mode & 1))
			++stats[2];
		
		inputFlags = mode;
		
		combo = 1;
		lives = 1;
		score = 0;
		keyMask = 0;
		currentWord = null;
		streak = 0;
		wordFlawless = false;
		timeLeft = 60000;
		level = 1;
	}
	
	private static void setupLevel()
	{
		// Time attack always uses the level 7 difficulty.
		if(4 == (inputFlags & 4))
			level = 7;
		
		totalWords = 10;
		maxLanes = 2;
		wordCountMax = 1;
		spawnInterval = 10000;
		// Derives the rise speed so a column crosses the screen height in spawnInterval
		// milliseconds.
		riseSpeed = GameUtils.intToFixed(Arena.screenHeight * 1000) /
			spawnInterval;
		minWordLength = maxWordLength = minLetter;
		
		// Applies one change per level past the first, cycling every three levels. For level 7:
		// 8500 ms at 2, length +1 at 3, 15 words at 4, 7225 ms at 5, length +1 at 6 and 20 words
		// at 7.
		if(1 != level)
		{
			for(int i = 2; i <= level; ++i)
			{
				if(1 == i % 3) // 1, 4, 7, 10, 13...
					totalWords += 5;
				
				if(2 == i % 3) // 2, 5, 8, 11, 14...
				{
					spawnInterval = spawnInterval - (spawnInterval * 15 / 100);
					riseSpeed = GameUtils.intToFixed(Arena.screenHeight *
						1000) / spawnInterval;
				}
				
				if(0 == i % 3) // 3, 6, 9, 12, 15...
				{
					++maxWordLength;
					// Once the longest length reaches 7, later raises lift the shortest length
					// toward 7 instead.
					if(maxWordLength > 7)
					{
						maxWordLength = 7;
						++minWordLength;
						if(minWordLength > 7)
							minWordLength = 7;
					}
				}
			}
		}
		
		targetWords = (byte)(85 * totalWords / 100);
		// Keeps the longest length inside the table, so wordCounts lookups stay within the
		// letter's row.
		maxWordLength = (byte)Math.min(maxWordLength, maxLetter);
		wordTimer = 0;
		updateScore(score + 0);
		
		// Set after targetWords was computed, so time attack keeps the level 7 target of 17 but
		// draws from a pool of 100 words.
		if(4 == (inputFlags & 4))
			totalWords = 100;
	}
	
	/**
	 * Paints the title image centered horizontally, three glyph heights above the vertical center
	 * and never above the top edge.
	 */
	private static void drawTitle(final Graphics g)
	{
		if(titleSprite != null)
		{
			int titleY = (Arena.screenHeight - titleSprite.size.y) /
				2 - GameUtils.fontGlyphs[0].size.y * 3;
			
			if(titleY < 0)
				titleY = 0;
			
			GameUtils.paintActor(g, titleSprite, Arena.screenWidth / 2,
				titleY, Graphics.TOP | Graphics.HCENTER, 0);
		}
	}
	
	/**
	 * Loading screen: background and title, a bar filled to loadProgress with its marker hidden
	 * (percent -1), and the loading text to the right of the bar.
	 */
	public final void paintGame(final Graphics g)
	{
		drawBackground(g);
		drawTitle(g);
		drawBar(g, balloonSprite, -1, loadProgress, 1,
			Arena.screenHeight, Graphics.BOTTOM | Graphics.LEFT, 0);
		
		GameUtils.drawText(g,
			getText((byte)25).toCharArray(),
			0,
			balloonSprite.frames[0].getWidth() + 3,
			Arena.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
	}
	
	/**
	 * Paints one frame of a sprite inside a clip rectangle. The anchor is first turned into a
	 * top-left position by hand, and the frame is painted with anchor 0, so the clip and the frame
	 * use the same coordinates.
	 */
	private static void drawSprite(final Graphics g, final AnimatedSprite spr,
		final int x, final int y, final int cx, final int cy, final int cw,
		final int ch, final int frame, final int anchor)
	{
		// Save the current clipping area.
		final int clipX = g.getClipX(), clipY = g.getClipY();
		final int clipW = g.getClipWidth(), clipH = g.getClipHeight();
		int clipRealX = x, clipRealY = y;
		
		if((anchor & Graphics.HCENTER) == Graphics.HCENTER)
			clipRealX -= spr.frames[frame].getWidth() / 2;
		else if((anchor & Graphics.RIGHT) == Graphics.RIGHT)
			clipRealX -= spr.frames[frame].getWidth();
		
		if((anchor & Graphics.VCENTER) == Graphics.VCENTER)
			clipRealY -= spr.frames[frame].getHeight() / 2;
		else if((anchor & Graphics.BOTTOM) == Graphics.BOTTOM)
			clipRealY -= spr.frames[frame].getHeight();
		
		// Only the part of the frame inside the given region is painted; drawBar uses this to show
		// the bottom portion of the fill frame.
		g.setClip(cx, cy, cx + cw, cy + ch);
		spr.paint(g, clipRealX, clipRealY, frame, 0, 0);
		
		// Restore the old clipping area again.
		g.setClip(clipX, clipY, clipW, clipH);
	}
	
	private static void drawBackground(final Graphics g)
	{
		if(background != null)
			GameUtils.paintActor(g, background, 0, 0,
				Graphics.TOP | Graphics.LEFT, 0);
		else
		{
			g.setColor(backgroundColor);
			g.fillRect(0, 0, Arena.screenWidth, Arena.screenHeight);
		}
	}
	
	public final void paintMenu(final Graphics g)
	{
		// Redraws the backdrop only when neither of the event flag bits 0x18 is set; otherwise the
		// superclass paints over what is already there.
		if(0 == (Arena.eventFlags & 0x18))
		{
			drawBackground(g);
		}
		
		super.paintMenu(g);
	}
	
	/**
	 * Draws a vertical bar. value and percent are 0 to 100 and are scaled to the frame height:
	 * with a 40 pixel frame, value 50 fills the bottom 20 rows. A style below 1 also draws frame 0
	 * over the fill, plus the marker when percent is not negative.
	 */
	private void drawBar(final Graphics g, final AnimatedSprite spr,
		final int percent, final int value, final int x, final int y,
		final int anchor, final int style)
	{
		final int frameHeight = spr.frames[0].getHeight();
		final int layerWidth = spr.frames[0].getWidth();
		final int indicatorY = frameHeight * percent / 100;
		final int fillTo = frameHeight * value / 100;
		
		drawSprite(g, spr, x, y, x, y - fillTo, layerWidth, fillTo, 1, anchor);
		
		if(style < 1)
		{
			spr.paint(g, x, y, 0, anchor, 0);
			
			if(percent >= 0)
				spr.paint(g, x, y - indicatorY, 2, Graphics.VCENTER | Graphics.LEFT, 0);
		}
	}
	
	/**
	 * In-game HUD: backdrop, combo multiplier at the top left, seconds left in time attack, a
	 * 7-digit score at the top right, and the progress bar in the level modes.
	 */
	public final void paintOverlay(final Graphics g)
	{
		final int panelH = panelSprite.size.y;
		int digitX = 0;
		int digitY = 0;
		final String text = Integer.toString(combo);
		
		drawBackground(g);
		
		panelSprite.paint(g, 1, 1 + panelSprite.size.y / 2 - 1,
			23, Graphics.TOP | Graphics.LEFT, 0);
		
		digitX = 1 + panelSprite.size.x;
		// The combo digits bounce down after a change and settle as comboBounceTimer falls from
		// 1000 to 0.
		digitY = panelH * comboBounceTimer / 1000;
		
		// Digits are painted by frame index, taken as the character minus '0'; combo never exceeds
		// 10, so two digits are enough.
		digitSprite.paint(g, digitX, 1 + digitY, text.charAt(0) - '0',
			Graphics.TOP | Graphics.LEFT, 0);
		
		if(combo >= 10)
		{
			// Each next digit is placed one digit width minus 3 pixels to the right, so the digits
			// overlap slightly.
			digitX += digitSprite.size.x - 3;
			digitSprite.paint(g, digitX, 1 + digitY, text.charAt(1) - '0',
				Graphics.TOP | Graphics.LEFT, 0);
		}
		
		if(4 == (inputFlags & 4))
		{
			digitX = 1;
			digitY = 1 + 2 * panelSprite.size.y;
			
			// timeLeft starts at 60000, so at most two digits of seconds are shown.
			final int sec = timeLeft / 1000;
			final String txt = Integer.toString(sec);
			
			digitSprite.paint(g, digitX, digitY, txt.charAt(0) - '0', Graphics.TOP | Graphics.LEFT, 0);
			
			if(sec >= 10)
			{
				digitX += digitSprite.size.x - 3;
				digitSprite.paint(g, digitX, digitY, txt.charAt(1) - '0',
					Graphics.TOP | Graphics.LEFT, 0);
			}
			
			digitX += digitSprite.size.x - 3;
			panelSprite.paint(g, digitX, digitY, 18, Graphics.TOP | Graphics.LEFT, 0);
		}
		
		// The score block is right-aligned to the width of seven overlapping digits; positions
		// without a digit of the score are painted as zeros first.
		digitX = Arena.screenWidth - (7 * (digitSprite.size.x - 3)) - 1;
		digitY = 0;
		
		final String scoreText = Integer.toString(score);
		final int digitCount = scoreText.length();
		int count = 7;
		
		for(; count > digitCount; --count)
		{
			// Each position sinks by its bounce plus a fixed stagger of (count * 3) % 7 pixels,
			// for example 6 pixels at position 2.
			digitY = panelH * scoreDigitOffsets[count] / 1000 +
				(count * 3) % 7;
			
			digitSprite.paint(g, digitX, 1 + digitY, 0, Graphics.TOP | Graphics.LEFT, 0);
			digitX += digitSprite.size.x - 3;
		}
		
		for(count--, digitY = 0; count >= 0; --count)
		{
			digitY = panelH * scoreDigitOffsets[count] / 1000 +
				(count * 3) % 7;
			
			digitSprite.paint(g, digitX, 1 + digitY,
				scoreText.charAt(digitCount - count - 1) - '0', Graphics.TOP | Graphics.LEFT, 0);
			
			digitX += digitSprite.size.x - 3;
		}
		
		// Time attack has no level target, so it gets no progress bar.
		if(4 != (inputFlags & 4))
		{
			// Fallback marker and fill for when totalWords is zero.
			int percent = 85;
			int progress = 60;
			
			// Guard against a division by zero.
			if(totalWords > 0)
			{
				// Example: 20 words with a target of 17 put the marker at 85%, and 10 words done
				// fill 50%.
				percent = 100 * targetWords / totalWords;
				progress = 100 * wordsDone / totalWords;
			}
			
			// Draw the progress bar and the target marker.
			drawBar(g, balloonSprite, percent, progress, 1,
				Arena.screenHeight, Graphics.BOTTOM | Graphics.LEFT,
				lowDetail);
		}
	}
	
	/**
	 * Menu screen with up and down arrow glyphs drawn above and below the superclass menu, each
	 * moved by one pixel as the animation counter cycles.
	 */
	public final void paintCursor(final Graphics g)
	{
		drawBackground(g);
		drawTitle(g);
		
		Arena.player.paint(g, Arena.scene);
		final Point size = GameUtils.fontGlyphs[0].size;
		final int topOffset = Arena.screenHeight - size.y * 4;
		
		// Counts 0, 1, 2, 3, 4 and wraps; animFrame / 3 is 0 for the first three values and 1 for
		// the last two, which gives the bob.
		animFrame = animFrame > 3 ? 0 : animFrame + 1;
		
		GameUtils.drawText(g, "u".toCharArray(), 0,
			Arena.screenWidth / 2, topOffset + 3 - animFrame / 3,
			Graphics.TOP | Graphics.HCENTER);
		
		super.paintCursor(g);
		
		GameUtils.drawText(g, "d".toCharArray(), 0,
			Arena.screenWidth / 2, topOffset + 3 * size.y - 1 +
			animFrame / 3, Graphics.TOP | Graphics.HCENTER);
	}
	
	public final void paintHud(final Graphics g)
	{
		// The splash bar fills over the 3000 ms each splash image is shown.
		if(gameState == GAMESTATE_PRELOAD)
			GameUtils.drawProgressBar(g,
				3000 - stateTimer,
				1000, 1000, 1000, 0, 0, getWidth(), getHeight(), -1);
	}
	
	public final void paintObjects(final Graphics g)
	{
		super.paintObjects(g);
		
		Arena.player.paint(g, Arena.scene);
	}
	
	/**
	 * Left empty on purpose, so idle ticks do nothing here.
	 */
	public final void onIdle(final int deltaTicks)
	{
	}
	
	/**
	 * One play tick: update the playfield, count down the clocks, pick or finish the current word,
	 * apply the key pressed since the last tick or spawn a column, then let Arena move the actors.
	 */
	public final void updateAll(final int deltaTicks)
	{
		try
		{
			Playfield playfield;
			
			playfield = (Playfield)Arena.player;
			playfield.update(deltaTicks);
			
			// Record the frame timing statistics.
			if(timingActive)
			{
				++timedFrames;
				timedMillis += deltaTicks;
			}
			
			// Is the player alive?
			if(playfield.active && lives > 0)
			{
				wordTimer -= deltaTicks;
				
				// Time attack mode recycles the words and counts down the clock.
				if(4 == (inputFlags & 4))
				{
					// Time attack reuses the word list from the start, so spawning never runs out
					// before the clock does.
					if(totalWords <= wordCursor)
						wordCursor = 0;
					
					timeLeft -= deltaTicks;
					
					// Has the player run out of time?
					if(timeLeft < 0)
					{
						// Stores the word count in level, because the hiscore table shows time
						// attack results as WORDS.
						level = wordsDone;
						setState(GAMESTATE_TIME_UP);
					}
				}
				
				// Is there any word column the player has to type next?
				if(null == currentWord)
				{
					// Pick the first unfinished column as the current word.
					for(ListNode node = Arena.groups[2].head; null != node;
						node = node.next)
					{
						final WordColumn column = (WordColumn)node.item;
						
						if(!column.isFinished())
						{
							currentWord = column;
							playfield.setCurrentColumn(currentWord);
							// A newly chosen word starts flawless; any wrong key clears this until
							// the next word.
							wordFlawless = true;
							break;
						}
					}
					
					// Is everything done?
					if(null == currentWord && totalWords <= wordCursor)
					{
						// Has the player missed the target?
						if(wordsDone < targetWords)
						{
							// A missed target costs one of the lives; at zero
							// the game is over.
							lives = (byte)Math.max(0, --lives);
							setState(0 == lives ? GAMESTATE_GAME_OVER :
								GAMESTATE_GAME_FAIL);
						}
						else
						{
							// Raised before the pass screen, so the next load-graphics state
							// builds the following level; a failed level reloads the same level.
							++level;
							
							// Updates the highest level cleared by the player.
							if(1 == (inputFlags & 1))
								highestLevels[0] = Math.max(highestLevels[0], level);
							else if((score > hiscoreScores[3]) && (2 ==
								(inputFlags & 2)))
							{
								highestLevels[1] = Math.max(highestLevels[1], level);
							}
							else if((score > hiscoreScores[6]) && (4 ==
								(inputFlags & 4)))
							{
								highestLevels[2] = Math.max(highestLevels[2], level);
							}
							
							setState(GAMESTATE_GAME_PASS);
						}
					}
				}
				
				// Was the "next word" button pressed?
				if(0 != (inputFlags & 0x10) && null != currentWord)
				{
					// Subtract a part of the word's score.
					updateScore(score -
						((currentWord.columnCount -
						currentWord.currentColumn + 1) * combo));
					
					// Moving both cursors to the end makes the column count as finished, so the
					// next scan skips it.
					currentWord.currentRow = currentWord.rowCount;
					currentWord.currentColumn = currentWord.columnCount;
					currentWord = null;
					
					playfield.setCurrentColumn(currentWord);
				}
				// Check the current typing status if any key has been pressed.
				else if(0 != keyMask)
				{
					if(null != currentWord)
					{
						final char check =
							currentWord.letterRows[currentWord.currentRow][currentWord.currentColumn];
						
						// The correct key is pressed, continue.
						if(0 != (keyMask & (1 << (check - 'A'))))
						{
							System.out.println("Matched player keypress: " + check +
								" (" + new String(currentWord.letterRows[currentWord.
								currentRow]) + ", " + currentWord.currentColumn + ")");
							
							// The lower the word is on the screen, the higher the score.
							int posWeight = (5 * currentWord.screenPosition.y
								/ Arena.screenHeight) + 1;
							
							updateScore(score + (posWeight * combo * level));
							playfield.markHit();
							
							// Has a full row been completed?
							if(++currentWord.currentColumn == currentWord.columnCount)
							{
								// Advance to the next row, or finish the word.
								if(++currentWord.currentRow < currentWord.rowCount -
									1)
								{
									currentWord.currentColumn = 0;
								}
								else
								{
									// Completion bonus is (rows - 1) * columns * 2 * level *
									// combo; 2 rows of 5 letters at level 3 with combo 2 give 60
									// points.
									posWeight = (currentWord.rowCount - 1) * currentWord.columnCount *
										2 * level;
									
									updateScore(score + combo * posWeight);
									++wordsDone;
									
									if(wordFlawless)
									{
										updateScore(score + level * combo * 0);
										
										++streak;
										
										// Raise the score multiplier after enough flawless words.
										if(streak == combo + 1)
										{
											streak = 0;
											combo = (byte)Math.min(
												combo + 1,
												10);
											comboBounceTimer = 1000;
										}
									}
									
									currentWord = null;
									playfield.setCurrentColumn(currentWord);
								}
							}
						}
						else
						{
							System.out.println("Incorrect player keypress, expected "
								+ check);
							
							wordFlawless = false;
							
							streak = 0;
							combo = 1;
							// Bounces the combo digits to show the reset to 1.
							comboBounceTimer = 1000;
						}
					}
				}
				else if(totalWords > wordCursor)
				{
					// Spawns when the timer has run out or when no column is live at all, so the
					// screen is never left empty while words remain.
					if(wordTimer <= 0 || null == Arena.groups[2].head)
					{
						spawnWord();
						// The next spawn waits for the time a column takes to move one lane height
						// at riseSpeed.
						wordTimer = GameUtils.fixedDivide(
							GameUtils.intToFixed(Arena.screenHeight / maxLanes),
							riseSpeed) * 1000;
						
						wordTimer = GameUtils.fixedToInt(wordTimer);
					}
				}
				
				// Key input lasts for a single tick; without this reset, one press would be
				// matched again on the following ticks.
				keyMask = 0;
				inputFlags &= ~(0x10 | 0x20);
				
				super.updateAll(deltaTicks);
			}
			else
			{
				GameUtils.logError(null, "!(player.alive && (lives > 0)", 4);
			}
			
			// Back during play opens the pause menu.
			if(gameState == GAMESTATE_PLAYING && Arena.backPressed)
				setState(GAMESTATE_PAUSE);
		}
		catch(Exception e)
		{
			GameUtils.logError(e, "UpdateEngine", 5);
		}
	}
	
	/**
	 * Handles a confirmed menu choice for the current state; once the choice is handled it returns
	 * at once, skipping the superclass cursor update for that tick.
	 */
	public final void updateCursor(final int deltaTicks)
	{
		// Menu selections are only handled once the menu is ready.
		if(Arena.backPressed)
		{
			switch(gameState)
			{
				case GAMESTATE_TITLE:
				{
					switch(Arena.selectedLine)
					{
						case 0:
							setState(GAMESTATE_MODE);
						break;
						
						case 1:
							setState(GAMESTATE_INSTRUCTIONS);
						break;
						
						case 2:
							setState(GAMESTATE_DETAIL);
						break;
						
						case 3:
							setState(GAMESTATE_HISCORE_MENU);
						break;
						
						case 4:
							setState(GAMESTATE_CREDITS);
						break;
						
						case 5:
							// The exit entry hands Arena a mode directly instead of entering a
							// game state.
							Arena.setState((short)256, (short)256);
						break;
					}
				}
				return;
				
				case GAMESTATE_MODE:
				{
					if(3 == Arena.selectedLine)
						setState(GAMESTATE_TITLE);
					else
					{
						startLevel((byte)(1 << Arena.selectedLine));
						
						// Has the player unlocked later levels in this mode?
						if(highestLevels[Arena.selectedLine] > 3)
							setState(GAMESTATE_LEVEL);
						else
							setState(GAMESTATE_LOADGFX);
					}
				}
				return;
				
				case GAMESTATE_LEVEL:
				{
					// Line i starts at level 1 + 3i, matching the labels 1, 4, 7 built by
					// setState.
					level = (byte)(1 + Arena.selectedLine * 3);
					setState(GAMESTATE_LOADGFX);
				}
				return;
				
				case GAMESTATE_PAUSE:
				{
					switch(Arena.selectedLine)
					{ 
						case 0:
							setState(GAMESTATE_PLAYING);
						break;
						
						case 1:
							setState(GAMESTATE_QUIT_CONFIRM);
						break;
					}
				}
				return;
				
				case GAMESTATE_QUIT_CONFIRM:
				{
					switch(Arena.selectedLine)
					{
						case 0:
							setState(GAMESTATE_PAUSE);
						break;
						
						case 1:
							setState(GAMESTATE_TITLE);
						break;
					}
				}
				return;
				
				case GAMESTATE_DETAIL:
				{
					lowDetail = Arena.selectedLine;
					backgroundColor = renderSkin();
					setState(GAMESTATE_TITLE);
				}
				return;
				
				case GAMESTATE_HISCORE_MENU:
				{
					switch(Arena.selectedLine)
					{
						case 0:
							setState(GAMESTATE_HISCORE_LOCAL);
						break;
						
						case 1:
							setState(GAMESTATE_HISCORE_SUBMIT);
						break;
						
						case 2:
							setState(GAMESTATE_TITLE);
						break;
					}
				}
				return;
			}
		}
		
		super.updateCursor(deltaTicks);
		
		// Keeps the playfield animating behind the menus.
		Arena.player.update(deltaTicks);
	}
	
	/**
	 * Shared exit test for timed and press-to-continue states. It moves to nextGameState when the
	 * timer has expired (optionally waiting for group 2 to empty) or when a permitted key arrives
	 * after 500 ms. It returns true after a change, and otherwise advances the timers.
	 */
	private static boolean tickCountdown(final int deltaTicks,
		final byte nextGameState, final boolean emptyColumnCheck,
		final boolean keyCheck, final boolean anyKeyCheck)
	{
		// Has the timer counted down yet or is there anything the player can do?
		if((stateTimer < 0 && (!emptyColumnCheck || null ==
			Arena.groups[2].head)) || (keyCheck && Arena.backPressed &&
			elapsedTicks > 500) || (anyKeyCheck &&
			Arena.keyWasPressed && elapsedTicks > 500))
		{
			setState(nextGameState);
			return true;
		}
		
		// A zero timer marks an untimed state, so it is never counted down and can only be left by
		// a key.
		if(stateTimer != 0)
		{
			stateTimer -= deltaTicks;
			
			// Skip zero so that an expired timer reads as negative.
			if(stateTimer == 0)
				--stateTimer;
		}
		
		// Not reached after a state change, so the new state's elapsedTicks stays at the zero set
		// by setState.
		elapsedTicks += deltaTicks;
		return false;
	}
	
	/**
	 * Adds the score to the current mode's three local slots, which hold scores in rising order,
	 * then tries to send it at once and saves the records.
	 */
	private static void insertHiscore(final String name, final int score, final int count)
	{
		final int first;
		int offset = 0;
		int mode = 0;
		
		// Mode 1, 2 and 3 use slots 0 to 2, 3 to 5 and 6 to 8; with no mode bit set, nothing is
		// recorded.
		if(1 == (inputFlags & 1))
		{
			offset = 0;
			mode = 1;
		}
		else if(2 == (inputFlags & 2))
		{
			offset = 3;
			mode = 2;
		}
		else if(4 == (inputFlags & 4))
		{
			offset = 6;
			mode = 3;
		}
		else
			return;
		
		first = offset;
		
		if(score <= hiscoreScores[first])
			return;
		
		// Shifts each lower entry down one slot while the new score beats the next one up. For
		// scores 100, 500, 1000 and a new 700, slot 1 moves to slot 0 and the loop stops at slot
		// 2, so the 700 goes into slot 1.
		for(int i = 0; i < 3 && score > hiscoreScores[offset]; ++i, ++offset)
		{
			if(i > 0)
			{
				hiscoreNames[offset - 1] = hiscoreNames[offset];
				hiscoreLevels[offset - 1] = hiscoreLevels[offset];
				hiscoreScores[offset - 1] = hiscoreScores[offset];
				hiscoreSubmitted[offset - 1] = hiscoreSubmitted[offset];
			}
		}
		
		// The loop leaves offset one past the slot the new score belongs in.
		offset--;
		
		hiscoreScores[offset] = score;
		hiscoreLevels[offset] = count;
		hiscoreNames[offset] = name;
		// Zero marks the entry as not yet sent, so submitHiscores will pick it up.
		hiscoreSubmitted[offset] = 0;
		
		final String err = GameUtils.submitScore(
			35,
			mode,
			hiscoreNames[offset],
			hiscoreScores[offset],
			Integer.toString(hiscoreScores[offset]),
			buildSubmitString());
		
		// Was the submission successful?
		if(null != err)
		{
			GameUtils.logError(null, null, 0);
			
			hiscoreNames[offset] = err;
			hiscoreSubmitted[offset] = 1;
		}
		
		Arena.instance.storeRecords();
	}
	
	/**
	 * Runs one tick of name entry on the last three wrapped lines: the up arrow line, the name and
	 * the down arrow line. '.' marks an empty slot and 'e' is the end marker. It returns true once
	 * the name has been saved and the hiscore inserted.
	 */
	private static boolean advanceInput()
	{
		final char[] upArrowLine = lines[lines.length - 3];
		final char[] input = lines[lines.length - 2];
		final char[] downArrowLine = lines[lines.length - 1];
		int caretPos = 0;
		
		// Find the current caret position.
		for(caretPos = input.length - 1; caretPos >= 0; --caretPos)
		{
			if(input[caretPos] != '.')
			{
				upArrowLine[caretPos] = 'u';
				downArrowLine[caretPos] = 'd';
				break;
			}
			else
			{
				upArrowLine[caretPos] = ' ';
				downArrowLine[caretPos] = ' ';
			}
		}
		
		// Any input performed by the player?
		if(Arena.backPressed)
		{
			// Is the name confirmed or at its full length?
			final int maxCharPos = getText((byte)30).
				length() - 1;
			
			// Fire on the end marker or on the last slot saves the name. The end marker itself is
			// left out, so "BOBe......" with the caret on slot 3 saves "BOB".
			if(input[caretPos] == 'e' || caretPos >= maxCharPos)
			{
				// Keep the character under the caret unless it is the end marker.
				if(input[caretPos] != 'e')
					++caretPos;
				
				playerNames[0] = new String(input);
				insertHiscore(new String(input, 0, caretPos), score,
					level);
				
				return true;
			}
			else
			{
				// Move the caret to the next spot.
				upArrowLine[caretPos + 1] = upArrowLine[caretPos];
				upArrowLine[caretPos] = ' ';
				downArrowLine[caretPos + 1] = downArrowLine[caretPos];
				downArrowLine[caretPos] = ' ';
				
				input[caretPos + 1] = input[caretPos];
				++caretPos;
			}
		}
		// Cycle forward through the characters.
		else if(2 == (Arena.keysPressed & 2))
		{
			// Forward order is A to Z, then 0 to 9, then the end marker 'e', then back to A.
			if(input[caretPos] == 'Z')
				input[caretPos] = '0';
			else if(input[caretPos] == '9')
				input[caretPos] = 'e';
			else if(input[caretPos] == 'e')
				input[caretPos] = 'A';
			else
				++input[caretPos];
		}
		// Cycle backward through the characters.
		else if(0x40 == (Arena.keysPressed & 0x40))
		{
			// Backward order runs the same cycle in reverse.
			if(input[caretPos] == 'A')
				input[caretPos] = 'e';
			else if(input[caretPos] == '0')
				input[caretPos] = 'Z';
			else if(input[caretPos] == 'e')
				input[caretPos] = '9';
			else
				--input[caretPos];
		}
		// Erase the character at the caret, except for the first one.
		else if(4 == (Arena.keysPressed & 4))
		{
			if(caretPos > 0)
				input[caretPos] = '.';
		}
		
		return false;
	}
	
	public final void tickGame(final int deltaTicks)
	{
		switch(gameState)
		{
			case GAMESTATE_PRELOAD:
			{
				// Re-enters the splash state itself, so setState loads the next image or moves on
				// to the title.
				tickCountdown(deltaTicks, gameState, false, true, false);
			}
			break;
			
			case GAMESTATE_INSTRUCTIONS:
			// Text screens return to the title once their timer runs out or fire is pressed.
			case GAMESTATE_HISCORE_LOCAL:
			case GAMESTATE_HISCORE_GLOBAL:
			case GAMESTATE_CREDITS:
			case GAMESTATE_UNAVAILABLE:
			{
				tickCountdown(deltaTicks, GAMESTATE_TITLE, false, true, false);
			}
			break;
			
			case GAMESTATE_HISCORE_ENTRY:
			{
				if(advanceInput())
					setState(GAMESTATE_HISCORE_LOCAL);
			}
			break;
			
			case GAMESTATE_GAME_PASS:
			case GAMESTATE_GAME_FAIL:
			{
				// Pass and fail screens start with a zero timer, so only fire moves on to loading.
				// Until then, the remaining columns keep moving.
				if(!tickCountdown(deltaTicks, GAMESTATE_LOADGFX, true,
					true, false))
				{
					Arena.player.update(deltaTicks);
					super.updateAll(deltaTicks);
				}
			}
			break;
			
			case GAMESTATE_TIME_UP:
			{
				tickCountdown(deltaTicks, GAMESTATE_HISCORE_ENTRY, false,
					false, false);
			}
			break;
			
			case GAMESTATE_GAME_OVER:
			{
				if(!tickCountdown(deltaTicks, GAMESTATE_HISCORE_ENTRY, false,
					true, false))
				{
					Arena.player.update(deltaTicks);
					super.updateAll(deltaTicks);
				}
			}
			break;
			
			case GAMESTATE_MESSAGE:
			{
				tickCountdown(deltaTicks, fallbackState, false, true, false);
			}
			break;
			
			default:
			{
				// Any other state moves to the next-numbered state on fire, or on timeout when it
				// has set a timer.
				tickCountdown(deltaTicks, (byte)(gameState + 1), false, true,
					false);
			}
			break;
		}
	}
	
	/**
	 * Decays the score and combo bounces by the elapsed time, stopping at zero.
	 */
	public final void tickHud(final int deltaTicks)
	{
		// Let the score digit bounces decay.
		for(int i = 0; i < scoreDigitOffsets.length; ++i)
		{
			scoreDigitOffsets[i] -= deltaTicks;
			
			if(scoreDigitOffsets[i] < 0)
				scoreDigitOffsets[i] = 0;
		}
		
		comboBounceTimer -= deltaTicks;
		
		if(comboBounceTimer < 0)
			comboBounceTimer = 0;
	}
	
	/**
	 * Prepares a level: a fresh skin after level 1, the level sprites, and totalWords words, made
	 * up of random letters in scramble mode or drawn from "/w" otherwise. It returns false if
	 * loading fails, and otherwise enters the level intro.
	 */
	public final boolean shouldContinue()
	{
		if(level > 1)
		{
			for(byte previous = skin; previous == skin; skin =
				(byte)(Math.abs(Arena.random.nextInt()) % 4));
			
			backgroundColor = renderSkin();
		}
		
		loadProgress = 0;
		repaint();
		
		try
		{
			letterSprite = GameUtils.loadSprite(
				GameUtils.readPackedEntry("/l", 1),
				0);
			
			loadProgress = 10;
			repaint();
			
			keySprite = GameUtils.loadSprite(
				GameUtils.readPackedEntry("/l", 2),
				0);
			
			loadProgress = 20;
			repaint();
			
			panelSprite = GameUtils.loadSprite(
				GameUtils.readPackedEntry("/i", 1),
				0);
			
			loadProgress = 30;
			repaint();
			
			digitSprite = GameUtils.loadSprite(
				GameUtils.readPackedEntry("/i", 2),
				0);
			
			loadProgress = 40;
			repaint();
		}
		catch(Exception e)
		{
			GameUtils.logError(e, "Load failed", 6);
			return false;
		}
		
		// For each letter group, the word index where it was last used; a group becomes eligible
		// again only after alphabetSize further words.
		final byte[] sourceLetters = new byte[alphabetSize];
		final long[] chosenOffsets = new long[totalWords];
		
		final byte[] wordLengths = new byte[totalWords];
		// Word indexes sorted by file offset, so the resource can be read forward in a single
		// pass.
		final byte[] order = new byte[totalWords];
		
		TypingGame.words = new char[totalWords][];
		
		// Scramble mode uses random letters instead of real words.
		if(2 == (inputFlags & 2))
		{
			for(byte i = 0; i < totalWords; ++i)
			{
				// Picks a length in the inclusive range; the letters are uniform from A to Z.
				final byte length =
					(byte)(minWordLength + Math.abs(
					Arena.random.nextInt() % (maxWordLength -
					minWordLength + 1)));
				
				TypingGame.words[i] = new char[length];
				
				for(byte j = 0; j < length; ++j)
					TypingGame.words[i][j] = (char)('A' + Math.abs(
						Arena.random.nextInt() % 26));
			}
		}
		else
		{
			for(byte selIndex = 0; selIndex < totalWords; ++selIndex)
			{
				byte letterIndex;
				
				while(true)
				{
					letterIndex = (byte)Math.abs(Arena.random.nextInt() %
						alphabetSize);
					
					if((sourceLetters[letterIndex] == 0) ||
						(selIndex - sourceLetters[letterIndex] >=
						alphabetSize))
					{
						break;
					}
				}
				
				sourceLetters[letterIndex] = selIndex;
				
				byte wordLength, letterCount;
				
				// Draws lengths again until the chosen group has at least one word of that length.
				// For group 2 with stride 5, shortest length 3 and length 5, the index is 2 * 5 +
				// 2 = 12.
				while(true)
				{
					wordLength = (byte)(minWordLength + Math.abs(
						Arena.random.nextInt() % (maxWordLength -
						minWordLength + 1)));
					
					letterCount = wordCounts[letterIndex * letterStride +
						wordLength - minLetter];
					
					if(0 != letterCount)
						break;
				}
				
				wordLengths[selIndex] = wordLength;
				final int offsetIndex = letterIndex * letterStride +
					wordLength - minLetter;
				
				long offset;
				boolean duplicate;
				
				while(true)
				{
					duplicate = false;
					// letterIndex is reused here as the word number within the group. Equal-length
					// words make the offset group start + number * length: 1200 + 3 * 5 = 1215.
					letterIndex = (byte)Math.abs(Arena.random.nextInt() %
						letterCount);
					
					offset = wordOffsets[offsetIndex] + letterIndex * wordLength;
					
					// Draws again if this offset was already picked this level, so no word repeats
					// within a level.
					for(byte i = 0; i < selIndex; ++i)
					{
						if(offset == chosenOffsets[i])
						{
							duplicate = true;
							break;
						}
					}
					
					if(!duplicate)
					{
						break;
					}
				}
				
				byte i;
				
				chosenOffsets[selIndex] = offset;
				
				// Keep the word indices sorted by their file offsets.
				for(i = (byte)(selIndex - 1); i >= 0; --i)
				{
					final byte offsetIndex2 = order[i];
					if(chosenOffsets[offsetIndex2] <= offset)
						break;
					
					order[i + 1] = offsetIndex2;
				}
				
				order[i + 1] = selIndex;
			}
			
			loadProgress = 50;
			repaint();
			
			long position = 0;
			
			try
			{
				// Read the chosen words in file order.
				final InputStreamReader in = new InputStreamReader(new DataInputStream(
					GameUtils.openResource("/w")));
				
				for(byte i = 0; i < totalWords; ++i)
				{
					final int wordIndex = order[i];
					final long offset = chosenOffsets[wordIndex];
					final byte length = wordLengths[wordIndex];
					
					// Skip ahead to the word.
					if(offset > position)
					{
						// Offsets rise through the loop, so only the gap since the end of the
						// previous word has to be skipped.
						in.skip(offset - position);
					}
					
					TypingGame.words[wordIndex] = new char[length];
					// A read may return fewer characters than asked; it stops at end of stream.
					int got = 0, n;
					while(got < length && (n = in.read(TypingGame.words[wordIndex],
						got, length - got)) > 0)
						got += n;
					
					position = offset + length;
					// Integer division gives 5 per word for 10 words, ending at 100, but 3 per
					// word for 15 words, ending at 95.
					loadProgress += 50 / totalWords;
					repaint();
				}
				
				in.close();
			}
			catch(Exception e)
			{
				GameUtils.logError(e, "Load failed", 7);
				return false;
			}
		}
		
		// Starts the new word list from its first entry, with no words done and nothing spawned.
		wordCursor = 0;
		wordsDone = 0;
		spawnCount = 0;
		
		setState(GAMESTATE_LEVEL_INTRO);
		return true;
	}
	
	/**
	 * Saves all game records, showing the wait text first, because the saves block the calling
	 * thread.
	 */
	public final void storeRecords()
	{
		layoutText((byte)16);
		Arena.setState((short)0, (short)64);
		repaint();
		
		// The settings store holds the volume first and the detail level second; loadRecords reads
		// them in the same order.
		final int[] settings = new int[] { GameUtils.volumeLevel, lowDetail };
		
		GameUtils.saveRecords("BBQTEXTD", null, stats);
		GameUtils.saveRecords("BBQTLSTNM", playerNames, null);
		GameUtils.saveRecords("BBQTLVLS", null, highestLevels);
		GameUtils.saveRecords("BBQTSUBM", null, hiscoreSubmitted);
		GameUtils.saveRecords("BBQTHISC", hiscoreNames, hiscoreScores);
		GameUtils.saveRecords("BBQTHILV", null, hiscoreLevels);
		GameUtils.saveRecords("BBQTSETT", null, settings);
	}
	
	/**
	 * Loads all game records. If the stats store's first value does not match the current record
	 * version, the stores are deleted and the stats are reset to defaultStats. The store of the
	 * last player name is kept either way.
	 */
	private void loadRecords()
	{
		layoutText((byte)16);
		Arena.setState((short)0, (short)64);
		repaint();
		
		// Defaults of volume 1 and the current detail level apply when no settings store exists.
		final int[] settings = new int[] { 1, lowDetail };
		
		GameUtils.loadRecords("BBQTEXTD", null, stats);
		
		// Are the stored records from another version?
		if(stats[0] != defaultStats[0])
		{
			try
			{
				// Remove existing slots before updating them.
				RecordStore.deleteRecordStore("BBQTEXTD");
				RecordStore.deleteRecordStore("BBQTLVLS");
				RecordStore.deleteRecordStore("BBQTHISC");
				RecordStore.deleteRecordStore("BBQTHILV");
				RecordStore.deleteRecordStore("BBQTSETT");
				RecordStore.deleteRecordStore("BBQTSUBM");
			}
			catch(Exception e)
			{
				GameUtils.logError(e, "No data found in RMS, creating new records.", 8);
			}
			
			GameUtils.loadRecords("BBQTEXTD", null, defaultStats);
			System.arraycopy(defaultStats, 0, stats, 0, defaultStats.length);
		}
		
		GameUtils.loadRecords("BBQTLSTNM", playerNames, null);
		GameUtils.loadRecords("BBQTLVLS", null, highestLevels);
		GameUtils.loadRecords("BBQTSUBM", null, hiscoreSubmitted);
		GameUtils.loadRecords("BBQTHISC", hiscoreNames, hiscoreScores);
		GameUtils.loadRecords("BBQTHILV", null, hiscoreLevels);
		GameUtils.loadRecords("BBQTSETT", null, settings);
		
		// Applies the loaded settings.
		GameUtils.volumeLevel = settings[0];
		lowDetail = settings[1];
	}
	
	/**
	 * Returns the display text for an id. Several ids build on others, and ids 14, 15, 20 to 24
	 * and 31 include live values such as scores, level and word counts.
	 */
	private static String getText(final byte id)
	{
		String text;
		
		switch(id)
		{
			case 0:
				text = customText;
			break;
			
			case 1:
				text = "PLAY!\nINSTRUCTIONS\nDETAIL\nHISCORES\nCREDITS\nEXIT";
			break;
			
			case 2:
				text = getText((byte)1) + "\nCONTINUE";
			break;
			
			case 3:
				text = getText((byte)8) +
					"\n" + getText((byte)9) +
					"\n" + getText((byte)10) +
					"\n" + getText((byte)11);
			break;
			
			case 4:
				text = "HIGH\nLOW";
			break;
			
			case 5:
				text = "LOCAL SCORES\nGLOBAL SCORES\n" +
					getText((byte)11);
			break;
			
			case 6:
				text = "CONTINUE\nQUIT";
			break;
			
			case 7:
				text = "QUIT?sNO\nQUIT?sYES";
			break;
			
			case 8:
				text = "NORMAL";
			break;
			
			case 9:
				text = "SCRAMBLE";
			break;
			
			case 10:
				text = "TIME ATTACK";
			break;
			
			case 11:
				text = "CANCEL";
			break;
			
			case 12:
				text = "CONTINUE";
			break;
			
			case 13:
				text = "THIS FEATURE IS NOT AVAILABLE IN THIS "+
				"VERSION";
			break;
			
			// Each mode lists its three local slots from best to worst, which is the reverse of
			// their stored order.
			case 14:
				text =	"LOCAL\nHISCORES\n\n" +
					"------\n" + getText((byte)8) +
					"\n------\n" +
					
					hiscoreNames[2] + "\n" +
					"LEVEL " + hiscoreLevels[2] + "\n" +
					hiscoreScores[2] + "\n" +
					
					"\n" +
					hiscoreNames[1] + "\n" +
					"LEVEL " + hiscoreLevels[1] + "\n" +
					hiscoreScores[1] + "\n" +
					
					"\n" +
					hiscoreNames[0] + "\n" +
					"LEVEL " + hiscoreLevels[0] + "\n" +
					hiscoreScores[0] + "\n" +
					
					"\n" +
					"\n--------\n" + getText((byte)9) +
					"\n--------\n" +
					
					hiscoreNames[5] + "\n" +
					"LEVEL " + hiscoreLevels[5] + "\n" +
					hiscoreScores[5] + "\n" +
					
					"\n" +
					hiscoreNames[4] + "\n" +
					"LEVEL " + hiscoreLevels[4] + "\n" +
					hiscoreScores[4] + "\n" +
					
					"\n" +
					hiscoreNames[3] + "\n" +
					"LEVEL " + hiscoreLevels[3] + "\n" +
					hiscoreScores[3] + "\n" +
					
					"\n\n-----------\n" + getText((byte)10) +
					"\n-----------\n" +
					
					hiscoreNames[8] + "\n" +
					"WORDS " + hiscoreLevels[8] + "\n" +
					hiscoreScores[8] + "\n" +
					
					"\n" +
					hiscoreNames[7] + "\n" +
					"WORDS " + hiscoreLevels[7] + "\n" +
					hiscoreScores[7] + "\n" +
					
					"\n" +
					hiscoreNames[6] + "\n" +
					"WORDS " + hiscoreLevels[6] + "\n" +
					hiscoreScores[6] + "\n";
			break;
			
			case 15:
				// Global slots 9 to 17 are listed in the order submitHiscores fetched them, three
				// per mode.
				text =	"GLOBAL\nHISCORES\n\n" +
					
					"------\n" + getText((byte)8) + "\n" +
					"------\n" +
					
					hiscoreNames[9] + "\n" +
					hiscoreScores[9] + "\n" +
					
					"\n" +
					hiscoreNames[10] + "\n" +
					hiscoreScores[10] + "\n" +
					
					"\n" +
					hiscoreNames[11] + "\n" +
					hiscoreScores[11] + "\n" +
					
					"\n" +
					"\n--------\n" + getText((byte)9) +
					"\n--------\n" +
					
					hiscoreNames[12] + "\n" +
					hiscoreScores[12] + "\n" +
					
					"\n" +
					hiscoreNames[13] + "\n" +
					hiscoreScores[13] + "\n" +
					
					"\n" +
					hiscoreNames[14] + "\n" +
					hiscoreScores[14] + "\n" +
					
					"\n\n-----------\n" + getText((byte)10) +
					"\n-----------\n" +
					
					hiscoreNames[15] + "\n" +
					hiscoreScores[15] + "\n" +
					
					"\n" +
					hiscoreNames[16] + "\n" +
					hiscoreScores[16] + "\n" +
					
					"\n" +
					hiscoreNames[17] + "\n" +
					hiscoreScores[17] + "\n" +
					
					"\n" +
					"SEE MORE SCORES AT WWW.GAMES.EXAMPLE\n" +
					"REGISTER A RUMBLEX ID AT WWW.RUMBLEX.COM\n";
			break;
			
			case 16:
				text = "PLEASE WAIT.";
			break;
			
			case 17:
				text = "CREDITS\n--------\n\n" +

					"ALEX GREY\n" +
					"--------\n" +
					"DESIGN, PROGRAMMING\n\n" +
					
					"SAM REED\n" +
					"--------\n" +
					"PROGRAMMING\n\n" +
					
					"JO PARK\n" +
					"--------\n" +
					"ART\n\n" +
					
					"COPYRIGHT 2005 EXAMPLE GAMES\n\n" +
					"WWW.GAMES.EXAMPLE";
			break;
			
			case 18:
				text = "INSTRUCTIONS\n------------\n" +
					"TYPE THE LETTERS CORRESPONDING TO " +
					"THOSE IN THE BALLOONS BEFORE THEY " +
					"REACH THE TOP OF THE SCREEN. " +
					"COMPLETING WORDS WITHOUT MAKING " +
					"MISTAKES WILL INCREASE THE SCORE " +
					"MULTIPLIER, THE HIGHER THE " +
					"MULTIPLIER THE MORE YOU SCORE " +
					"FOR EACH LETTER. USE THE 1 KEY " +
					"TO FORFEIT THE " +
					"CURRENT WORD AT THE COST OF ITS " +
					"SCORE VALUE.\n" +
					
					"SCRAMBLE MODE IS JUST LIKE THE " +
					"NORMAL GAME, BUT SINCE IT DOESNT " +
					"USE REAL WORDS IT IS A BIT MORE " +
					"DIFFICULT.\n" +
					
					"IN TIME ATTACK MODE YOU HAVE SIXTY " +
					"SECONDS TO GET THE HIGHEST SCORE " +
					"YOU CAN!\n---\n" +
					
					"YOU CAN COMPARE YOUR SCORE TO " +
					"OTHER PLAYERS AROUND THE WORLD " +
					"FROM THE MENU OR AT " +
					"WWW.GAMES.EXAMPLE";
			break;
			
			case 19:
				text = "LEVEL";
			break;
			
			case 20:
				text = "LEVEL " + level +
					"\n---" +
					"\nWORDS : " + totalWords +
					"\nTARGET : " + targetWords +
					"\n---" +
					"\n" + getText((byte)29);
			break;
			
			case 21:
				text = "WELL DONE!" +
					"\n---" +
					"\nWORDS : " + totalWords +
					"\nTARGET : " + targetWords +
					"\nYOU GOT : " + wordsDone +
					"\n---" +
					"\n" + getText((byte)29);
			break;
			
			case 22:
				text = "BAD LUCK, TRY AGAIN"  +
					"\n---" +
					"\nWORDS : " + totalWords +
					"\nTARGET : " + targetWords +
					"\nYOU GOT : " + wordsDone +
					"\n---" +
					"\n" + getText((byte)29);
			break;
			
			case 23:
				text = "TIME UP";
			break;
			
			case 24:
				text = "GAME OVER!" +
					"\n---" +
					"\nWORDS : " + totalWords +
					"\nTARGET : " + targetWords +
					"\nYOU GOT : " + wordsDone +
					"\n---" +
					"\n" + getText((byte)29);
			break;
			
			case 25:
				text = "LOADING...";
			break;
			
			case 26:
				text = "YOUR HISCORES HAVE SUCCESSFULLY " +
					"BEEN SUBMITTED TO THE GLOBAL " +
					"HISCORE TABLE.\n\n" + getText((byte)29) +
					" TO VIEW THE GLOBAL HISCORES.";
			break;
			
			case 27:
				text = "FAILED TO RETREIVE GLOBAL HISCORES!";
			break;
			
			case 28:
				text = getText((byte)27) + "\n\n" +
					"UNKNOWN SERVER ERROR(10)" + "\n\n" +
					getText((byte)29);
			break;
			
			case 29:
				text = "PRESS FIRE KEY";
			break;
			
			case 30:
				// The current name-entry buffer; its length limits how long a name can be.
				text = playerNames[0];
			break;
			
			case 31:
				// The final line of spaces after the name line gives advanceInput the arrow lines
				// above and below the name.
				text = "NEW HI SCORE!\n" + score +
					"\n\nENTER YOUR NAME OR RUMBLEX ID:\n          \n" +
					getText((byte)30) +
					"\n" + "          ";
			break;
			
			default:
				text = "BAD STRING";
			break;
		}
		
		return text;
	}
	
	/**
	 * During play, number keys become letter masks and the skip flag. Other states, and keys with
	 * no digit case, go to the superclass.
	 */
	public final void keyPressed(final int keyCode)
	{
		if(gameState != GAMESTATE_PLAYING)
		{
			super.keyPressed(keyCode);
			return;
		}
		
		// Each number key selects the bits of the letters printed on it.
		switch(keyCode)
		{
			case Canvas.KEY_NUM0:
			{
				return;
			}
			
			case Canvas.KEY_NUM1:
			{
				// Key 1 asks updateAll to skip the current word.
				inputFlags |= 0x10;
			}
			break;
			
			case Canvas.KEY_NUM2:
			{
				// Phone keypad layout: key 2 is A to C (bits 0 to 2), 3 is D to F, and so on; keys
				// 7 and 9 carry four letters (P to S, W to Z), so their masks are four bits wide.
				keyMask = 0x07;
				inputFlags |= 0x20;
			}
			break;
			
			case Canvas.KEY_NUM3:
			{
				keyMask = 0x07 << 3;
				inputFlags |= 0x20;
			}
			break;
			
			case Canvas.KEY_NUM4:
			{
				keyMask = 0x07 << 6;
				inputFlags |= 0x20;
			}
			break;
			
			case Canvas.KEY_NUM5:
			{
				keyMask = 0x07 << 9;
				inputFlags |= 0x20;
			}
			break;
			
			case Canvas.KEY_NUM6:
			{
				keyMask = 0x07 << 12;
				inputFlags |= 0x20;
			}
			break;
			
			case Canvas.KEY_NUM7:
			{
				keyMask = 0x0F << 15;
				inputFlags |= 0x20;
			}
			break;
			
			case Canvas.KEY_NUM8:
			{
				keyMask = 0x07 << 19;
				inputFlags |= 0x20;
			}
			break;
			
			case Canvas.KEY_NUM9:
			{
				keyMask = 0x0F << 22;
				inputFlags |= 0x20;
			}
			break;
			
			default:
			{
				super.keyPressed(keyCode);
				
				// Other keys still count as typing input, unless Arena treated the key as fire or
				// back.
				if(!Arena.backPressed)
					inputFlags |= 0x20;
			}
			break;
		}
	}
	
	/**
	 * Sets the score, never below zero, and starts a bounce on each digit position that changed,
	 * counted from the right.
	 */
	private static void updateScore(int newScore)
	{
		newScore = Math.max(0, newScore);
		
		final String currentScore = Integer.toString(score);
		final String text = Integer.toString(newScore);
		
		score = newScore;
		
		final int currentScoreLength = currentScore.length(),
			textLength = text.length(); 
		
		// Update digits far on the right first.
		for(int i = 0; i < 7; ++i)
		{
			// Bounce every digit that has changed.
			if(currentScoreLength > i && textLength > i)
			{
				if(currentScore.charAt(currentScoreLength - i - 1) != text.charAt(textLength - i - 1))
				{
					scoreDigitOffsets[i] = 1000;
				}
			}
			else if(textLength >= i)
				scoreDigitOffsets[i] = 1000;
		}
	}
	
	/**
	 * Adds this run's frame rate to a running average, kept separately for high and low detail:
	 * slots 4 and 6 for high detail, 5 and 7 for low.
	 */
	private static void recordStats()
	{
		// The slots depend on the detail setting.
		final int average = 4 + lowDetail;
		final int sessions = 6 + lowDetail;
		
		// Increment, then update the average frame rate.
		++stats[sessions];
		// Running mean of frames per second: the new value is averaged with the previous average
		// weighted by earlier sessions. A zero timedMillis divides by zero and is caught by the
		// caller.
		stats[average] = (int)(1000L * timedFrames / timedMillis + stats[average] *
			(stats[sessions] - 1)) / stats[sessions];
		
		// Clears the counters so the next level's timing starts from zero.
		timedFrames = 0;
		timedMillis = 0;
	}
	
	/**
	 * Sends unsent local entries, using mode i / 3 + 1 for slot i. It then fetches each mode's
	 * global top three into slots 9 to 11, 12 to 14 and 15 to 17, and returns false at the first
	 * fetch that fails.
	 */
	private static boolean submitHiscores()
	{
		// Submit local hiscores first.
		for(int i = 0; i < 9; ++i)
		{
			if(0 == hiscoreSubmitted[i])
			{
				final String err = GameUtils.submitScore(
					35,
					i / 3 + 1,
					hiscoreNames[i],
					hiscoreScores[i],
					Integer.toString(hiscoreScores[i]),
					buildSubmitString());
				
				// Was the submission successful?
				if(null == err)
					break;
				else
				{
					GameUtils.logError(null, null, 0);
					
					hiscoreNames[i] = err;
					hiscoreSubmitted[i] = 1;
				}
			}
		}
		
		// Then retreive the hiscores from the server.
		
		for(int i = 1, offset = 9; i <= 3; ++i, offset += 3)
		{
			if(!GameUtils.fetchHighScores(
				35,
				i,
				hiscoreNames,
				hiscoreScores,
				offset,
				offset + 3,
				60000L))
			{
				return false;
			}
		}
		
		return true;
	}
	
	public final void pauseGame()
	{
		// A system pause during play also opens the pause menu, so the game waits there when it
		// resumes.
		if(gameState == GAMESTATE_PLAYING)
			setState(GAMESTATE_PAUSE);
		
		super.pauseGame();
	}
	
	/**
	 * Generates a submission string to send to the server along with the score.
	 *
	 * @return
	 *					Submission string to send to the server.
	 */
	private static String buildSubmitString()
	{
		// Pipe-separated fields: app version, a literal R, the record version, play counts for
		// normal, scramble and time attack, the high and low detail frame rates, the detail level,
		// the volume, a literal O, and the error log.
		final StringBuffer submit = new StringBuffer();
		
		submit.append('|');
		submit.append(Arena.midlet.getAppProperty("MIDlet-Version"));
		submit.append('|');
		submit.append('R');
		submit.append('|');
		submit.append(stats[0]);
		submit.append('|');
		submit.append(stats[2]);
		submit.append('|');
		submit.append(stats[1]);
		submit.append('|');
		submit.append(stats[3]);
		submit.append('|');
		submit.append(stats[4]);
		submit.append('|');
		submit.append(stats[5]);
		submit.append('|');
		submit.append(lowDetail);
		submit.append('|');
		submit.append(GameUtils.volumeLevel);
		submit.append('|');
		submit.append('O');
		submit.append('|');
		submit.append(GameUtils.readErrorLog());
		submit.append('|');
		
		return submit.toString();
	}
	
}
