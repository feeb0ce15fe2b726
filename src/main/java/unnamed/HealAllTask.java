/*
 * Action that, on a background thread, walks the level's units and sends enough medicine uses from
 * inventory slot 11 to bring each wounded unit to full health. Each step updates the status line,
 * a floating dialog marks each treated unit, and a closing message says whether anything was
 * healed.
 */
package unnamed;

import java.util.Vector;

import main.GameHelper;

final class HealAllTask
  implements Action, Runnable
{
  public final void execute()
  {
    new Thread(this).start();
  }
  
  public final void run()
  {
    // The whole run does nothing while GameFlags.enabled is set.
    if (GameFlags.enabled) {
      return;
    }
    boolean healed = false;
    Vector units = Level.units;
    for (int i = 0; i < units.size(); i++)
    {
      GameHelper.showStatus(new StringBuffer().append(Strings.injectingMedicine).append(i + 1).append('/').append(units.size()).append(")").toString());
      Unit unit;
      if ((unit = (Unit)units.elementAt(i)).health == 100) {
        continue;
      }
      if ((unit instanceof WanderingTarget)) {
        continue;
      }
      // Stock is checked once per unit, before its doses are sent, and an empty slot ends the run
      // without the closing message.
      if (Inventory.count(GameFlags.slots[11]) <= 0)
      {
        GameHelper.showMessage(Strings.tonicEmpty);
        return;
      }
      // one dose restores 20 health, rounded up
      int doses = (100 - unit.health) / 20;
      // Example: health 45 gives 55 / 20 = 2, and 45 % 20 = 5 adds one, so 3 doses are sent.
      if (unit.health % 20 != 0) {
        doses++;
      }
      for (int k = 0; k < doses; k++) {
        PacketWriter.getInstance().sendUseOnUnit(Level.levelId, unit.id, GameFlags.slots[11]);
      }
      healed = true;
      unit.dialog = new Dialog(25, Strings.medicineInjected, (byte)0);
      unit.dialog.setPosition(unit.x, unit.y - 45);
    }
    if (healed) {
      GameHelper.showMessage(Strings.injectionDone);
    } else {
      GameHelper.showMessage(Strings.nothingToInject);
    }
  }
}
