package i9.subspace.subrank.competitors.aggarwal.tools;

import java.util.Random;

/**
 * Mersenne-Twister (MT19937) random number generator behind the interface of
 * java.util.Random. The no-argument constructor takes the seed of
 * java.util.Random's own constructor, which differs between instances made
 * back to back.
 */
public class MTRandom extends Random {
	private static final long serialVersionUID = 1L;

	/** size of the state vector */
	private static final int N = 624;

	/** middle word offset of the recurrence */
	private static final int M = 397;

	/** state vector; set by setSeed, which Random's constructor calls */
	private int[] m_mt;

	/** index of the next state word to temper */
	private int m_index;

	/**
	 * Creates a generator with a seed that is very likely distinct from that of
	 * any other instance.
	 */
	public MTRandom() {
		super();
	}

	/**
	 * Initialises the state vector from the seed.
	 * 
	 * @param seed the seed
	 */
	@Override
	public synchronized void setSeed(long seed) {
		if (m_mt == null) {
			m_mt = new int[N];
		}
		m_mt[0] = (int) (seed ^ (seed >>> 32));
		for (m_index = 1; m_index < N; m_index++) {
			m_mt[m_index] = 1812433253 * (m_mt[m_index - 1] ^ (m_mt[m_index - 1] >>> 30)) + m_index;
		}
	}

	/**
	 * Returns the next tempered output word, cut to the given number of bits.
	 * 
	 * @param bits number of random bits (1 to 32)
	 * @return the random bits
	 */
	@Override
	protected synchronized int next(int bits) {
		if (m_index >= N) {
			for (int k = 0; k < N; k++) {
				int y = (m_mt[k] & 0x80000000) | (m_mt[(k + 1) % N] & 0x7fffffff);
				m_mt[k] = m_mt[(k + M) % N] ^ (y >>> 1) ^ ((y & 1) == 0 ? 0 : 0x9908b0df);
			}
			m_index = 0;
		}
		int y = m_mt[m_index++];
		y ^= y >>> 11;
		y ^= (y << 7) & 0x9d2c5680;
		y ^= (y << 15) & 0xefc60000;
		y ^= y >>> 18;
		return y >>> (32 - bits);
	}
}
