package weka.outlier;

import i9.data.core.DataSet;
import i9.subspace.base.ArffStorage;
import i9.subspace.base.rankings.OutlierRanking;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;

import weka.core.Instances;
import weka.core.Option;
import weka.core.OptionHandler;
import weka.core.Utils;
import weka.core.converters.ConverterUtils;
import weka.filters.unsupervised.attribute.Remove;
import weka.outlierquality.GreedyRanking;
import weka.outlierquality.OutlierQualityMeasure;
import weka.outlierquality.PrecisionRecall;
import weka.outlierquality.tools.MeasureTools;
import weka.outlierquality.tools.Threshold;

/**
 * Class for evaluating outlierdetectors. Valid options are:
 * 
 * <p>
 * 
 * -t name of the training file <br>
 * Sets training file.
 * <p>
 * 
 * -c <class index> <br>
 * Sets the class index of the data (used for evaluation). Specify the attribute
 * index (starting with 1), 'first' or 'last'. If specfied the class will be
 * ignored during outlier detection and the evaluation measures will be
 * calculated. <br>
 * 
 * -M <measures> <br>
 * Outlier quality measures to evaluate, separated by ';'.<br>
 * 
 * <p>
 * 
 * -h <br>
 * Displays the options specific to this scheme.<br>
 * 
 * <p>
 * 
 * Example usage as the main of a outlierdetector called RandomOutlierDetector: <p>
 * 
 * 
 * <code>
 * public static void main(String[] args) {
 * 
 *   RandomOutlierDetector rod = new RandomOutlierDetector();
 *   rod.runOutlierDetection(rod, args);
 * }
 * </code>
 * <p>
 * 
 */
public class OutlierEvaluation implements Serializable {
	
	/** for serialization */
	private static final long serialVersionUID = -7210531931818876298L;

	/** The outlier detector being used for outlier detections */
	private OutlierDetector m_OutlierDetector;

	private StringBuffer m_OutlierRankingResults;

	/**
	 * Sets the outlierdetector to use
	 * 
	 * @param outlierdetector
	 */
	public void setOutlierDetector(OutlierDetector outlierdetector) {

		m_OutlierDetector = outlierdetector;
	}

	/**
	 * Gets the results for the supplied outlierdetector.
	 * 
	 * @return a string describing the results of detecting outliers.
	 */
	public String outlierRankingResultsToString() {

		return m_OutlierRankingResults.toString();
	}

	/**
	 * Default constructor
	 */
	public OutlierEvaluation() {

		// LocalOutlierFactor is only the default; setOutlierDetector replaces it.
		setOutlierDetector(new LocalOutlierFactor());
		m_OutlierRankingResults = new StringBuffer();
	}

	/**
	 * evaluates a outlier ranking quality by running different outlier measures
	 * 
	 * @param detector
	 *            the detector to use
	 * @param inst
	 *            the instances to use
	 * @param measures
	 *            the measures to use
	 * @param greedy_threshold
	 * @param p_r_threshold
	 * @return
	 * @throws Exception
	 */
	public static StringBuffer evaluateRankingQuality(
			OutlierDetector detector, Instances inst,
			ArrayList<OutlierQualityMeasure> measures, Threshold greedy_threshold, Threshold p_r_threshold, double rocAUC) throws Exception {
		// setup the source for instances and evaluation
		ConverterUtils.DataSource source = null;
		Instances instances = null;

		source = new ConverterUtils.DataSource(inst);

		instances = source.getDataSet();

		StringBuffer sb = new StringBuffer();

		// run the measures
		if (measures != null && (measures.size() != 0 || rocAUC != -1.0) && detector != null &&
				detector.getRanking() != null) {

			OutlierRanking ranking = detector.getRanking();

			for (OutlierQualityMeasure m : measures) {
				// adapt threshold if needed
				if (m instanceof GreedyRanking) {
					((GreedyRanking) m).setThreshold(greedy_threshold);

				}
				if (m instanceof PrecisionRecall) {
					((PrecisionRecall) m).setThreshold(p_r_threshold);
				}

				m.calculateQuality(ranking, instances);
			}
			sb.append("\n== Evaluation measurements ==\n\n");
			sb.append("Overall values:\n");

			DecimalFormat format = new DecimalFormat();
			format.setMaximumFractionDigits(2);
			// build output string
			StringBuffer customOutputBlocks = new StringBuffer();
			for (OutlierQualityMeasure m : measures) {
				String row = "";

				if (m.getOverallValue() != null) {
					// Double.equals treats NaN as equal to NaN, so undefined overall values print
					// as "undef".
					if (m.getOverallValue().equals(Double.NaN)) {
						row += "undef";
					} else {
						row += format.format(m.getOverallValue());
					}

				}

				// row is still the initial empty literal only when the overall value was null, and
				// then the measure's line is left out.
				if (row != "") {

					sb.append("\t" + m.getName() + ": ");
					sb.append(row);
					sb.append("\n");

				}

				if (m.getCustomOutput() != null) {
					customOutputBlocks
							.append("  " + m.getName() + ":\n");
					customOutputBlocks.append(m.getCustomOutput()
							+ "\n");
				}
			}

			// -1 is the value passed when ROC was not requested, which suppresses this line.
			if (rocAUC != -1.0) {
				String row = "\tROC-AUC: ";
				if (Double.isNaN(rocAUC)) {
					row += "undef";
				} else {
					row += rocAUC;
				}
				
				sb.append(row + "\n");
			}
			

			sb.append("\nCustom output:\n");

			sb.append(customOutputBlocks);

		}
		return sb;
	}

