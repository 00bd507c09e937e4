/*
 * Orders doubles ascending but never reports equality, so a TreeSet using it keeps duplicate
 * values.
 */
package ipd.outlier.explanation.outrules.rule.calculation;

import java.util.Comparator;

public class NEDoubleComparator implements Comparator<Double> {

	@Override
	public int compare(Double d1, Double d2) {
		
		if(d1 > d2) 
			return 1;
		else
			return -1;
	}

}
