/*
 * Tests XbeeMessageConnect end to end through a socat pseudo-terminal pair. Before each test,
 * socat is started, the car-info sink is replaced by a queue, and COM6 is opened. Receive tests
 * write raw text records or Explicit RX Indicator frames into "car" and take the parsed records
 * from the queue. Send tests read Transmit Request frames back out of "car". Killing socat
 * afterwards ends any receive loop, which must stop before the port is closed.
 */
package connect.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.digi.xbee.api.models.OperatingMode;
import com.digi.xbee.api.models.XBee16BitAddress;
import com.digi.xbee.api.models.XBee64BitAddress;
import com.digi.xbee.api.packet.XBeePacket;
import com.digi.xbee.api.packet.common.ExplicitRxIndicatorPacket;
import com.digi.xbee.api.packet.common.ReceivePacket;
import com.digi.xbee.api.packet.common.TransmitPacket;
import com.servlet.getCarInfo;

import connect.para.ReceiveEndPointPara;
import connect.para.SendEndPointPara;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Runs the connection on a virtual serial pair made by socat: the connection opens COM6 (named by
 * the gnu.io.rxtx.SerialPorts setting of the test run), the test plays the radio on "car".
 */
public class XbeeMessageConnectTest {
    /**
     * Fails any test after 120 seconds, so a blocked serial read cannot hang the run.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(120);

    private Process socat;
    private XbeeMessageConnect connect = new XbeeMessageConnect();
    /**
     * Only receive tests set this; the send tests leave it null, so closePair skips the join.
     */
    private Thread receiver;
    /**
     * The overridden sink fills this on the receive thread, and nextRecord drains it on the test
     * thread.
     */
    private BlockingQueue<ReceiveEndPointPara> received = new LinkedBlockingQueue<ReceiveEndPointPara>();

    @Before
    public void openPair() throws Exception {
        new File("COM6").delete();
        new File("car").delete();
        // The raw and echo=0 options pass bytes unchanged and echo nothing back; inheritIO shows
        // socat's errors in the test output.
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=COM6", "pty,raw,echo=0,link=car").inheritIO().start();
        // socat creates the links after start returns, so the loop polls every 20 ms and fails at
        // once if socat has exited.
        while (!new File("COM6").exists() || !new File("car").exists()) {
            assertTrue("socat made no pair", socat.isAlive());
            Thread.sleep(20);
        }
        // Records reach the test through this queue instead of being printed.
        connect.carInfo = new getCarInfo() {
            @Override
            public void receiveXbeeMessages(List<ReceiveEndPointPara> list) {
                received.addAll(list);
            }
        };
        connect.openComPort("COM6", 9600);
    }

    @After
    public void closePair() throws Exception {
        // Removing the pair makes any pending read fail, and waitFor makes sure socat is gone
        // before the join.
        socat.destroy();
        socat.waitFor();
        if (receiver != null) {
            // the receive loop ends on the read error of the removed pair
            receiver.join(60000);
            assertFalse("receive loop still running", receiver.isAlive());
        }
        connect.closeComPort();
    }

    private ReceiveEndPointPara nextRecord() throws InterruptedException {
        ReceiveEndPointPara para = received.poll(60, TimeUnit.SECONDS);
        assertNotNull("no record received", para);
        return para;
    }

