/*
 * Reads a text file of car records line by line and prints, for each line, the values found
 * between the keywords carNumber, speed, distance, hoare and swerveAngle.
 */
package test;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class fileReadTest{
    public static void main(String[] args) {
        // Try-with-resources closes the reader even when reading fails.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream("D:/carData.txt")))) {
            String dataLine;
            while ((dataLine = br.readLine()) != null) {
                // indexOf gives -1 when a keyword is absent or out of order. The substring calls
                // then throw StringIndexOutOfBoundsException, which is not an IOException and so
                // leaves main.
                int carNumberIndex = dataLine.indexOf("carNumber");
                int speedIndex = dataLine.indexOf("speed");
                int distanceIndex = dataLine.indexOf("distance");
                int hoareIndex = dataLine.indexOf("hoare");
                int swerveAngleIndex = dataLine.indexOf("swerveAngle");

                // The values are joined with no separator, and swerveAngle's value is dropped. For
                // example, "carNumber0101speed50distance3.2hoare5swerveAngle25" prints
                // "0101503.25".
                String printStr = dataLine.substring(carNumberIndex + "carNumber".length(), speedIndex)
                        .concat(dataLine.substring(speedIndex + "speed".length(), distanceIndex))
                        .concat(dataLine.substring(distanceIndex + "distance".length(), hoareIndex))
                        .concat(dataLine.substring(hoareIndex + "hoare".length(), swerveAngleIndex));
                System.out.println(printStr);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
