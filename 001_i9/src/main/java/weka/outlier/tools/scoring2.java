package weka.outlier.tools;

import i9.data.core.Instance;
import i9.subspace.base.ArffStorage;
import i9.subspace.base.Cluster;
import i9.subspace.base.rankings.DescendingComparator;
import i9.subspace.base.rankings.OutlierRanking;
import i9.subspace.base.rankings.SimpleRankingObject;
import i9.subspace.subclu.Distance;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class computes an outlier ranking from a subspace clustering.
 */
public class scoring2 {

    private ArffStorage m_data = null;
    private double m_eps = 0.0;  // the radius

    private int m_dimensions = 0;  // number of dimensions (features)
    // maximal distinct values of each nominal attribut-dimensions 
    private double[] m_maxDiscreteVal;
    // maximum size of largest subspace cluster
    private int m_maxClusterSize = 0;
    // number of continuous attributes
    private int m_continuousDim = 0;
    /*
     * contains the expected number of points in a neighborhood of a 
     * point in dimensionality i (i-th-array-field).
     * The 0th-array-field is 1 for convenience reasons in calculation.
     */
    private double[] m_expectedDensity;

    /**
     * This method returns the outlier ranking for the given clustering.
     * @param list  A clustering (subspaces and their corresponding objects)
     * @param data  The data set
     * @param eps   The epsilon value, which was used to generate the clustering
     * @return      Ranking sorted in descending order of the summed scores
     */
    public OutlierRanking getScoring(List<Cluster> list, ArffStorage data, double eps) {
        // set fields
        m_eps = eps;
        // m_eps and m_data must both be set before initExpectationValues, which reads them.
        m_data = data;
        // features, the continuous (numeric) ones first
        m_dimensions = data.getDataSet().getNumDimensions();
        for (m_continuousDim = 0; m_continuousDim < m_dimensions
                && data.getDataSet().attribute(m_continuousDim).isNumeric(); m_continuousDim++);

        // malloc output ranking
        OutlierRanking result = new OutlierRanking(m_data.getSize(), new DescendingComparator());
        // Per-object sum of scores over every cluster containing the object. Objects in no cluster
        // stay 0.
        double[] accumulator = new double[m_data.getSize()];


        ArrayList<ArrayList<boolean[]>> subspaces = new ArrayList<ArrayList<boolean[]>>();


        // calculate expected values
        initExpectationValues();

        // initializes a clear ArrayList for each instance 
        for (int i = 0; i < data.getSize(); i++) {
            subspaces.add(new ArrayList<boolean[]>());
        }


        // the current cluster examined
        Cluster curCluster = null;


        // the current subspace clustering
        boolean[] subspace = null;

        // the distance function
        Distance distance = null;


        // for each object the degree of outlierness is computed by summing up the scores within the found clusters
        Iterator<Cluster> k1 = null;
        k1 = list.iterator();
        // go through each cluster
        while (k1.hasNext()) {
            // get the next cluster and check its size
            curCluster = k1.next();
            // This field is only ever raised, so it carries over between calls on the same object.
            if (m_maxClusterSize < curCluster.m_objects.size()) {
                m_maxClusterSize = curCluster.m_objects.size();
            }
        }
        
        k1 = list.iterator(); // new iteration

        while (k1.hasNext()) {
            // get the current cluster
            curCluster = k1.next();

            // the current subspace
            subspace = curCluster.m_subspace;

            // the distance function on which the current subspace clustering relies
            distance = new Distance(subspace);

            // Score is observed neighbours divided by expected neighbours. For example, N=1000,
            // density 0.02 and frequency 0.5 expect 10, so 5 neighbours score 0.5.
            double score = 0.0;
            
            //get each object of cluster (objID of cluster)
            int i =0;
            // i counts positions in m_objects in step with this loop, so m_objects.get(i) is the
            // same object as objectId.
            for(Integer objectId:curCluster.m_objects){
                int obj = objectId;
                // size of the eps neigborhood of instance obj in the current subspace clustering
                List<Integer> epsNN = epsilonNNAndSimilar(obj, distance, m_eps, subspace);

                // calculate expected frequencies
                score = (epsNN.size() / (m_data.getSize()*(m_expectedDensity[continuousDimensions(subspace)]*expectedFrequency(subspace)) ));
                //add the score for the current instance and subspace clustering to its local outlier sum
                accumulator[curCluster.m_objects.get(i)] += score;
                i++;
            }
        }


        // ranking of each instance summed over its degrees of outlierness calculated before
        for (int i = 0; i < m_data.getSize(); i++) {
            // The accumulated sums are ranked with the descending comparator.
            result.add(new SimpleRankingObject(accumulator[i], i, i));
        }


        // sort ranking
        result.sort();
        return result;
    }

    /**
     * Returns expected frequency of discrete features (dimensions)
     * @param subspace the subspace
     * @return the expected frequency
     */
    private double expectedFrequency(boolean[] subspace) {
        // discrete dimensions
        double expFreq = 1.0;

        // Discrete dimensions are the indexes from m_continuousDim up. Each selected one divides
        // by its largest value seen, e.g. maxima 4 and 5 give 1/20.
        for (int i = m_continuousDim; i < m_dimensions; i++) {
            if (subspace[i]) {
                expFreq /= m_maxDiscreteVal[i - m_continuousDim];
            }
        }
        return expFreq;
    }

