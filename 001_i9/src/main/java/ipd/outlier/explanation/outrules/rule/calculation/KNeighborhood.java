/*
 * Holds the result of one nearest-neighbour search: a bit set of neighbour object indices and the
 * k-distance, the largest distance admitted to that set.
 */
package ipd.outlier.explanation.outrules.rule.calculation;

import java.util.BitSet;

public class KNeighborhood {
	
	private BitSet neighbors;
	private double kDistance;

	public KNeighborhood(BitSet neighbors, double kDistance) {
		
		this.neighbors = neighbors;
		this.kDistance = kDistance;
	}

	public BitSet getNeighbors() {
		return neighbors;
	}

	public double getKDistance() {
		return kDistance;
	}
}
