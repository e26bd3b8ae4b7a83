/*
 * Exercises two ways of reading a car status string. One is a full regex match whose result is
 * printed. The other cuts fields out by keyword into a ReceiveEndPointPara.
 */
package test;

import connect.para.ReceiveEndPointPara;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class parserTest {

	public static void main(String[] args) {

		patternTest();

	}

	//正则表达式测试
	private static void patternTest() {
		String rfData = "cn0102s0.00d0.00h0sa0cs0io1";
		// Each field needs its keyword and digits: cn takes exactly 4 digits; s takes 0–3 digits
		// plus a required decimal part; d takes digits plus a decimal part; h and sa take 1–3
		// digits; cs and io take one each.
		String regEx = "(cn)[0-9]{4}(s)[0-9]{0,3}([.]{1}[0-9]+)(d)[0-9]+([.]{1}[0-9]+)(h)[0-9]{1,3}(sa)[0-9]{1,3}"
				+ "(cs)[0-9]{1}(io)[0-9]{1}";

		Pattern pattern = Pattern.compile(regEx);
		Matcher match = pattern.matcher(rfData);
		// matches() needs the whole string to fit, so this sample prints "true" with no newline.
		System.out.print(match.matches());

	}

	// 按关键字截取字段测试
	private static ReceiveEndPointPara test() {
		// Gives speed "12.56", distance "9.54" and hoare 15; the time index only ends the hoare
		// value.
		String str = "speed12.56distance9.54hoare15time501/";
		int speedIndex = str.indexOf("speed");
		int distanceIndex = str.indexOf("distance");
		int hoareIndex = str.indexOf("hoare");
		int timeIndex = str.indexOf("time");
		ReceiveEndPointPara endPointParameters = new ReceiveEndPointPara();
		endPointParameters.setSpeed(str.substring(speedIndex + "speed".length(), distanceIndex));
		endPointParameters.setDistance(str.substring(distanceIndex + "distance".length(), hoareIndex));
		// Integer.valueOf throws NumberFormatException if the text between hoare and time is not
		// an integer.
		endPointParameters.setHoare(Integer.valueOf(str.substring(hoareIndex + "hoare".length(), timeIndex)));
		return endPointParameters;
	}

}
