package i9.data.core;

/**
 * Encapsulates automatic resizing to double arrays
 */
public class DoubleVector {

	/** holding the wrapped double array */
	protected double[] m_array;
	
	/** current size */
	protected int m_size;
	
	/**
	 * Creates a double vector
	 */
	public DoubleVector() {
		// Starts with capacity 1; add() grows it as needed.
		this(1);
	}
	
	/**
	 * Creates a double vector
	 * @param length initial size of the vector
	 */
	public DoubleVector(int length) {
		m_array = new double[length];
		m_size = 0;
	}
	
	/**
	 * adds a double entry into the vector and grows the array by half if necessary
	 * @param val value of added entry
	 * @return if successful
	 */
	public boolean add(double val) {
		if (m_size>=m_array.length) {
			// New capacity is size*1.5+1: 1 becomes 2, 4 becomes 7; the +1 lets an empty array
			// grow to 1.
			if (!resize((int)(m_size*1.5)+1))
				return false;
		}
		m_array[m_size++] = val;
		return true;
	}

	/**
	 * @param i index of value
	 * @return value stored at i
	 */
	public double get(int i) {
		// Only indices below size() hold added values.
		return m_array[i];
	}
	
	/**
	 * @return number of stored entries
	 */
	public int size() {
		return m_size;
	}

	/**
	 * @return returns the wrapped double array
	 */
	public double[] getArray() {
		// Returns the backing array itself; its length can exceed size(), and writes go through.
		return m_array;
	}
	
	/**
	 * clear array
	 * @param resize realloc double array
	 */
	public void clear(boolean resize) {
		// clear(false) keeps the capacity, so later adds reuse the array.
		if (resize)
			m_array = new double[1];
		
		m_size = 0;
	}
	
	/**
	 * resize to array to size newLength
	 * @param newLength new array size
	 * @return false if newlength < actual size
	 */
	public boolean resize(int newLength) {
		// needed size larger then desired size
		if(newLength < m_size) {
			// Refuses to shrink below the stored entries so no value is lost.
			return false;
		}
		
		double[] newArray = new double[newLength];
		
		if (newArray == null) 
			return false;
		
		System.arraycopy(m_array, 0, newArray, 0, m_size);
		
		m_array = newArray;
		return true;
	}

}
