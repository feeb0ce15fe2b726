/*
 * Singleton that builds outgoing packets. Each method calls beginPacket with a command byte,
 * writes fields through message.writer() or the PacketWriter helpers, and then calls sendPacket.
 * The receiver reads the field order and widths, so they must stay as written. When writes are
 * wrapped in try, errors are ignored and the packet is still sent; only joinMap prints the stack
 * trace.
 */
package unnamed;

import java.io.IOException;

import main.GameHelper;
import main.GameMidlet;

public final class PacketSender extends PacketWriter
{
	private static PacketSender instance;
	public static PacketSender getInstance()
	{
		if(instance == null)
		{
			instance = new PacketSender();
		}
		return instance;
	}
	/**
	 * Writes map and index as bytes, then the stored Prefs position as two shorts; the loading
	 * screen is shown only when TouchUi.state is 0.
	 */
	public final void joinMap(int map, int index)
	{
		if(TouchUi.state == 0)
		{
			GameHelper.showLoading();
		}
		beginPacket((byte)50);
		
		try
		{
			message.writer().writeByte(map);
			message.writer().writeByte(index);
			message.writer().writeShort(Prefs.positionX);
			message.writer().writeShort(Prefs.positionY);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		
		sendPacket();
	}
	
	/**
	 * Fields are x, y, facing and speed, with facing the only byte-width field.
	 */
	public final void sendAreaUpdate(int x, int y, int facing, int speed)
	{
		beginPacket((byte)54);
		try
		{
			message.writer().writeShort(x);
			message.writer().writeShort(y);
			message.writer().writeByte(facing);
			message.writer().writeShort(speed);
		}
		catch(IOException e)
		{
		}
		sendPacket();
	}
	
	public final void sendChat(String text)
	{
		// Logs every outgoing chat line to standard output before it is sent.
		System.out.println("chatToBoard: " + text);
		// State 10 uses command 77, every other state uses 55.
		if(GameMidlet.state == 10)
		{
			beginPacket((byte)77);
		}
		else
		{
			beginPacket((byte)55);
		}
		writeString(text);
		sendPacket();
	}
	
	public final void sendRequest(int id)
	{
		beginPacket((byte)-21);
		writeInt(id);
		sendPacket();
	}
	
	/**
	 * Layout: player id as an int, then the accept flag as a boolean.
	 */
	public final void answerRequest(int playerId, boolean accepted)
	{
		beginPacket((byte)-19);
		try
		{
			message.writer().writeInt(playerId);
			message.writer().writeBoolean(accepted);
		}
		catch(IOException e)
		{
		}
		sendPacket();
	}
	
	public final void sendItemUse(int id1, int id2, int nstt)
	{
		beginPacket((byte)58);
		try
		{
			message.writer().writeInt(id1);
			message.writer().writeShort(id2);
			message.writer().writeByte(nstt);
		}
		catch(IOException e)
		{
		}
		
		sendPacket();
	}
	
	public final void sendAction(int playerId, int action)
	{
		beginPacket((byte)59);
		try
		{
			message.writer().writeInt(playerId);
			message.writer().writeShort(action);
		}
		catch(IOException e)
		{
		}
		sendPacket();
	}
	
	public final void sendCancel(int id)
	{
		beginPacket((byte)-22);
		writeInt(id);
		sendPacket();
	}
	
	public final void sendByteValue(byte value)
	{
		beginPacket((byte)60);
		writeByte(value);
		sendPacket();
	}
	
	public final void sendShortValue(short value)
	{
		beginPacket((byte)-38);
		writeShort(value);
		sendPacket();
	}
	
	/**
	 * Layout: a true flag, a one-byte count, then each byte in order.
	 */
	public final void sendBytes(byte[] values)
	{
		beginPacket((byte)84);
		try
		{
			message.writer().writeBoolean(true);
			message.writer().writeByte(values.length);
			for(int i = 0; i < values.length; i++)
			{
				message.writer().writeByte(values[i]);
			}
		}
		catch(Exception e)
		{
		}
		sendPacket();
	}
	
	/**
	 * Command 85 with no body.
	 */
	public final void sendRefresh()
	{
		beginPacket((byte)85);
		sendPacket();
	}
	
	public final void requestTravel(int mode, int playerId)
	{
		beginPacket((byte)-68);
		
		try
		{
			message.writer().writeByte(mode);
			message.writer().writeInt(playerId);
		}
		catch(Exception e)
		{
		
		}
		sendPacket();
	}
	
	/**
	 * Same layout as sendBetUpdate except that value is a byte here and a short there.
	 */
	public final void sendTradeOffer(int id1, int id2, int value)
	{
		beginPacket((byte)-77);
		
		try
		{
			message.writer().writeInt(id1);
			message.writer().writeByte(id2);
			message.writer().writeByte(value);
		}
		catch(Exception e)
		{
		
		}
		sendPacket();
	}
	
	public final void sendBetUpdate(int id1, int id2, int value)
	{
		beginPacket((byte)-78);
		
		try
		{
			message.writer().writeInt(id1);
			message.writer().writeByte(id2);
			message.writer().writeShort(value);
		}
		catch(Exception e)
		{
		
		}
		sendPacket();
	}
	
	/**
	 * A leading 0 byte precedes the int id.
	 */
	public final void sendRoomJoin(int id)
	{
		beginPacket((byte)89);
		
		try
		{
			message.writer().writeByte(0);
			message.writer().writeInt(id);
		}
		catch(Exception e)
		{
		
		}
		sendPacket();
	}
}
