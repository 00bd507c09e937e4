/*
 * Keeps, for each dimension, a row of Entry objects holding every object's value in that
 * dimension, inserted at sorted positions so each row is ordered by value. The public constructor
 * fills the rows from DBStorage and then stamps each entry with its index in its row. getView
 * builds a lookup over only a subspace's dimensions by sharing those same row lists. kNNSearch
 * finds the query object's index in a row and walks outward on both sides, taking the nearer value
 * at each step, which gives one-dimensional neighbours without scanning the whole row.
 */
package i9.subspace.subrank.competitors.sof.knnsearch;

import i9.data.core.DBStorage;
import i9.subspace.subrank.competitors.sof.softools.Subspace;
import i9.subspace.subrank.competitors.sof.tools.SortTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An implementation of the vector lookup table for an efficient calculation 
 * of kNN sets.
 */
public class KNNLookup {
	
	/**
	 * One row per dimension; in a view, one row per selected dimension, in increasing dimension
	 * order.
	 */
	private ArrayList<ArrayList<Entry>> _table;
	private int _dim;
	
	public KNNLookup(DBStorage dbstorage) {
		// _dim must be set before fillTable, because initTable creates one row per _dim.
		_dim = dbstorage.getDataSet().getNumDimensions();
		_table = fillTable(dbstorage);
		// Positions are saved only after all inserts, since each sorted insert shifts the later
		// entries of a row.
		savePositionsInTable();
	}
	
	/**
	 * View constructor: the rows are the source table's own lists, so _dim becomes the number of
	 * selected dimensions and entries keep the pos already stamped.
	 */
	private KNNLookup(ArrayList<ArrayList<Entry>> entries) {
		_table = entries;
		_dim = entries.size();
	}
	
	private ArrayList<ArrayList<Entry>> fillTable(DBStorage dbstorage) {
		ArrayList<ArrayList<Entry>> result = new ArrayList<ArrayList<Entry>>();
		result = initTable(result);
			
		for(int id=0; id<dbstorage.getSize(); id++){								
			double[] feature = dbstorage.readInstance(id).getFeatureArray();					
			addEntry(id, feature, result);			
		}

		return result;
	}
	
	private ArrayList<ArrayList<Entry>> initTable(ArrayList<ArrayList<Entry>> table) {
		ArrayList<ArrayList<Entry>> result = table;
		for(int i=0; i<_dim; i++) {
			result.add(new ArrayList<Entry>());
		}
		return result;
	}
	
	public KNNLookup getView(Subspace s) {
		ArrayList<ArrayList<Entry>> result = fillTable(s);
		return new KNNLookup(result);
	}
	
	private ArrayList<ArrayList<Entry>> fillTable(Subspace s) {
		ArrayList<ArrayList<Entry>> result = new ArrayList<ArrayList<Entry>>();
		
		// go through every dimension to find out which ones are in the subspace
		for(int i=0; i<_dim; i++) {
			// Rows are added in increasing dimension order, so row j of the view belongs to the
			// j-th true flag of s.dimensions.
			if(s.dimensions[i])
				result.add(_table.get(i));	
		}
				
		return result;
	}
	
	private void addEntry(int id, double[] feature, ArrayList<ArrayList<Entry>> table) {				
		Iterator<ArrayList<Entry>> it = table.iterator();
		
		for(int i=0; i<_dim && it.hasNext(); i++) {
			Entry entry = new Entry(id, feature[i]);
				
			ArrayList<Entry> tmp = it.next();					
			// add entry at the right position (to keep the list sorted)
			tmp.add( SortTools.computePos(tmp, feature[i]), entry);	
		}				
	}
	
