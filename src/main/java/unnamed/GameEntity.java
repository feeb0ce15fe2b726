/*
 * Abstract per-frame object with update and render hooks; remove() takes it out of
 * GameHelper.entities.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class GameEntity
{
  public boolean dead = false;
  
  public abstract void update();
  
  public abstract void render(Graphics g);
  
  public void remove()
  {
    main.GameHelper.entities.removeElement(this);
  }
  
  public void paintOverlay(Graphics g) {}
}
