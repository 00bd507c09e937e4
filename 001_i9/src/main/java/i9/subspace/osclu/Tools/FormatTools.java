package i9.subspace.osclu.Tools;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FormatTools {

	/**
	 * @return value with two decimals, rounded half up, with '.' as separator, e.g. 0.125 gives
	 *         "0.13"; the text is read back as a number from the generator XML
	 */
	public static String formatFixUp2(double value) {
		DecimalFormat format = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
		format.setRoundingMode(RoundingMode.HALF_UP);
		return format.format(value);
	}
}
