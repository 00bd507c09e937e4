package i9.subspace.subrank.competitors.aggarwal.genetic;

/**
 * In this context a subspace is the same as a voting ballot. So this class represents a voting ballot in the genetic process. The actual subspace is the data array and the fitness is the computed value described in the paper.
 */
public class Subspace implements Comparable<Subspace> {
	public double fitness = 0;
	public double[] data = null;

	/**
	 * Creates a new subspace
	 * 
	 * @param data
	 *            The values describing the subspace (equidepth ranges in paper)
	 * @param fitness
	 *            The fitness value of the subspace (S(D) in the paper)
	 */
	public Subspace(double fitness, double[] data) {
		super();
		this.fitness = fitness;
		this.data = data;
	}

	/**
	 * Compares the subspace with another subspace.
	 */
	@Override
	public int compareTo(Subspace other) {
		// Orders by ascending fitness, with the data compared only on ties.
		if (fitness < other.fitness) {
			return -1;
		}
		else if (fitness > other.fitness) {
			return 1;
		}
		
		return compareData(other);
	}

	/**
	 * Returns 0 only when every position matches, which makes the TreeSet drop such duplicates.
	 * other.data must be at least as long as data.
	 */
	private int compareData(Subspace other) {
		for (int i = 0; i < data.length; i++) {
			if (other.data[i]  != data[i]) {
				return Double.compare(data[i], other.data[i]);
			}
		}
		
		return 0;
	}
}