	/**
	 * 10 is the default threshold named in the help text for GreedyRanking, PrecisionRecall and
	 * ROC.
	 */
	private static Threshold createDefThreshold(int dataSize, Threshold.ThresholdType type) {
		return new Threshold(10, dataSize, type);
	}

	/**
	 * outlierdetection evaluation. Just set training file and desired class
	 * attribute first.
	 * 
	 * @param detector
	 *            the detector to evaluate
	 * @param options
	 *            the commandline options to evaluate the detector
	 * @return a summary string for the outlierdetection results
	 * @exception Exception
	 *                if a parameter is not supported or the
	 *                detectoroutlierdetection fails for some other reason
	 */
	public static String evaluateDetector(OutlierDetector detector,
			String[] options) throws Exception {

		Instances train = null;
		String measureOptionString = null;
		String[] savedOptions = null;
		StringBuffer text = new StringBuffer();
		int theClass = -1;
		ConverterUtils.DataSource source = null;
		String trainFileName;
		try {
			// Asking for help raises an exception so that the usage text is attached below.
			if (Utils.getFlag('h', options)) {
				throw new Exception("Help requested.");
			}

			trainFileName = Utils.getOption('t', options);

			if (trainFileName.isEmpty()) {
				throw new Exception("Wrong or missing options!.");
			}

			measureOptionString = Utils.getOption('M', options);
		} catch (Exception e) {
			// Parse errors get the usage text appended; its "General options" header makes
			// runOutlierDetection print the message without a stack trace.
			throw new Exception('\n' + e.getMessage() + makeOptionString(
					detector));
		}

		try {

			if (trainFileName.length() != 0) {
				source = new ConverterUtils.DataSource(trainFileName);
				// Only the header is read here; the full data is loaded later through getDataSet.
				train = source.getStructure();

				String class_string = Utils.getOption('c', options);

				if (class_string.length() != 0) {
					// The class index given on the command line is 1-based: "last" maps to
					// numAttributes, and "first" maps to 1.
					if (class_string.compareTo("last") == 0) {
						theClass = train.numAttributes();
					} else if (class_string.compareTo("first") == 0) {
						theClass = 1;
					} else {
						theClass = Integer.parseInt(class_string);
					}
				} else if (train.classIndex() != -1) {
					// The dataset's 0-based class index is converted to the 1-based form used
					// throughout this method.
					theClass = train.classIndex() + 1;
					System.err.println("Note: using class attribute from "
							+ "dataset, i.e., attribute #" + theClass);
				}

				if (theClass != -1) {
					// Valid range is 1..numAttributes, and the class must be numeric for the
					// quality measures.
					if (theClass < 1 || theClass > train.numAttributes()) {
						throw new Exception("Class is out of range!");
					}

					if (!train.attribute(theClass - 1).isNumeric()) {
						throw new Exception("Class must be numeric!");
					}
					train.setClassIndex(theClass - 1);
				}
			}
		} catch (Exception e) {
			throw new Exception("OutlierEvaluation: " + e.getMessage() + '.');
		}

		// Save options
		if (options != null) {
			savedOptions = new String[options.length];
			System.arraycopy(options, 0, savedOptions, 0, options.length);
		}

		// Utils.getOption blanks each option it consumes, so detector options are removed from the
		// array before the final remaining-options check.
		if (detector instanceof OptionHandler) {
			((OptionHandler) detector).setOptions(options);
		}

		Instances inst = source.getDataSet();
		text.append("Scheme: " + detector.getName() + " ");
		text.append(detector.getParameterString());
		text.append("\n");
		text.append("Relation: " + inst.relationName() + "\n");

		if (theClass == -1) {
			if (measureOptionString != "") {
				System.out.println("You need to set the class attribute (-c) "
						+ "for evaluation measures to be calculated! ");
			}

			detector.buildOutlierDetector(inst);
			text.append(detector.toString());
		} else {
			Threshold greedyThreshold = null;
			Threshold prThreshold = null;
			Threshold rocThreshold = null;
			MeasureTools tools = null;
			// remove class attribute for outlier detection
			Remove removeClass = new Remove();
			// Remove is configured from the header and applied to the full data, which share the
			// same attributes; the detector never sees the class.
			removeClass.setAttributeIndices("" + theClass);
			removeClass.setInvertSelection(false);
			removeClass.setInputFormat(train);
			Instances plain_inst = weka.filters.Filter.useFilter(inst,
					removeClass);

			detector.buildOutlierDetector(plain_inst);
			text.append(detector.toString());
			text.append("\n");
			OutlierEvaluation ce = new OutlierEvaluation();

			ce.setOutlierDetector(detector);
			// evalInst keeps the class attribute because the measures and ROC need the labels.
			Instances evalInst = source.getDataSet();
			evalInst.setClassIndex(theClass - 1);
			ArrayList<OutlierQualityMeasure> measures = null;
			StringBuffer evalOutput = null;

			if (measureOptionString != "")
				measures = getMeasuresByOptions(measureOptionString);

			// Get optional threshold parameter
			if (measureOptionString.contains("GreedyRanking")) {
				String tmp = Utils.getOption("GREEDYT", options);
				if (tmp.isEmpty()) {
					//default: 10
					greedyThreshold = createDefThreshold(inst.numInstances(), Threshold.ThresholdType.greedyRanking);
				} else {
					greedyThreshold = new Threshold(Integer.parseInt(tmp), evalInst.numInstances(), Threshold.ThresholdType.greedyRanking);
				}
			}

			if (measureOptionString.contains("PrecisionRecall")) {
				String tmp = Utils.getOption("PRT", options);
				if (tmp.isEmpty()) {
					//default: 10
					prThreshold = createDefThreshold(inst.numInstances(), Threshold.ThresholdType.precisionRecall);
				} else {
					prThreshold = new Threshold(Integer.parseInt(tmp), evalInst.numInstances(), Threshold.ThresholdType.precisionRecall);
				}
			}
			
			if (measureOptionString.contains("ROC")) {
				
				String tmp = Utils.getOption("ROCT", options);
				if (tmp.isEmpty()) {
					//default: 10
					rocThreshold = createDefThreshold(inst.numInstances(), Threshold.ThresholdType.roc);
				} else {
					rocThreshold = new Threshold(Integer.parseInt(tmp), evalInst.numInstances(), Threshold.ThresholdType.roc);
				}
				// ROC values are computed before evaluateRankingQuality so that their AUC can be
				// printed with the other overall values.
				tools = computeROCValues(detector.getRanking(), evalInst, rocThreshold);
				evalOutput = evaluateRankingQuality(detector, evalInst, measures, greedyThreshold, prThreshold, tools.getROCAUC());
			} else {
				evalOutput = evaluateRankingQuality(detector, evalInst, measures, greedyThreshold, prThreshold, -1);
			}

			
			// This runs only after every expected option, the threshold options included, has been
			// read, so unknown leftovers raise an exception.
			Utils.checkForRemainingOptions(options);
			text.append(evalOutput);
			
			if (tools != null) 
				outputROCValues(text, tools, rocThreshold.getThreshold());
		}

		return text.toString();
	}
	
