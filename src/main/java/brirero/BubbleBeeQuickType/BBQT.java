package brirero.BubbleBeeQuickType;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AnimatedSprite;
import unnamed.Arena;
import unnamed.GameUtils;
import unnamed.TypingGame;
import unnamed.WordColumn;

/**
 * The constructor declares Exception, so a failed media load or setup step stops the MIDlet from
 * being created rather than letting it start without sprites.
 */
public class BBQT extends MIDlet
{
  
  /**Loads the media and sets up the game.*/
  public BBQT () throws Exception
  {
    //holds the loaded sprites.
    AnimatedSprite[] loadData = { null };
    
    //load the media database file and parse the sprite it contains.
    loadData[0] = GameUtils.loadSprite(GameUtils.readPackedEntry("/p", 2), 0);
    
    //set the sprites variable for the game utilities.
    GameUtils.setSprites(loadData);
    
    //establish a reference to our playing field instance.
    Arena.launch(this, new TypingGame(), new WordColumn().getClass(), 4);
    
    //set the state of the typing game.
    TypingGame.setState((byte) 1);
    
    //we can now set the playing field attribute of the current midlet..
    Display.getDisplay(this).setCurrent(Arena.instance);
  }
  
  /**
   * This is reached both at first start and on every resume after pauseApp.
   */
  public void startApp()
  {
    //call main entry into our puny game.
    Arena.resumeGame();
  }
  
  public void pauseApp()
  {
    //pause our puny game.
    Arena.instance.pauseGame();
  }
  
  /**
   * Records are stored whatever the flag says, so both conditional and unconditional destruction
   * save them.
   */
  public void destroyApp(boolean b)
  {
    //call main exit into our puny game.
    Arena.instance.storeRecords();
  }
}
