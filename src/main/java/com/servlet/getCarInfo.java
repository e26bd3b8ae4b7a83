/*
 * Prints each received car record to standard output as one line of name=value pairs, keeping the
 * list's order.
 */
package com.servlet;

import connect.para.ReceiveEndPointPara;

import java.util.List;

/**
 * Takes the car records that XbeeMessageConnect receives and prints one line per record.
 */
public class getCarInfo {
    /**
     * An empty list prints nothing and a null list throws NullPointerException; the test overrides
     * this to queue records instead of printing them.
     */
    public void receiveXbeeMessages(List<ReceiveEndPointPara> list) {
        for (ReceiveEndPointPara para : list) {
            System.out.println("carNumber=" + para.getCarNumber() + " speed=" + para.getSpeed()
                    + " distance=" + para.getDistance() + " hoare=" + para.getHoare()
                    + " swerveAngle=" + para.getSwerveAngle() + " changeSuccess=" + para.isChangeSuccess()
                    + " inOutSide=" + para.getInOutSide() + " time=" + para.getTime()
                    + " normal=" + para.isNormal());
        }
    }
}
