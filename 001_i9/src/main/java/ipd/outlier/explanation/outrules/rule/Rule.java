package ipd.outlier.explanation.outrules.rule;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;

import weka.core.Instances;

/**
 * An explanation for one outlier. leftSide marks its outlier subspace and rightSide the larger
 * explaining subspace. Printing treats only the attributes in rightSide but not in leftSide as the
 * explaining ones.
 */
public class Rule {
	
	/**
	 * The left side of the rule, i.e., the subspace of the outlier
	 */
	private boolean[] leftSide;
	
	/**
	 * The right side of the rule, i.e., the subspace the explaines the outlier
	 * Right side is assumed to be a super set of the left side
	 */
	private boolean[] rightSide;
	
	/**
	 * The strength of the rule
	 */
	private double strength = 0.0;
	
	/**
	 * The ID of the outlier object
	 */
	private int id;
	
	/**
	 * The witnesses of the rule, set bits mark the witness objects
	 */
	private BitSet witnesses;
	
	/**
	 * Alternate rules with the LOF of the outlier object
	 */
	private HashMap<boolean[], Double> alternateRules = new HashMap<boolean[], Double>();
	
	/**
	 * The constructor.
	 * 
	 * @param objID	the ID of the outlier object
	 * @param leftSide	the left side of the rule
	 * @param rightSide	the right side of the rule
	 */
	public Rule(int objID, boolean[] leftSide, boolean[] rightSide) {
		
		// These asserts run only with -ea. Without it, an empty side is accepted.
		assert(rightSide.length > 0);
		assert(leftSide.length > 0);
		
		this.id = objID;
		// Both arrays are kept by reference, and the getters hand back these same arrays.
		this.leftSide = leftSide;
		this.rightSide = rightSide;
	}
	
	/**
	 * sets the strength of the rule
	 * 
	 * @param strength
	 */
	public void setStrength(double strength) {
		
		assert(strength >= 0.0);
		
		this.strength = strength;
	}
	
	/**
	 * @return	Returns the strength of the rule
	 */
	public double getStrength () {
		return strength;
	}
	
	/**
	 * @return Returns the left side of the rule
	 */
	public boolean[] getLeftSide() {
		return leftSide;
	}
	
	/**
	 * @return Returns the right side of the rule
	 */
	public boolean[] getRightSide() {
		return rightSide;
	}
	
	/**
	 * Sets the witnesses of the rule
	 * 
	 * @param witnesses
	 */
	public void setWitnesses(BitSet witnesses) {
		this.witnesses = witnesses;
	}
	
	/**
	 * @return	Returns a list with all objects that are witnesses of the rule, i.e., that follow the rule
	 */
	public ArrayList<Integer> getWitnesses() {
		
		ArrayList<Integer> witnessList = new ArrayList<Integer>();
		
		// BitSet.length() is the highest set bit plus one, so this covers every witness. Ids come
		// out in ascending order.
		for(int i = 0; i < witnesses.length(); i ++) {
			
			if(witnesses.get(i))
				witnessList.add(i);
		}
		
		return witnessList;
	}

	/**
	 * @return Returns the ID of the outlier
	 */
	public int getId() {
		return id;
	}
	
	/**
	 * @return	Returns the alternate rules
	 */
	public HashMap<boolean[], Double> getAlternateRules() {
		return alternateRules;
	}
	
	/**
	 * A HashMap compares boolean[] keys by identity, so two arrays with equal content count as
	 * separate rules.
	 */
	public void setAlternateRules(HashMap<boolean[], Double> aRules) {
		alternateRules = aRules; 
	}
	
