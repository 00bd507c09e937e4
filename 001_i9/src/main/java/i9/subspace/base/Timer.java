package i9.subspace.base;

/**
 * stop watch summing up the time between start() and pause()
 */
public class Timer {

	private long m_total = 0;
	private long m_start = -1;

	/**
	 * starts or resumes the time measurement
	 */
	public void start() {
		if (m_start < 0) {
			m_start = System.currentTimeMillis();
		}
	}

	/**
	 * adds the time since start() to the total
	 */
	public void pause() {
		m_total = getTime();
		m_start = -1;
	}

	/**
	 * @return total time in ms
	 */
	public long stop() {
		pause();
		return m_total;
	}

	/**
	 * @return total time in ms, the running measurement included
	 */
	public long getTime() {
		return (m_start < 0) ? m_total : m_total + System.currentTimeMillis() - m_start;
	}

	public String toString() {
		return (getTime() / 1000.0) + " s";
	}
}
