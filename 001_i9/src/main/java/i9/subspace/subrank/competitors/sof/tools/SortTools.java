package i9.subspace.subrank.competitors.sof.tools;

import i9.subspace.subrank.competitors.sof.knnsearch.Entry;
import i9.subspace.subrank.competitors.sof.softools.Subspace;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements sort algorithms for a given Array of doubles, Entries or Subspaces.
 * 
 */
public class SortTools {
	/** array of entries to sort, for knn search */
	private Entry[] entryArray;
	
	/** array of values to sort */
	private double[] doubleArray;
	
	/** merge sort help array for knn search */
	private Entry[] entryArray_tmp;
	
	/** merge sort help array for sorting values */
	private double[] doubleArray_tmp;
	
	/** array of subspaces to sort */
	private Subspace[] subspaceArray;	
	
	/** merge sort help array for sorting subspaces */
	private Subspace[] subspaceArray_tmp;
	
	/**
	 * Each static call gets a fresh instance because mergesort picks the merge by which array
	 * field is set. Reusing an instance after sorting doubles would merge the wrong array.
	 */
	private SortTools() {
	}

	/**
	 * Main method to start the merge sorting function
	 * 
	 * @param list
	 *            list of entries
	 * @return list of entries sorted ascending by id
	 */

	public static List<Entry> mergeSort(List<Entry> list) {
		SortTools sorter = new SortTools();
		return sorter.sort(list);
	}

	/**
	 * Main method to start the merge sorting function
	 * 
	 * @param dblArray
	 *            array of values
	 * @return list of sorted values ascending
	 */
	public static double[] mergeSort(double[] dblArray) {
		SortTools sorter = new SortTools();
		return sorter.sort(dblArray);
	}
	
	/**
	 * Main method to start the merge sorting function
	 * 
	 * @param list
	 *            list of subspaces
	 * @param type
	 *            0 to sort by id, otherwise by fitness value
	 * @return list of sorted subspaces
	 */
	public static List<Subspace> mergeSortSubspaces(List<Subspace> list, int type) {
		SortTools sorter = new SortTools();
		return sorter.sortSubspace(list, type);
	}
		
	/**
	 * Copies the list into an array, sorts it by id ascending and returns a new list. The input
	 * list keeps its order.
	 */
	public List<Entry> sort(List<Entry> a) {
		List<Entry> result = new ArrayList<Entry>();
		int n = a.size();
		entryArray = new Entry[a.size()];
		// one help array of half the size is enough for merging
		entryArray_tmp = new Entry[(n + 1) / 2];
		int i = 0;
		for (Entry entry : a) {
			if (i < a.size()) {
				entryArray[i] = entry;
				i++;
			} else {
				break;
			}
		}
		// The type argument is ignored for entries.
		mergesort(0, n - 1, -1);
		for (i = 0; i < entryArray.length; i++) {
			result.add(entryArray[i]);
		}
		return result;
	}

	public double[] sort(double[] a) {
		// sorts the given array in place
		int n = a.length;
		doubleArray = a;

		// one help array of half the size is enough for merging
		doubleArray_tmp = new double[(n + 1) / 2];
		mergesort(0, doubleArray.length - 1, -1);
		return doubleArray;
	}
	
	public List<Subspace> sortSubspace(List<Subspace> a, int type) {
		List<Subspace> result = new ArrayList<Subspace>();
		int n = a.size();
		subspaceArray = new Subspace[a.size()];
		// one help array of half the size is enough for merging
		subspaceArray_tmp = new Subspace[(n + 1) / 2];
		int i = 0;
		for (Subspace Subspace : a) {
			if (i < a.size()) {
				subspaceArray[i] = Subspace;
				i++;
			} else {
			break;
			}
		}
		mergesort(0, subspaceArray.length - 1, type);
		for (i = 0; i < subspaceArray.length; i++) {
			result.add(subspaceArray[i]);
		}
		return result;
	}

	private void mergesort(int lo, int hi, int type) {
		if (lo < hi) {
			// The left run lo..m holds at most (n + 1) / 2 elements, which is the size of the help
			// arrays. With n = 5 the first split gives 0..2, three slots.
			int m = (lo + hi) / 2;

			mergesort(lo, m, type);
			mergesort(m + 1, hi, type);
			if (doubleArray == null) {
				if (subspaceArray == null) {
					mergeEntryArray(lo, m, hi);
				} else {
					mergeSubspaceArray(lo, m, hi, type); // type = 0 for sorting by id,
														//		otherwise by fitness value
				}
			} else {
				mergeDoubleArray(lo, m, hi);
			}
		}
	}

