package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A virtual camera that is used to clip the current view of the
 * game. Each camera keeps a list of {@link Sprite2}s to draw and a list of
 * {@link RayCastLayer}s to update.
 * <p>
 * The {@link Sprite2}s are drawn in the order in which they appear in the camera list.
 */
final public class Camera {
    /**
     * The {@link ListNode} that links this camera into lists.
     */
    final public ListNode listNode = new ListNode(this);

    /**
     * The actual Camera's Position.
     */
    final public Point position = new Point();

    /**
     * The Camera's view size, added to the position to get the far edge of the view.
     */
    final public Point offset = new Point();

    /**
     * The camera's previous position.
     */
    final public Point previousPosition = new Point();

    /**
     * The {@link Camera} exactPosition, represented as a fixed number. This will be used
     * to calculate the translation of the Camera, since it will account for the rest of the division.
     */
    final public Point exactPosition = new Point();

    /**
     * The {@link Camera} velocity, represented as a fixed number per second.
     * The camera will use this value to calculate its movement on every update.
     */
    final public Point velocity = new Point();

    /**
     * Pause flag; a paused camera does not move or update its layers.
     */
    public boolean paused;

    /**
     * This camera draw flag; when false the camera draws nothing.
     */
    public boolean drawEnabled;

    /**
     * The list that will be used to control the drawables that will rely on this camera.
     */
    final public NodeList drawables = new NodeList();

    /**
     * The list that will be used to control the updatables that will rely on this camera.
     */
    final public NodeList updatables = new NodeList();

    /**
     * The default Camera constructor.
     * This is constructed with the draw flag enabled.
     */
    public Camera() {
        // Only drawEnabled needs setting; the other fields start at Java defaults.
        drawEnabled = true;
    }

    /**
     * Resets this Camera contents to the defaults.
     *
     * @param removeDrawablesAndUpdatables value that indicates if this reset needs to affect the lists.
     */
    final public void reset(boolean removeDrawablesAndUpdatables) {
        // Reset the position to zeroes
        position.set(0, 0);

        // Clean the exact position number
        exactPosition.x = 0;
        // Setting x and y directly does the same job as set(0, 0).
        exactPosition.y = 0;

        // Reset the previous position
        previousPosition.set(0, 0);

        paused = false; // Put back the pause flag to false
        drawEnabled = true; // Put back the draw flag to true

        // The lists are kept unless asked, so a reset camera can keep the same drawables and
        // updatables.
        if (removeDrawablesAndUpdatables) {
            // Clear the list of Drawables and Updatables
            drawables.clear();
            updatables.clear();
        }
    }

    /**
     * Moves the camera by its velocity, unless it is paused, and updates its layers.
     *
     * @param delta the elapsed time in milliseconds.
     */
    final public void update(int delta) {
        // Update the previous position
        previousPosition.copyFrom(position);

        // Check if this camera is not paused
        if (!paused) {
            // Update the exact position
            exactPosition.x += (velocity.x * delta) / 1000;
            exactPosition.y += (velocity.y * delta) / 1000;

            // Update the position
            position.x = GameUtils.fixedToInt(exactPosition.x);
            position.y = GameUtils.fixedToInt(exactPosition.y);

            // We only need to actually update the tile maps, since that is the part where we update the cube visibility.
            for (ListNode next = updatables.head; null != next; next = next.next) {
                ((unnamed.RayCastLayer) next.item).markVisibleTiles(this); // Tell the tile map to update the camera visibility
            }
        }
    }

    /**
     * Get the X position plus the X offset of this camera.
     *
     * @return the X position plus the X offset.
     */
    final public int getX() {
        return position.x + offset.x;
    }

    /**
     * Get the Y position plus the Y offset of this camera.
     *
     * @return the Y position plus the Y offset.
     */
    final public int getY() {
        return position.y + offset.y;
    }

    /**
     * Draw all the drawables that rely on this Camera
     * to clip the view of themselves.
     *
     * @param g the {@link Graphics} instance to draw with.
     */
    final public void draw(Graphics g) {
        // Drawables are drawn head to tail, so later nodes paint over earlier ones; each item must
        // be a Sprite2.
        if (drawEnabled) {
            // Cycle for each drawable and draw it in the following camera perspective
            for (ListNode next = drawables.head; null != next; next = next.next) {
                ((unnamed.Sprite2) next.item).paint(g, this);
            }
        }
    }
}
