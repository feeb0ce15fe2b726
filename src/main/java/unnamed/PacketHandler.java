package unnamed;

/**
 * Receives the server packets that GameController does not handle itself.
 */
public interface PacketHandler {
   /**
    * Reads from packet.getStream() continue from wherever earlier reads stopped.
    */
   void handlePacket(Packet packet);
}
