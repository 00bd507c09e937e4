/*
 * Common contract for cluster quality measures: calculateQuality computes scores, with or without
 * true clusters, and getValue, getResult and getName then report them.
 */
package i9.subspace.osclu.EvalMetrics;

import i9.subspace.base.Cluster;

import java.util.ArrayList;

import weka.core.Instances;

public interface ClusterQualityMeasure {
	public void calculateQuality(ArrayList<Cluster> m_clusterList, Instances m_data);
	public void calculateQuality(ArrayList<Cluster> m_clusterList, Instances m_data, ArrayList<Cluster> m_trueClusters);
	public double getValue(int i);
	public String getResult();
	public String getName();
	public boolean isSingleClusterResultCapable();
}