    @Test
    public void broadcastReceiveParsesGoodRecordsAndSkipsMalformedOnes() throws Exception {
        connect.setDaemon(true);
        // Runs the connection's own thread, the receive path this test feeds with raw text
        // records.
        connect.start();
        receiver = connect;
        FileOutputStream car = new FileOutputStream("car");
        // each write is one batch of more than 90 bytes: the first ends right after a record's "c",
        // the second inside a record, the third at the end of a record
        car.write("cn0101s1.50d2.30h90sa25cs1io1\ncn0105sX.50d2.30h90sa25cs1io1\ncn0104s3.25d5.00h12sa30cs0io0\nc".getBytes());
        car.flush();

        // Fields are matched by prefix: cn carNumber, s speed, d distance, h hoare, sa
        // swerveAngle, cs changeSuccess, io inOutSide.
        ReceiveEndPointPara first = nextRecord();
        assertEquals("0101", first.getCarNumber());
        assertEquals("1.50", first.getSpeed());
        assertEquals("2.30", first.getDistance());
        assertEquals(90, first.getHoare());
        assertEquals("25", first.getSwerveAngle());
        assertTrue(first.isChangeSuccess());
        assertEquals("1", first.getInOutSide());
        assertTrue(first.isNormal());
        assertTrue(first.getTime() > 0);
        // Record 0105, with its malformed speed "X.50", never arrives; 0104 comes next.
        assertEquals("0104", nextRecord().getCarNumber());
        // The leading "n0102" completes the "c" that ended the first write.
        car.write("n0102s0.80d11.10h145sa10cs0io2\ncn0103s12.00d0.00h7sa360cs1io1\ncn0106s2.00d4.00h60sa15cs1io".getBytes());
        car.flush();
        ReceiveEndPointPara second = nextRecord();
        assertEquals("0102", second.getCarNumber());
        assertEquals("11.10", second.getDistance());
        assertEquals(145, second.getHoare());
        assertFalse(second.isChangeSuccess());
        assertEquals("2", second.getInOutSide());
        assertEquals("0103", nextRecord().getCarNumber());
        // The "1\n" finishes the io field of 0106; 0108 ends without a newline and is still
        // expected.
        car.write("1\ncn0107s1.00d1.00h10sa10cs1io1\ncn0108s10.00d10.00h100sa100cs1io1".getBytes());
        car.flush();
        assertEquals("0106", nextRecord().getCarNumber());
        assertEquals("0107", nextRecord().getCarNumber());
        assertEquals("0108", nextRecord().getCarNumber());
        car.close();
    }

    private SendEndPointPara command(String carNumber, String speed, String roadId, String swervePara,
            String swerveAngle, String swerveFlow, String macAddress) {
        SendEndPointPara para = new SendEndPointPara();
        para.setCarNumber(carNumber);
        para.setSpeed(speed);
        para.setRoadId(roadId);
        para.setSwervePara(swervePara);
        para.setSwerveAngle(swerveAngle);
        para.setSwerveFlow(swerveFlow);
        para.setMacAddress(macAddress);
        return para;
    }

    /**
     * Reads one unescaped API frame and parses it. For a length of 32, it reads 33 more bytes into
     * a 36-byte array: delimiter, two length bytes, data and checksum.
     */
    private TransmitPacket nextFrame(DataInputStream car) throws Exception {
        assertEquals(0x7E, car.readUnsignedByte());
        int length = car.readUnsignedShort();
        byte[] frame = new byte[length + 4];
        frame[0] = 0x7E;
        frame[1] = (byte) (length >> 8);
        frame[2] = (byte) length;
        car.readFully(frame, 3, length + 1);
        // Throws ClassCastException for any frame type other than Transmit Request.
        return (TransmitPacket) XBeePacket.parsePacket(frame, OperatingMode.API);
    }

    private void assertFrame(String macAddress, String rfData, TransmitPacket packet) {
        assertEquals(macAddress, packet.get64bitDestinationAddress().toString());
        assertEquals(rfData, new String(packet.getRFData()));
    }

    @Test
    public void sendWritesOneTransmitRequestPerCommandInOrder() throws Exception {
        DataInputStream car = new DataInputStream(new FileInputStream("car"));
        // With all five parts present, A to E appear between "$0101" and "/".
        connect.sendMessage(command("0101", "50", "3", "5", "25", "1", "0013A200415B69A6"));
        assertFrame("0013A200415B69A6", "$0101A50B3C5D25E1/", nextFrame(car));

        connect.sendMessages(Arrays.asList(
                command("0102", "60", "", null, "", "7", "0013A20041554C9A"),
                command("0101", "0", null, "", null, "2", "0013A200415B69A6")));
        // An empty or null roadId, swervePara or swerveAngle drops its B, C or D part.
        assertFrame("0013A20041554C9A", "$0102A60E0/", nextFrame(car));
        assertFrame("0013A200415B69A6", "$0101A0E2/", nextFrame(car));
        car.close();
    }

