package i9.subspace.osclu.varEps;

/**
 * Epsilon that grows with the square root of the dimensionality:
 * eps(d) = startEps * sqrt(d / startDim), so eps(startDim) = startEps. Points that lie within a
 * fixed distance of each other in every single dimension keep their Euclidean distance below
 * eps(d) in any subspace of d dimensions. The database size and the full dimensionality do not
 * enter this rule.
 */
public class VarEpsMethod4 implements VariableEpsilon {

	private double m_startEps;
	private int m_startDim;

	public VarEpsMethod4(double startEps, int startDim, int dbSize, int dims) {
		m_startEps = startEps;
		m_startDim = startDim;
	}

	public double getEps(int dimensionality) {
		return m_startEps * Math.sqrt((double) dimensionality / m_startDim);
	}
}
