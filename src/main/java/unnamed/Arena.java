package unnamed;

import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Extension point for the common game framework. Main sub-systems use this template to
 * maintain game-specific context.
 */
public abstract class Arena extends Canvas implements Runnable {

	/**
	 * Tick intervals are capped at 1000 / logicRate milliseconds.
	 */
	public static int logicRate = 10;

	/**
	 * Frames last at least 1000 / renderRate milliseconds.
	 */
	public static int renderRate = 100;

	/**
	 * Counter of game loop frames, wrapping back to 1.
	 */
	public static int frameCounter = 0;

	/**
	 * A common shared instance of a Random object.
	 */
	public final static Random random = new Random();

	/**
	 * When false, the fire key always sets {@link #backPressed}.
	 */
	public static boolean hasSpecialKeys;

	/**
	 * Yield the game thread instead of updating while paused. Default value is true.
	 */
	public volatile static boolean yieldWhileIdle = true;

	/**
	 * Index into GameUtils.fontGlyphs of the font the cursor line is drawn in.
	 */
	public static int cursorFont;

	/**
	 * Index into {@link #lines} of the cursor line.
	 */
	public static int selectedLine;

	/**
	 * Index of the font whose height spaces the menu lines. This value indexes into
	 * GameUtils.fontGlyphs.
	 */
	public static int fontIndex;

	/**
	 * Anchor passed to GameUtils.drawText for menu and cursor lines.
	 */
	public static int textAnchor;

	/**
	 * Anchor at which the overlay sprite is drawn.
	 */
	public static int overlayAnchor;

	/**
	 * Colour of the full-screen fill drawn when event flag 0x01 is set.
	 */
	public static int fillColor;

	/**
	 * Index 1 collides with the player, and index 0 against index 2 and the tile layers. setGroup
	 * treats -1 as no group.
	 */
	public final static NodeList[] groups = {
			new NodeList(), new NodeList(), new NodeList()};

	/**
	 * Scrollable logical screen canvas position.
	 */
	public final static Point scrollPos = new Point();

	/**
	 * Scrollable logical screen canvas bounds.
	 */
	public final static Point screenSize = new Point();

	/**
	 * Position at which the overlay sprite is drawn.
	 */
	public final static Point overlayPos = new Point();

	/**
	 * Arbitrary screen camera which can be either a physical or logical rendering
	 * surface.
	 */
	public final static Camera scene = new Camera();

	/**
	 * Canvas width in pixels.
	 */
	public static int canvasWidth;
	/**
	 * Canvas height in pixels.
	 */
	public static int canvasHeight;

	/**
	 * Logical width in pixels.
	 */
	public static int screenWidth;
	/**
	 * Logical height in pixels.
	 */
	public static int screenHeight;

	/**
	 * An actor's listNode sits in at most one of these three lists. Launch fills the free list.
	 */
	public final static NodeList freeList = new NodeList();
	public final static NodeList runningList = new NodeList();
	public final static NodeList parkedList = new NodeList();

	/**
	 * Set when fire or a non-game key is pressed; cleared every frame.
	 */
	public static boolean backPressed;
	/**
	 * Set on any key press; cleared every frame.
	 */
	public static boolean keyWasPressed;

	public final static Hashtable cache = new Hashtable();

	/**
	 * Paint flags of the active screen.
	 */
	public static short eventFlags;
	
	/**
	 * State flags that drive the game loop.
	 */
	public static short stateFlags;

	/**
	 * The active overlay image to display.
	 */
	public static AnimatedSprite overlay;

	/**
	 * Primary screen-synchronizing image to be used with double-buffered rendering.
	 */
	public static Image backBuffer;

	public static MIDlet midlet;

	public static Arena instance;

	public static Thread gameThread;

	public static Class gameClass;

	public static Sprite2 player;

	public static boolean isPaused() {
		return false;
	}

	public static void resumeGame() {
		Arena.yieldWhileIdle = false;
	}

