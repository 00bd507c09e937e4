package weka.outlier;

import i9.subspace.base.rankings.OutlierRanking;
import i9.subspace.base.rankings.RankingObject;

import java.io.Serializable;
import java.text.DecimalFormat;

import weka.core.Capabilities;
import weka.core.CapabilitiesHandler;
import weka.core.Instances;
import weka.core.SerializedObject;
import weka.core.Utils;
import weka.filters.unsupervised.attribute.Remove;

/**
 * This is the basic outlier detector class. To implement a new outlier detector
 * at minimum the following methods have to be implemented:
 * <ul>
 * <li> {@link #getName()},
 * <li> {@link #getParameterString()},
 * <li> {@link #getCustomOutput()}, and
 * <li> {@link #buildOutlierDetector(Instances)}.
 * </ul>
 * 
 */
public abstract class OutlierDetector implements Cloneable, Serializable,
		CapabilitiesHandler {

	/** for serialization */
	private static final long serialVersionUID = 1L;


	/**
	 * generates an outlier ranking from a data set
	 * 
	 * @param data
	 *            the data set
	 * @throws Exception
	 */
	public abstract void buildOutlierDetector(Instances data) throws Exception;
	
	private OutlierRanking m_ranking = null;

	private StringBuffer m_console = null;

	/**
	 * the ranking
	 * 
	 * @return
	 */
	public OutlierRanking getRanking() {
		return m_ranking;
	}

	/**
	 * ranking setter
	 * 
	 * @param ranking
	 * @throws Exception
	 */
	public void setRanking(OutlierRanking ranking) throws Exception {
		m_ranking = ranking;
		// Every ranking stored here is rescaled to 0..1, so subclasses may pass raw scores; a null
		// ranking throws NullPointerException at this call.
		m_ranking.normalize(0, 1);
		m_ranking.computeFallingRanking();
	}

	/**
	 * Creates a new instance of a clusterer given it's class name and options.
	 * 
	 * @param clustererName
	 *            the class name of the clusterer.
	 * @param options
	 *            the options for the clusterer as a string array.
	 * @return clusterer the newly created search object.
	 * @exception Exception
	 *                if an option is not supported.
	 */
	public static OutlierDetector forName(String clustererName, String[] options)
			throws Exception {

		return (OutlierDetector) Utils.forName(OutlierDetector.class,
				clustererName, options);
	}

	/**
	 * Creates a deep copy of the given clusterer using serialization.
	 * 
	 * @param model
	 *            the clusterer to copy
	 * @return a deep copy of the clusterer
	 * @exception Exception
	 *                if an error occurs
	 */
	public static OutlierDetector makeCopy(OutlierDetector model)
			throws Exception {

		// Deep copy through Java serialization, so the whole detector, its ranking included, must
		// be serializable.
		return (OutlierDetector) new SerializedObject(model).getObject();
	}

	/**
	 * Creates a given number of deep copies of the given clusterer using
	 * serialization.
	 * 
	 * @param model
	 *            the clusterer to copy
	 * @param num
	 *            the number of clusterer copies to create.
	 * @return an array of clusterer.
	 * @exception Exception
	 *                if an error occurs
	 */
	public static OutlierDetector[] makeCopies(OutlierDetector model, int num)
			throws Exception {

		// Only makeCopies rejects a null model with a checked exception.
		if (model == null) {
			throw new Exception("No model clusterer set");
		}
		OutlierDetector[] clusterers = new OutlierDetector[num];
		// Serialized once and deserialized num times, so each copy is independent; num 0 gives an
		// empty array, and a negative num throws NegativeArraySizeException.
		SerializedObject so = new SerializedObject(model);
		for (int i = 0; i < clusterers.length; i++) {
			clusterers[i] = (OutlierDetector) so.getObject();
		}

		return clusterers;
	}

	/**
	 * Returns a string representation of the outlier ranking
	 */
	public String toString() {

		StringBuffer text = new StringBuffer();
		
		if (m_ranking != null) {
			// Output relies on the ranking's own hasNext/next cursor.
			while (m_ranking.hasNext()) {
				
				DecimalFormat formatter = new DecimalFormat("0.000000000000000000");

				RankingObject ob = m_ranking.next();

				text.append("\t" + ob.getRankingPosition() + "\t");
				text.append(ob.getObjectID() + "\t");
				// Values get 18 fixed decimals only when subspace weights exist; otherwise
				// Double's default string form is used.
				if (ob.getSubspaceWeights() != null) {
					text.append(formatter.format(ob.getRankingValue())  + "\t");
					text.append(subspaceWeightsOutput(ob) + "\n");
				} else {
					text.append(ob.getRankingValue() + "\n");
				}
			}
		} else {
			text.append("no ranking");
		}

		return text.toString();
	}

	/**
	 * Returns the weights of a ranking object as string
	 * 
	 * @param ob
	 *            the ranking object
	 * @return the weights as string
	 */
	private String subspaceWeightsOutput(RankingObject ob) {
		String out = "[";

		double[] weights = ob.getSubspaceWeights();

		for (int i = 0; i < weights.length; i++) {
			out += weights[i] + ",";
		}
		// Drops the trailing comma; for example, weights {0.5, 1.0} give "[0.5,1.0]".
		out = out.substring(0, out.length() - 1);
		out += "]";
		return out;
	}

	/**
	 * Returns the capabilities of this classifier.
	 * 
	 * @return the capabilities object
	 */
	public Capabilities getCapabilities() {
		Capabilities result = new Capabilities(this);
		// NO_CLASS is enabled because detectors run on data that has had its class attribute
		// removed.
		result.enable(Capabilities.Capability.NO_CLASS);

		return result;
	}

	/**
	 * Outlier detection routine.
	 * 
	 * @param outlierDetector
	 *            The outlier detector to use.
	 * @param options
	 *            the commandline options
	 */
	protected static void runOutlierDetection(OutlierDetector outlierDetector,
			String[] options) {

		try {
			// Messages containing "General options", the usage text built by OutlierEvaluation,
			// are printed without a stack trace.
			String eval = OutlierEvaluation.evaluateDetector(outlierDetector,
					options);
			System.out.println(eval);
		} catch (Exception e) {
			if (((e.getMessage() != null) && (e.getMessage() == null || e
					.getMessage().indexOf("General options") != -1))) {
				System.err.println(e.getMessage());
			} else {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Remove the class attribute from the data set.
	 * 
	 * @param inst
	 *            the data object
	 * @return the new data object stripped of its class attribute
	 */
	protected Instances removeClass(Instances inst) {

		Remove remove = new Remove();
		Instances retI = null;

		try {
			// A negative class index means there is no class, and the input object itself is
			// returned.
			if (inst.classIndex() < 0) {
				retI = inst;
			} else {
				// Remove takes 1-based indices as a string, hence the +1.
				remove.setAttributeIndices("" + (inst.classIndex() + 1));
				remove.setInvertSelection(false);
				remove.setInputFormat(inst);
				retI = weka.filters.Filter.useFilter(inst, remove);
			}
		} catch (Exception e) {
			// On filter failure the error is only printed, and null is returned.
			e.printStackTrace();
		}
		return retI;
	}

	/**
	 * the detector name
	 * 
	 * @return
	 */
	public abstract String getName();

	/**
	 * the parameter string
	 * 
	 * @return
	 */
	public abstract String getParameterString();

	/**
	 * Set the detector for run time troubleshooting.
	 * 
	 * @param buffer
	 *            the console buffer
	 */
	public void setConsole(StringBuffer buffer) {
		m_console = buffer;
	}

	/**
	 * the console
	 * 
	 * @return
	 */
	public StringBuffer getConsole() {
		return m_console;
	}

	/**
	 * String output for custum results
	 * 
	 * @return
	 */
	public abstract String getCustomOutput();

}
