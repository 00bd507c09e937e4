package i9.subspace.osclu.Tools;

public class AuxFunctions {

	/**
	 * @return "1" for each set flag and "0" for each other, joined by sep, e.g. "1 0 1"
	 */
	public static String arrayToString(boolean[] flags, String sep) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < flags.length; i++) {
			if (i > 0) {
				result.append(sep);
			}
			result.append(flags[i] ? "1" : "0");
		}
		return result.toString();
	}
}