	/**
	 * Each actor is created with newInstance, so the player class needs a public no-argument
	 * constructor. The thread starts last, after every static it reads is set.
	 */
	public final static void launch(MIDlet mid, Arena game, Class playerClass, int actorCount) throws Exception {
		Arena.midlet = mid;
		gameClass = playerClass;
		instance = game;
		gameThread = new Thread(instance);
		Arena.canvasWidth = game.getWidth();
		Arena.canvasHeight = game.getHeight();
		Arena.screenSize.x = Arena.canvasWidth;
		Arena.screenSize.y = Arena.canvasHeight;
		Arena.screenWidth = Arena.canvasWidth;
		Arena.screenHeight = Arena.canvasHeight;

		for (int i = 0; i < actorCount; ++i) {
			Sprite2 obj = (Sprite2) playerClass.newInstance();
			freeList.addHead(obj.listNode);
		}

		registerLayer(Arena.scene, 1);
		gameThread.start();
	}

	public Arena(boolean hasDedicatedBackBuffer) {
		instance = this;
		setFullScreenMode(true);
		try { Thread.sleep(1000); } catch (Exception e) {}
		// With a back buffer, tick draws the layers into it on the game thread, and paint only
		// copies it to the screen.
		if (!isDoubleBuffered() || hasDedicatedBackBuffer) {
			// we use a "back buffer" to simulate double-buffered rendering
			backBuffer = Image.createImage(getWidth(), getHeight());
		}
	}

	public final synchronized void paint(Graphics g) {
		if (backBuffer != null) {
			g.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
		}
		else {
			paintLayers(g);
		}
	}

	public final void paintLayers(Graphics g) {
		// Later flags draw on top. 0x08 puts the overlay below the objects and game, and 0x10 puts
		// it above them.
		if (0x01 == (Arena.eventFlags & 0x01)) {
			GameUtils.setViewOffset(0, 0, false);
			GameUtils.setClipOffset(
				g,
				0,
				0,
				getWidth(),
				getHeight());

			GameUtils.fillColorRect(g, 0, 0, getWidth(), getHeight(), Arena.fillColor);
		}
		if (0x08 == (Arena.eventFlags & 0x08)) {
			this.paintOverlay(g);
		}

		if (0x04 == (Arena.eventFlags & 0x04)) {
			this.paintObjects(g);
		}

		if (0x80 == (Arena.eventFlags & 0x80)) {
			if (Arena.overlay != null) {
				GameUtils.setViewOffset(0, 0, false);
				GameUtils.paintActor(g, Arena.overlay, Arena.overlayPos.x, Arena.overlayPos.y, Arena.overlayAnchor, 0);
			}
		}

		if (0x02 == (Arena.eventFlags & 0x02)) {
			this.paintGame(g);
		}
		if (0x10 == (Arena.eventFlags & 0x10)) {
			this.paintOverlay(g);
		}
		if (0x40 == (Arena.eventFlags & 0x40)) {
			this.paintMenu(g);
		}
		if (0x20 == (Arena.eventFlags & 0x20)) {
			this.paintCursor(g);
		}
		if (0x200 == (Arena.eventFlags & 0x200)) {
			this.paintHud(g);
		}
	}

	/**
	 * Scroll the menu for the held keys. If <code>keysHeld &amp; 0x40</code> the lines move up
	 * while the last line is below the bottom edge; if <code>keysHeld &amp; 0x02</code> they
	 * move down while the first line is below the top.
	 *
	 * Called from the game loop when event flag <code>0x40</code> is set.
	 */
	public static void updateScroll(int lastTickInterval) {
		// Bottom of the menu in pixels, where each row is one and a half font heights.
		int lastLine = GameUtils.fixedToInt(Arena.scrollPos.y);
		lastLine += (Arena.lines.length * (GameUtils.fontGlyphs[Arena.fontIndex].size.y * 3) / 2);

		if (0x40 == (Arena.keysHeld & 0x40)) {
			if (lastLine >= (Arena.canvasHeight - (GameUtils.fontGlyphs[Arena.fontIndex].size.y * 3 / 2))) {
				// Scrolls 5 fixed-point units per millisecond held.
				Arena.scrollPos.y -= (5 * lastTickInterval);
			}
		}
		else if (0x02 == (Arena.keysHeld & 0x02)) {
			if (GameUtils.fontGlyphs[Arena.fontIndex].size.y > GameUtils.fixedToInt(Arena.scrollPos.y)) {

				Arena.scrollPos.y += (5 * lastTickInterval);
			}
		}
	}

