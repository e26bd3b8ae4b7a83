/*
 * Prints VIDEO's first name string, "good".
 */
package test;

public class typeEnumTest {
	public static void main(String[] args) {

		System.out.println(typeEnum.VIDEO.getName1());

	}
}
