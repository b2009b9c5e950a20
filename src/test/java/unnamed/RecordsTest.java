/*
 * Writes the game's records, overwrites the statics, then calls the private loadRecords by
 * reflection as a new start would, and compares. Test order is not fixed, so each test returns to
 * the title first.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The records in the phone's record store, read back as a new start reads them. */
public class RecordsTest extends GameHarness {

	/**
	 * Calls the private loadRecords through reflection, with the canvas as receiver.
	 */
	static void newStartLoadsRecords() throws Exception {
		Method loadRecords = TypingGame.class.getDeclaredMethod("loadRecords");
		loadRecords.setAccessible(true);
		loadRecords.invoke(Arena.instance);
	}

	@Test
	public void job13StoredRecordsAreReadBackAndAnotherVersionIsReset() throws Exception {
		toTitle();
		TypingGame.highestLevels[0] = 7;
		TypingGame.playerNames[0] = "BCe.......";
		TypingGame.hiscoreNames[2] = "ZED";
		TypingGame.hiscoreScores[2] = 2000;
		TypingGame.lowDetail = 1;
		Arena.instance.storeRecords();

		TypingGame.highestLevels[0] = 1;
		TypingGame.playerNames[0] = "A.........";
		TypingGame.hiscoreNames[2] = "HARRY";
		TypingGame.hiscoreScores[2] = 1000;
		TypingGame.lowDetail = 0;
		newStartLoadsRecords();
		assertEquals(7, TypingGame.highestLevels[0]);
		assertEquals("BCe.......", TypingGame.playerNames[0]);
		assertEquals("ZED", TypingGame.hiscoreNames[2]);
		assertEquals(2000, TypingGame.hiscoreScores[2]);
		assertEquals(1, TypingGame.lowDetail);

		// A stored first value of 99 makes the next load drop what is stored: stats return to
		// defaultStats, and the level 7 written above is not read back.
		GameUtils.saveRecords("BBQTEXTD", null, new int[] { 99, 5, 5, 5, 5, 5, 5, 5, 5, 5 });
		TypingGame.highestLevels[0] = 1;
		newStartLoadsRecords();
		assertArrayEquals(TypingGame.defaultStats, TypingGame.stats);
		assertEquals(1, TypingGame.highestLevels[0]);
	}

	@Test
	public void recordStoresRoundTripAndAMissingStoreIsWrittenFromTheDefaults() throws Exception {
		toTitle();
		// Empty strings and negative values survive the round trip.
		GameUtils.saveRecords("TESTREC", new String[] { "AB", "" }, new int[] { 7, -1 });
		String[] names = new String[2];
		int[] values = new int[2];
		GameUtils.loadRecords("TESTREC", names, values);
		assertArrayEquals(new String[] { "AB", "" }, names);
		assertArrayEquals(new int[] { 7, -1 }, values);

		int[] defaults = { 3, 4 };
		// Loading a store that does not exist leaves the defaults in place and writes them, one
		// record each.
		GameUtils.loadRecords("NEWREC", null, defaults);
		assertArrayEquals(new int[] { 3, 4 }, defaults);
		RecordStore store = RecordStore.openRecordStore("NEWREC", false);
		assertEquals(2, store.getNumRecords());
		store.closeRecordStore();
	}
}
