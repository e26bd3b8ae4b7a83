/*
 * Stand-in for the XBee radio (not a real radio): it talks on the "radio" end of the virtual
 * serial pair made by stubs/radio-pair.sh, framing with the XBee Java Library's own classes.
 *   broadcast          writes each input line plus a newline as raw text (transparent mode)
 *   api ADDRESS64      writes each input line plus a newline in an Explicit RX Indicator frame
 *                      from ADDRESS64 (API mode)
 *   listen             prints the destination address and RF data of each Transmit Request frame
 */
import com.digi.xbee.api.models.OperatingMode;
import com.digi.xbee.api.models.XBee16BitAddress;
import com.digi.xbee.api.models.XBee64BitAddress;
import com.digi.xbee.api.packet.XBeePacket;
import com.digi.xbee.api.packet.common.ExplicitRxIndicatorPacket;
import com.digi.xbee.api.packet.common.TransmitPacket;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class XbeeRadio {
    public static void main(String[] args) throws Exception {
        if ("listen".equals(args[0])) {
            listen();
            return;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
        OutputStream outputStream = new FileOutputStream("radio");
        String line;
        while ((line = reader.readLine()) != null) {
            byte[] data = (line + "\n").getBytes();
            if ("api".equals(args[0])) {
                data = new ExplicitRxIndicatorPacket(new XBee64BitAddress(args[1]), XBee16BitAddress.UNKNOWN_ADDRESS,
                        ExplicitRxIndicatorPacket.DATA_ENDPOINT, ExplicitRxIndicatorPacket.DATA_ENDPOINT,
                        ExplicitRxIndicatorPacket.DATA_CLUSTER, ExplicitRxIndicatorPacket.DIGI_PROFILE, 0, data)
                        .generateByteArray();
            }
            outputStream.write(data);
            outputStream.flush();
        }
    }

    private static void listen() throws Exception {
        DataInputStream inputStream = new DataInputStream(new FileInputStream("radio"));
        while (true) {
            if (inputStream.readUnsignedByte() != 0x7E) {
                continue;
            }
            int length = inputStream.readUnsignedShort();
            byte[] frame = new byte[length + 4];
            frame[0] = 0x7E;
            frame[1] = (byte) (length >> 8);
            frame[2] = (byte) length;
            inputStream.readFully(frame, 3, length + 1);
            XBeePacket packet = XBeePacket.parsePacket(frame, OperatingMode.API);
            if (packet instanceof TransmitPacket) {
                TransmitPacket transmitPacket = (TransmitPacket) packet;
                System.out.println(transmitPacket.get64bitDestinationAddress() + " " + new String(transmitPacket.getRFData()));
            }
        }
    }
}
