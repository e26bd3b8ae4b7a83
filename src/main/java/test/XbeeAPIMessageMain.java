/*
 * Opens two XbeeMessageConnect objects on the same serial port name at 9600 baud, builds four
 * SendEndPointPara targets, then starts only the first connection. Every target value is set as a
 * string: speed, a 16-hex-digit MAC address, a car number, a swerve parameter and a swerve angle.
 */
package test;

import connect.impl.XbeeMessageConnect;
import connect.para.SendEndPointPara;

public class XbeeAPIMessageMain {
    private static long timeStart = 0;
    private static long timeEnd = 0;
    private boolean needTimeReset = false;
    private static boolean needSend = false;

    public static void main(String[] args) {
        XbeeMessageConnect xbeeMessageConnect1 = new XbeeMessageConnect();
        XbeeMessageConnect xbeeMessageConnect2 = new XbeeMessageConnect();
        xbeeMessageConnect1.openComPort("COM6",9600);
        xbeeMessageConnect2.openComPort("COM6",9600);
        // Any exception thrown while building the targets or starting the connection is printed
        // here, and main then returns.
        try {
            // The first two targets share MAC address and car number "0101", and the last two
            // share "0102". Speed rises by ten per target, from 50 to 80.
            SendEndPointPara sendEndPointPara = new SendEndPointPara();
            sendEndPointPara.setSpeed("50");
            sendEndPointPara.setMacAddress("0013A200415B69A6");
            sendEndPointPara.setCarNumber("0101");
            sendEndPointPara.setSwervePara("5");
            sendEndPointPara.setSwerveAngle("25");

            SendEndPointPara sendEndPointPara2 = new SendEndPointPara();
            sendEndPointPara2.setSpeed("60");
            sendEndPointPara2.setMacAddress("0013A200415B69A6");
            sendEndPointPara2.setCarNumber("0101");
            sendEndPointPara2.setSwervePara("6");
            sendEndPointPara2.setSwerveAngle("26");

            SendEndPointPara sPara3 = new SendEndPointPara();
            sPara3.setSpeed("70");
            sPara3.setMacAddress("0013A20041554C9A");
            sPara3.setCarNumber("0102");
            sPara3.setSwervePara("7");
            sPara3.setSwerveAngle("27");

            SendEndPointPara sPara4 = new SendEndPointPara();
            sPara4.setSpeed("80");
            sPara4.setMacAddress("0013A20041554C9A");
            sPara4.setCarNumber("0102");
            sPara4.setSwervePara("8");
            sPara4.setSwerveAngle("28");

            // Only xbeeMessageConnect1 is started.
            xbeeMessageConnect1.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
