// Stand-in for the gomobile GOProtocol AAR (not served anywhere): the GTS callback interface.
package GOProtocol;

public interface PacketFlow {
    void updateFD(long fd);

    boolean canReconn();

    void outputPacket(byte[] packet);
}
