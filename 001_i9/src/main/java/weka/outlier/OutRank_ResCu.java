/*
 * Builds an outlier ranking from a grid-based clustering run by PyramidHypercube.
 * buildOutlierDetector derives the dimension count and the rounded largest value from the data and
 * builds a Grid from them and the grid size. A PyramidHypercube then generates clusters on the
 * class-free data until it reports no more. The final clusters are scored against the full data
 * with m_alpha through scoring1 and set as the ranking. All clustering settings live in one
 * Parameters object that the setters, getters, setOptions and getOptions access directly.
 */
package weka.outlier;

import i9.subspace.base.ArffStorage;
import i9.subspace.base.Cluster;
import i9.subspace.rescu.Grid;
import i9.subspace.rescu.Parameters;
import i9.subspace.rescu.PyramidHypercube;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import weka.core.Instances;
import weka.core.Option;
import weka.core.OptionHandler;
import weka.core.Utils;
import weka.outlier.tools.scoring1;

public class OutRank_ResCu extends OutlierDetector implements OptionHandler {

    /**
     * Shared settings holder. The setters write its fields, buildOutlierDetector fills
     * m_dimensions and m_maxvalue, and the same object is handed to PyramidHypercube, so values
     * written in one build remain in it for the next.
     */
    private Parameters param;
    /**
     * Scoring alpha for scoring1, default 0.25; it is kept outside Parameters.
     */
    private double m_alpha;

    private static final long serialVersionUID = 327698646484101143L;

    private int m_numclus;

    public OutRank_ResCu() {
        param = new Parameters();
        m_alpha = 0.25;
    }

    public void setoutrank_alpha(final double alpha) {
        this.m_alpha = alpha;
    }

    public void setDELTA(final double DELTA) {
        param.delta = DELTA;
    }

    public void setGridSize(final int gridSize) {
        param.gridSize = gridSize;
    }

    public void setdensity_minPoints(final int density_minPoints) {
        param.m_minpoints = density_minPoints;
    }

    public void setPrune_2ndFilter(final int prune_2ndFilter) {
        param.m_approxMinSizeClusterHypercube = prune_2ndFilter;
    }

    public void setPrune_1stFilter(final int prune_1stFilter) {
        param.m_approxMinSizeClusterJCAfterMerge = prune_1stFilter;
    }

    public void setMerge(final int merge) {
        param.m_approxMinSizeClusterJCBeforeMerge = merge;
    }

    public void setBETA(final double BETA) {
        param.m_beta = BETA;
    }

    public void setdensity_epsilon(final double density_epsilon) {
        param.variableEpsStartEps = density_epsilon;
    }

    public double getoutrank_alpha() {
        return m_alpha;
    }

    public double getDELTA() {
        return param.delta;
    }

    public int getGridSize() {
        return param.gridSize;
    }

    public int getdensity_minPoints() {
        return param.m_minpoints;
    }

    public int getPrune_2ndFilter() {
        return param.m_approxMinSizeClusterHypercube;
    }

    public int getPrune_1stFilter() {
        return param.m_approxMinSizeClusterJCAfterMerge;
    }

    public int getMerge() {
        return param.m_approxMinSizeClusterJCBeforeMerge;
    }

    public double getBETA() {
        return param.m_beta;
    }

    public double getdensity_epsilon() {
        return param.variableEpsStartEps;
    }

