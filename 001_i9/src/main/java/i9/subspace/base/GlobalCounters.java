package i9.subspace.base;

/**
 * counters of a clustering run, one per subspace dimensionality 0..dimensions
 */
public class GlobalCounters {

	public long[] m_counters;

	public GlobalCounters(int dimensions) {
		m_counters = new long[dimensions + 1];
	}

	public String toString() {
		StringBuilder text = new StringBuilder("counters per dimensionality:");
		for (int d = 0; d < m_counters.length; d++) {
			text.append(' ').append(d).append('=').append(m_counters[d]);
		}
		return text.toString();
	}
}
