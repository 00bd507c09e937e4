/*
 * Visits every ordered pair of distinct stored instances (i, j), reads their feature arrays from
 * the storage and computes the Euclidean distance between them. For n objects this makes n·(n−1)
 * distance computations.
 */
package i9.subspace.subrank.competitors.abof;

import i9.data.core.DBStorage;

public class ABOF {

	private DBStorage data;
	private int dataSize;
	
	public ABOF(DBStorage storage){
		data = storage;
		dataSize = data.getSize();
	}
	
	public void runABOF(){
		double[] inst_i;
		double[] inst_j;
		for (int i = 0; i < dataSize; i++) {
			inst_i = data.readInstance(i).getFeatureArray();
			for (int j = 0; j < dataSize; j++) {
				if (i != j) {
					inst_j = data.readInstance(j).getFeatureArray();
					computeDistance(inst_i, inst_j);
				}
			}
		}
	}
	
	private double computeDistance(double[] a, double[] b){
		assert(a.length == b.length);
		double result = 0;
		for (int i = 0; i < a.length; i++) {
			result += Math.pow(a[i] - b[i], 2);
		}
		return Math.sqrt(result);
	}
}
