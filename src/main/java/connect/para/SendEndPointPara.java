/*
 * Holds one drive command as text parts, plus the 64-bit MAC address that the Transmit Request
 * frame is sent to. In the test, carNumber 0101, speed 50, roadId 3, swervePara 5, swerveAngle 25
 * and swerveFlow 1 become the RF data "$0101A50B3C5D25E1/". Parts given as null or empty are left
 * out.
 */
package connect.para;

import connect.dao.dto.Bean;

/**
 * Drive command for one car: the parts of the RF data that sendMessage builds, and the car's
 * 64-bit MAC address the frame goes to.
 */
public class SendEndPointPara implements Bean {
    /**
     * When this is null, the test expects sendMessage to throw NullPointerException and to write
     * no frame.
     */
    private String carNumber;
    private String speed;
    private String roadId;
    private String swervePara;
    private String swerveAngle;
    private String swerveFlow;
    /**
     * Sixteen hex digits, such as "0013A200415B69A6"; this becomes the frame's destination
     * address.
     */
    private String macAddress;

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getRoadId() {
        return roadId;
    }

    public void setRoadId(String roadId) {
        this.roadId = roadId;
    }

    public String getSwervePara() {
        return swervePara;
    }

    public void setSwervePara(String swervePara) {
        this.swervePara = swervePara;
    }

    public String getSwerveAngle() {
        return swerveAngle;
    }

    public void setSwerveAngle(String swerveAngle) {
        this.swerveAngle = swerveAngle;
    }

    public String getSwerveFlow() {
        return swerveFlow;
    }

    public void setSwerveFlow(String swerveFlow) {
        this.swerveFlow = swerveFlow;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }
}