    /**
     * The result lies between 0 and m_continuousDim, so it always indexes m_expectedDensity, which
     * has m_continuousDim + 1 entries.
     */
    private int continuousDimensions(boolean[] subspace) {
        int cDim = 0;

        // continuous dimensions
        for (int i = 0; i < m_continuousDim; i++) {
            if (subspace[i]) {
                cDim++;
            }
        }
        return cDim;
    }

    /**
     * <p>Searches the epsilonNN of a given instance (represented by its Id)
     * and returns a list of their ids.</p>
     *
     * @param item the id of the instance
     * @param distance the distance function
     * @param epsilon the epsilon
     * @param subspace the subspace
     * @return the list of ids of the epsilon nearest neighbour
     */
    protected List<Integer> epsilonNNAndSimilar(Integer item, Distance distance,
             double epsilon, boolean[] subspace) {

        // read the instance from the storage
        Instance instance = m_data.readInstance(item);
        // create the result set
        List<Integer> result = new LinkedList<>();

        // check all instances in database
        for (int i = 0; i < m_data.getSize(); i++) {
            // A neighbour must be within epsilon and also equal on every selected discrete
            // dimension. Each call scans all N instances.
            boolean dense = false;
            //check if it is dense in subspace
            Instance inst = m_data.readInstance(i);
            // if distance is equal to or less than epsilon so add
            if (distance.dist(instance, inst) <= epsilon) {
                dense = true;
            }
            // check if same value for discrete values
            if (dense && similar(instance, inst, subspace)) {
                result.add(i);
            }

        }
        return result;
    }

    /**
     * Returns, if the given instances are in all discrete dimensions of subspace equal.
     * @param instance1 the first instance
     * @param instance2 the second instance
     * @param subspace the subspace
     * @return true if all selected discrete feature values are equal
     */
    protected boolean similar(Instance instance1, Instance instance2, boolean[] subspace) {
        // subspace must have at least m_dimensions entries. Values are compared by exact double
        // equality; the continuous dimensions are covered by the epsilon distance.
        for (int i = m_continuousDim; i < m_dimensions; i++) {
            if (subspace[i] && instance1.getFeatureArray()[i] != instance2.getFeatureArray()[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Calculate expectation values used in clustering: extrema of continuous dimensions,
     * maximal values of all discrete dimensions and expected densities
     */
    private void initExpectationValues() {
        // Requires m_dimensions >= m_continuousDim.
        m_maxDiscreteVal = new double[m_dimensions - m_continuousDim];

        // iterate through all examples
        double max = -Double.MAX_VALUE;
        // One min and one max are pooled over all continuous dimensions, giving a single range for
        // every axis.
        double min = Double.MAX_VALUE;
        for (Instance inst : m_data) {
            // iterate through all features and take extreme values
            double[] feature = inst.getFeatureArray();
            // current dimension
            int d = 0;
            for (double v : feature) {
                // continuous dimension extrema			
                if ((d < m_continuousDim) && (v < min)) {
                    min = v;
                }
                if ((d < m_continuousDim) && (v > max)) {
                    max = v;
                    // maximal possible discrete attribute values
                } else if ((d >= m_continuousDim) && (v > m_maxDiscreteVal[d - m_continuousDim])) {
                    m_maxDiscreteVal[d - m_continuousDim] = v;
                }
                d++;
            }
        }
        // compute the maximum range of the continuous dimensions		
        double maxRange = max - min;
        // For example, N=100, d=2, eps=1 (area pi) and maxRange 10 give 100*pi/100, about 3.14
        // expected points.
        int N = m_data.getSize();


        // calculation of expectedDensity values
        // expectedDensity is array of expected densities in all possible dimensionalities (0th field is 1 for convenience)
        m_expectedDensity = new double[m_continuousDim + 1];
        // Index 0 serves subspaces with no continuous dimension, so the score then depends only on
        // the discrete frequency.
        m_expectedDensity[0] = 1;

        // calculate expected densities n*(V(eps)/maxRange)^d
        // n/(maxRange)^d is value of n points following uniform distribution in a d-cube with edge maxRange
        for (int d = 1; d <= m_continuousDim; d++) {
            // If maxRange is 0, this divides by zero.
            m_expectedDensity[d] = N * hypersphereVolume(d, m_eps) / Math.pow(maxRange, d);
        }
    }

    /**
     * 
     * <p>Returns the D-dimensional hypersphere volume.</p>
     *
     * @param dim the number of dimensions
     * @param eps the radius
     * @return the volume of the D-dimensional hypersphere
     */
    protected double hypersphereVolume(int dim, double eps) {
        // no sphere if radius is zero
        if (eps == 0) {
            // With a zero radius, every expected density for d >= 1 is 0.
            return 0.0;
        }

        // return radius^n * pi^(n/2)/gamma(n/2 + 1)
        return Math.pow(eps, dim)
                * Math.sqrt(Math.pow(Math.PI, dim)) / gamma((dim / 2.) + 1);

    }

    /**
     * <p>Returns the gamma value Gamma(x) defined by Gamma(x) = (x-1)Gamma(x-1)
     * with exceptions Gamma(1) = 1, Gamma(0.5) = sqrt(PI).</p>
     *
     * @param x the parameter for the gamma function
     * @return the gamma value at position x
     */
    protected double gamma(double x) {
        // The recursion ends only at 1 or 0.5, so x must be a positive multiple of 0.5. dim/2 + 1
        // always is.
        if (x == 1.0) {
            return 1;
        }
        // For example, gamma(2.5) = 1.5 * 0.5 * sqrt(pi).
        if (x == 0.5) {
            return Math.sqrt(Math.PI);
        }
        // normal case
        return (x - 1) * gamma(x - 1);

    }
}