	/**
	 * Draw the lines of {@link #lines} offset by {@link #scrollPos}, spaced by one and a half
	 * times the height of the current font. When the lines don't fit on the canvas, the
	 * "u" and "d" markers are drawn at the top and bottom.
	 *
	 * This method is invoked only when event flag <code>0x40</code> is set.
	 */
	public void paintMenu(Graphics g) {
		GameUtils.setViewOffset(0, 0, true);

		int rowSpace = (GameUtils.fontGlyphs[Arena.fontIndex].size.y * 3) / 2;
		int y = GameUtils.fixedToInt(Arena.scrollPos.y);
		int x = GameUtils.fixedToInt(Arena.scrollPos.x);
		int clipOffsets[] = GameUtils.saveClip(g);

		int height = Arena.lines.length * (GameUtils.fontGlyphs[Arena.fontIndex].size.y * 3) / 2;
		height = height + GameUtils.fixedToInt(Arena.scrollPos.y);

		// When the menu is taller than the canvas, the top row is kept for the "u" marker and
		// clipped away from the lines.
		if ((Arena.lines.length * (GameUtils.fontGlyphs[Arena.fontIndex].size.y * 3) / 2) > Arena.canvasHeight) {
			y += rowSpace;

			if (GameUtils.fontGlyphs[Arena.fontIndex].size.y > GameUtils.fixedToInt(Arena.scrollPos.y)) {
				GameUtils.drawText(g, "u".toCharArray(), 0, Arena.canvasWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
			}

			GameUtils.setClipOffset(
				g,
				0,
				rowSpace,
				Arena.canvasWidth,
				Arena.canvasHeight - rowSpace);
		}
		// These are shared static points, so this overwrites whatever they held. The band reaches
		// one row above and below the canvas.
		Point.origin.x = 0;
		Point.origin.y = -rowSpace;
		Point.scratchA.x = Arena.canvasWidth;
		Point.scratchA.y = Arena.canvasHeight + rowSpace;
		for (int i = 0; i < Arena.lines.length; i++) {
			Point.scratchB.x = Arena.canvasWidth / 2;
			Point.scratchB.y = y;
			if (Point.contains(Point.scratchB, Point.origin, Point.scratchA)) {
				GameUtils.drawText(g, Arena.lines[i], 0, x, y, Arena.textAnchor);
			}
			y += rowSpace;

			// Stops before a row whose bottom would pass the canvas edge.
			if ((y + rowSpace) > Arena.canvasHeight) {
				break;
			}
		}
		GameUtils.setClipOffset(g, clipOffsets[0], clipOffsets[1], clipOffsets[2], clipOffsets[3]);

		if (height > Arena.canvasHeight) {
			if (height >= (Arena.canvasHeight - (GameUtils.fontGlyphs[Arena.fontIndex].size.y * 3 / 2))) {
				GameUtils.drawText(g, "d".toCharArray(), 0, Arena.canvasWidth / 2, Arena.canvasHeight, Graphics.BOTTOM | Graphics.HCENTER);
			}
		}
	}

	/**
	 * Draw the line indicated by {@link #selectedLine} at {@link #scrollPos}.
	 *
	 * This method is invoked only when event flag <code>0x20</code> is set.
	 */
	public void paintCursor(Graphics g) {
		GameUtils.drawText(g, Arena.lines[Arena.selectedLine], Arena.cursorFont, GameUtils.fixedToInt(Arena.scrollPos.x), GameUtils.fixedToInt(Arena.scrollPos.y), textAnchor);
	}

	/**
	 * This method is invoked when event flag <code>0x02</code> is set.
	 */
	public abstract void paintGame(Graphics g);

	/**
	 * This method is invoked when event flag <code>0x08</code> or <code>0x10</code> is set.
	 */
	public abstract void paintOverlay(Graphics g);

	/**
	 * This method is invoked when event flag <code>0x200</code> is set.
	 */
	public abstract void paintHud(Graphics g);

	/**
	 * Default game loop. Tick intervals passed on are at least 1000 / renderRate and
	 * at most 1000 / logicRate milliseconds.
	 */
	public final void run() {
		try { Thread.sleep(100); } catch (InterruptedException e) {}

		// These locals shadow the rates and hold milliseconds instead. At 10 and 100 that is a 100
		// ms cap and a 10 ms minimum.
		final int logicRate = 1000 / Arena.logicRate;
		final int renderRate = 1000 / Arena.renderRate;

		long newTime, oldTime;
		int lastTickInterval = logicRate;

		oldTime = System.currentTimeMillis();

		while (Arena.stopRequested == false) {
			// Wraps to 1, so the counter never becomes 0 or negative.
			frameCounter = frameCounter == Integer.MAX_VALUE ? 1 : frameCounter + 1;

			if (0x40 == (Arena.eventFlags & 0x40)) {
				// enforce scroll limit bounds for vertical menus
				Arena.updateScroll(lastTickInterval);
			}

			if (0 != (0x18 & Arena.stateFlags)) {
				tickHud(lastTickInterval);
			}

			if (0x04 == (0x04 & Arena.stateFlags)) {
				if (false != Arena.yieldWhileIdle) {
					Thread.yield();
				}
				else {
					updateAll(lastTickInterval);
				}
			}

			tick(lastTickInterval);

			if (0x02 == (0x02 & Arena.stateFlags)) {
				if (false == shouldContinue()) {
					// stop the game loop
					Arena.stopRequested = true;
				}

				GameUtils.collectGarbage();
			}

			if (0x200 == (0x200 & Arena.stateFlags)) {
				tickGame(lastTickInterval);
			}
			if (0x20 == (Arena.stateFlags & 0x20)) {
				updateCursor(lastTickInterval);
			}
			// Cleared only after every handler has run, so each press is seen by exactly one
			// frame.
			Arena.keysPressed = 0;
			Arena.keyWasPressed = false;
			Arena.backPressed = false;

			this.repaint();

			// Blocks until the repaint has been painted.
			this.serviceRepaints();

			// logicRate must not exceed renderRate. Otherwise the capped interval never reaches
			// the minimum and this loop never ends.
			do {
				// wait for the minimum frame interval
				newTime = System.currentTimeMillis();
				lastTickInterval = (int) (newTime - oldTime);

				// skip big jumps in time
				if (lastTickInterval > logicRate) {
					lastTickInterval = logicRate;
				}
				Thread.yield();

			} while (lastTickInterval < renderRate);

			// Time beyond the cap is dropped, not carried into the next frame.
			oldTime = newTime;
		}
	}

	/**
	 * Invoked every frame while state flag <code>0x200</code> is set.
	 */
	public abstract void tickGame(int lastTickInterval);

	/**
	 * Invoked every frame while state flag <code>0x08</code> or <code>0x10</code> is set.
	 */
	public abstract void tickHud(int lastTickInterval);

	/**
	 * Updates all layers, then the actors.
	 */
	public void updateAll(int lastTickInterval) {
		// Layers update before actors, so collisions see this frame's layer state.
		for (ListNode i = Arena.layers.head; null != i; i = i.next) {
			((Camera) i.item).update(lastTickInterval);
		}

		updateObjects(lastTickInterval);
	}

	public static boolean collide(Sprite2 obj, Sprite2 other) {
		if (Point.overlaps(
			obj.screenPosition,
			obj.size,
			other.screenPosition,
			other.size) ) {

			// Both damages are computed before either is applied. The result is true on any
			// overlap, even when no damage is dealt.
			int dmgA = obj.computeDamage(other);
			int dmgB = other.computeDamage(obj);

			if (dmgA > 0) {
				obj.damage(dmgA);
			}
			if (dmgB > 0) {
				other.damage(dmgB);
			}
			return true;
		}

		return false;
	}

	public void tick(int lastTickInterval) {
		if (backBuffer != null) {
			final Graphics g = backBuffer.getGraphics();
			this.paintLayers(g);
		}

		GameUtils.playQueuedMusic(false);
	}

	public static int keysHeld, keysPressed;

	/**
	 * Handle key down event.
	 */
	public void keyPressed(int keyCode) {
		Arena.keyWasPressed = true;
		try {
			final int action = getGameAction(keyCode);
			if (0 != action) {
				// One bit per game action: UP is 1, giving bit 0x02, and DOWN is 6, giving bit
				// 0x40, which is what the menu and cursor test.
				Arena.keysHeld |= (1 << action);
				Arena.keysPressed |= (1 << action);
				super.keyPressed(keyCode);

				// Fire also counts as back without special keys, or while the cursor state 0x20 is
				// active.
				if (false == Arena.hasSpecialKeys || (0x20 == (Arena.stateFlags & 0x20))) {
					if (Canvas.FIRE == action) {
						Arena.backPressed = true;
					}
				}
				return;
			}
		}
		catch (Exception e) {}
		// non-game key
		Arena.backPressed = true;
		super.keyPressed(keyCode);
	}

	/**
	 * Handle key up event.
	 */
	public final void keyReleased(int keyCode) {
		try {
			final int action = getGameAction(keyCode);
			if (0 != action) {
				// Only the held bit is cleared here. keysPressed lasts until the end of the frame.
				Arena.keysHeld &= ~(1 << action);
			}
		}
		catch (Exception e) {}
		super.keyReleased(keyCode);
	}

	public void pauseGame() {
		Arena.yieldWhileIdle = true;
		GameUtils.stopAllSounds();
	}

	/**
	 * Returning false stops the game loop while state flag <code>0x02</code> is set.
	 */
	public abstract boolean shouldContinue();

	/**
	 * Order 1 appends; any other value puts the actor first.
	 */
	public static void queueActor(Sprite2 actor, int order) {
		if (1 == order) {
			Arena.parkedList.addTail(actor.listNode);
		}
		else {
			Arena.parkedList.addHead(actor.listNode);			
		}
	}

	public static char[][] lines;

	public static void reset() {
		ListNode node;
		// Does nothing to the lists before launch. Actors of the game class go back to the free
		// list, every free actor is detached, and other actors are dropped when the lists are
		// cleared.
		if (null != Arena.gameThread) {
			removeAllOfType(Arena.runningList);
			removeAllOfType(Arena.parkedList);
			node = Arena.freeList.head;
			while (null != node) {
				Sprite2 actor = (Sprite2) node.item;
				actor.detach();
				node = node.next;
			}
	
			Arena.runningList.clear();
			Arena.parkedList.clear();
			node = Arena.layers.head;
			while (null != node) {
				Camera layer = (Camera) node.item;
				layer.reset(true);
				node = node.next;
			}
			Arena.layers.clear();
			// The scene is registered again so it stays in the layer list after the clear.
			registerLayer(scene, 1);
			cache.clear();
		}

		GameUtils.collectGarbage();
	}

	public final static NodeList layers = new NodeList();

	public static void registerLayer(Camera layer, int order) {
		// Every registered layer takes the current screen size as its offset.
		layer.offset.x = Arena.screenWidth;
		layer.offset.y = Arena.screenHeight;
	
		if (1 == order) {
			layers.addTail(layer.listNode);
		}
		else {
			layers.addHead(layer.listNode);
		}
	}

	/**
	 * Takes an actor from the free list, or returns null if there is none.
	 */
	public final static Sprite2 acquireActor() {
		Sprite2 actor = null;
		try {
			if (!freeList.isEmpty()) {
				// Takes from the tail, where releaseActor appends, so the most recently released
				// actor is reused first.
				actor = (Sprite2) freeList.tail.item;
				freeList.remove(actor.listNode);
			}
		}
		catch (Exception e) {}

		return actor;
	}

	/**
	 * Detaches an actor, removes it from its group and returns it to the free list.
	 */
	public final static void releaseActor(final Sprite2 obj) {
		obj.detach();
		Arena.setGroup(obj, -1);
		freeList.addTail(obj.listNode);
	}

	/**
	 * Assign a group identifier to an object, removing it from the group it was
	 * assigned to before. A value of -1 means no group.
	 */
	public final static void setGroup(final Sprite2 obj, final int i) {
		// group must be -1 or a valid index into groups.
		if (-1 != obj.group) {
			Arena.groups[obj.group].remove(obj.groupNode);
		}

		obj.group = i;

		if (-1 != i) {
			Arena.groups[obj.group].addTail(obj.groupNode);
		}
	}

	/**
	 * Called when the frame dimensions change
	 */
	public final void sizeChanged(int w, int h) {
		if (backBuffer != null) {
			if ((w != backBuffer.getWidth()) || (h != backBuffer.getHeight())) {
				backBuffer = Image.createImage(getWidth(), getHeight());
			}
		}

		// Scales the overlay position with the canvas: x 60 at width 120 becomes 120 at width 240.
		// The check skips scaling before any size is known.
		if ((Arena.canvasWidth > 0) && (Arena.canvasHeight > 0)) {
			// adjust screen offset based on new canvas size
			Arena.overlayPos.x = (Arena.overlayPos.x * w) / Arena.canvasWidth;
			Arena.overlayPos.y = (Arena.overlayPos.y * h) / Arena.canvasHeight;
		}

		Arena.canvasWidth = w;
		Arena.canvasHeight = h;

		Arena.screenSize.x = w;
		Arena.screenSize.y = h;

		Arena.screenWidth = w;
		Arena.screenHeight = h;
	}

	/**
	 * Move all actors of the game class from a list back to the free list.
	 */
	public final static void removeAllOfType(NodeList activeList) {

		ListNode node = activeList.head;
		while (null != node) {
			// The next node is saved first because the node itself is moved onto the free list.
			ListNode nextActive = node.next;
			// Actors of other classes stay in the list.
			if (gameClass.isInstance(node.item)) {
				Sprite2 obj = (Sprite2) node.item;
	
				Arena.setGroup(obj, -1);
	
				activeList.remove(node);
				Arena.freeList.addTail(node);
			}
			node = nextActive;
		}
	}

    public final void showNotify() {
        resumeGame();
    }

    public final void hideNotify() {
        pauseGame();
    }

	public static final void setState(final short stateFlags, final short eventFlags) {
		// Destruction is requested, but the flags below are still stored.
		if (0x100 == (0x100 & stateFlags)) {
			instance.storeRecords();
			midlet.notifyDestroyed();
		}

		Arena.stateFlags = stateFlags;
		Arena.eventFlags = eventFlags;

		// Only exact values trigger these cases. A state of 2 combined with other bits does not
		// reset.
		switch (stateFlags) {
		case 2:
			Arena.reset();
			break;
		case 4:
			Arena.resumeGame();
			break;
		default:
			break;
		}

		GameUtils.collectGarbage();
	}

	private volatile static boolean stopRequested;

	/**
	 * True where {@link Point#origin} lies inside the scene camera's view.
	 */
	public static boolean shouldReveal() {
		return Point.contains(Point.origin, scene.position, scene.offset);
	}

	public void paintObjects(Graphics g) {
		ListNode node = Arena.layers.head;
		while (null != node) {
			Camera layer = (Camera) node.item;
			layer.draw(g);
			node = node.next;
		}
	}

	private static void updateObjects(int lastTickInterval) {
		ListNode node = Arena.groups[1].head;
		while (null != node) {
			ListNode nextActive = node.next;
			Sprite2 obj = (Sprite2) node.item;

			// Stops at the first group 1 object that overlaps the player. player must be set
			// whenever group 1 has members.
			if (Arena.collide(Arena.player, obj) ) {
				break;
			}

			node = nextActive;
		}

		node = Arena.groups[0].head;
		while (null != node) {
			Sprite2 enemy = (Sprite2) node.item;
			ListNode nextActive = node.next;

			ListNode bulletNode = Arena.groups[2].head;
			while (null != bulletNode) {
				Sprite2 bullet = (Sprite2) bulletNode.item;

				ListNode nextBullet = bulletNode.next;

				// Each enemy is hit by at most one bullet per frame.
				if (Arena.collide(enemy, bullet)) {
					break;
				}
				bulletNode = nextBullet;
			}
			node = nextActive;
		}

		for (ListNode item = Arena.scene.updatables.head; null != item; item = item.next) {
			// Every updatable in the scene must be a RayCastLayer.
			final RayCastLayer layer = (RayCastLayer) item.item;

			node = Arena.groups[0].head;
			while (null != node) {
				Sprite2 enemy = (Sprite2) node.item;

				ListNode next = node.next;

				// Damage from a non-blank tile is computed with no other actor.
				if (0 != layer.getTileCode(enemy.screenPosition)) {
					// tile is not blank

					final int damage = enemy.computeDamage(null);
					if (damage > 0) {
						enemy.damage(damage);
					}
				}
				node = next;
			}
		}

		ListNode activeNode = Arena.runningList.head;
		while (null != activeNode) {
			final Sprite2 actor = (Sprite2) activeNode.item;
			final ListNode nextActive = activeNode.next;

			if (actor.isVisibleIn(Arena.scene)) {
				actor.update(lastTickInterval);
			}
			else {
				// no longer visible, so we should detach
				Arena.scene.drawables.remove(actor.drawNode);
				// remove from active list
				Arena.runningList.remove(activeNode);
				// Off-screen actors are either parked for a possible return or, if they are of the
				// game class, released to the free list.
				if (Sprite2.isPassable()) {
					Arena.parkedList.addTail(activeNode);
				}
				else if (gameClass.isInstance(actor)) {
					Arena.releaseActor(actor);
				}
			}
			activeNode = nextActive;
		}

		ListNode parkedNode = Arena.parkedList.head;
		while (null != parkedNode) {
			final Sprite2 parked = (Sprite2) parkedNode.item;
			final ListNode nextParked = parkedNode.next;

			// A parked actor that becomes visible again resumes running and is updated in this
			// same frame.
			if (parked.isVisibleIn(Arena.scene)) {
				// back in currently visible zone, so restore
				Arena.parkedList.remove(parkedNode);
				if (Sprite2.isBlocking()) {
					Arena.runningList.addTail(parkedNode);
					Arena.scene.drawables.addTail(parked.drawNode);

					parked.update(lastTickInterval);
				}
				else {
					Arena.releaseActor(parked);
				}
			}

			// check next in parked list
			parkedNode = nextParked;
		}
	}

	public void updateCursor(int lastTickInterval) {
		if (0x02 == (Arena.keysPressed & 0x02)) {
			// The selection wraps at both ends of the lines.
			--Arena.selectedLine;

			if (Arena.selectedLine < 0) {
				Arena.selectedLine = Arena.lines.length - 1;
			}
		}
		else if (0x40 == (Arena.keysPressed & 0x40)) {
			++Arena.selectedLine;

			if (Arena.selectedLine >= Arena.lines.length) {
				Arena.selectedLine = 0;
			}
		}
	}

	/**
	 * Invoked before the MIDlet is destroyed when state flag <code>0x100</code> is set.
	 */
	public abstract void storeRecords();
}
