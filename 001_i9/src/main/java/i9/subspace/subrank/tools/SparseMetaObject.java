package i9.subspace.subrank.tools;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * This class handles all the information for a single sparse cell
 *
 */
public class SparseMetaObject {
	
	// Information mandatory for an sparse cell object
	
	private ArrayList<Integer> originCoordinates;		// Starting coordinates of the (n)-dimensional subspace cell (last dim ignored (=0))
	private LinkedList<Integer> dimensionality;			// Current subspace (all dimensions that are partitioned)
	private double rankingValue;						// absolute ranking value
	private int numberOfBorders;						// number of surrounding normal or sparse cells. Hint for normality
	private int OID;									// Each sparse object has 1 (!) ID of a normal object in this cell
	
	// From now on: additional information, only for visualization purpose
	
	private int numPrevIDs;
	private int objectsInCell;
	
	private boolean stillSparse = true;					// At the start of the computation, its true (sparse), but its false (normal) if at least 1 object is in this cell
	
	
	
	

	/**
	 * Copies coordinates and dims, so later changes to the caller's lists do not affect this cell.
	 */
	public SparseMetaObject(int ID, ArrayList<Integer> coordinates, LinkedList<Integer> dims, double rankingValue, int numOfBorders) {
		this.originCoordinates = new ArrayList<Integer>(coordinates);
		this.dimensionality = new LinkedList<Integer>(dims);
		this.rankingValue = rankingValue;
		this.numberOfBorders = numOfBorders;
		this.OID = ID;
	}
	
	
	// only for visualizationpurpose
	public int getNumPrevIDs() {
		return numPrevIDs;
	}
	public void setNumPrevIDs(int numPrevIDs) {
		this.numPrevIDs = numPrevIDs;
	}
	public int getObjectsInCell() {
		return objectsInCell;
	}
	public void setObjectsInCell(int objectsInCell) {
		this.objectsInCell = objectsInCell;
	}

	/**
	 * Since we could have many sparse cells that describe a specific single position in the database via the informationPartitions per cell (the ordered list of cells with increasing k), we have to handle as only one cell with largest(!), most distant 
	 * rankingValue 
	 * @param value candidate ranking value
	 * @return true if the stored ranking value was replaced
	 */
	public boolean updateRankingValue(double value) {
		// Keeps the maximum. An equal value does not replace the stored one and returns false.
		if(value > rankingValue) {
			rankingValue = value;	// update the current value with the larger one
			return true;
		} else {
			return false;
		}
	}
	
	
	public void decreaseNumberOfBorders() {
		// Never goes below 0, so extra calls leave the count at 0.
		this.numberOfBorders = numberOfBorders > 0 ? numberOfBorders-1 : 0;
	}
	public int getNumberOfBorders() {
		return numberOfBorders;
	}
	/**
	 * Returns the internal list, not a copy, so changes made through it alter this cell.
	 */
	public ArrayList<Integer> getCoordinates() {
		return originCoordinates;
	}
	/**
	 * Returns the internal list, not a copy.
	 */
	public LinkedList<Integer> getDimensionality() {
		return dimensionality;
	}
	public double getRankingValue() {
		return rankingValue;
	}
	/**
	 * One-way switch: nothing in this class sets the cell back to sparse.
	 */
	public void setDense() {
		stillSparse = false;
	}
	public boolean stillSparse() {
		return stillSparse;
	}
	
	public int getID() {
		return OID;
	}



}
