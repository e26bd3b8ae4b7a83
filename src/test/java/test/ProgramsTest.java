/*
 * Runs three small programs and checks their console output against fixed text.
 */
package test;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

public class ProgramsTest {
    /**
     * Captures what the program prints. System.out is restored in the finally block even if the
     * program throws, and trim drops the trailing newline.
     */
    private String output(Runnable program) {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes));
        try {
            program.run();
        } finally {
            System.setOut(out);
        }
        return bytes.toString().trim();
    }

    @Test
    public void parserTestPrintsTrue() {
        assertEquals("true", output(() -> parserTest.main(new String[0])));
    }

    @Test
    public void typeEnumTestPrintsGood() {
        assertEquals("good", output(() -> typeEnumTest.main(new String[0])));
    }

    @Test
    public void fileReadTestPrintsTheValuesBeforeSwerveAngle() throws Exception {
        // On a system without drive letters, this makes a local directory named "D:", so
        // "D:/carData.txt" resolves under the working directory.
        new File("D:").mkdirs();
        FileWriter writer = new FileWriter("D:/carData.txt");
        writer.write("carNumber0101speed50distance3hoare2swerveAngle5\n");
        writer.close();
        // The expected output joins 0101, 50, 3 and 2; swerveAngle's 5 is not printed.
        assertEquals("01015032", output(() -> fileReadTest.main(new String[0])));
    }
}
