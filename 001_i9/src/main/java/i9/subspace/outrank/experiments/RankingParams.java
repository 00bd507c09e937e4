/*
 * Holds the settings of one ranking run as public fields. toString renders all of them except
 * withSequences as semicolon-separated KEY=value pairs.
 */
package i9.subspace.outrank.experiments;

public class RankingParams {
	public double alpha;
	public boolean withSequences;
	public int k;
	public double eps_m;
	public double eps_s;
	public int minPoints;
	public int minCoreCount;
	public double beta;
	public boolean multiply;
	
	public String toString() {
		String result = "";
		result += "ALPHA="+alpha;
		result += ";K="+k;
		result += ";EPS_META="+eps_m;
		result += ";EPS_SEQUENCE="+eps_s;
		result += ";MINPOINTS="+minPoints;
		result += ";MINCORE="+minCoreCount;
		result += ";BETA="+beta;
		result += ";SCORE=";
		// The boolean is shown as MULTIPLY when true and as ADD when false.
		result += (multiply) ?  "MULTIPLY" : "ADD";
		return result;
	}

}
