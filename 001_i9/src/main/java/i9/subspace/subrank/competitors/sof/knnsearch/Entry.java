package i9.subspace.subrank.competitors.sof.knnsearch;

/**
 * Entry of the lookup table.
 * Stores id of the object it represents, position in the lookup table and the
 * actual data. 
 * Contains the real dimension 'dim' since kNNLookup uses a view on another kNNLookup.
 */
public class Entry implements Comparable<Entry>{
	
	/**id of the object this entry represents*/
	private int _id;					
	
	/**the actual data value of this entry*/
	private double _data;					
	
	/**the position in the lookup table*/
	private int _pos;
	
	/**the real dimension*/
	private int _dim;							
	
	/**
	 * _pos and _dim both stay 0 until setPos and setDim are called.
	 */
	public Entry(int id, double data) {
		_id = id; 
		_data = data;
		_pos = 0;
	}
	
	public int id() {
		return _id;
	}
	
	public double data() {
		return _data;
	}
	
	public int pos() {
		return _pos;
	}
	
	public void setPos(int pos) {
		_pos = pos;
	}
	
	public int dim() {
		return _dim;
	}
	
	public void setDim(int dim) {
		_dim = dim;
	}

	/**
	 * Orders by data only, so entries of different objects with the same value compare as 0.
	 */
	@Override
	public int compareTo(Entry o) {
		if(_data < (o).data())
			return -1;
		else if(_data > (o).data())
			return 1;
		else 
			return 0;
	}
	
	/**
	 * Equal only when both id and data match.
	 */
	@Override
	public boolean equals(Object arg0) {
		if(_id == ((Entry)arg0).id() && _data == ((Entry)arg0).data())
			return true;
		else
			return false;
	}	
}
