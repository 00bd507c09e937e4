package weka.outlier.tools;

import i9.subspace.base.Cluster;
import i9.subspace.base.rankings.AscendingComparator;
import i9.subspace.base.rankings.OutlierRanking;
import i9.subspace.base.rankings.SimpleRankingObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import weka.core.Instances;

/**
 * Scores each instance by summing a size/dimensionality weight over every cluster that contains
 * it.
 */
public class scoring1 {
    /**
     * 
     * <p>Gives an ranking to outliers. The ranking is a linear combination 
     * of cluster size and number of relevant feature.</p>
     * 
     * 
     * @param list of subspace-clusters 
     * @param data arff data
     * @param alpha defines the value of cluster size and dimensionality for
     * the ranking
     * @return the sorted outlier ranking
     */
    public OutlierRanking getScoring(List<Cluster> list, Instances data, double alpha){
        
        int cmax = 0; //max. cluster size
        int smax = 0;   // max. subspace dimensionality
        // Filled in list order, so s[j] belongs to the j-th cluster of every later iteration.
        int[] s = new int[list.size()];//subspace dim. for each cluster  
        Iterator<Cluster> k1 = null;
        //calc max cluster size and max subspace dim.
        k1 = list.iterator();
        int l=0;
        while(k1.hasNext()){
            Cluster buffer = k1.next();
            if(cmax < buffer.m_objects.size()){
                cmax = buffer.m_objects.size();
            }
            int help = 0;
            //get dimensionality of the subspace
            for(int i=0; i < buffer.m_subspace.length;i++){
                if(buffer.m_subspace[i]) help++;//dimension equal true
            }
            if(smax < help ){
                smax = help;
            }
            s[l] = help;
            l++;
        }
        
        //create ranking 
        OutlierRanking result = new OutlierRanking(data.numInstances(), new AscendingComparator());
        for(int i=0; i < data.numInstances();i++){
            double currentResult = 0.0;
            k1 = list.iterator();
            int j=0;
            ArrayList<boolean[]> subspaces = new ArrayList<boolean[]>();
            ArrayList<Double> weights = new ArrayList<Double>();
            
            while(k1.hasNext()){
                Cluster buffer = k1.next();
                //look if object is in the cluster
                if(buffer.m_objects.contains(i)){
                    // For example, alpha 0.5, size 20 of cmax 40, and 3 of smax 6 dimensions give
                    // 0.25 + 0.25 = 0.5. If smax is 0, the second term is 0/0 = NaN.
                    double buffer2 = alpha*buffer.m_objects.size()/cmax 
                            + (1-alpha)*((double)s[j]/smax);
                    currentResult = currentResult + buffer2;
                    weights.add(buffer2);
                    subspaces.add(buffer.m_subspace);
                }
                // j must advance for every cluster, member or not, to stay aligned with s.
                j++;
            }
            SimpleRankingObject tmp =  new SimpleRankingObject(currentResult,i,i);
            // An object in no cluster keeps score 0 and gets no subspace weights.
            if(!subspaces.isEmpty())
            {
                tmp.computeSubspaceWeights(subspaces, weights);
            }
            
            result.add(tmp);
        }
        result.sort();
        return result;
    }

}
