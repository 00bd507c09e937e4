package i9.subspace.subrank.tools;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * A border object of a dense cell, parked until the neighbour cells it still has to be compared
 * in have been handled.
 */
public class MetaObject {

	private int OID;
	private ArrayList<Integer> originCoordinates;	// cell of the object
	private LinkedList<Integer> dimensionality;		// subspace of the cell
	private double oldDensity;						// density gathered in its own cell
	private int oldInfluences;						// objects within epsilon in its own cell
	private double[] densities;						// densities of the cell, its own last
	private ArrayList<Integer> ids;					// ids belonging to densities
	private double density;
	private int numberBorders;
	private int idPosition;
	private boolean outlier = true;

	/**
	 * Copies coord and dims, so later changes to the caller's lists do not affect this object;
	 * densities and ids are kept as they are.
	 */
	public MetaObject(int id, ArrayList<Integer> coord, LinkedList<Integer> dims, double oldDensity,
			int oldInfluences, double[] densities, ArrayList<Integer> ids) {
		this.OID = id;
		this.originCoordinates = new ArrayList<Integer>(coord);
		this.dimensionality = new LinkedList<Integer>(dims);
		this.oldDensity = oldDensity;
		this.oldInfluences = oldInfluences;
		this.densities = densities;
		this.ids = ids;
	}

	public void setNumberBorders(int numberBorders) {
		this.numberBorders = numberBorders;
	}

	public void decreaseNumberBorders() {
		// Never goes below 0.
		numberBorders = numberBorders > 0 ? numberBorders - 1 : 0;
	}

	/**
	 * @return true while neighbour cells are still to be handled
	 */
	public boolean moreBorders() {
		return numberBorders > 0;
	}

	public void setDensity(double density) {
		this.density = density;
	}

	public double getDensity() {
		return density;
	}

	public double getOldDensity() {
		return oldDensity;
	}

	public int getOldInfluences() {
		return oldInfluences;
	}

	/**
	 * @param position index of the object in its cell
	 */
	public void setIDPosition(int position) {
		this.idPosition = position;
	}

	/**
	 * One-way switch: nothing sets the object back to outlier.
	 */
	public void setNonOutlier() {
		outlier = false;
	}

	public boolean isOutlier() {
		return outlier;
	}

	public int getID() {
		return OID;
	}

	public ArrayList<Integer> getCoordinates() {
		return originCoordinates;
	}

	public LinkedList<Integer> getDimensions() {
		return dimensionality;
	}

	public ArrayList<Integer> getIDs() {
		return ids;
	}

	/**
	 * Returns the array itself, so writes through it change this object.
	 */
	public double[] getDensities() {
		return densities;
	}
}
