/*
 * Links the program to an XBee radio over a serial port and turns radio traffic into car status
 * records. openComPort stores the port in static fields, so every instance shares it, and it must
 * be opened before any receive or send call. Both receive methods poll the port every 100 ms and
 * gather bytes in a buffer. They keep an unfinished tail for the next pass, parse whole records
 * with rfDataParser and editParameter, and hand the lists to carInfo. receiveMessageForAPI first
 * unwraps XBee API frames; receiveMessageForBroadcast, run by the thread, parses the text as it
 * arrives. sendMessage encodes a command string into an XBee transmit frame.
 */
package connect.impl;

import com.digi.xbee.api.packet.common.TransmitPacket;
import com.digi.xbee.api.models.XBee16BitAddress;
import com.digi.xbee.api.models.XBee64BitAddress;
import com.digi.xbee.api.models.XBeeTransmitOptions;
import com.digi.xbee.api.packet.common.ExplicitRxIndicatorPacket;
import com.digi.xbee.api.packet.XBeePacket;

import com.servlet.getCarInfo;

import connect.IXbeeMessageConnect;
import connect.para.ReceiveEndPointPara;
import connect.para.SendEndPointPara;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.RXTXPort;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XbeeMessageConnect extends Thread implements IXbeeMessageConnect {
    /**
     * Static, so the port and the streams taken from it belong to the class rather than to one
     * instance; closeComPort on any instance closes them for all.
     */
    private static RXTXPort serialPort;
    private static InputStream inputStream;
    private static OutputStream outputStream;
    List<ReceiveEndPointPara> list = new ArrayList<ReceiveEndPointPara>();
    /**
     * Receives every parsed record list from both receive loops.
     */
    getCarInfo carInfo = new getCarInfo();

    @Override
    public void receiveMessageForAPI() {
        // Runs until an exception ends it. An IOException closes the port and any other exception
        // is printed; either way the loop stops for good.
        try {
            inputStream = serialPort.getInputStream();
            int availableBytes = 0;
            // Holds raw frame bytes across reads; between batches it keeps only the bytes after
            // the last complete frame.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            while (true) {
                availableBytes = inputStream.available();
                while (availableBytes > 0) {
                    byte[] cache = new byte[availableBytes];
                    ArrayList<byte[]> payloadList = new ArrayList<byte[]>();
                    ArrayList<Byte> payloadSingleList = new ArrayList<Byte>();
                    // 0 means before a frame, 1 inside one, and 2 means a second 0x7E has just
                    // closed it.
                    int frameState = 0;
                    // copyOf trims cache to the byte count that read() actually returned, which
                    // can be less than available() reported.
                    cache = Arrays.copyOf(cache, inputStream.read(cache));

                    // Copies the batch into bos up to the first pair of zero bytes that has at
                    // least one byte after it; that pair and everything later in the batch are
                    // dropped. Example: bytes 41 00 00 42 keep only 41.
                    for (int j = 0; j < cache.length; j++) {
                        if ((j + 3 < cache.length && cache[j] == 0 && cache[j + 1] == 0 && cache[j + 2] == 0) ||
                           (j + 2 < cache.length && cache[j] == 0 && cache[j + 1] == 0)
                                ) {
                                break;
                        } else{
                            bos.write(cache[j]);
                        }
                    }
                    // Frames are cut only once more than 240 bytes are buffered, so several frames
                    // are handled together.
                    if (bos.size() > 240) {
                        //Xbee Packet Header
                        for (int i = 0; i < bos.toByteArray().length; i++) {
                            String hex = Integer.toHexString(bos.toByteArray()[i] & 0xff);
                            if (hex.length() == 1) {
                                hex = '0' + hex;
                            }
                            // A 0x7E opens a frame, but one seen while a frame is open closes it
                            // instead. Bytes before the first 0x7E stay in state 0 and are
                            // discarded.
                            if ("7E".equals(hex.toUpperCase())) {
                                if (1 == frameState)
                                    frameState = 2;
                                else
                                    frameState = 1;
                            }
                            // The opening 0x7E itself is stored, so each payload starts with it.
                            if (1 == frameState) {
                                byte payloadByte = bos.toByteArray()[i];
                                payloadSingleList.add(payloadByte);
                            }
                            if (2 == frameState) {
                                byte[] payload = new byte[payloadSingleList.size()];
                                for (int k = 0; k < payloadSingleList.size(); k++) {
                                    payload[k] = payloadSingleList.get(k).byteValue();
                                }
                                payloadList.add(payload);
                                payloadSingleList.clear();
                                frameState = 0;
                                // Steps back so the closing 0x7E is read again in state 0 and
                                // opens the next frame. Example: 7E a b 7E c gives frame [7E a b]
                                // and leaves [7E c] open.
                                i--;
                            }
                        }
                        // The last frame in the buffer has no closing 0x7E yet, so it stays in bos
                        // for the next pass.
                        bos.reset();
                        for (int k = 0; k < payloadSingleList.size(); k++) {
                            bos.write(payloadSingleList.get(k).byteValue());
                        }
                        List<ExplicitRxIndicatorPacket> packetList = new ArrayList<ExplicitRxIndicatorPacket>();
                        for (int i = 0; i < payloadList.size(); i++) {
                            // Frames of 18 bytes or fewer are skipped before createPacket is
                            // called on them; createPacket takes the frame without its 0x7E, its
                            // two length bytes and its checksum.
                            if (payloadList.get(i).length > 18) {
                                try {
                                    // Example: a 25-byte frame passes its bytes 3 to 23, 21 bytes,
                                    // to createPacket.
                                    packetList.add(ExplicitRxIndicatorPacket.createPacket(Arrays.copyOfRange(payloadList.get(i), 3, payloadList.get(i).length - 1)));
                                } catch (IllegalArgumentException e) {
                                    // Not an Explicit RX Indicator frame: it is skipped and receiving goes on.
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Called for each batch that crossed 240 bytes, even when no frame parsed;
                        // then dividePacket returns an empty list and that is passed on.
                        carInfo.receiveXbeeMessages(dividePacket(packetList));
                    }
                }
                // Polls every 100 ms; an interrupt leaves the loop through the
                // InterruptedException handler.
                Thread.sleep(100);
            }
        } catch (IOException e1) {
            closeComPort();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starting this object as a thread runs the broadcast receiver, not the API one.
     */
    public void run(){
        receiveMessageForBroadcast();
    }

    /**
     * Same read loop as receiveMessageForAPI, except that the buffered bytes are parsed directly
     * as text records instead of as API frames; it also runs until an exception ends it.
     */
    public void receiveMessageForBroadcast() {

        System.out.println("Thread is starting");

        try {
            inputStream = serialPort.getInputStream();
            int availableBytes = 0;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            while (true) {
                availableBytes = inputStream.available();
                while (availableBytes > 0) {
                    byte[] cache = new byte[availableBytes];
                    cache = Arrays.copyOf(cache, inputStream.read(cache));
                    for (int j = 0; j < cache.length; j++) {
                        if ((j + 3 < cache.length && cache[j] == 0 && cache[j + 1] == 0 && cache[j + 2] == 0) ||
                           (j + 2 < cache.length && cache[j] == 0 && cache[j + 1] == 0)
                                ) {
                                break;
                        } else{
                            bos.write(cache[j]);
                        }
                    }
                    // Parses once more than 90 bytes are buffered. bos.toString uses the platform
                    // default charset, and trimnull then removes NUL characters.
                    if (bos.size() > 90) {
                        String rfData = trimnull(bos.toString());
                        List<ReceiveEndPointPara> list = rfDataParser(rfData);
                        bos.reset();
                        // A record cut at the end of this batch, even right after its "c", stays in bos
                        // for the next pass.
                        int lastCarNumberIndex = rfData.endsWith("c") ? rfData.length() - 1 : rfData.lastIndexOf("cn");
                        if (lastCarNumberIndex > -1 && rfDataParser(rfData.substring(lastCarNumberIndex)).size() == 0) {
                            bos.write(rfData.substring(lastCarNumberIndex).getBytes());
                        }
                        // Empty parses are not passed on, unlike in receiveMessageForAPI.
                        if (list.size() != 0){
                            carInfo.receiveXbeeMessages(list);
                        }
                    }
                }
                Thread.sleep(100);
            }
        } catch (IOException e1) {
            closeComPort();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a text command and writes it as one XBee 64-bit transmit frame. B, C and D appear
     * only when their fields are non-empty; E is always present and becomes 0 unless the flow is
     * "1" or "2". Example: car "0001", speed "1.5", road "12", no swerve fields and flow "3" give
     * "$0001A1.5B12E0/".
     */
    public void sendMessage(SendEndPointPara sendEndPointPara) {
        if (sendEndPointPara.getCarNumber() == null) {
            throw new NullPointerException("Address cannot be null");
        }
        String data = "";
        data = data.concat("$").concat(sendEndPointPara.getCarNumber()).concat("A").concat(sendEndPointPara.getSpeed());
        if (sendEndPointPara.getRoadId() != null && !sendEndPointPara.getRoadId().isEmpty()) {
            data = data.concat("B").concat(sendEndPointPara.getRoadId());
        }
        if (sendEndPointPara.getSwervePara() != null && !sendEndPointPara.getSwervePara().isEmpty()) {
            data = data.concat("C").concat(sendEndPointPara.getSwervePara());
        }
        if (sendEndPointPara.getSwerveAngle() != null && !sendEndPointPara.getSwerveAngle().isEmpty()) {
            data = data.concat("D").concat(sendEndPointPara.getSwerveAngle());
        }
        if (sendEndPointPara.getSwerveFlow().equals("1") || sendEndPointPara.getSwerveFlow().equals("2")) {
            data = data.concat("E").concat(sendEndPointPara.getSwerveFlow());
        } else{
            data = data.concat("E").concat("0");
        }
        data = data.concat("/");
        byte[] rfData = data.getBytes();
        XBee64BitAddress xBee64BitAddress = new XBee64BitAddress(sendEndPointPara.getMacAddress());
        // Frame id 1, destination from the MAC string, 16-bit address unknown, broadcast radius 0
        // and no transmit options.
        XBeePacket xbeePacket = new TransmitPacket(1, xBee64BitAddress, XBee16BitAddress.UNKNOWN_ADDRESS, 0, XBeeTransmitOptions.NONE, rfData);
        // Uses the static port, so openComPort must have succeeded first. A write failure is
        // printed, not thrown, so the caller is not told of it.
        outputStream = serialPort.getOutputStream();
        try {
            outputStream.write(xbeePacket.generateByteArray());
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    public void sendMessages(List<SendEndPointPara> sendEndPointParaList) {
        // Sends in list order; each call writes and flushes its own frame.
        for(SendEndPointPara sendEndPointPara : sendEndPointParaList){
            sendMessage(sendEndPointPara);
        }
    }
    
    /**
     * Opens the named port only when no owner holds it, under owner name "openComPort" with a 1000
     * ms wait, and sets 8 data bits, 1 stop bit and no parity. On a missing, busy or unsupported
     * port the error is printed and serialPort keeps its previous value.
     */
    public void openComPort(String portName, int baudRate) {
        System.out.println("openComPort");
        try {
            CommPortIdentifier com = CommPortIdentifier.getPortIdentifier(portName);
            if (!com.isCurrentlyOwned()) {
                serialPort = com.open("openComPort", 1000);
                serialPort.setSerialPortParams(baudRate, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
            }
        } catch (NoSuchPortException e) {
            e.printStackTrace();
        } catch (UnsupportedCommOperationException e) {
            e.printStackTrace();
        } catch (PortInUseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the input stream, output stream and port in that order, skipping any that were never
     * set; the static fields keep their references afterwards.
     */
    public void closeComPort() {
        try {
            if (inputStream != null)
                inputStream.close();
            if (outputStream != null)
                outputStream.close();
            if (serialPort != null)
                serialPort.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the RF data of all packets in order, decoded with the default charset and stripped of
     * spaces. It then parses the result as one text, so a record split across packets is rebuilt.
     * An empty list or empty data gives an empty list.
     */
    private List<ReceiveEndPointPara> dividePacket(List<ExplicitRxIndicatorPacket> packetList) {
        List<ReceiveEndPointPara> list = new ArrayList<ReceiveEndPointPara>();
        String rfData = "";
        for (int i = 0; i < packetList.size(); i++) {
            ExplicitRxIndicatorPacket packet = packetList.get(i);
            rfData = rfData + new String(packet.getRFData()).replaceAll(" ", "");
        }
        if (rfData.length() > 0) {
            list = rfDataParser(rfData);

        }
        return list;
    }

    /**
     * Returns the records found in text order, starting the search at each "cn"; text with no "cn"
     * gives an empty list.
     */
    private List<ReceiveEndPointPara> rfDataParser(String rfData) {
        //循环用index
        int carNumberIndex;
        int carNumberNextIndex;
        //参数
        List<ReceiveEndPointPara> listReceiveEndPointPara = new ArrayList<ReceiveEndPointPara>();
        carNumberIndex = rfData.indexOf("cn", 0);
        carNumberNextIndex = rfData.indexOf("cn", carNumberIndex + 1);
        boolean matched = false;
        if (carNumberIndex > -1) {

            // The window grows one character at a time from the current "cn"; a record is accepted
            // at the last length where the full regex matched, which is when the next character
            // breaks the match or the text ends.
            for (int i = 0; i <= rfData.length()  - carNumberIndex; i++) {
                String subStr = rfData.substring(carNumberIndex, carNumberIndex + i);
                // Example record: "cn0001s1.5d12.3h90sa45cs1io0". Speed and distance need a
                // decimal point, and the car number has exactly four digits. cs and io take one
                // digit each, so a match always ends at the io digit.
                String regEx = "(cn)[0-9]{4}(s)[0-9]{0,3}([.]{1}[0-9]+)(d)[0-9]+([.]{1}[0-9]+)(h)[0-9]{1,3}(sa)[0-9]{1,3}(cs)[0-9]{1}(io)[0-9]{1}";
                Pattern pattern = Pattern.compile(regEx);
                Matcher match = pattern.matcher(subStr);

                if (match.matches()) {
                    matched = true;
                } else {
                    // The last character is the one that broke the match, so it is cut off.
                    // Example: in "xxcn0001s1.5d12.3h90sa45cs1io0cn...", the window from index 2
                    // matches at 28 characters and fails at 29 on the next "c". The record is the
                    // first 28 characters and scanning moves to index 30.
                    if (matched) {
                        int afterNextCarNumberIndex;
                        // With another "cn" ahead, scanning jumps to it; otherwise it resumes just
                        // past the character that broke the match.
                        if (carNumberNextIndex > 0){
                            afterNextCarNumberIndex = rfData.indexOf("cn", carNumberNextIndex + 1);
                            carNumberIndex = carNumberNextIndex;
                            carNumberNextIndex = afterNextCarNumberIndex;
                        } else{
                            carNumberIndex = carNumberIndex + i ;
                        }
                        listReceiveEndPointPara.add(editParameter(subStr.substring(0,subStr.length() - 1)));
                        matched = false;
                        // Becomes 1 after the loop increment, so the next window from the new
                        // start is one character long.
                        i = 0;
                    } else{
                        int afterNextCarNumberIndex;
                        // With no match yet, reaching the next "cn" abandons the current start, so
                        // a malformed record is skipped and scanning restarts there.
                        if ((carNumberNextIndex > 0) && (carNumberNextIndex == carNumberIndex + i)){
                            afterNextCarNumberIndex = rfData.indexOf("cn", carNumberNextIndex + 1);
                            carNumberIndex = carNumberNextIndex;
                            carNumberNextIndex = afterNextCarNumberIndex;
                            i = 0;
                        }
                    }
                }
            }
            // A record that still matched at the end of the text is kept whole.
            if (matched) {
                listReceiveEndPointPara.add(editParameter(rfData.substring(carNumberIndex)));
            }
        } else{
            return listReceiveEndPointPara;
        }
        return listReceiveEndPointPara;
    }

    /**
     * Splits a string matching the record regex into fields by the first position of each marker
     * after "cn"; the first "s" is speed's, since "sa" and "cs" come later. Example:
     * "cn0001s1.5d12.3h90sa45cs1io0" gives car "0001", speed "1.5", distance "12.3", hoare 90,
     * swerve angle "45", change success true and in/out side "0".
     */
    private ReceiveEndPointPara editParameter(String dataStr) {
        //参数类
        ReceiveEndPointPara receiveEndPointPara = new ReceiveEndPointPara();
        //循环用index
        int carNumberIndex;
        int speedIndex;
        int distanceIndex;
        int hoareIndex;
        int swerveAngleIndex;
        int changeSuccessIndex;
        int inOutSideIndex;

        carNumberIndex = dataStr.indexOf("cn", 0);
        speedIndex = dataStr.indexOf("s", carNumberIndex);
        distanceIndex = dataStr.indexOf("d", carNumberIndex);
        hoareIndex = dataStr.indexOf("h", carNumberIndex);
        swerveAngleIndex = dataStr.indexOf("sa", carNumberIndex);
        changeSuccessIndex = dataStr.indexOf("cs", carNumberIndex);
        inOutSideIndex = dataStr.indexOf("io", carNumberIndex);

        //入值
        receiveEndPointPara.setCarNumber(dataStr.substring(carNumberIndex + "cn".length(), speedIndex));

        receiveEndPointPara.setSpeed(dataStr.substring(speedIndex + "s".length(), distanceIndex));
        receiveEndPointPara.setDistance(dataStr.substring(distanceIndex + "d".length(), hoareIndex));
        // Only hoare is converted to a number; speed, distance and swerve angle stay strings.
        receiveEndPointPara.setHoare(Integer.valueOf(dataStr.substring(hoareIndex + "h".length(), swerveAngleIndex)));

        receiveEndPointPara.setSwerveAngle(dataStr.substring(swerveAngleIndex + "sa".length(),changeSuccessIndex));
        // Any digit other than 0 means success.
        int isSuccess = Integer.parseInt(dataStr.substring(changeSuccessIndex + "cs".length(), inOutSideIndex));
        if (isSuccess == 0)
            receiveEndPointPara.setChangeSuccess(false);
        else
            receiveEndPointPara.setChangeSuccess(true);
        receiveEndPointPara.setInOutSide(dataStr.substring(inOutSideIndex + "io".length(), dataStr.length()));

        // Stamps the record with the time it was parsed, in epoch milliseconds, and marks it
        // normal.
        Date time = new Date();
        receiveEndPointPara.setTime(time.getTime());
        receiveEndPointPara.setNormal(true);

        return receiveEndPointPara;
    }

    /**
     * Drops every zero byte of the UTF-8 form and decodes the rest. In UTF-8 only the NUL
     * character contains a zero byte, so this removes NUL characters and leaves all others intact.
     */
    private static String trimnull(String string) throws UnsupportedEncodingException {
        ArrayList<Byte> list = new ArrayList<Byte>();
        byte[] newbytes;
        byte[] bytes = string.getBytes("UTF-8");
        for (int i = 0; bytes != null && i < bytes.length; i++) {
            if (bytes[i] != 0) {
                list.add(bytes[i]);
            }
        }
        newbytes = new byte[list.size()];
        for(int i = 0;i<list.size();i++){
            newbytes[i] = list.get(i);
        }
        String str = new String(newbytes, "UTF-8");
        return str;
    }

}
