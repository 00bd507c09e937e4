/*
 * Holds one object's LOF score together with the subspace node in which that score was computed.
 */
package ipd.outlier.explanation.outrules.rule.calculation;

public class ObjLOF {

	private int id;
	private double lof;
	private Node node;

	public ObjLOF(int id, double lof, Node node) {
		this.id = id;
		this.lof = lof;
		this.node = node;
	}

	public int getId() {
		return id;
	}

	public double getLOF() {
		return lof;
	}

	public Node getNode() {
		return node;
	}

}