	private void mergeEntryArray(int lo, int m, int hi) {
		int i = 0;
		int j = lo;
		int k = 0;
		// Only the left run is copied out; the right run stays in place. Writing from lo cannot
		// overtake unread right elements because k stays below j.
		while (j <= m) {
			entryArray_tmp[i++] = entryArray[j++];
		}

		i = 0;
		k = lo;
		// Stops when either run is used up. A finished right run leaves the rest of the help array
		// to copy; a finished left run leaves the right one already in place.
		while (k < j && j <= hi) {
			// <= takes the left element on ties, so equal ids keep their input order.
			if (entryArray_tmp[i].id() <= entryArray[j].id()) {
				entryArray[k++] = entryArray_tmp[i++];
			} else {
				entryArray[k++] = entryArray[j++];
			}
		}

		while (k < j) {
			entryArray[k++] = entryArray_tmp[i++];
		}
	}

	private void mergeSubspaceArray(int lo, int m, int hi, int type) {
		int i = 0;
		int j = lo;
		int k = 0;

		while (j <= m) {
			subspaceArray_tmp[i++] = subspaceArray[j++];
		}

		i = 0;
		k = lo;
		while (k < j && j <= hi) {
			// Ties keep input order in both the id and the fitness ordering.
			if (type == 0) {
				if (subspaceArray_tmp[i].getID() <= subspaceArray[j].getID()) {
					subspaceArray[k++] = subspaceArray_tmp[i++];
				} else {
					subspaceArray[k++] = subspaceArray[j++];
				}
			} else {
				if (subspaceArray_tmp[i].getFitness() <= subspaceArray[j].getFitness()) {
					subspaceArray[k++] = subspaceArray_tmp[i++];
				} else {
					subspaceArray[k++] = subspaceArray[j++];
				}
			}
		}

		while (k < j) {
			subspaceArray[k++] = subspaceArray_tmp[i++];
		}
	}
	
	private void mergeDoubleArray(int lo, int m, int hi) {
		int i = 0;
		int j = lo;
		int k = 0;

		while (j <= m) {
			doubleArray_tmp[i++] = doubleArray[j++];
		}

		i = 0;
		k = lo;
		while (k < j && j <= hi) {
			if (doubleArray_tmp[i] <= doubleArray[j]) {
				doubleArray[k++] = doubleArray_tmp[i++];
			} else {
				doubleArray[k++] = doubleArray[j++];
			}
		}

		while (k < j) {
			doubleArray[k++] = doubleArray_tmp[i++];
		}
	}
	
	
	
	//*************** Insertion Sort methods ****************//
	
	
	public static int computePos(List<Subspace> arrayList, Subspace s){
		  // Binary search on a list sorted ascending by fitness. Returns the index of an equal
		  // fitness if one is hit (any of several duplicates), else the insertion point. Example:
		  // fitness 1, 3, 5 and s = 4 ends with first = 2, last = 1 and returns 2. An empty list
		  // returns 0.
		  int first = 0;
		  int last = arrayList.size() - 1;
		  // first + (last - first) / 2 avoids overflow of first + last. After the loop, last is
		  // first - 1 and -1 / 2 truncates to 0, so middle equals first.
		  int middle = first+((last-first)/2);
		  while (first <= last) {
		     if (arrayList.get(middle).getFitness() < s.getFitness()) {
		        first = middle + 1;
		     } else if (arrayList.get(middle).getFitness() > s.getFitness()) {
		    	 last = middle - 1;
		     } else {
		        return middle;      
		     }
		     middle = first+((last-first)/2);
		  }
		  return middle;      
	}
	
	public static int computePos(List<Double> arrayList, Double d){
		  // Same search on plain values; the list must be ascending.
		  int first = 0;
		  int last = arrayList.size() - 1;
		  int middle = first+((last-first)/2);
		  while (first <= last) {
		     if (arrayList.get(middle).doubleValue() < d) {
		        first = middle + 1;
		     } else if (arrayList.get(middle).doubleValue() > d) {
		    	 last = middle - 1;
		     } else {
		        return middle;      
		     }
		     middle = first+((last-first)/2);
		  }
		  return middle;      
	}
	
	public static int computePos(List<Entry> arrayList, double d){
		  // Same search, comparing each entry's data() value; the list must be ascending by
		  // data().
		  int first = 0;
		  int last = arrayList.size() - 1;
		  int middle = first+((last-first)/2);
		  while (first <= last) {
		     if (arrayList.get(middle).data() < d) {
		        first = middle + 1;
		     } else if (arrayList.get(middle).data() > d) {
		    	 last = middle - 1;
		     } else {
		        return middle;      
		     }
		     middle = first+((last-first)/2);
		  }
		  return middle;      
	}


}
