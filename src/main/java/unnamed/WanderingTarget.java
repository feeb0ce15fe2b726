/*
 * Unit that roams between random points and, once alerted while an item id is pending, chases the
 * shared player position; reaching the player uses that item on itself. updateState must run for
 * the alert to take effect. pickTarget then aims at the playerPos object itself, so the chase
 * follows that Point as it moves.
 */
package unnamed;

public final class WanderingTarget
  extends Unit
{
  public static Point playerPos;
  public static byte count = 0;
  
  public static short pendingId = -1;
  
  public WanderingTarget() {}
  
  public WanderingTarget(int id, byte kind)
  {
    super(id, kind);
    // Counts constructions that pass an id; nothing here decrements it.
    count = (byte)(count + 1);
  }
  
  public final void spawnAtRandom()
  {
    // Positions are multiples of 4 added to a base of (margin + 3) * 24 in x and 48 in y.
    moveTo((Level.margin + 3) * 24 + (Random.nextInt((Prefs.mapWidth - Level.edgeMargin - Level.margin - 5) * 6) << 2), 48 + (Random.nextInt(30) << 2));
  }
  
  public final void updateState()
  {
    if (pendingId == -1)
    {
      active = false;
      return;
    }
    if ((!alerted) || (active)) {
      return;
    }
    active = true;
  }
  
  public final void initPosition()
  {
    target = new Point();
    pickTarget();
  }
  
  public final void pickTarget()
  {
    if (active)
    {
      state = 2;
      target = playerPos;
      return;
    }
    target = new Point(288 + (Random.nextInt(126) << 2), 24 + (Random.nextInt(36) << 2));
  }
  
  public final void updateTarget()
  {
    if ((!active) && (Random.nextRandom(2) == 0)) {
      waitTimer = 200;
    }
    // Coming within 18 of the player deactivates this target, clears all targets and uses
    // item pendingId on this unit.
    if ((active) && (Random.distance(playerPos.x, playerPos.y, x, y) < 18))
    {
      active = false;
      alerted = false;
      waitTimer = 200;
      Level.clearTargets();
      Level.useItemOnUnit(pendingId, id);
    }
    super.updateTarget();
  }
}