	/**
	 * computes the roc values
	 * 
	 * @param ranking the ranking
	 * @param inst the instances
	 * @param threshold the thresholds
	 * @return
	 */
	public static MeasureTools computeROCValues(OutlierRanking ranking, Instances inst, Threshold threshold) {
		MeasureTools tools = new MeasureTools();
		// The class index is copied explicitly onto the wrapped data set.
		ArffStorage arff = new ArffStorage(new DataSet(inst));
		arff.getDataSet().setClassIndex(inst.classIndex());

		tools.analyseRanking(ranking, threshold.getThreshold(), arff);
		tools.computeROCOverallValue();
		
		return tools;
	}
	
	/**
	 * prints the roc values
	 * 
	 * @param outBuffer
	 * @param tools
	 */
	private static void outputROCValues(StringBuffer outBuffer,
			MeasureTools tools, LinkedList<Integer> threshold) {

		// The threshold iterator advances in step with the rates, so the threshold list must be at
		// least as long as the FPR and TPR lists, or NoSuchElementException is thrown.
		Iterator<Integer> thresholdIt = threshold.iterator();
		String result = "\tFalse positive rate:\n";
		Iterator<Double> fpr = tools.getFPRs().iterator();
		while (fpr.hasNext()) {
			result += ("\t  after " + thresholdIt.next() + " objects: " + fpr
					.next()) + "\n";
		}

		thresholdIt = threshold.iterator();
		result += "\tTrue positive rate:\n";
		Iterator<Double> tpr = tools.getTPRs().iterator();
		while (tpr.hasNext()) {
			result += ("\t  after " + thresholdIt.next() + " objects: " + tpr
					.next()) + "\n";
		}
		outBuffer.append("  ROC-Plot:\n");
		outBuffer.append(result + "\n");
		
	}

