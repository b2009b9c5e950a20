/*
 * Moves a two-part character that bounces freely around the scene until a shared target column is
 * set, then is pulled toward a point beside that column by a damped spring. The body sprite's
 * frame map doubles as the facing marker: walk frames mean right and jump frames mean left. A hit
 * swaps the main map to a spin or drop sequence, and when that sequence reaches its last step,
 * update restores the facing it started from. Because isVisibleIn returns true, Arena's update
 * loop never parks or releases this actor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class Playfield extends Sprite2 {

	// initial speed on both axes
	public final static int startSpeed = GameUtils.intToFixed(100);

	public AnimatedSprite mainSprite;
	public AnimatedSprite bodySprite;

	// animation frame maps for various motions
	public final static int[] walkFrames = new int[] {0, 1, 2, 3, 2, 1};
	public final static int[] jumpFrames = new int[] {4, 5, 6, 7, 6, 5};
	public final static int[] spinFrames = new int[] {1, 2, 3, 3, 3, 2, 2, 1, 1};
	public final static int[] dropFrames = new int[] {5, 6, 7, 7, 7, 6, 6, 5, 5};

	public int bodyFrame;
	public int direction;
	public int bodyFrameTimer;

	public static int bodyOffsetX = -4;
	public static int bodyOffsetY = 2;

	/**
	 * Static, so every instance steers toward the same column.
	 */
	public static WordColumn target;

	public final void setCurrentColumn(WordColumn obj) {
		Playfield.target = obj;
		if (null != target) {
			setFacing(target.screenPosition.x > this.screenPosition.x);
		}
	}

	public Playfield() {
		try {
			mainSprite = GameUtils.loadSprite(GameUtils.readPackedEntry("/p", 0), 0);
			bodySprite = GameUtils.loadSprite(GameUtils.readPackedEntry("/p", 1), 0);
			bodySprite.frameMap = walkFrames;
			mainSprite.frameMap = null;
			frames = mainSprite;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		setAnimation(mainSprite, 0);
		// With a non-negative remainder, the centre starts at least half a sprite inside the low
		// edge and short of scene.position minus half a sprite.
		int startX = (frames.size.x / 2) + (Math.abs(Arena.random.nextInt()) % (Arena.scene.position.x - frames.size.x));
		int startY = (frames.size.y / 2) + (Math.abs(Arena.random.nextInt()) % (Arena.scene.position.y - frames.size.y));
		setPosition(startX, startY);
		this.speed.x = startSpeed;
		this.speed.y = startSpeed;
		this.direction = 1;
		this.bodyFrameTimer = 50;
		Arena.setGroup(this, -1);
	}

	public final boolean paint(Graphics g, Camera cam) {
		super.paint(g, cam);
		// The spin and drop sequences are drawn without the body.
		if ((mainSprite.frameMap != spinFrames) && (mainSprite.frameMap != dropFrames)) {
			// The offset mirrors with direction: facing right puts the body 4 px right of centre,
			// facing left puts it 4 px left, and it sits 2 px higher in both cases.
			bodySprite.paint(
				g,
				this.screenPosition.x - cam.position.x - (bodyOffsetX * direction),
				this.screenPosition.y - cam.position.y - bodyOffsetY,
				bodyFrame,
				Graphics.BOTTOM | Graphics.HCENTER,
				Sprite.TRANS_NONE);
		}
		return true;
	}

	private void setFacing(boolean right) {
		frameDelay = 0;
		if (right) {
			frameIndex = 0;
			mainSprite.frameMap = null;
			bodySprite.frameMap = walkFrames;
			direction = 1;
		}
		else {
			frameIndex = 4;
			mainSprite.frameMap = null;
			bodySprite.frameMap = jumpFrames;
			direction = -1;
		}
	}

	/**
	 * The hit sequence is chosen from the current facing: spin when facing right, drop when facing
	 * left.
	 */
	public final void markHit() {
		frameDelay = 40;
		if (bodySprite.frameMap == walkFrames) {
			mainSprite.frameMap = spinFrames;
		}
		else {
			mainSprite.frameMap = dropFrames;
		}
	}

	public final void update(int msSinceLastTick) {
		// When the nine-entry sequence reaches index 8, spin restores facing right and drop
		// restores facing left.
		if (((mainSprite.frameMap == spinFrames) || (mainSprite.frameMap == dropFrames))
			&& (frameIndex == (mainSprite.frameMap.length - 1))) {

			setFacing(mainSprite.frameMap == spinFrames);
		}
		if ((target != null) && (bodySprite.frameMap == jumpFrames)) {
			// Only turns a left-facing, unhit actor to the right, and only once it is left of the
			// target and already moving right.
			if ((mainSprite.frameMap == null) && (this.exactPosition.x < target.exactPosition.x) && (speed.x > 0)) {
				setFacing(true);
			}
		}
		if (null != target) {
			int width = 0, height = 0;
			if (TypingGame.letterSprite != null) {
				width = TypingGame.letterSprite.size.x;
				height = TypingGame.letterSprite.size.y;
			}
			// For example, five columns, column 0 and a letter width of 10 give 2*7 = 14 px left
			// of the column, minus half the main sprite.
			int destX = target.exactPosition.x - GameUtils.intToFixed(width - 3) * (target.columnCount / 2 - target.currentColumn) - GameUtils.intToFixed(mainSprite.size.x / 2);
			int destY = target.exactPosition.y - GameUtils.intToFixed(height);

			// The remainder is signed, so the jitter falls within ±7 px in fixed units.
			destX += (Arena.random.nextInt() % (GameUtils.FIXED_ONE * 7));
			destY += (Arena.random.nextInt() % (GameUtils.FIXED_ONE * 7));

			int diffX = destX - this.exactPosition.x;
			int diffY = destY - this.exactPosition.y;

			int maxSpeed = GameUtils.FIXED_ONE * 140, maxAccel = GameUtils.FIXED_ONE * 400;
			if ((mainSprite.frameMap == spinFrames) || (mainSprite.frameMap == dropFrames)) {
				maxAccel *= 2;
				maxSpeed *= 2;
			}
			// The result works out to diff*10 per second, so a 40 px gap gives the full 400 px/s²
			// and a 20 px gap gives half. A hit doubles both the acceleration and the speed caps.
			int accelX = diffX * maxAccel / (GameUtils.FIXED_ONE * 40);
			int accelY = diffY * maxAccel / (GameUtils.FIXED_ONE * 40);
			speed.x += (accelX * msSinceLastTick) / 1000;
			speed.y += (accelY * msSinceLastTick) / 1000;
			if (speed.x > maxSpeed) {
				speed.x = maxSpeed;
			}
			else if (speed.x < -maxSpeed) {
				speed.x = -maxSpeed;
			}
			if (speed.y > maxSpeed) {
				speed.y = maxSpeed;
			}
			else if (speed.y < -maxSpeed) {
				speed.y = -maxSpeed;
			}
			// This damping is heavy: a 100 ms tick removes 20% of the clamped speed.
			speed.x -= (2 * speed.x * msSinceLastTick) / 1000;
			speed.y -= (2 * speed.y * msSinceLastTick) / 1000;
		}
		else {
			int offsetX = (frames.size.x / 2);
			int offsetY = (frames.size.y / 2);
			// Flips only when moving toward the crossed edge, so a sprite still outside does not
			// flip back on the next tick.
			if ((((screenPosition.x - offsetX) <= 0) && (speed.x < 0))
				|| (((screenPosition.x + offsetX) >= Arena.scene.getX()) && (speed.x > 0))) {

				speed.x = -speed.x;
				setFacing(speed.x > 0);
			}
			if ((((screenPosition.y - offsetY) <= 0) && (speed.y < 0))
				|| (((screenPosition.y + offsetY) >= Arena.scene.getY()) && (speed.y > 0))) {

				speed.y = -speed.y;
			}
			// This damping is light: a 100 ms tick removes 1%.
			speed.x -= (2 * speed.x * msSinceLastTick) / 20000;
			speed.y -= (2 * speed.y * msSinceLastTick) / 20000;
		}

		bodyFrameTimer -= msSinceLastTick;
		// Advances at most one body frame per tick, even for ticks longer than 50 ms. bodyFrame
		// keeps growing, and the frame map's modulo in paint wraps it.
		if (bodyFrameTimer < 0) {
			bodyFrame++;
			bodyFrameTimer += 50;
		}

		// update the motion
		super.update(msSinceLastTick);

		// Keeps the sprite within five sprite sizes outside the canvas, then passes the result
		// back through setPosition.
		if (screenPosition.x < -mainSprite.size.x * 5) {
			screenPosition.x = -mainSprite.size.x * 5;
		}
		else if (screenPosition.x > (Arena.canvasWidth + (mainSprite.size.x * 5)) ) {
			screenPosition.x = Arena.canvasWidth + (mainSprite.size.x * 5);
		}
		if (screenPosition.y < -mainSprite.size.y * 5) {
			screenPosition.y = -mainSprite.size.y * 5;
		}
		else if (screenPosition.y > (Arena.canvasHeight + (mainSprite.size.y * 5)) ) {
			screenPosition.y = Arena.canvasHeight + (mainSprite.size.y * 5);
		}
		setPosition(screenPosition.x, screenPosition.y);
	}

	public final boolean isVisibleIn(Camera cam) {
		return true;
	}
}