    @Test
    public void sendWithoutCarNumberThrowsAndWritesNothing() throws Exception {
        DataInputStream car = new DataInputStream(new FileInputStream("car"));
        try {
            // A null carNumber must fail before anything is written.
            connect.sendMessage(command(null, "50", "3", "5", "25", "1", "0013A200415B69A6"));
            fail("no exception");
        } catch (NullPointerException e) {
            assertEquals("Address cannot be null", e.getMessage());
        }
        // This frame is the first one read, which shows that the failed call wrote nothing.
        connect.sendMessage(command("0102", "70", "", "", "", "1", "0013A20041554C9A"));
        assertFrame("0013A20041554C9A", "$0102A70E1/", nextFrame(car));
        car.close();
    }

    /** Six Explicit RX Indicator frames, from two cars in turn, of 52 bytes each. */
    private byte[] burst(int first) throws Exception {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        for (int n = first; n < first + 6; n++) {
            // Even n gives car "0101" and odd n gives "0102", with hoare 10 + n; for example, n =
            // 3 makes "cn0102s1.50d2.30h13sa25cs1io1".
            String record = "cn010" + (n % 2 + 1) + "s1.50d2.30h" + (10 + n) + "sa25cs1io1\n";
            // Each car has its own sender address; the endpoints, cluster, profile and options are
            // the same for all six frames.
            frames.write(new ExplicitRxIndicatorPacket(new XBee64BitAddress(n % 2 == 0 ? "0013A200415B69A6" : "0013A20041554C9A"),
                    XBee16BitAddress.UNKNOWN_ADDRESS, 0xE8, 0xE8, 0x11, 0xC105, 0, record.getBytes()).generateByteArray());
        }
        return frames.toByteArray();
    }

    @Test
    public void apiReceiveParsesEveryFrameOfABurstItsLastOneWithTheNextBurst() throws Exception {
        // Runs the API-mode receive loop directly on a separate thread, not through
        // connect.start().
        receiver = new Thread(connect::receiveMessageForAPI);
        receiver.setDaemon(true);
        receiver.start();
        FileOutputStream car = new FileOutputStream("car");
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        // a Receive Packet frame, not an Explicit RX Indicator one, is skipped
        frames.write(new ReceivePacket(new XBee64BitAddress("0013A200415B69A6"), XBee16BitAddress.UNKNOWN_ADDRESS, 0,
                "cn0109s1.00d1.00h1sa1cs1io1\n".getBytes()).generateByteArray());
        frames.write(burst(0));
        // the next burst's first frame is cut after its 0x7E, so its length's 0x00 is read alone
        byte[] next = burst(6);
        // The lone 0x7E follows burst(0) in the same write, and all six burst(0) records are
        // expected before the rest is sent.
        frames.write(next, 0, 1);
        car.write(frames.toByteArray());
        car.flush();
        // Records must arrive in frame order: n = 0 gives 0101 with hoare 10 and n = 5 gives 0102
        // with hoare 15. The skipped Receive Packet's 0109 never appears.
        for (int n = 0; n < 6; n++) {
            ReceiveEndPointPara para = nextRecord();
            assertEquals("010" + (n % 2 + 1), para.getCarNumber());
            assertEquals(10 + n, para.getHoare());
            assertEquals("1.50", para.getSpeed());
            assertEquals("2.30", para.getDistance());
            assertEquals("1", para.getInOutSide());
        }
        // Sends the other 311 of the 312 bytes in burst(6).
        car.write(next, 1, next.length - 1);
        car.flush();
        // Only the first frame of burst(6) is checked: n = 6 gives car 0101 with hoare 16.
        ReceiveEndPointPara last = nextRecord();
        assertEquals("0101", last.getCarNumber());
        assertEquals(16, last.getHoare());
        car.close();
    }
}