    @Override
    public void buildOutlierDetector(final Instances data) throws Exception {

        // the clusterer works on the data without the class attribute
        final ArffStorage arffForClusterer = new ArffStorage(removeClass(data));
        // A second storage wraps the full data with its class index restored; in this method it is
        // used only to find the dimension count and the maximum value.
        final ArffStorage arffstorage = new ArffStorage(data);
        arffstorage.getDataSet().setClassIndex(data.classIndex());
        // The count comes from the full data, so it includes the class attribute that the
        // clusterer's copy lacks.
        param.m_dimensions = arffstorage.getDataSet().numAttributes();

        // Starting at -Double.MAX_VALUE lets any real value replace it. With no instances it stays
        // there, and Math.round then gives Long.MIN_VALUE, which the int cast turns into
        // m_maxvalue 0.
        double max = -Double.MAX_VALUE;
        final int size = arffstorage.getSize();

        // Scans every attribute of every instance, class column included, and keeps the largest
        // element.
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < param.m_dimensions; j++) {
                max = Math.max(arffstorage.readInstance(i).getElement(j), max);
            }
        }

        // Math.round rounds half up to a long, and the cast then narrows it to an int; for
        // example, a maximum of 7.5 gives 8 and 7.4 gives 7.
        param.m_maxvalue = (int)Math.round(max);

        final Grid grid = new Grid(param.gridSize, param.m_dimensions, param.m_maxvalue);

        final PyramidHypercube pyramid = new PyramidHypercube(arffForClusterer, grid,
                param);

        // The loop body is empty because each generateNextCluster call does the work itself.
        // Iteration stops at the first false, and the results are read from m_finalClusters
        // afterwards.
        while (pyramid.generateNextCluster()) {
        }

        // Copies the cluster references into a new list, which is passed to scoring1 and counted
        // for getCustomOutput.
        final List<Cluster> new_clusters = new ArrayList<>();
        for (final Cluster c : pyramid.m_finalClusters) {
            new_clusters.add(c);
        }

        final scoring1 test = new scoring1();
        m_numclus = new_clusters.size();
        setRanking(test.getScoring(new_clusters, data, m_alpha));
    }

    @Override
    public String getCustomOutput() {
        return "    #Cluster: " + m_numclus;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public Enumeration listOptions() { // NOPMD
        final Vector vector = new Vector();
        // Every entry is registered under the name X; the synopsis strings show the multi-letter
        // flags that setOptions reads.
        vector.addElement(new Option("\tdelta ", "X", 1, "-delta <double>"));
        vector.addElement(new Option("\tgridSize", "X", 1, "-gridSize <int>"));
        vector.addElement(new Option("\tepsilon ", "X", 1,
                "-epsilon <double>"));
        vector.addElement(new Option("\tminpoints ", "X", 1, "-minpoints <int>"));
        vector.addElement(new Option("\tbeta ", "X", 1, "-beta <double>"));
        vector.addElement(new Option("\tprune 2nd filter ", "X", 1,
                "-prune2nd <int>"));
        vector.addElement(new Option("\tprune 1st filter ", "X", 1,
                "-prune1st <int>"));
        vector.addElement(new Option("\tmerge ", "X", 1, "-merge <int>"));
        vector.addElement(new Option("\talpha ", "X", 1, "-alpha <double>"));

        return vector.elements();
    }

    @Override
    public void setOptions(final String[] options) throws Exception {
        String optionString;

        // Options use multi-letter names, read with the String overload of Utils.getOption. An
        // absent flag returns an empty string and leaves the Parameters field as it is. A
        // malformed number throws NumberFormatException, with the earlier fields already set.
        optionString = Utils.getOption("delta", options);
        if (optionString.length() != 0) {
            param.delta = Double.parseDouble(optionString);
        }
        optionString = Utils.getOption("gridSize", options);
        if (optionString.length() != 0) {
            param.gridSize = Integer.parseInt(optionString);
        }
        optionString = Utils.getOption("epsilon", options);
        if (optionString.length() != 0) {
            param.variableEpsStartEps = Double.parseDouble(optionString);
        }
        optionString = Utils.getOption("minpoints", options);
        if (optionString.length() != 0) {
            param.m_minpoints = Integer.parseInt(optionString);
        }
        optionString = Utils.getOption("beta", options);
        if (optionString.length() != 0) {
            param.m_beta = Double.parseDouble(optionString);
        }
        optionString = Utils.getOption("prune2nd", options);
        if (optionString.length() != 0) {
            param.m_approxMinSizeClusterHypercube = Integer.parseInt(optionString);
        }
        optionString = Utils.getOption("prune1st", options);
        if (optionString.length() != 0) {
            param.m_approxMinSizeClusterJCAfterMerge = Integer.parseInt(optionString);
        }

        // The order of reads does not matter, since each lookup searches the whole array by name.
        optionString = Utils.getOption("alpha", options);
        if (optionString.length() != 0) {
            this.m_alpha = Double.parseDouble(optionString);
        }

        optionString = Utils.getOption("merge", options);
        if (optionString.length() != 0) {
            param.m_approxMinSizeClusterJCBeforeMerge = Integer.parseInt(optionString);
        }
    }

    @Override
    public String[] getOptions() {
        final Vector<String> result = new Vector<>();

        result.add("-delta");
        result.add("" + param.delta);
        result.add("-gridSize");
        result.add("" + param.gridSize);
        result.add("-epsilon");
        result.add("" + param.variableEpsStartEps);
        result.add("-minpoints");
        result.add("" + param.m_minpoints);
        result.add("-beta");
        result.add("" + param.m_beta);
        result.add("-prune2nd");
        result.add("" + param.m_approxMinSizeClusterHypercube);
        result.add("-prune1st");
        result.add("" + param.m_approxMinSizeClusterJCAfterMerge);
        result.add("-merge");
        result.add("" + param.m_approxMinSizeClusterJCBeforeMerge);
        result.add("-alpha");
        result.add("" + m_alpha);

        // Writes all nine settings as flag/value pairs under the same names setOptions accepts, so
        // the output can be fed back in.
        return result.toArray(new String[result.size()]);
    }

    /**
     * Returns a short description of this outlier detector.
     *
     * @return description of this outlier detector
     */
    public String globalInfo() {
        return "RESCU";
    }

    @Override
    public String getName() {
        return "OutRank_RESCU";
    }

    @Override
    public String getParameterString() {
        // Relies on Parameters.toString for the clustering settings, then appends the scoring
        // alpha as Alpha: followed by its value.
        return param.toString() + "Alpha:" + m_alpha;
    }

    /**
     * Main method for testing this class.
     *
     * @param argv
     *            the commandline options
     */
    public static void main(final String[] argv) {
        runOutlierDetection(new OutRank_ResCu(), argv);
    }
}
