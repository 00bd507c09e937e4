package i9.subspace.osclu.DataGenerator;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * represents a concept in the DataGeneratorat4
 *
 */
public class Concept
{
    /**
     * One concept is a subspace (one flag per full-space dimension), its density parameters and
     * the clusters that live in that subspace.
     */
    public int m_id;
    public HashSet<Integer> m_dimensions;
    public boolean[] m_subspace;
    public int m_dimensionality;
    public int m_noise;
    public List<Integer> m_noisyPoints;
    public HashSet<Integer> m_overlappingConcepts;
    public HashSet<Integer> m_overlappingDims;
    public List<ConceptCluster> m_ConceptClusters;
    public double m_eps;
    public int m_minPoints;
    public int[] m_NepsCount;
    
    /**
     * new concept
     * @param conceptID
     * @param subspace
     * @param eps
     * @param minPts
     * @param clusterSizes
     * @param noise
     */
    public Concept(int conceptID, boolean[] subspace, double eps, int minPts, List<Integer> clusterSizes, int noise) 
    {
        m_id=conceptID;
        m_overlappingConcepts=new HashSet<Integer>();
        m_overlappingDims=new HashSet<Integer>();
        m_noisyPoints=new LinkedList<Integer>();
        m_noise=noise;
        // The array is cloned, so later changes to the caller's array do not alter this concept.
        m_subspace=subspace.clone();
        m_eps=eps;
        m_minPoints=minPts;
        m_dimensionality=0;
        m_dimensions=new HashSet<Integer>();
        
        // Counts the selected dimensions and keeps their indices, e.g. {true,false,true} gives
        // dimensionality 2 and dimensions {0,2}.
        for(int i=0;i<subspace.length;i++)
        {
            if(subspace[i])
            {
                m_dimensionality++;
                m_dimensions.add(i);
            }
        }
        m_ConceptClusters= new LinkedList<ConceptCluster>();
        int clusterInd=0;
        // Cluster ids start at 1 and follow the order of clusterSizes.
        for(Integer noPoints:clusterSizes)
        {
            clusterInd++;
            m_ConceptClusters.add(new ConceptCluster(subspace,noPoints,clusterInd));
        }
    }
    
    /**
     * new Concept
     * @param conceptID
     * @param subspace
     * @param eps
     * @param minPts
     * @param noise
     * @param conceptClusters
     */
    public Concept(int conceptID, boolean[] subspace, double eps, int minPts, int noise,List<ConceptCluster> conceptClusters)
    {
        m_id=conceptID;
        m_overlappingConcepts=new HashSet<Integer>();
        m_overlappingDims=new HashSet<Integer>();
        m_noisyPoints=new LinkedList<Integer>();
        m_noise=noise;
        m_subspace=subspace.clone();
        m_dimensionality=0;
        m_dimensions=new HashSet<Integer>();

        for(int i=0;i<subspace.length;i++)
        {
            if(subspace[i])
            {
                m_dimensionality++;
                m_dimensions.add(i);
            }
        }
        // The caller's list is kept as it is, so later changes to it show up in this concept.
        m_ConceptClusters=conceptClusters;
        m_eps=eps;
        m_minPoints=minPts;
    }
    
    /**
     * returns all points of this Concept clusters as a single set
     * @return
     */
    public HashSet<Integer> getAllPoints()
    {
        HashSet<Integer> points=new HashSet<Integer>();
        // Points that belong to several clusters appear only once in the result.
        for(ConceptCluster cluster:m_ConceptClusters)
        {
            points.addAll(cluster.m_points);
        }
        return points;
    }
    /**
     * get the ConceptCluster of the point (null if its no point of this concept)
     * @param pointIndex
     * @return
     */
    public ConceptCluster getCluster(int pointIndex)
    {
        // If a point is in several clusters, the first cluster in list order is returned.
        for(ConceptCluster curCluster:m_ConceptClusters)
        {
            if(curCluster.m_points.contains(pointIndex))
            {
                return curCluster;
            }
        }
        return null;
    }
    
    /**
     * initialize the array containing the number of Eps-neighbours of this Concept
     * @param dbSize
     */
    public void initializeNNCount(int dbSize)
    {
        // dbSize must be larger than every point index. Points outside all clusters keep a count
        // of 0, and a point in several clusters gets the size of the last one.
        m_NepsCount=new int[dbSize];
        for(ConceptCluster curCluster:m_ConceptClusters)
        {
            for(Integer point:curCluster.m_points)
            {
                m_NepsCount[point]=curCluster.m_points.size();
            }
        }
    }
}
