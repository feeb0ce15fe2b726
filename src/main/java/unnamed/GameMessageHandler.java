/*
 * Receives server packets and switches on packet.type, reading each payload's fields in order from
 * the packet stream. The values go to the city, timed-sequence, message-log or controller code.
 * install creates the one instance and registers it as GameController's packet handler, so it must
 * run before packets are delivered. Any exception while reading is printed and the packet dropped;
 * calls made before the failure stay done. Types not listed, and 78, do nothing. readActor decodes
 * the actor record that packet 51 carries.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import main.GameHelper;
import main.GameMidlet;

/**
 * Handles incoming server packets and dispatches them to the screens and
 * state updates they belong to.
 */
public final class GameMessageHandler extends PacketWriter implements PacketHandler {

	public static GameMessageHandler instance;

	/**
	 * Creates the handler only once but registers it again on every call.
	 */
	public static void install() {
		if (instance == null) {
			instance = new GameMessageHandler();
		}

		GameController.getInstance().packetHandler = instance;
	}

	public final void handlePacket(final Packet packet) {
		try {
			switch (packet.type) {

			// No payload is read for this type.
			case -69:
				GameHelper.openScreen(Strings.welcomeTitle, new WelcomeScreen());

				break;
			case -68:
				final byte healthType = packet.getStream().readByte();
				final int healthValue = packet.getStream().readInt();
				CityScreen.getInstance();
				CityScreen.onPlayerAction(healthType, healthValue);

				break;
			case 51:
				CityScreen.getInstance();
				CityScreen.addPlayer(readActor(packet));

				break;
			case 53:
				final int playerId = packet.getStream().readInt();
				CityScreen.getInstance();
				CityScreen.removePlayer(playerId);

				break;
			case 54:
				GameController.handleMove(packet);

				break;
			case 55:
				GameController.handleChat(packet);

				break;
			case 78:
				break;
			case 57:
				final int actorId = packet.getStream().readInt();
				final byte actorState = packet.getStream().readByte();
				CityScreen.getInstance();
				CityScreen.applyPlayerAction(actorId, actorState);

				break;
			case 58:
				final int updFlags = packet.getStream().readInt();
				final int updX = packet.getStream().readInt();
				// Item id -1 means a name string follows; otherwise none is sent and the name
				// stays empty. Order: flags, x, id, optional name, y, modifier.
				final short updItemId = packet.getStream().readShort();

				String updName = "";
				if (updItemId == -1) {
					updName = packet.getStream().readUTF();
				}

				final int updY = packet.getStream().readInt();
				final byte updModifier = packet.getStream().readByte();
				CityScreen.getInstance().onItemResult(updFlags, updX, updItemId, updName, updY, updModifier);

				break;
			case 59:
				final int partFlags = packet.getStream().readInt();
				final int partHealth = packet.getStream().readInt();
				final short partLevel = packet.getStream().readShort();

				String partName = "";
				short partParam = 0;
				// Level -1 means a name string follows; otherwise a short parameter follows
				// instead.
				if (partLevel == -1) {
					partName = packet.getStream().readUTF();
				}
				else {
					partParam = packet.getStream().readShort();
				}

				CityScreen.getInstance().onInteractionResult(partFlags, partHealth, partLevel, partName, partParam);

				break;
			case 60:
				// A byte count followed by that many byte values, each widened to int.
				final byte statsCount = packet.getStream().readByte();
				final int[] statsValues = new int[statsCount];

				for (int i = 0; i < statsCount; i++) {
					statsValues[i] = packet.getStream().readByte();
				}

				CityScreen.getInstance().onInput(statsValues);
				GameHelper.hideLoading();

				break;
			case 82:
				final int actionType = packet.getStream().readInt();
				TimedSequenceScreen.getInstance().addAction(actionType);
				break;
			case 84:
				final int timerActionId = packet.getStream().readInt();
				final short timerActor = packet.getStream().readShort();
				TimedSequenceScreen.getInstance().stopAction(timerActionId, timerActor);

				break;
			case 85:
				final int removeActionType = packet.getStream().readInt();
				TimedSequenceScreen.getInstance().removeAction(removeActionType);

				break;
			case 86:
				// The message string is sent only when the action failed.
				final boolean actionSuccess = packet.getStream().readBoolean();
				String actionMessage = "";

				if (!actionSuccess) {
					actionMessage = packet.getStream().readUTF();
				}

				TimedSequenceScreen.getInstance().onResult(actionSuccess, actionMessage);

				break;
			case 87:
				final int actorIdentifier = packet.getStream().readInt();
				final byte actionConfirm = packet.getStream().readByte();
				TimedSequenceScreen.getInstance();
				final Actor walkActor = Prefs.findPlayer(actorIdentifier);

				// only actors of kind 2 or 13 get a walk added
				if (walkActor != null && (walkActor.kind == 2 || walkActor.kind == 13)) {
					final Walker walker = new Walker();
					CityScreen.walkers.addElement(walker);
					walker.setActor(walkActor);
					// The walk has one target point, taken from the actor's position.
					walker.addPoint();
					// Target x is 70 + (scale - 1) * 35 plus Random.nextInt(25) to the right of the
					// actor. With scale 2 and actor x 100, that is 205 plus the random part.
					walker.points[walker.pointCount - 1].x = walkActor.x + 70 + (Scale.scale - 1) * 35 + Random.nextInt(25);
					walker.points[walker.pointCount - 1].y = walkActor.y;
					walker.speed = 1;
					walker.direction = -1;
					walker.start(1);

					// Confirm 2 marks the walker as leaving; 3 also fades it with fade mode 2; any
					// other value just walks.
					if (actionConfirm == 2) {
						walker.leaving = true;
					}
					else if (actionConfirm == 3) {
						walker.leaving = true;
						walker.fading = true;
						walker.fadeMode = 2;
					}
				}
				break;

			case 88:
				final int targetItemId = packet.getStream().readInt();
				final byte travelReason = packet.getStream().readByte();
				final byte travelDuration = packet.getStream().readByte();
				final int userId = packet.getStream().readInt();
				final short offLevel = packet.getStream().readShort();
				TimedSequenceScreen.getInstance();
				Actor actor = Prefs.findPlayer(targetItemId);

				if (actor == null) {
					// Falls back to the shown friend list when no player matches; friends can be
					// null after the list closes, hence the check. The last match wins.
					for (int i = 0; FriendListScreen.friends != null && i < FriendListScreen.friends.size(); i++) {
						final Actor player = (Actor) FriendListScreen.friends.elementAt(i);

						if (player.id == targetItemId) {
							actor = player;
						}
					}
				}

				if (actor != null) {
					final Vector itemActionList = new Vector();
					itemActionList.addElement(new ItemAction(actor, travelReason, travelDuration, userId, offLevel));
					// Shows a single alert tab holding the one item action.
					MessageLog.getInstance().setTabs(new String[] { Strings.alertTitle }, new Vector[1], itemActionList);
					MessageLog.getInstance().open();
				}

				// The loading indicator is hidden even when no actor was found.
				GameHelper.hideLoading();

				break;
			case 91:
				final int sequenceType = packet.getStream().readInt();
				final short spriteId = packet.getStream().readShort();
				final short particleAlpha = packet.getStream().readShort();
				final byte frameCount = packet.getStream().readByte();

				// Each frame is a short byte length followed by that many bytes.
				final byte[][] frameArray = new byte[frameCount][];
				for (int i = 0; i < frameCount; i++) {
					frameArray[i] = new byte[packet.getStream().readShort()];
					packet.getStream().read(frameArray[i]);
				}

				TimedSequenceScreen.getInstance().startSequence(sequenceType, spriteId, particleAlpha, frameArray);

				break;
			case 92:
				// The turn delay is present only when the flag is true.
				CityScreen.messagePending = packet.getStream().readBoolean();

				if (CityScreen.messagePending) {
					GameMidlet.game.turnDelay = packet.getStream().readShort();
				}

				break;

			}
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Record order: int id, UTF name, byte item count and that many short ids, short x, short y,
	 * byte home slot, byte energy, short icon id.
	 */
	public static Actor readActor(final Packet packet) throws IOException {
		final Actor actor = new Actor();
		actor.id = packet.getStream().readInt();
		actor.setName(packet.getStream().readUTF());

		final byte invCount = packet.getStream().readByte();

		for (int i = 0; i < invCount; i++) {
			actor.addItem(new ItemRef(packet.getStream().readShort()));
		}

		actor.x = packet.getStream().readShort();
		actor.y = packet.getStream().readShort();
		actor.homeSlot = packet.getStream().readByte();

		// The wire byte is subtracted from 100, so a received 30 becomes energy 70.
		actor.energy = (byte) (100 - packet.getStream().readByte());

		actor.iconId = packet.getStream().readShort();

		return actor;
	}
}
