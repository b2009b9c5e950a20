/*
 * Holds an ordered array of frames, built from single images or cut from a grid sheet, and paints
 * one by index. An optional frame map turns an animation step into a frame index. Unused frames
 * can be dropped by nulling their slots, so indices stay stable while paint skips the gaps.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * This class encapsulates resource management for multi-frame or animated sprites.
 */
public final class AnimatedSprite {

	public Sprite[] frames;
	public Point size;

	/**
	 * Starts with count null slots. Images added later go after them, and only those added images
	 * count toward the averaged size.
	 */
	public AnimatedSprite(int count) {
		this.size = new Point();
		this.fixedCount = count;
		frames = new Sprite[fixedCount];
	}

	public final int fixedCount;
	public int[] frameMap;

	public AnimatedSprite(Image image) {
		this.size = new Point();
		this.fixedCount = 0;
		frames = new Sprite[fixedCount];
		this.addImage(image);
	}

	/**
	 * Cells are taken row by row, so row r, column c lands at r*columns+c after any existing
	 * frames. Remainder pixels of an uneven division are dropped.
	 */
	public final void addGrid(Image gridImg, int columns, int rows) {
		int cellWidth = gridImg.getWidth() / columns;
		int cellHeight = gridImg.getHeight() / rows;
		if ((columns * rows) == 1) {
			addImage(gridImg);
			return;
		}
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < columns; col++) {
				Image frameImg = GameUtils.createFilledImage(cellWidth, cellHeight, 0x00000000);
				Graphics g = frameImg.getGraphics();
				GameUtils.drawImageWithTransform(
					g,
					gridImg,
					-col * cellWidth,
					-row * cellHeight,
					Graphics.TOP | Graphics.LEFT,
					Sprite.TRANS_NONE);

				this.addImage(frameImg);
			}
		}
	}

	public final int addImage(Image frame) {
		// Running average over added images only: a 16-wide frame, then a 20-wide one, gives 16,
		// then (16*1+20)/2 = 18.
		size.x = ((size.x * (frames.length - fixedCount)) + frame.getWidth()) / (frames.length - fixedCount + 1);
		size.y = ((size.y * (frames.length - fixedCount)) + frame.getHeight()) / (frames.length - fixedCount + 1);
		return addSprite(new Sprite(frame));
	}

	private int addSprite(Sprite frame) {
		Sprite[] temp = new Sprite[frames.length + 1];
		System.arraycopy(frames, 0, temp, 0, frames.length);
		frames = temp;
		frames[frames.length - 1] = frame;
		return frames.length - 1;
	}

	public final void paint(Graphics g, int x, int y, int frame, int anchor, int transform) {
		if (this.frameMap != null) {
			// Wraps any step through the map, so step 7 with a six-entry map uses entry 1.
			frame = this.frameMap[frame % this.frameMap.length];
		}
		if (null != this.frames[frame]) {
			GameUtils.paintSprite(g, frames[frame], x, y, anchor, transform);
		}
	}

	public final boolean[] markUsed(byte[] map, boolean[] usedFlags) {
		if (usedFlags == null) {
			usedFlags = new boolean[frames.length];
		}
		for (int i = 0; i < map.length; i++) {
			// Bytes are read unsigned, so indices run 0 to 255. Passing the returned flags back in
			// gathers several maps.
			usedFlags[map[i] & 0x000000FF] = true;
		}
		return usedFlags;
	}

	public final void removeUnused(boolean[] usedFlags) {
		for (int i = 0; i < frames.length; i++) {
			if (!usedFlags[i]) {
				frames[i] = null;
			}
		}
	}
}
