package i9.subspace.subrank.competitors.aggarwal.tools;

import i9.subspace.subrank.competitors.aggarwal.genetic.Subspace;

/**
 * Class to implement a Tupel-Datatype with two Elements of the Type Subspace.
 */


public class Tupel{

    /**
     * Pair of subspaces; either element may be null.
     */
    private Subspace Data1;
    private Subspace Data2;
    /**
     * Constructs a new empty Pair
     */
    public Tupel(  ) {
	Data1 = null;
	Data2 = null;
    }
    /**
     * Constructs a new Tupel with two Elements.
     *
     * @param Datum1 First Element
     * @param Datum2 Second Element
     */
    public Tupel( Subspace Datum1, Subspace Datum2 ) {
	// Stores the references as given, without copying.
	Data1 = Datum1;
	Data2 = Datum2;
    }
    /**
     * returns the first one of the Tupel
     * @return Data1
     */
    public Subspace getData1(){ return Data1; }
    /**
     * returns the second one of the Tupel
     * @return Data2
     */
    public Subspace getData2(){ return Data2; }
    /**
     * sets the first one of the Tupel
     * @param Data1 First Element
     */
    public void SetData1(Subspace Data1){ this.Data1 = Data1; }
    /**
     * sets the second one of the Tupel
     * @param Data2 Second Element
     */
    public void SetData2(Subspace Data2){ this.Data2 = Data2; }
}
