/*
 * Orders attribute-value lists by size first and then by their attribute indices, so the largest
 * patterns sort to the front.
 */
package i9.subspace.outrank.loaded;

import java.util.Comparator;
import java.util.List;

class AttrValListComparator implements Comparator <List <AttrValPair>> {        	
	public int compare(List<AttrValPair> arg0, List<AttrValPair> arg1) {
		if (arg0.size() > arg1.size()) {
			return -1;
		} else if (arg0.size() < arg1.size()) {
			return +1;
		} else {
			// Only attributes are compared, never values, so equal-length lists with the same
			// attribute sequence compare as 0.
			for(int i = 0; i < arg0.size(); i++) {
				if(arg0.get(i).m_attribute < arg1.get(i).m_attribute){
					return -1;
				}
				if(arg0.get(i).m_attribute > arg1.get(i).m_attribute){
					return +1;
				}
			}
			return 0;
		}
	}
}