	public static ArrayList<OutlierQualityMeasure> getMeasuresByOptions(
			String class_string) {
		ArrayList<OutlierQualityMeasure> measures = new ArrayList<OutlierQualityMeasure>();
		// Names are separated by ';' and resolved in package weka.outlierquality; unknown or
		// non-instantiable names are printed and skipped, and a class that is not an
		// OutlierQualityMeasure throws ClassCastException.
		String[] classes_string = class_string.split(";");

		for (int i = 0; i < classes_string.length; i++) {
			try {
				Class<?> measureClass = Class.forName(
						"weka.outlierquality." + classes_string[i]);
				measures.add((OutlierQualityMeasure) measureClass.newInstance());

			} catch (InstantiationException e1) {
				System.out.println("Not a valid outlier measure class: " +
						"weka.outlierquality." + classes_string[i]);
			} catch (IllegalAccessException e1) {
				System.out.println("Not a valid outlier measure class: " +
						"weka.outlierquality." + classes_string[i]);
			} catch (ClassNotFoundException e) {
				System.out.println("Not a valid outlier measure class: " +
						"weka.outlierquality." + classes_string[i]);
			}
		}

		return measures;
	}

	/**
	 * Make up the help string giving all the command line options
	 * 
	 * @param clusterer
	 *            the detector to include options for
	 * @return a string detailing the valid command line options
	 */
	private static String makeOptionString(OutlierDetector clusterer) {

		StringBuffer optionsText = new StringBuffer("");

		// General options
		optionsText.append("\n\nGeneral options:\n\n");
		optionsText.append("-t <name of input file>\n");
		optionsText.append("\tSets input file.\n");
		optionsText.append("-c <class index>\n");
		optionsText
				.append(
						"\tSet class attribute, starting with 1. If supplied, class is ignored");
		optionsText
				.append("\n\tduring outlierdetection but is used in a classes to");
		optionsText
				.append("\n\toutlierdetections evaluation.\n");

		// -M <outlier quality measures>
		optionsText.append("-M <outlier quality measures to evaluate>\n");
		optionsText
				.append("\toutlierdetector quality measures in package weka.outlierquality\n");
		optionsText
				.append("\tseparate measures with ';' e.g. -M PrecisionRecall;GreedyRanking;EditRanking \n");
		optionsText
				.append("\tIf you want to change the threshold of GreedyRanking (default is 10), use:\n");
		optionsText.append("\t\tset option -GREEDYT <threshold>\n");
		optionsText
				.append("\tIf you want to change the threshold of PrecisionRecall (default is 10), use:\n");
		optionsText.append("\t\tset option -PRT <threshold>\n");
		optionsText
				.append("\tA special measure is ROC. If you want to use it, just:\n");
		optionsText
				.append("\t\tadd 'ROC' to the list of measures and to change the threshold (default is 10)\n");
		optionsText.append("\t\tset option -ROCT <threshold>\n");

		if (clusterer instanceof OptionHandler) {
			optionsText.append("\nOptions specific to "
					+ clusterer.getClass().getName() + ":\n\n");
			for (Enumeration enu = ((OptionHandler) clusterer).listOptions(); enu
					.hasMoreElements();) {
				Option option = (Option) enu.nextElement();
				optionsText.append(option.synopsis() + '\n');
				optionsText.append(option.description() + "\n");
			}
		}
		return optionsText.toString();

	}

	public static void main(String[] args) {
		try {
			if (args.length == 0) {
				throw new Exception("The first argument must be the name of a"
						+ " outlierdetector");
			}
			String ClustererString = args[0];
			// The detector name is blanked so it is not taken as an option or reported as a
			// leftover by checkForRemainingOptions.
			args[0] = "";
			OutlierDetector newClusterer = OutlierDetector.forName(
					ClustererString, null);
			System.out.println(evaluateDetector(newClusterer, args));
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
}
