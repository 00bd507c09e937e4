package ipd.outlier.explanation.outrules.rule.calculation;

/**
 * An object id with its distance to the object whose neighbourhood is searched.
 */
public class ObjDist {

	private int id;
	private double distance;

	public ObjDist(int id, double distance) {
		this.id = id;
		this.distance = distance;
	}

	public int getId() {
		return id;
	}

	public double getDistance() {
		return distance;
	}

}
