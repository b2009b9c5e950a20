/*
 * Runs name entry, score posting and exit against the stub score server, started as a child java
 * process on a free loopback port. The http proxy properties send the game's requests to that
 * child, so its tables fill as the game plays. Tests run in name order and share both the game's
 * statics and the server's memory: job10 stops the server near its end, and job14 needs no server.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Name entry, the score server and exit, with the stubs/ server on a loopback port. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HiscoreTest extends GameHarness {
	static Process server;
	static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and closing the socket leaves that port for the
		// child to bind.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java",
			Integer.toString(port)).redirectErrorStream(true).start();
		// Blocks until the child prints its first line, so no test posts before the server
		// listens.
		new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		// With these set, HttpURLConnection sends the game's http requests, whatever their host,
		// to the stub.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(port));
	}

	@AfterClass
	public static void stopServer() {
		if (server != null) {
			server.destroy();
		}
	}

	/**
	 * Posts a fetch form for game 35 from entry 0 and returns the reply's one line, such as 000
	 * 700;BC;END; for job08's sub-game 3.
	 */
	static String serverTable(int subGame) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/rxscretrieve.php").openConnection();
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			out.write(("gid=35&cid=10&sgd=" + subGame + "&vw=0&start=0").getBytes());
		}
		return new BufferedReader(new InputStreamReader(http.getInputStream())).readLine();
	}

	@Test
	public void job08NewHiscoreNameLandsSortedIsSentAndStored() throws Exception {
		toTitle();
		startMode(2);
		waitForState(PLAYING);
		// A score of 700 and a nearly spent clock end the run quickly, with a score that earns a
		// name entry.
		TypingGame.score = 700;
		TypingGame.timeLeft = 100;
		waitForState(HISCORE_ENTRY);
		assertEquals("A.........", new String(Arena.lines[Arena.lines.length - 2]));
		// After these five keys the name line must read BC; the next five keys then finish the
		// entry.
		for (int key : new int[] { UP, FIRE, UP, FIRE, LEFT }) {
			press(key);
		}
		assertEquals("BC........", new String(Arena.lines[Arena.lines.length - 2]));
		for (int key : new int[] { FIRE, DOWN, DOWN, DOWN, FIRE }) {
			press(key);
		}
		waitForState(HISCORE_LOCAL);

		assertArrayEquals(new String[] { " DICK", "BC", "HARRY" },
			new String[] { TypingGame.hiscoreNames[6], TypingGame.hiscoreNames[7], TypingGame.hiscoreNames[8] });
		assertArrayEquals(new int[] { 500, 700, 1000 },
			new int[] { TypingGame.hiscoreScores[6], TypingGame.hiscoreScores[7], TypingGame.hiscoreScores[8] });
		assertEquals(1, TypingGame.hiscoreSubmitted[7]);
		assertEquals("000 700;BC;END;", serverTable(3));

		String[] names = new String[18];
		int[] scores = new int[18];
		GameUtils.loadRecords("BBQTHISC", names, scores);
		assertEquals("BC", names[7]);
		assertEquals(700, scores[7]);
	}

	@Test
	public void job10GlobalScoresSendUnsentEntriesAndShowTheServersTable() throws Exception {
		toTitle();
		TypingGame.hiscoreNames[0] = "ZED";
		TypingGame.hiscoreSubmitted[0] = 0;
		select(3);
		select(1);
		waitForState(HISCORE_GLOBAL);
		assertEquals(1, TypingGame.hiscoreSubmitted[0]);
		assertEquals("ZED", TypingGame.hiscoreNames[9]);
		assertEquals(100, TypingGame.hiscoreScores[9]);
		assertEquals("ZED", new String(Arena.lines[6]));

		// With the server gone, the next visit to the global page cannot post entry 1, so its flag
		// must stay 0.
		stopServer();
		server.waitFor();
		fire();
		waitForState(TITLE);
		TypingGame.hiscoreSubmitted[1] = 0;
		select(3);
		select(1);
		waitForState(HISCORE_GLOBAL);
		assertEquals(0, TypingGame.hiscoreSubmitted[1]);
	}

	@Test
	public void job14ExitStoresTheRecordsAndEndsTheMidlet() throws Exception {
		toTitle();
		TypingGame.highestLevels[1] = 4;
		select(5);
		// Exiting hands the host back to its launcher, seen as a current MIDlet other than the
		// game's.
		waitFor("the launcher", 5000, () -> MIDletBridge.getCurrentMIDlet() != Arena.midlet);
		int[] stars = new int[3];
		GameUtils.loadRecords("BBQTLVLS", null, stars);
		assertArrayEquals(new int[] { 1, 4, 1 }, stars);
	}
}
