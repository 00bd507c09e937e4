/*
 * Turns a MineCLUS subspace clustering into an outlier ranking. buildOutlierDetector strips the
 * class attribute and hands the remaining data and six clustering parameters to MineCLUS. It then
 * passes the found clusters, the full data set and a separate scoring alpha to scoring1, and the
 * result becomes the ranking. All settings are read when buildOutlierDetector runs, so setters or
 * setOptions must be called before it to take effect. The cluster count from the last build is
 * kept for getCustomOutput.
 */
package weka.outlier;

import i9.subspace.base.ArffStorage;
import i9.subspace.base.Cluster;
import i9.subspace.ken.MineCLUS;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import weka.core.Instances;
import weka.core.Option;
import weka.core.OptionHandler;
import weka.core.Utils;
import weka.outlier.tools.scoring1;

public class OutRank_MineClus extends OutlierDetector implements OptionHandler {

    private static final long serialVersionUID = -4213569255969429716L;

    /**
     * Clustering parameters, passed to the MineCLUS constructor in this order. The constructor
     * defaults are alpha 0.001, beta 0.1, w 50, maxout -1, numbin 1 and k 2.
     */
    private double alpha;
    private double beta;
    private double w;
    private int maxout;
    private int numbin;
    private int k;

    /**
     * Alpha for scoring1, not for MineCLUS. It is set through -E or setoutrank_alpha and is left
     * out of getParameterString.
     */
    private double m_alpha = 0.25;
    /**
     * Size of the cluster list from the most recent buildOutlierDetector call; 0 before any build.
     */
    private int m_numclus;

    public OutRank_MineClus() {
        alpha = 0.001;
        beta = 0.1;
        w = 50;
        maxout = -1;
        numbin = 1;
        k = 2;
    }

    @Override
    public void buildOutlierDetector(final Instances data) throws Exception {
        final ArffStorage arffstorage = new ArffStorage(removeClass(data));

        // No run method is called here: cluster_result is read right after construction, so this
        // code depends on the constructor having done the clustering.
        MineCLUS mineClus = new MineCLUS(alpha, beta, w, maxout, numbin, k,
                arffstorage);

        final ArrayList<Cluster> clusters = mineClus.cluster_result;

        final scoring1 test = new scoring1();
        m_numclus = clusters.size();
        // Clusters come from the class-free data, but scoring1 gets the original data with the
        // class attribute included.
        setRanking(test.getScoring(clusters, data, this.m_alpha));
    }

    @Override
    public String getCustomOutput() {
        return "    #Cluster: " + m_numclus;
    }

    @Override
    public String getName() {
        return "OutRank_MineClus";
    }

    @Override
    public String getParameterString() {
        return "ALPHA=" + alpha + ";" + "BETA=" + beta + ";" + "w=" + w + ";"
                + "MAXOUT=" + maxout + ";" + "numBins=" + numbin + ";" + "k="
                + k;
    }

    @Override
    public String[] getOptions() {
        // Emits flag/value pairs that setOptions reads back, so a round trip restores all seven
        // settings. Values use Java's default number-to-string form; for example, w 50 is written
        // as 50.0, which the double parse of -W reads back.
        Vector<String> result;
        String[] options;

        result = new Vector<String>();

        result.add("-A");
        result.add("" + alpha);

        result.add("-B");
        result.add("" + beta);

        result.add("-W");
        result.add("" + w);

        result.add("-M");
        result.add("" + maxout);

        result.add("-N");
        result.add("" + numbin);

        result.add("-K");
        result.add("" + k);

        result.add("-E");
        result.add("" + this.m_alpha);

        options = new String[result.size()];
        result.toArray(options);
        return options;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public Enumeration listOptions() {
        Vector result;

        result = new Vector();

        result.addElement(new Option("\tA\n" + "\t(default " + alpha + ")",
                "A", 1, "-Alpha"));

        result.addElement(new Option("\tB\n" + "\t(default " + beta + ")",
                "B", 1, "-Beta"));

        result.addElement(new Option("\tW\n" + "\t(default " + w + ")", "W", 1,
                "-W"));

        result.addElement(new Option("\tM\n" + "\t(default " + maxout + ")",
                "M", 1, "-Maxout"));

        result.addElement(new Option("\tN\n" + "\t(default " + numbin + ")",
                "N", 1, "-numbin"));

        result.addElement(new Option("\tK\n" + "\t(default " + k + ")", "K", 1,
                "K"));

        result.addElement(new Option("\talpha\n" + "\t(default "
                + this.m_alpha + ")", "E", 1, "-alpha"));

        return result.elements();
    }

    @Override
    public void setOptions(final String[] options) throws Exception {
        String tmpStr;

        // Utils.getOption removes a found flag and its value from the array and returns an empty
        // string when the flag is absent, so a missing option keeps its current value. A value
        // that does not parse throws NumberFormatException before the later options are read.
        tmpStr = Utils.getOption('A', options);
        if (tmpStr.length() != 0) {
            alpha = Double.parseDouble(tmpStr);
        }

        tmpStr = Utils.getOption('B', options);
        if (tmpStr.length() != 0) {
            beta = Double.parseDouble(tmpStr);
        }

        tmpStr = Utils.getOption('W', options);
        if (tmpStr.length() != 0) {
            w = Double.parseDouble(tmpStr);
        }

        tmpStr = Utils.getOption('M', options);
        if (tmpStr.length() != 0) {
            maxout = Integer.parseInt(tmpStr);
        }

        tmpStr = Utils.getOption('N', options);
        if (tmpStr.length() != 0) {
            numbin = Integer.parseInt(tmpStr);
        }

        tmpStr = Utils.getOption('K', options);
        if (tmpStr.length() != 0) {
            k = Integer.parseInt(tmpStr);
        }

        tmpStr = Utils.getOption('E', options);
        if (tmpStr.length() != 0) {
            m_alpha = Double.parseDouble(tmpStr);
        }
    }

    public void setoutrank_alpha(final double alpha) {
        this.m_alpha = alpha;
    }

    public double getoutrank_alpha() {
        return this.m_alpha;
    }

    public void setALPHA(final double a) {
        alpha = a;
    }

    public double getALPHA() {
        return alpha;
    }

    public void setBETA(final double b) {
        beta = b;
    }

    public double getBETA() {
        return beta;
    }

    public void setw(final double w1) {
        w = w1;
    }

    public double getw() {
        return w;
    }

    public void setMAXOUT(final int m) {
        maxout = m;
    }

    public int getMAXOUT() {
        return maxout;
    }

    public void setnumBins(final int n) {
        numbin = n;
    }

    public int getnumBins() {
        return numbin;
    }

    public void setk(final int k1) {
        k = k1;
    }

    public int getk() {
        return k;
    }

    /**
     * Main method for testing this class.
     *
     * @param argv
     *            the commandline options
     */
    public static void main(final String[] argv) {
        runOutlierDetection(new OutRank_MineClus(), argv);
    }
}
