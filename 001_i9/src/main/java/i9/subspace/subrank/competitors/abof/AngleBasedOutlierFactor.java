/*
 * Computes an angle-based score for each stored object. For object i it takes every pair of other
 * objects j and k and finds the cosine of the angle at i between the vectors to j and to k. It
 * divides that cosine by the product of the two distances. The score is the variance of this
 * value, weighted by the inverse distance product. Scores go into an OutlierRanking built with an
 * AscendingComparator, which runABOF sorts at the end. getResult only returns that ranking, so
 * call it after runABOF.
 */
package i9.subspace.subrank.competitors.abof;

import i9.data.core.DBStorage;
import i9.subspace.base.rankings.AscendingComparator;
import i9.subspace.base.rankings.OutlierRanking;
import i9.subspace.base.rankings.RankingObject;
import i9.subspace.base.rankings.SimpleRankingObject;

/**
 * Calculates the Angle-Based Outlier Factor
 */
public class AngleBasedOutlierFactor {

	private DBStorage data;
	
	private OutlierRanking factors;
	
	/**
	 * Initializes the ABOF algorithm by setting the data storage.
	 * @param storage	Data to handle.
	 */
	public AngleBasedOutlierFactor(DBStorage storage){
		data = storage;
		factors = new OutlierRanking(storage.getSize(), new AscendingComparator());
	}
	
	/**
	 * Runs ABOF algorithm and saves the score of every object
	 * in a corresponding RankingObject object. See getResult().
	 */
	public void runABOF(){
		double[] insti;
		double[] instj;
		double[] diffji;
		double[] instk;
		double[] diffki;
		double length;
		double sp;
		double angle;
		RankingObject ro;
		double temp;
		for (int i = 0; i < data.getSize(); i++) {
			System.out.println(i+" objects already processed.");
			insti = data.readInstance(i).getFeatureArray();
			double firstTerm = 0;
			double secondTerm = 0;
			double denominator = 0;
			for (int j = 0; j < data.getSize(); j++) {
				if(i != j){
					instj = data.readInstance(j).getFeatureArray();
					// Pairs where j or k lies within 0.00001 of i are skipped, so duplicates of i
					// never enter the score. If every other object coincides with i, the
					// denominator stays 0 and both terms become NaN.
					double distij = computeDistance(insti, instj, 2);
					if(distij <= 0.00001d)
						distij = 0;
					if(distij != 0){
						diffji = computeDifference(instj, insti);
						for (int k = 0; k < data.getSize(); k++) {
							if(k != i && k != j){
								instk = data.readInstance(k).getFeatureArray();
								double distik = computeDistance(insti, instk, 2);
								if(distik < 0.00001d)
									distik = 0;
								if(distik != 0){
									diffki = computeDifference(instk, insti);
									length = distij * distik;
									denominator += 1/length;
									sp = computeScalarProduct(diffji, diffki);
									// Dividing sp by the distance product gives the cosine of the
									// angle at i, and clamping it to [-1, 1] absorbs rounding.
									// Example: i=(0,0), j=(1,0) and k=(2,0) give length 2, sp 2,
									// cosine 1 and temp 0.5. That adds 0.125 to firstTerm and 0.25
									// to secondTerm.
									angle = sp / length;
									if(angle > 1)
										angle = 1d;
									if(angle < -1)
										angle = -1d;
									temp = angle / length;
									firstTerm += Math.pow(temp , 2) / length;
									secondTerm += temp / length;
								}
							}
						}
					}
				}
			}
			firstTerm /= denominator;
			secondTerm /= denominator;
			ro = new SimpleRankingObject(firstTerm - Math.pow(secondTerm, 2), i, i);
			factors.add(ro);
		}
		factors.sort();
	}
	
	/**
	 * Returns the result of the ABOF algorithm.
	 * @return	Result as an OutlierRanking object.
	 */
	public OutlierRanking getResult(){
		return factors;
	}
	
	private double computeDistance(double[] a, double[] b, int n){
		assert(a.length == b.length);
		double result = 0;
		for (int i = 0; i < a.length; i++) {
			result += Math.pow(a[i] - b[i], n);
		}
		return Math.pow(result, 1d/n);
	}
	
	private double[] computeDifference(double[] a, double[] b){
		assert(a.length == b.length);
		double[] result = new double[a.length];
		for (int i = 0; i < a.length; i++) {
			result[i] = a[i] - b[i];
		}
		return result;
	}
	
	private double computeScalarProduct(double[] a, double[] b){
		assert(a.length == b.length);
		double result = 0d;
		for (int i = 0; i < a.length; i++) {
			result += a[i] * b[i];
		}
		return result;
	}
	
}
