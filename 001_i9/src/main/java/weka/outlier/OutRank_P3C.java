/*
 * Builds an outlier ranking from a P3C subspace clustering. buildOutlierDetector runs P3C on the
 * class-free data with a Poisson threshold and a chi-square alpha. It then scores the resulting
 * clusters against the full data through scoring1, using a separate OutRank alpha. The three
 * settings are plain fields changed by the setters or setOptions and read only when
 * buildOutlierDetector runs.
 */
package weka.outlier;

import i9.subspace.base.Cluster;
import i9.subspace.p3c.P3C;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import weka.core.Instances;
import weka.core.Option;
import weka.core.OptionHandler;
import weka.core.Utils;
import weka.outlier.tools.scoring1;

public class OutRank_P3C extends OutlierDetector implements OptionHandler {

    private static final long serialVersionUID = -1337583435384367209L;

    /**
     * Defaults are chi-square alpha 0.005, Poisson threshold 19 and scoring alpha 0.25; only the
     * first two reach P3C.
     */
    private double m_ChiSquareAlpha;
    private int m_PoissonThreshold;
    private double m_alpha;

    public OutRank_P3C() {
        m_ChiSquareAlpha = 0.005;

        m_PoissonThreshold = 19;

        m_alpha = 0.25;
    }

    @Override
    public void buildOutlierDetector(final Instances data) throws Exception {
        List<Cluster> clusters = null;

        P3C p3c = new P3C(removeClass(data), m_PoissonThreshold,
                m_ChiSquareAlpha);

        // P3C receives the data and parameters in its constructor, and the clusters are taken only
        // from what runClustering returns.
        clusters = p3c.runClustering();

        final scoring1 test = new scoring1();
        // Scoring uses the original data, class attribute included, not the class-free copy given
        // to P3C.
        setRanking(test.getScoring(clusters, data, this.m_alpha));
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public Enumeration listOptions() {
        Vector result; // NOPMD

        result = new Vector();

        result.addElement(new Option("\tPoissonThreshold\n" + "\t(default "
                + m_PoissonThreshold + ")", "P", 1, "-P <poission>"));

        result.addElement(new Option("\tChiSquareAlpha\n" + "\t(default "
                + m_ChiSquareAlpha + ")", "A", 1, "-A <alpha>"));

        result.addElement(new Option("\tOutRank_Alpha\n" + "\t(default "
                + m_alpha + ")", "O", 1, "-O <alpha>"));
        return result.elements();
    }

    @Override
    public void setOptions(final String[] options) throws Exception {

        String tmpStr;

        // A flag missing from options leaves its field unchanged, because Utils.getOption returns
        // an empty string in that case. A malformed number throws NumberFormatException, with the
        // earlier options already applied.
        tmpStr = Utils.getOption('P', options);
        if (tmpStr.length() != 0) {
            m_PoissonThreshold = Integer.parseInt(tmpStr);
        }

        tmpStr = Utils.getOption('A', options);
        if (tmpStr.length() != 0) {
            m_ChiSquareAlpha = Double.parseDouble(tmpStr);
        }

        tmpStr = Utils.getOption('O', options);
        if (tmpStr.length() != 0) {
            m_alpha = Double.parseDouble(tmpStr);
        }
    }

    @Override
    public String[] getOptions() {
        Vector<String> result;
        String[] options;

        result = new Vector<String>();

        result.add("-P");
        result.add("" + m_PoissonThreshold);

        result.add("-A");
        result.add("" + m_ChiSquareAlpha);

        // addElement and add both append, so the -O pair comes third, matching the order
        // listOptions describes.
        result.addElement("-O");
        result.add("" + m_alpha);

        options = new String[result.size()];
        result.toArray(options);
        return options;
    }

    /**
     * Returns the tip text for this property
     * 
     * @return tip text for this property suitable for displaying in the
     *         explorer/experimenter gui
     */
    public String clustererTipText() {
        return "Poission...";
    }

    public int getPoission() {
        return m_PoissonThreshold;
    }

    public void setPoission(final int thrshld) {
        m_PoissonThreshold = thrshld;
    }

    /**
     * Despite the name, this pair reads and writes the chi-square alpha given to P3C. The scoring
     * alpha uses getoutrank_alpha and setoutrank_alpha.
     */
    public double getAlpha() {
        return m_ChiSquareAlpha;
    }

    public void setAlpha(final double alpha) {
        m_ChiSquareAlpha = alpha;
    }

    public void setoutrank_alpha(final double alpha) {
        this.m_alpha = alpha;
    }

    public double getoutrank_alpha() {
        return m_alpha;
    }

    @Override
    public String getName() {
        return "P3C";
    }

    @Override
    public String getParameterString() {
        // Reports only the two P3C settings; the scoring alpha is not included.
        return "POISSION=" + m_PoissonThreshold + ";ALPHA=" + m_ChiSquareAlpha;
    }

    @Override
    public String getCustomOutput() {
        return null;
    }

    /**
     * Main method for testing this class.
     *
     * @param argv
     *            the commandline options
     */
    public static void main(final String[] argv) {
        runOutlierDetection(new OutRank_P3C(), argv);
    }
}
