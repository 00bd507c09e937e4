/*
 * Orders rules by descending strength, so sorting with it puts the strongest rule first; equal
 * strengths compare as 0.
 */
package ipd.outlier.explanation.outrules.rule;

import java.util.Comparator;

public class RuleComparator implements Comparator<Rule> {

	@Override
	public int compare(Rule r1, Rule r2) {
		
		if(r1.getStrength() < r2.getStrength())
			return 1;
		else if(r1.getStrength() > r2.getStrength())
			return -1;
		else
			return 0;
	}

}
