/*
 * Orders ranking objects by ascending ranking value, returning -1, 1 or 0 so that the smallest
 * value sorts first.
 */
package i9.subspace.subrank.tools;

import java.util.Comparator;

public class RankingComparator implements Comparator<DescriptiveRankingObject> {

	
	@Override
	public int compare(DescriptiveRankingObject o1,
			DescriptiveRankingObject o2) {
		
		if(o1.getRankingValue()<o2.getRankingValue())
		{
			return -1;
		}
		else if(o1.getRankingValue()>o2.getRankingValue())
		{
			return 1;
		}
		else
		{
			return 0;
		}
	}

}
