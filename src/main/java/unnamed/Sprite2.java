package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Pooled sprite. active marks whether it is in use. The three list nodes let it sit in a state
 * list, the draw list and a group list at the same time.
 */
public class Sprite2
{
  /**manages if this object is in use.*/
  public boolean active;

  /**index of the group the sprite is in, -1 for none, which also matches any sprite.*/
  public int group = -1;

  /**list node linking this sprite into the free, running or parked list.*/
  public final ListNode listNode = new ListNode(this);

  /**list node linking this sprite into the scene's drawables.*/
  public final ListNode drawNode = new ListNode(this);

  /**list node linking this sprite into its group.*/
  public final ListNode groupNode = new ListNode(this);

  /**contains reference to the database of actions this sprite can perform.*/
  public AnimatedSprite frames;

  /**contains the index of the current frame.*/
  public int frameIndex;

  /**contains the number of ms in between animation frames.*/
  public int frameDelay;

  /**counts down the ms left until the next frame.*/
  public int frameTimer;

  /**manages the required directional properties of the sprite here.*/
  public int facing;

  /**holds how much damage the sprite can take before blowing up.*/
  public int life;

  /**holds the size of the sprite.*/
  final public Point size = new Point();

  /**holds the position of the sprite in fixed point.*/
  final public Point exactPosition = new Point();

  /**holds the position of the sprite in whole pixels.*/
  final public Point screenPosition = new Point();

  /**contains the speed of the sprite.*/
  public final Point speed = new Point();

  /**Appends a new set of animations to the current sprite object.*/
  public final boolean setAnimation (AnimatedSprite sprite, int delay)
  {
    // A null sprite only clears frames and returns false. Every other field keeps its old value.
    boolean result = false;
    this.frames = sprite;
    if (null != sprite)
    {
      size.copyFrom(sprite.size);
      speed.set(0, 0);
      active = true;
      frameIndex = 0;

      frameDelay = delay;
      frameTimer = delay;
      // With life 1, a single point of damage deactivates the sprite.
      life = 1;
      facing = 0;

      result = true;
    }
    return result;
  }

  /**sets the position of this object.*/
  public final void setPosition (int x, int y)
  {
    exactPosition.x = GameUtils.intToFixed(x);
    exactPosition.y = GameUtils.intToFixed(y);
    screenPosition.x = x;
    screenPosition.y = y;
  }

  /**update the sprite motion.*/
  public void update (int elapsedms)
  {
    // speed is in exactPosition units per second. The division truncates toward zero, so speed 10
    // over a 16 ms frame adds 160/1000 = 0.
    exactPosition.x += (speed.x * elapsedms) / 1000;
    exactPosition.y += (speed.y * elapsedms) / 1000;
    screenPosition.x = GameUtils.fixedToInt(exactPosition.x);
    screenPosition.y = GameUtils.fixedToInt(exactPosition.y);
    // A delay of zero or less keeps the current frame forever.
    if (frameDelay > 0)
    {
      frameTimer -= elapsedms;
      // At most one frame advances per update, and the timer restarts at the full delay, so any
      // overshoot is dropped. With a delay of 100 and 250 ms elapsed, only one frame passes.
      if (frameTimer < 0)
      {
        ++frameIndex;

        // When a frame map is present, its length sets the cycle instead of the raw frame count.
        int numFrames = ((null == frames.frameMap) ? frames.frames.length : frames.frameMap.length);

        if (frameIndex >= numFrames)
          frameIndex = 0;
        frameTimer = frameDelay;
      }
    }
  }

  public boolean paint (Graphics g, Camera cam)
  {
    frames.paint(g, screenPosition.x - cam.position.x, screenPosition.y - cam.position.y, frameIndex, Graphics.HCENTER | Graphics.VCENTER, facing);
    return true;
  }

  /**returns whether this is a blocking sprite.*/
  static public boolean isBlocking ()
  {
    return true;
  }

  /**returns whether this is a passable sprite.*/
  static public boolean isPassable ()
  {
    return false;
  }

  /**checks if the sprite is visible.*/
  public boolean isVisibleIn (Camera cam)
  {
    boolean result = false;
    // An inactive sprite is never visible.
    if (active)
      result = Point.overlaps(screenPosition, size, cam.position, cam.offset);
    return result;
  }

  /**Handles collision detection.*/
  public final int computeDamage (Sprite2 other)
  {
    int result;
    // The result is 0 when this sprite has no group or shares the other's group. It is 1
    // otherwise, including when other is null.
    if (((null != other) && ((-1 == group) || (group == other.group))))
      result = 0;
    else
      result = 1;
    return result;
  }
  
  public final void damage (int amount)
  {
    // Damage beyond the remaining life leaves life negative. Any value at or below zero
    // deactivates the sprite.
    life -= amount;
    if (life <= 0)
      active = false;
  }

  /**Handles clearing data.*/
  public final void detach ()
  {
    frames = null; 
  }
}
