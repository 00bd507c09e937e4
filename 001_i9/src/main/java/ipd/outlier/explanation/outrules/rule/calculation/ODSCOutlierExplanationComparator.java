/*
 * Sorts explanations by descending strength, strongest first. Both arguments are cast to
 * ODSCOutlierExplanation, so any other OutlierExplanation makes compare throw ClassCastException.
 */
package ipd.outlier.explanation.outrules.rule.calculation;

import ipd.outlier.explanation.OutlierExplanation;
import ipd.outlier.explanation.outrules.ODSCOutlierExplanation;

import java.util.Comparator;

public class ODSCOutlierExplanationComparator implements Comparator<OutlierExplanation>{

	@Override
	public int compare(OutlierExplanation o1, OutlierExplanation o2) {
		
		ODSCOutlierExplanation e1 = (ODSCOutlierExplanation) o1;
		ODSCOutlierExplanation e2 = (ODSCOutlierExplanation) o2;
		
		if(e1.getStrength() < e2.getStrength())
			return 1;
		else if(e1.getStrength() > e2.getStrength())
			return -1;
		else
			return 0;
	}

}
