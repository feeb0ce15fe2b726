package unnamed;

import java.util.Vector;

/**
 * Opens a popup with two entries: reset house (id 14) and house password (id 15).
 */
final class MenuAction implements Action
{

	public final void execute()
	{
		Vector commands = new Vector();
		
		commands.addElement(new MenuEntry(Strings.resetHouseLabel, 14));
		commands.addElement(new MenuEntry(Strings.housePasswordLabel, 15));
		
		PopupMenu.getInstance().show(commands, 0);
	}
}