	/**
	 * subspace_dim counts the selected dimensions seen so far and indexes the view's rows, while i
	 * is the real dimension used to read p.
	 */
	public List<List<Entry>> kNNSearch(double[] p, int id_p, int k, boolean[] dims) {
		List<List<Entry>> neighbours = new ArrayList<List<Entry>>();
		int subspace_dim = -1;
		
		for(int i=0; i<dims.length; i++)
			if (dims[i]) {
				subspace_dim++;
				neighbours.add(kNNSearch(p, id_p, k, subspace_dim, i));
			}
		
		return neighbours;
	}
	
	/**
	 * Example: row values 1, 2, 4, 7 with p at index 1 and value 2, k=2. The first step compares 1
	 * (distance 1) with 4 (distance 2) and takes 1. Next only the right side remains, so 4 is
	 * taken, giving [1, 4]. A tie adds both sides, so the result can hold k+1 entries; p's own
	 * slot is never returned.
	 */
	public List<Entry> kNNSearch(double[] p, int id_p, int k, int subspace_dim, int real_dim) {
		List<Entry> neighbours = new ArrayList<Entry>();
		// Positions come from the stamped pos values and are looked up for every row, though only
		// one is used.
		int[] pos_p = findFeature(id_p);
		List<Entry> row = _table.get(subspace_dim);
		int pos = pos_p[subspace_dim];
		int count = 0;
		int l=1, r=1;
		
		while(count < k) {
			boolean getPreceding = (pos-l)>=0;
			boolean getSubsequent = (pos+r)<row.size();
			
			double distance1 = -1;
			double distance2 = -1;
			
			if(getPreceding)
				distance1 = Math.abs(row.get(pos-l).data() - p[real_dim]);
			if(getSubsequent)
				distance2 = Math.abs(row.get(pos+r).data() - p[real_dim]);
				
			// both sides have a candidate: take the closer one (both on a tie)
			if(distance1 > -1 && distance2 > -1) {
				getPreceding = distance1 <= distance2;
				getSubsequent = distance1 >= distance2;					
			}

			// get the neighbor
			if(getPreceding) {
				neighbours.add(row.get(pos-l));
				count++;
				l++;
			}
			if(getSubsequent) {
				neighbours.add(row.get(pos+r));
				count++;
				r++;
			}		
		}
		
		return neighbours;
	}
	
	/**
	 * Returns each row's stamped pos for id, or null as soon as a row has no entry with that id.
	 */
	public int[] findFeature(int id) {
		int[] pos = new int[_dim];
		Iterator<ArrayList<Entry>> it = _table.iterator();
		
		for(int i=0; i<_dim && it.hasNext(); i++) {
			pos[i] = findEntryPos(it.next(), id);
			if(pos[i] == -1)
				return null;			// this shouldn't happen
		}		
							
		return pos;				
	}
	
	/**
	 * Binary search by id over the list returned by SortTools.mergeSort; returns the matching
	 * entry's stamped pos rather than its index in that list, or -1 when no id matches.
	 */
	private int findEntryPos(List<Entry> arrayList, int id) {		
		int first = 0;
		int last = arrayList.size()-1;
		int middle = 0;
		
		arrayList = SortTools.mergeSort(arrayList);
		
		while( first <= last )
		{
			middle = first + (last - first)/2;
			if ( arrayList.get(middle).id() < id )
				first = middle + 1;
			else if ( arrayList.get(middle).id() <= id )
				return arrayList.get(middle).pos();
			else
				last = middle -1;
		}	
		return -1;
	}
	
	private void savePositionsInTable() {
		Iterator<ArrayList<Entry>> it = _table.iterator();
		
		while(it.hasNext()) {
			savePositionsInRow(it.next());			
		}		
	}
	
	/**
	 * Writes each entry's current index into its pos field; kNNSearch starts its walk from these.
	 */
	private void savePositionsInRow(List<Entry> row) {
		Iterator<Entry> it = row.iterator();
		
		for(int i=0; it.hasNext() && i<row.size(); i++) {
			it.next().setPos(i);
		}		
	}
	
	public ArrayList<ArrayList<Entry>> getTable() {
		return _table;
	}
	
	public int getDim() {
		return _dim;
	}
}
