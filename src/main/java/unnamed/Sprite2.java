package unnamed;

import javax.microedition.lcdui.Graphics;

public class Sprite2
{
  /**manages if this object is in use.*/
  public boolean active;

  /**indicates the current run-time type of the sprite, -1 matches any type.*/
  public int type = -1;

  /**first list node linking this sprite into a list.*/
  public final ListNode hitNodeA = new ListNode(this);

  /**second list node linking this sprite into a list.*/
  public final ListNode hitNodeB = new ListNode(this);

  /**third list node linking this sprite into a list.*/
  public final ListNode hitNodeC = new ListNode(this);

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
  final public Point position = new Point();

  /**holds the position of the sprite in fixed point.*/
  final public Point velocity = new Point();

  /**holds the position of the sprite in whole pixels.*/
  final public Point screenPosition = new Point();

  /**contains the speed of the sprite.*/
  public final Point speed = new Point();

  /**Appends a new set of animations to the current sprite object.*/
  public final boolean setAnimation (AnimatedSprite spritedata, int celticks)
  {
    boolean result = false;
    this.frames = spritedata;
    if (null != spritedata)
    {
      position.copyFrom(spritedata.size);
      speed.set(0, 0);
      active = true;
      frameIndex = 0;

      frameDelay = celticks;
      frameTimer = celticks;
      life = 1;
      facing = 0;

      result = true;
    }
    return result;
  }

  /**sets the position of this object.*/
  public final void setPosition (int x, int y)
  {
    velocity.x = GameUtils.intToFixed(x);
    velocity.y = GameUtils.intToFixed(y);
    screenPosition.x = x;
    screenPosition.y = y;
  }

  /**update the sprite motion.*/
  public void update (int elapsedms)
  {
    velocity.x += (speed.x * elapsedms) / 1000;
    velocity.y += (speed.y * elapsedms) / 1000;
    screenPosition.x = GameUtils.fixedToInt(velocity.x);
    screenPosition.y = GameUtils.fixedToInt(velocity.y);
    if (frameDelay > 0)
    {
      frameTimer -= elapsedms;
      if (frameTimer < 0)
      {
        ++frameIndex;

        int numFrames = ((null == frames.frameMap) ? frames.frames.length : frames.frameMap.length);

        if (frameIndex >= numFrames)
          frameIndex = 0;
        frameTimer = frameDelay;
      }
    }
  }

  public boolean paint (Graphics g, Camera cam)
  {
    frames.paint(g, screenPosition.x - cam.position.x, screenPosition.y - cam.position.y, frameIndex, 3, facing);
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
    if (active)
      result = Point.overlaps(screenPosition, position, cam.position, cam.offset);
    return result;
  }

  /**Handles collision detection.*/
  public final int computeDamage (Sprite2 sptr)
  {
    int result;
    if (((null != sptr) && ((-1 == type) || (type == sptr.type))))
      result = 0;
    else
      result = 1;
    return result;
  }
  
  public final void damage (int amount)
  {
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
