/*
 * Holds one cluster of a concept: a copy of its subspace mask, how many true entries that mask
 * has, the target point count, the point indices and per-dimension starting coordinates.
 */
package i9.subspace.osclu.DataGenerator;

import java.util.HashSet;

public class ConceptCluster
{
    public int m_dimensionality;
    public boolean[] m_subspace;
    public int m_noPoints;
    public HashSet<Integer> m_points;
    public double[] m_initialKoordinates;
    public double m_range;
    public int m_clusterID;
    
    public ConceptCluster(boolean[] subspace, int noPoints, int clusterID)
    {
        m_noPoints=noPoints;
        m_subspace=subspace.clone();
        // Counts the true entries of the mask, so {true,false,true} gives 2.
        for(int i=0;i<subspace.length;i++)
        {
            if(subspace[i])
            {
                m_dimensionality++;
            }
        }
        m_clusterID=clusterID;
        m_points=new HashSet<Integer>();
        // The coordinates span the full dimensionality and start as zeros; m_points starts empty.
        m_initialKoordinates=new double[subspace.length];
    }
    
}
