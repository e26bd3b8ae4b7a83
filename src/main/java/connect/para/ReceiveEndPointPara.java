/*
 * Holds one car's telemetry record as plain get/set fields that the receive side fills and
 * getCarInfo reads. Most values stay as the received text; only hoare is an int, changeSuccess and
 * normal are booleans, and time is a long.
 */
package connect.para;

import connect.dao.dto.Bean;

/**
 * One telemetry record received from a car, with the time it was parsed.
 */
public class ReceiveEndPointPara implements Bean {
    /**
     * Kept as text, so leading zeros survive: the test's "cn0101" gives "0101".
     */
    private String carNumber;
    private String speed;
    private String distance;
    /**
     * Numeric: the test's "h90" gives 90 and "h145" gives 145.
     */
    private int hoare;
    private String swerveAngle;
    /**
     * The test expects "cs1" to give true and "cs0" to give false.
     */
    private boolean changeSuccess;
    /**
     * The digit is kept as text, so "io2" gives "2".
     */
    private String inOutSide;
    /**
     * The test only requires a positive value after parsing.
     */
    private long time;
    private boolean normal;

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

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public int getHoare() {
        return hoare;
    }

    public void setHoare(int hoare) {
        this.hoare = hoare;
    }

    public String getSwerveAngle() {
        return swerveAngle;
    }

    public void setSwerveAngle(String swerveAngle) {
        this.swerveAngle = swerveAngle;
    }

    public boolean isChangeSuccess() {
        return changeSuccess;
    }

    public void setChangeSuccess(boolean changeSuccess) {
        this.changeSuccess = changeSuccess;
    }

    public String getInOutSide() {
        return inOutSide;
    }

    public void setInOutSide(String inOutSide) {
        this.inOutSide = inOutSide;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isNormal() {
        return normal;
    }

    public void setNormal(boolean normal) {
        this.normal = normal;
    }
}
