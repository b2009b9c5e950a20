/*
 * Static helpers shared by a MIDP game. Most drawing helpers (all except drawText) add the camera
 * offset (cameraX, cameraY) to every coordinate and apply anchors and transforms by hand where
 * Sprite lacks them. The rest cover record-store persistence of parallel string and int arrays,
 * queued music playback, packed resources, and sprites rebuilt from shared PNG chunk data. There
 * is also 7-bit fixed-point math, text wrapping and score exchange through ScoreClient. Callers
 * set the camera with setViewOffset before drawing and install glyph sprites with setSprites
 * before drawText. saveRecords and loadRecords agree on one record per array index, numbered from
 * 1, and logError and readErrorLog reuse that scheme as a one-entry log.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public final class GameUtils {
	/**
	 * Class used only to call getResourceAsStream; openResource fills it lazily on first use.
	 */
	private static Class resourceClass;
	/**
	 * Offset added to x and y by the drawing helpers other than drawText; set through
	 * setViewOffset.
	 */
	public static int cameraX;
	public static int cameraY;
	/**
	 * Extra offset that setViewOffset adds to the camera when its flag is true.
	 */
	public static int viewOffsetX;
	public static int viewOffsetY;
	/**
	 * Glyph sprites indexed by the font number drawText takes.
	 */
	public static AnimatedSprite[] fontGlyphs;
	/**
	 * When true, playQueuedMusic replaces currentMusic with pendingMusic even while currentMusic
	 * is still playing.
	 */
	public static boolean musicQueued;
	/**
	 * Players that stopAllSounds stops; null slots are skipped.
	 */
	public static Player[] sounds;
	/**
	 * Player waiting for playQueuedMusic to start it; cleared once handled, except on the early
	 * return after deallocation.
	 */
	public static Player pendingMusic;
	public static Player currentMusic;
	/**
	 * Multiplied by 50 for the VolumeControl level, so 1 gives 50 and 2 gives 100; 0 also mutes.
	 */
	public static int volumeLevel;
	// Fixed-point values with 7 fractional bits
	public static final int FIXED_TWO = intToFixed(2);
	public static final int FIXED_ONE = intToFixed(1);
	/**
	 * Relies on FIXED_TWO and FIXED_ONE being initialised first in textual order: (128 << 7) / 256
	 * = 64, half of FIXED_ONE, and the next two halve again to 32 and 16.
	 */
	public static final int FIXED_HALF = fixedDivide(FIXED_ONE, FIXED_TWO);
	public static final int FIXED_QUARTER = fixedDivide(FIXED_HALF, FIXED_TWO);
	public static final int FIXED_EIGHTH = fixedDivide(FIXED_QUARTER, FIXED_TWO);

	static {
		resourceClass = null;
		cameraX = 0;
		cameraY = 0;
		viewOffsetX = 0;
		viewOffsetY = 0;
		volumeLevel = 1;
	}

	/**
	 * Requests a collection and yields the thread; the image creators call it before their single
	 * retry.
	 */
	public static void collectGarbage() {
		System.gc();
		Thread.yield();
	}

	public static void setSprites(final AnimatedSprite[] array) {
		GameUtils.fontGlyphs = array;
	}

	/**
	 * If the first load throws, collects garbage and tries once more; a second failure propagates
	 * to the caller.
	 */
	public static final Image loadImage(final String s)
			throws Exception {
		try {
			return Image.createImage(s);
		} catch (Exception ex) {
			collectGarbage();
			return Image.createImage(s);
		}
	}

	/**
	 * Creates a width by height image filled with color, with one retry after collecting garbage.
	 */
	public static final Image createFilledImage(final int width, final int height, final int color) {
		try {
			final Image image = Image.createImage(width, height);
			final Graphics graphics = image.getGraphics();
			graphics.setColor(color);
			graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
			return image;
		} catch (Exception ex) {
			collectGarbage();
			final Image image2 = Image.createImage(width, height);
			final Graphics graphics2 = image2.getGraphics();
			graphics2.setColor(color);
			graphics2.fillRect(0, 0, image2.getWidth(), image2.getHeight());
			return image2;
		}
	}

	/**
	 * Draws a Sprite at (n, n2) plus the camera offset, with Graphics anchor bits n3 and a
	 * transform code n4.
	 */
	public static final void paintSprite(final Graphics graphics, final Sprite sprite, int n, int n2, final int n3, final int n4) {
		// Codes 1 to 7 map to MIDP Sprite constants: 1 TRANS_MIRROR, 2 TRANS_MIRROR_ROT180, 3
		// TRANS_ROT180, 4 TRANS_ROT90, 5 TRANS_MIRROR_ROT90, 6 TRANS_MIRROR_ROT270, 7
		// TRANS_ROT270; codes above 7 keep TRANS_NONE.
		int transform = 0;
		if (n4 > 0) {
			if (2 == n4) {
				transform = 1;
			} else if (1 == n4) {
				transform = 2;
			} else if (4 == n4) {
				transform = 5;
			} else if (3 == n4) {
				transform = 3;
			} else if (6 == n4) {
				transform = 4;
			} else if (5 == n4) {
				transform = 7;
			} else if (7 == n4) {
				transform = 6;
			}
			sprite.setTransform(transform);
		} else {
			// Resetting to TRANS_NONE keeps a transform from an earlier call on the same Sprite
			// from sticking.
			sprite.setTransform(0);
		}
		// setPosition places the top-left corner, so RIGHT (8) shifts left by the full width and
		// HCENTER (1) by half; BOTTOM (32) and VCENTER (2) do the same vertically. Example: a
		// 16-wide sprite with HCENTER at x 40 is placed at 32.
		if (0x8 == (n3 & 0x8)) {
			n -= sprite.getWidth();
		} else if (0x1 == (n3 & 0x1)) {
			n -= sprite.getWidth() / 2;
		}
		if (0x20 == (n3 & 0x20)) {
			n2 -= sprite.getHeight();
		} else if (0x2 == (n3 & 0x2)) {
			n2 -= sprite.getHeight() / 2;
		}
		sprite.setPosition(GameUtils.cameraX + n, GameUtils.cameraY + n2);
		sprite.paint(graphics);
	}

	/**
	 * Adds the camera offset and passes 0 in the slot where drawText passes a glyph frame index.
	 */
	public static final void paintActor(final Graphics graphics, final AnimatedSprite animatedSprite, final int x, final int y, final int anchor, final int transform) {
		animatedSprite.paint(graphics, GameUtils.cameraX + x, GameUtils.cameraY + y, 0, anchor, transform);
	}

	/**
	 * Uses the same transform code table as paintSprite, but drawRegion and drawImage honour the
	 * anchor n3 themselves; a code of 0 or less uses plain drawImage.
	 */
	public static final void drawImageWithTransform(final Graphics graphics, final Image image, final int n, final int n2, final int n3, final int n4) {
		int transform = 0;
		if (n4 > 0) {
			if (2 == n4) {
				transform = 1;
			} else if (1 == n4) {
				transform = 2;
			} else if (4 == n4) {
				transform = 5;
			} else if (3 == n4) {
				transform = 3;
			} else if (6 == n4) {
				transform = 4;
			} else if (5 == n4) {
				transform = 7;
			} else if (7 == n4) {
				transform = 6;
			}
			graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, GameUtils.cameraX + n, GameUtils.cameraY + n2, n3);
		} else {
			graphics.drawImage(image, GameUtils.cameraX + n, GameUtils.cameraY + n2, n3);
		}
	}

	private static void applyColor(final Graphics graphics, final int color) {
		graphics.setColor(color);
	}

	/**
	 * Only the position is shifted by the camera; width and height pass through unchanged.
	 */
	public static final void fillColorRect(final Graphics graphics, final int x, final int y, final int width, final int height, final int color) {
		applyColor(graphics, color);
		graphics.fillRect(GameUtils.cameraX + x, GameUtils.cameraY + y, width, height);
	}

	/**
	 * When addViewOffset is true the stored view offset is added, so callers pass world coordinates
	 * and get screen placement.
	 */
	public static final void setViewOffset(final int x, final int y, final boolean addViewOffset) {
		if (addViewOffset) {
			GameUtils.cameraX = x + GameUtils.viewOffsetX;
			GameUtils.cameraY = y + GameUtils.viewOffsetY;
		} else {
			GameUtils.cameraX = x;
			GameUtils.cameraY = y;
		}
	}

	/**
	 * Draws chars with font fontGlyphs[n] at x n2, y n3 and anchor n4. Each character advances by
	 * the glyph sprite's size.x, so every font is fixed-width.
	 */
	public static final void drawText(final Graphics graphics, final char[] array, int n, int n2, int n3, final int n4) {
		if (array == null) {
			return;
		}
		final AnimatedSprite animatedSprite;
		final int width = (animatedSprite = GameUtils.fontGlyphs[n]).size.x;
		final int length = array.length;
		int n5 = 0;
		// The vertical anchor goes to the glyph paint as VCENTER (2), BOTTOM (32) or TOP (16).
		// Horizontal alignment is done here by moving the start x, and each glyph is then painted
		// LEFT-anchored (0x4).
		if (0x2 == (n4 & 0x2)) {
			n5 = 2;
		} else if (0x20 == (n4 & 0x20)) {
			n5 = 32;
		} else {
			n5 = 16;
		}
		// Example: 5 characters of width 8 start 20 pixels left of n2 with HCENTER, and 40 pixels
		// left with RIGHT.
		if (0x1 == (n4 & 0x1)) {
			n2 -= length * width / 2;
		} else if (0x8 == (n4 & 0x8)) {
			n2 -= length * width;
		}
		// Map each character to its glyph frame; ' ' and 's' only advance the pen
		for (int i = 0; i < length; ++i) {
			final char c = array[i];
			// 256 marks an unmapped character; it is painted only if the font has more than 256
			// frames, and it still advances the pen.
			n = 256;
			if (c >= 'A' && c <= 'Z') {
				// Letters take frames 0 to 25 and digits 26 to 35 ('7' gives 26 + 55 - 48 = 33);
				// punctuation and lowercase 'e', 'u', 'd' use 36 to 48.
				n = c - 'A';
			} else if (c >= '0' && c <= '9') {
				n = 26 + c - 48;
			} else {
				if (c == ' ') {
					n2 += width;
					continue;
				}
				switch (c) {
				case '\'': {
					n = 39;
					break;
				}
				case ',': {
					n = 36;
					break;
				}
				case '.': {
					n = 37;
					break;
				}
				case '!': {
					n = 40;
					break;
				}
				case '?': {
					n = 41;
					break;
				}
				case '*': {
					n = 44;
					break;
				}
				case '+': {
					n = 42;
					break;
				}
				case '=': {
					n = 43;
					break;
				}
				// Half the advance a space gets.
				case 's': {
					n2 += width / 2;
					continue;
				}
				case '-': {
					n = 38;
					break;
				}
				case '%': {
					n = 45;
					break;
				}
				case 'e': {
					n = 46;
					break;
				}
				case 'u': {
					n = 47;
					break;
				}
				case 'd': {
					n = 48;
					break;
				}
				}
			}
			// Indexes beyond the sprite's frame count are not painted, so a font with fewer glyphs
			// leaves gaps.
			if (n < animatedSprite.frames.length) {
				animatedSprite.paint(graphics, n2, n3, n, n5 | 0x4, 0);
			}
			n2 += width;
		}
	}

	/**
	 * Rebuilds store s from scratch, because deleting it restarts record ids at 1, which
	 * loadRecords depends on. Each record holds array[i] as UTF, then array2[i] as an int, for
	 * whichever arrays are non-null. The count comes from the string array, else the int array.
	 * Errors are swallowed, so a failed write can leave fewer records.
	 */
	public static void saveRecords(final String s, final String[] array, final int[] array2) {
		try {
			RecordStore.deleteRecordStore(s);
		} catch (Exception ex) {
		}
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore(s, true);
			final int n = array == null ? array2.length : array.length;
			for (int i = 0; i < n; ++i) {
				final ByteArrayOutputStream out;
				final DataOutputStream dataOutputStream = new DataOutputStream(out = new ByteArrayOutputStream());
				if (array != null) {
					dataOutputStream.writeUTF(array[i]);
				}
				if (array2 != null) {
					dataOutputStream.writeInt(array2[i]);
				}
				final byte[] byteArray = out.toByteArray();
				dataOutputStream.close();
				out.close();
				recordStore.addRecord(byteArray, 0, byteArray.length);
			}
		} catch (Exception ex2) {
		}
		if (recordStore != null) {
			try {
				recordStore.closeRecordStore();
			} catch (Exception ex3) {
			}
		}
	}

	/**
	 * Reads record i + 1 into index i for the same arrays given to saveRecords. On any failure,
	 * such as a missing store or too few records, it rewrites the store from the arrays' current
	 * contents. The caller's defaults then become the saved values, and entries read before the
	 * failure are saved back too.
	 */
	public static void loadRecords(final String s, final String[] array, final int[] array2) {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore(s, false);
			final int n = array == null ? array2.length : array.length;
			for (int i = 0; i < n; ++i) {
				final ByteArrayInputStream in;
				final DataInputStream dataInputStream = new DataInputStream(in = new ByteArrayInputStream(recordStore.getRecord(i + 1)));
				if (array != null) {
					array[i] = dataInputStream.readUTF();
				}
				if (array2 != null) {
					array2[i] = dataInputStream.readInt();
				}
				dataInputStream.close();
				in.close();
			}
			if (recordStore != null) {
				try {
					recordStore.closeRecordStore();
				} catch (Exception ex) {
				}
			}
		} catch (Exception ex2) {
			if (recordStore != null) {
				try {
					recordStore.closeRecordStore();
				} catch (Exception ex3) {
				}
			}
			saveRecords(s, array, array2);
		}
	}

	/**
	 * Each failure is ignored per player, so one failing stop does not skip the rest.
	 */
	public static void stopAllSounds() {
		if (GameUtils.sounds != null) {
			for (int i = 0; i < GameUtils.sounds.length; ++i) {
				try {
					if (null != GameUtils.sounds[i]) {
						GameUtils.sounds[i].stop();
					}
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Starts pendingMusic when nothing is current, when the current player is not STARTED, or when
	 * musicQueued asks to replace a different player. With b true the old player is deallocated,
	 * and if it is not then REALIZED the method returns early, leaving the queue for a later call.
	 * Otherwise the pending player becomes current at the volumeLevel volume, and the queue is
	 * cleared even if starting threw.
	 */
	public static void playQueuedMusic(final boolean b) {
		if (GameUtils.pendingMusic != null && (GameUtils.currentMusic == null || (GameUtils.currentMusic != null && GameUtils.currentMusic.getState() != Player.STARTED) || (GameUtils.musicQueued && GameUtils.currentMusic != GameUtils.pendingMusic))) {
			try {
				if (GameUtils.currentMusic != null) {
					GameUtils.currentMusic.stop();
					if (b) {
						GameUtils.currentMusic.deallocate();
						if (Player.REALIZED != GameUtils.currentMusic.getState()) {
							return;
						}
					}
				}
				GameUtils.currentMusic = GameUtils.pendingMusic;
				final VolumeControl volumeControl;
				(volumeControl = (VolumeControl) GameUtils.currentMusic.getControl("VolumeControl")).setLevel(50 * GameUtils.volumeLevel);
				volumeControl.setMute(GameUtils.volumeLevel == 0);
				GameUtils.currentMusic.start();
			} catch (Exception ex) {
			}
			GameUtils.pendingMusic = null;
			GameUtils.musicQueued = false;
		}
	}

	// Pack file: 4-byte header, then length-prefixed entries
	public static byte[] readPackedEntry(final String name, final int index)
			throws Exception {
		final DataInputStream dataInputStream = new DataInputStream(openResource(name));
		// A stream whose four leading bytes differ from these gives null.
		if (!(dataInputStream.readByte() == 83 && dataInputStream.readByte() == 70 && dataInputStream.readByte() == 17 && dataInputStream.readByte() == 0)) {
			return null;
		}
		// Walks entries by reading each int length and skipping that many bytes until index is
		// reached; an index past the last entry ends with an EOFException from readInt.
		int entry = 0;
		int length;
		while (true) {
			length = dataInputStream.readInt();
			if (entry == index) {
				break;
			}
			dataInputStream.skipBytes(length);
			++entry;
		}
		final byte[] bytes = readBytes(dataInputStream, length);
		dataInputStream.close();
		return bytes;
	}

	/**
	 * Repeats read until i bytes have arrived or the stream reports its end, since one read may
	 * return fewer bytes than asked.
	 */
	private static byte[] readBytes(final DataInputStream dataInputStream,
			int i) throws Exception {
		final byte[] array = new byte[i];
		int j = 0;
		int k = 0;
		do {
			j = dataInputStream.read(array, k, i);
			k += j;
			i -= j;
		} while (j != -1 && i > 0);
		dataInputStream.read(array, 0, i);
		return array;
	}

	/**
	 * Decodes entry n of pack s as an image.
	 */
	public static Image loadPackedImage(final String s, final int n)
			throws Exception {
		final byte[] packedEntry;
		return Image.createImage(packedEntry = readPackedEntry(s, n), 0, packedEntry.length);
	}

	/**
	 * Parses a sprite blob with the same four-byte header as the pack file: an ignored int, two
	 * ints handed to addGrid, a flag byte, then a length-prefixed block of shared PNG chunk data.
	 * When the flag is 1, the next length-prefixed image goes to addGrid, and every later one is
	 * added with addImage. There is no count: the EOFException from reading the next length ends
	 * the list and returns the sprite.
	 */
	public static AnimatedSprite loadSprite(final byte[] buf, final int type)
			throws Exception {
		final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(buf));
		final AnimatedSprite animatedSprite = new AnimatedSprite(type);
		if (!(dataInputStream.readByte() == 83 && dataInputStream.readByte() == 70 && dataInputStream.readByte() == 17 && dataInputStream.readByte() == 0)) {
			return null;
		}
		dataInputStream.readInt();
		final int n2 = dataInputStream.readInt();
		final int n3 = dataInputStream.readInt();
		final byte byte1 = dataInputStream.readByte();
		final byte[] bytes = readBytes(dataInputStream, dataInputStream.readInt());
		if (byte1 == 1) {
			animatedSprite.addGrid(buildPngImage(bytes, readBytes(dataInputStream, dataInputStream.readInt())), n2, n3);
		}
		try {
			while (true) {
				animatedSprite.addImage(buildPngImage(bytes, readBytes(dataInputStream, dataInputStream.readInt())));
			}
		} catch (EOFException ex) {
			dataInputStream.close();
			return animatedSprite;
		}
	}

	// Rebuilds a PNG: signature, the frame's first 25 bytes (IHDR chunk),
	// the shared chunk data, then the rest of the frame
	private static Image buildPngImage(final byte[] buf, final byte[] b)
			throws Exception {
		final ByteArrayOutputStream out;
		(out = new ByteArrayOutputStream()).write(new byte[] { -119, 80, 78, 71,
				13, 10, 26, 10 });
		// 25 is the IHDR chunk per the PNG format: 4-byte length + 4-byte type + 13 data bytes +
		// 4-byte CRC, so every frame must carry at least these bytes.
		out.write(b, 0, 25);
		out.write(buf);
		out.write(b, 25, b.length - 25);
		out.close();
		return Image.createImage(out.toByteArray(), 0, out.size());
	}

	/**
	 * Arithmetic shift floors, so -64 (minus one half) gives -1, not 0.
	 */
	public static final int fixedToInt(final int n) {
		return n >> 7;
	}

	public static final int intToFixed(final int n) {
		return n << 7;
	}

	/**
	 * Pre-shifting the dividend keeps the quotient in fixed point: (384 << 7) / 256 = 192, i.e. 3
	 * / 2 = 1.5. Dividends beyond about 2^24 overflow once shifted.
	 */
	public static final int fixedDivide(final int n, final int n2) {
		return (n << 7) / n2;
	}

	/**
	 * Splits s into char lines. With b true it first cuts at every '\n', keeping empty lines.
	 * Then, when capacity > 0, each line longer than capacity is broken up. capacity is reused at
	 * the end to hold the line count.
	 */
	public static char[][] wrapText(final String s, final boolean b,
			int capacity) {
		Vector vector = new Vector();
		if (b) {
			final int length = s.length();
			int n = s.indexOf('\n');
			if (n < 0) {
				n = length;
			}
			int endIndex;
			// n2 is the previous '\n' (starting at -1) and n the next one or the end; "AB\nC"
			// yields "AB" then "C", and the loop stops once both reach the length.
			for (int n2 = -1; n2 != n; n = endIndex) {
				vector.addElement(s.substring(n2 + 1, n));
				n2 = n;
				endIndex = s.indexOf('\n', n2 + 1);
				if (endIndex < 0) {
					endIndex = length;
				}
			}
		} else {
			vector.addElement(s);
		}
		if (capacity > 0) {
			final Vector vector3 = new Vector();
			for (int i = 0; i < vector.size(); ++i) {
				String str = (String) vector.elementAt(i);
				int length2;
				if ((length2 = str.length()) > capacity) {
					int lastIndex = -1;
					final int min = Math.min(capacity, length2);
					// Break at a space, else at an 's' (half-width space), else after a period
					int lastIndex2;
					if ((lastIndex2 = str.lastIndexOf(' ', min)) == -1) {
						lastIndex2 = str.lastIndexOf('s', min);
					}
					// Breaking just after a period keeps it on the first piece, unless it sits
					// exactly at min.
					if (lastIndex2 == -1 && (lastIndex2 = str.lastIndexOf('.', min)) >= 0 && lastIndex2 < min) {
						++lastIndex2;
					}
					if (lastIndex2 >= 0) {
						lastIndex = lastIndex2;
					}
					int n2;
					// When no break character is found, the line is cut hard at capacity.
					if ((n2 = lastIndex) < 0) {
						n2 = min;
					}
					// Example, capacity 8: "HELLO WORLD" breaks at the space at 5, giving "HELLO";
					// dropping the space leaves "WORLD", which fits. Later pieces look only for
					// spaces, not 's' or '.'.
					while (true) {
						vector3.addElement(str.substring(0, n2));
						if (n2 == length2) {
							break;
						}
						// A space or 's' at the break is dropped; any other character starts the
						// next piece.
						if (' ' == str.charAt(n2) || 's' == str.charAt(n2)) {
							str = str.substring(n2 + 1, length2);
						} else {
							str = str.substring(n2, length2);
						}
						if ((length2 = str.length()) <= capacity) {
							vector3.addElement(str);
							break;
						}
						lastIndex = -1;
						final int n3 = Math.min(capacity, length2);
						int lastIndex3;
						if ((lastIndex3 = str.lastIndexOf(' ', n3)) >= 0) {
							lastIndex = lastIndex3;
						}
						if ((n2 = lastIndex) < 0) {
							n2 = n3;
						}
					}
				} else {
					vector3.addElement(str);
				}
			}
			vector = vector3;
		}
		final char[][] array = new char[capacity = vector.size()][];
		for (int j = 0; j < capacity; ++j) {
			array[j] = ((String) vector.elementAt(j)).toCharArray();
		}
		return array;
	}

	/**
	 * Fills a bar that shrinks while elapsed counts up to shrinkTime, stays hidden for hiddenTime
	 * more, then grows over growTime. Returns false during the hidden middle phase.
	 */
	public static boolean drawProgressBar(final Graphics graphics,
			final int elapsed, final int shrinkTime, final int hiddenTime, final int growTime,
			final int x, final int y, final int width, final int height,
			final int color) {
		// Example: shrinkTime 100, elapsed 25 and width 80 give 80 * 75 / 100 = 60 pixels.
		if (elapsed <= shrinkTime) {
			fillColorRect(graphics, x, y, width * (shrinkTime - elapsed) / shrinkTime, height, color);
			return true;
		}
		if (elapsed >= shrinkTime + hiddenTime) {
			fillColorRect(graphics, x, y, width * (elapsed - (shrinkTime + hiddenTime)) / growTime, height, color);
			return true;
		}
		return false;
	}

	/**
	 * The name is resolved by Class.getResourceAsStream against GameUtils, whose Class is cached
	 * after the first call.
	 */
	public static InputStream openResource(final String name) {
		if (null == GameUtils.resourceClass) {
			GameUtils.resourceClass = new GameUtils().getClass();
		}
		return GameUtils.resourceClass.getResourceAsStream(name);
	}

	/**
	 * Returns the clip as {x, y, width, height}, in device coordinates with no camera offset, so
	 * it can be passed back to setClip later.
	 */
	public static int[] saveClip(final Graphics graphics) {
		return new int[] { graphics.getClipX(), graphics.getClipY(),
				graphics.getClipWidth(), graphics.getClipHeight() };
	}

	/**
	 * Sets the clip to the rectangle shifted by the camera, replacing rather than intersecting any
	 * earlier clip.
	 */
	public static void setClipOffset(final Graphics graphics, final int n,
			final int n2, final int width, final int height) {
		graphics.setClip(GameUtils.cameraX + n, GameUtils.cameraY + n2, width,
				height);
		graphics.clipRect(GameUtils.cameraX + n, GameUtils.cameraY + n2, width,
				height);
	}

	/**
	 * Returns the text stored by logError, or null when no log record can be read.
	 */
	public static String readErrorLog() {
		final String[] array = new String[1];
		loadRecords("SF_ERR", array, null);
		return array[0];
	}

	/**
	 * Builds "[ERR #code]" followed by the message and the exception text on their own lines. It
	 * stores this as the single record of the log store, replacing any earlier entry.
	 */
	public static void logError(final Exception ex, final String message,
			final int code) {
		final StringBuffer sb;
		(sb = new StringBuffer()).append("[ERR #");
		sb.append(code);
		sb.append("]\n");
		if (null != message) {
			sb.append(message);
			sb.append("]\n");
		}
		if (null != ex) {
			sb.append(ex);
			sb.append("]\n");
		}
		final String[] array = new String[1];
		array[0] = sb.toString();
		saveRecords("SF_ERR", array, null);
		collectGarbage();
	}

	/**
	 * Sets the static ScoreClient settings (sub-game only when positive), submits, then spins on
	 * scoreClient.finished with no time limit. A positive resultCode is logged and gives null, -1
	 * returns playerName unchanged, and any other code returns serverMessage upper-cased.
	 */
	public static String submitScore(final int gameId, final int subGameId,
			final String playerName, final int score, final String extra,
			final String dump) {
		final ScoreClient scoreClient = new ScoreClient();
		ScoreClient.setClientId(10);
		ScoreClient.setPassword("YOUR_PASSWORD");
		ScoreClient.setGameId(gameId);
		ScoreClient.setDump(dump);
		if (subGameId > 0) {
			ScoreClient.setSubGameId(subGameId);
		}
		ScoreClient.submitScore(playerName, score, extra);
		scoreClient.restart();
		do {
			try {
				Thread.sleep(0L);
			} catch (InterruptedException ex) {
			}
		} while (!scoreClient.finished);
		if (ScoreClient.resultCode > 0) {
			logError(null, "RumbleX error", ScoreClient.resultCode);
			return null;
		}
		if (ScoreClient.resultCode == -1) {
			return playerName;
		}
		return ScoreClient.serverMessage.toUpperCase();
	}

	/**
	 * Requests scores and waits at most n4 milliseconds. Only resultCode 0 gives true: scores
	 * parsed from fieldAt go into array2 and upper-cased names from valueAt go into array. A
	 * timeout, result 201 or any other code is logged and returns false.
	 */
	public static boolean fetchHighScores(final int gameId,
			final int n, final String[] array, final int[] array2,
			final int n2, final int n3, final long n4) {
		final ScoreClient scoreClient = new ScoreClient();
		ScoreClient.setClientId(10);
		ScoreClient.setPassword("YOUR_PASSWORD");
		ScoreClient.setGameId(gameId);
		if (n > 0) {
			ScoreClient.setSubGameId(n);
		}
		ScoreClient.setViewMode(0);
		ScoreClient.requestScores(0);
		scoreClient.restart();
		final long currentTimeMillis = System.currentTimeMillis();
		do {
			try {
				Thread.sleep(0L);
			} catch (InterruptedException ex) {
			}
		} while (!scoreClient.finished && System.currentTimeMillis() - currentTimeMillis < n4);
		if (!scoreClient.finished) {
			logError(null, "RumbleX timeout", 0);
		} else if (ScoreClient.resultCode == 201) {
			logError(null, "No scores found", 0);
		} else {
			if (ScoreClient.resultCode == 0) {
				int n5 = n2;
				// Fills from index n2 up to but not including n3, ten entries at most; with n2 5
				// and n3 20 only 5 to 14 are filled. A non-numeric field stops early but still
				// returns true.
				for (int i = 0; n5 < n3 && i < 10; ++i, ++n5) {
					try {
						array2[n5] = Integer.parseInt(ScoreClient.fieldAt(i));
					} catch (NumberFormatException ex2) {
						return true;
					}
					array[n5] = ScoreClient.valueAt(i).toUpperCase();
				}
				return true;
			}
			logError(null, "RumbleX error", ScoreClient.resultCode);
		}
		return false;
	}
}
