/*
 * Ranks instances as outliers by running PROCLUS on the class-free data with m_k and m_d. It then
 * scores the clusters against the full data through scoring1, using alpha m_alpha. The number of
 * clusters from the last build is kept for getCustomOutput. The three settings default to 4, 3 and
 * 0.25, can be changed through the setters or setOptions, and take effect on the next build.
 */
package weka.outlier;

import i9.subspace.base.Cluster;
import i9.subspace.proclus.Proclus;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import weka.core.Instances;
import weka.core.Option;
import weka.core.OptionHandler;
import weka.core.Utils;
import weka.outlier.tools.scoring1;

public class OutRank_Proclus extends OutlierDetector implements OptionHandler {

    private static final long serialVersionUID = -3762212472146494341L;

    private double m_alpha;
    private int m_k;
    private int m_d;
    /**
     * Cluster count from the most recent build; 0 before the first.
     */
    private int m_numclus;

    /**
     * Default ProClus ctor.
     */
    public OutRank_Proclus() {
        m_alpha = 0.25;
        m_k = 4;
        m_d = 3;
    }

    public int getk() {
        return m_k;
    }

    public int getd() {
        return m_d;
    }

    public double getoutrank_alpha() {
        return m_alpha;
    }

    public void setk(final int k) {
        m_k = k;
    }

    public void setd(final int d) {
        m_d = d;
    }

    public void setoutrank_alpha(final double a) {
        m_alpha = a;
    }

    @Override
    public void buildOutlierDetector(final Instances data) throws Exception {
        // runClustering is called before getClustering, and the clusters are read only after that
        // run.
        final Proclus proclus = new Proclus(removeClass(data), m_k, m_d);
        proclus.runClustering();

        List<Cluster> clusters = proclus.getClustering();
        
        final scoring1 test = new scoring1();
        m_numclus = clusters.size();
        // The original data, with its class attribute, goes to scoring1, while PROCLUS saw the
        // copy without it.
        setRanking(test.getScoring(clusters, data, m_alpha));
    }

    @Override
    public String getCustomOutput() {
        return "    #Cluster: " + m_numclus;
    }

    @Override
    public String[] getOptions() {
        Vector<String> result;
        String[] options;

        result = new Vector<String>();

        result.add("-K");
        result.add("" + m_k);

        result.add("-D");
        result.add("" + m_d);

        // Here -A is the scoring alpha, unlike in OutRank_P3C, where -A sets the chi-square alpha.
        result.add("-A");
        result.add("" + m_alpha);

        options = new String[result.size()];
        result.toArray(options);
        return options;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public Enumeration listOptions() {
        Vector result; // NOPMD

        result = new Vector();

        result.addElement(new Option("\tK\n" + "\t(default " + m_k + ")", "K",
                1, "-K"));

        result.addElement(new Option("\tD\n" + "\t(default " + m_d + ")", "D",
                1, "-D"));

        result.addElement(new Option("\tOutrank_Alpha\n" + "\t(default "
                + m_alpha + ")", "A", 1, "-OutRank_Alpha"));

        return result.elements();
    }

    @Override
    public void setOptions(final String[] options) throws Exception {
        String tmpStr;

        // An absent flag makes Utils.getOption return an empty string and keeps the current value.
        // A malformed number throws NumberFormatException, leaving the earlier fields already
        // changed.
        tmpStr = Utils.getOption('K', options);
        if (tmpStr.length() != 0) {
            m_k = Integer.parseInt(tmpStr);
        }

        tmpStr = Utils.getOption('D', options);
        if (tmpStr.length() != 0) {
            m_d = Integer.parseInt(tmpStr);
        }

        tmpStr = Utils.getOption('A', options);
        if (tmpStr.length() != 0) {
            m_alpha = Double.parseDouble(tmpStr);
        }
    }

    @Override
    public String getName() {
        return "OutRank_Proclus";
    }

    @Override
    public String getParameterString() {
        // The string ends with a semicolon after the alpha; with the defaults it reads
        // K=4;D=3;Alpha=0.25;
        return "K=" + m_k + ";" + "D=" + m_d + ";" + "Alpha=" + m_alpha + ";";
    }

    /**
     * Main method for testing this class.
     *
     * @param argv
     *            the commandline options
     */
    public static void main(final String[] argv) {
        runOutlierDetection(new OutRank_Proclus(), argv);
    }
}
