package i9.subspace.subrank.tools;

/**
 * Packs a grid position (dimension, interval) and a border flag into one FP-tree item: bit 0 is
 * the border flag, bits 1 to 16 the interval, the bits above the dimension.
 */
public class ItemConverter {

	private static final int INTERVAL_BITS = 16;

	/**
	 * @param border true if the object lies within the border width of the upper cell edge
	 * @return the item of interval in dimension
	 */
	public static int convert(boolean border, int dimension, int interval) {
		return (((dimension << INTERVAL_BITS) | interval) << 1) | (border ? 1 : 0);
	}

	/**
	 * @return the interval (grid coordinate) of item
	 */
	public static int getPosition(int item) {
		return (item >>> 1) & ((1 << INTERVAL_BITS) - 1);
	}

	/**
	 * @return the dimension of item
	 */
	public static int getDimension(int item) {
		return item >>> (INTERVAL_BITS + 1);
	}

	/**
	 * @return true if item marks a border object
	 */
	public static boolean isBorder(int item) {
		return (item & 1) == 1;
	}
}
