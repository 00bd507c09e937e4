package i9.subspace.subrank.competitors.aggarwal.genetic;

import i9.subspace.subrank.competitors.aggarwal.tools.MTRandom;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * @brief Implementation Class to enable Roulette Wheel Selection.
 */
public final class RouletteWheelSelection {

	/**
	 * Selection
	 * 
	 * @param subspaces
	 *            Collection of subspaces for selection
	 * @return TreeSet containing the selected subspaces
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	public static TreeSet<Subspace> selection(TreeSet<Subspace> subspaces) throws InstantiationException, IllegalAccessException {
		TreeSet<Subspace> result = new TreeSet<Subspace>();

		// Cumulative selection thresholds in ascending TreeSet order; the last entry is forced to
		// 1.
		double[] pSValues = calcPS(subspaces);

		// Auswahlphase der n Zeichenketten. probability selection (i.e.,
		// biassed roulette wheel).
		MTRandom test = MTRandom.class.newInstance();

		// One draw per population member; equal subspaces collapse in the TreeSet, so the result
		// can be smaller than the input.
		for (Iterator<Subspace> i = subspaces.iterator(); i.hasNext();) {
			double roulette = test.nextDouble();
			int j = 0;
			Iterator<Subspace> chosen = subspaces.iterator();
			// Advances to the first element whose cumulative threshold exceeds the draw.
			while (j < pSValues.length && roulette >= pSValues[j] && chosen.hasNext()) {
				j += 1;
				chosen.next();
			}
			result.add(chosen.next());
			i.next();
		}
		return result;
	}

	/**
	 * 
	 * @param subspaces the population
	 * @return the calculated ps value for every subspace
	 */
	private static double[] calcPS(TreeSet<Subspace> subspaces) {
		int j = 0;
		// n(n+1) is always even, so the integer division loses nothing; for n = 4, fSum = 10.
		double fSum = (subspaces.size() * (subspaces.size() + 1)) / 2;
		// An empty population makes the final assignment index -1.
		double[] pSValues = new double[subspaces.size()];
		int z = 0;
		for (Iterator<Subspace> i = subspaces.iterator(); i.hasNext();) {
			z += 1;
			// Rank-based weight (n - rank + 1) / fSum. For n = 4 this gives thresholds 0.4, 0.7, 0.9,
			// and then 1, so the last element takes the remaining 0.1.
			pSValues[j] = (subspaces.size() - z + 1) / fSum;
			if (j > 0) {
				pSValues[j] = pSValues[j] + pSValues[j - 1];
			}
			j += 1;
			i.next();
		}
		// zur Sicherheit der letze wert auf 1 setzen
		pSValues[subspaces.size() - 1] = 1;
		return pSValues;
	}
}