	/**
	 * Describes the rule with its attribute names, the outlier's values and the mean values of the witnesses.
	 * 
	 * @param rawData	the data set the rule refers to
	 * @return	Returns a tab separated description of the rule
	 */
	public String toString(Instances rawData){
		
		DecimalFormat f = new DecimalFormat("#0.00000");
		
		StringBuilder sb = new StringBuilder();
		
		int dimensionality = 0;
		for(boolean d : leftSide)
			if(d)
				dimensionality ++;
		
		sb.append("\tdimensions:\t");
		
		// With no left attributes, the arrow is left out and only the explaining attributes are
		// printed.
		if(dimensionality >= 1) {
			for(int i = 0;  i < leftSide.length; i ++)
				if(leftSide[i])
					sb.append(new StringBuilder(rawData.attribute(i).name()).append("\t").toString());

			sb.append(" --> \t");
		}
		// Left attributes come first, then rightSide minus leftSide, in the same order in all
		// three lines, so values and means line up under the names.
		for(int i = 0; i < rightSide.length; i ++)
			if(rightSide[i] && ! leftSide[i])
				sb.append(new StringBuilder(rawData.attribute(i).name()).append("\t").toString());
		
		sb.append(new StringBuilder("\tstrength: ").append(strength).append("\n").toString());
		
		sb.append("\tvalues: \t");
		
		if(dimensionality >= 1) {
			for(int i = 0; i < leftSide.length; i ++)
				if(leftSide[i])
					sb.append(new StringBuilder(String.valueOf(f.format(rawData.instance(id).value(i)))).append("\t").toString());
		
			sb.append("\t");
		}
		
		for(int i = 0; i < rightSide.length; i ++)
			if(rightSide[i] && ! leftSide[i])
				sb.append(new StringBuilder(String.valueOf(f.format(rawData.instance(id).value(i)))).append("\t").toString());
		
		sb.append("\n");
		
		ArrayList<Integer> witnesses = getWitnesses();
		
		sb.append("\tshould be: \t");
		
		if(dimensionality >= 1) {
			for(int i = 0; i < leftSide.length; i ++)
				if(leftSide[i]) {
					double sum = 0.0;
					for(int neighborId: witnesses) {
						sum += rawData.instance(neighborId).value(i);
					}
					// This is the plain mean over all witnesses. With no witnesses it is 0.0 / 0,
					// which is NaN.
					sum = sum / witnesses.size();
					sb.append(new StringBuilder(String.valueOf(f.format(sum))).append("\t").toString());
				}
			
			sb.append("\t");
		}
		for(int i = 0; i < rightSide.length; i ++)
			if(rightSide[i] && ! leftSide[i]) {
				double sum = 0.0;
				for(int neighborId: witnesses) {
					sum += rawData.instance(neighborId).value(i);
				}
				sum = sum / witnesses.size();
				sb.append(new StringBuilder(String.valueOf(f.format(sum))).append("\t").toString());
			}
		
		return sb.toString();
	}
	
	public String leftAttributesToString(Instances rawData) {
		StringBuilder sb = new StringBuilder();
		
		int dimensionality = 0;
		// last ends as the highest selected index, so no comma follows the final name. For
		// example, indices 1 and 4 give "b, e".
		int last = 0;
		for(int i = 0;  i < leftSide.length; i ++) {
			if(leftSide[i]) {
				dimensionality ++;
				last = i;
			}
		}
		
		if(dimensionality >= 1) {
			for(int i = 0;  i < leftSide.length; i ++) {
				if(leftSide[i]) {
					sb.append(rawData.attribute(i).name());
					
					if(i != last)
						sb.append(", ");
				}
			}
		}

		return sb.toString();
	}
	
	public String rightAttributesToString(Instances rawData){
		
		StringBuilder sb = new StringBuilder();
		
		// Same scheme for rightSide minus leftSide. If that set is empty, the result is "".
		int last = 0;
		for(int i = 0; i < rightSide.length; i ++)
			if(rightSide[i] && ! leftSide[i])
				last = i;
		
		for(int i = 0; i < rightSide.length; i ++)
			if(rightSide[i] && ! leftSide[i]) {
				sb.append(rawData.attribute(i).name());
				if(i != last)
					sb.append(", ");
			}

		return sb.toString();
	}
	
	public String[] rightAttributesToStringArray(Instances rawData) {
		
		ArrayList<String> ids = new ArrayList<String>();
		
		for(int i = 0; i < rightSide.length; i ++)
			if(rightSide[i] && ! leftSide[i])
				ids.add(rawData.attribute(i).name());
		
		String[] result = new String[ids.size()];
		
		for(int i = 0; i < ids.size(); i ++)
			result[i] = ids.get(i);
		
		return result;
	}
	
	public String[] leftAttributesToStringArray(Instances rawData) {
		
		ArrayList<String> ids = new ArrayList<String>();
		
		for(int i = 0; i < leftSide.length; i ++)
			if(leftSide[i])
				ids.add(rawData.attribute(i).name());
		
		String[] result = new String[ids.size()];
		
		for(int i = 0; i < ids.size(); i ++)
			result[i] = ids.get(i);
		
		return result;
	}
	
	/**
	 * Strength divided by the mean LOF of the alternate rules. Example: strength 3.0 with
	 * alternates 1.0 and 2.0 gives 3.0 / 1.5 = 2.0. With no alternates the mean is NaN, and like a
	 * non-positive mean it yields 0.0.
	 */
	public double ruleQuality() {
		
		double sum = 0.0;
		
		for(boolean[] b : alternateRules.keySet()) {
			sum += alternateRules.get(b);
		}
		
		sum = sum / alternateRules.size();
		if(sum > 0)
			return strength / sum;
		else
			return 0.0;
	}

}
