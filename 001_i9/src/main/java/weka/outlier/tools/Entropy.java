package weka.outlier.tools;

import i9.subspace.base.ArffStorage;
import i9.subspace.base.Cluster;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Entropy {
    
    
    /**
     * 
     * @param clusters the clusters to evaluate
     * @param data the data set holding the class labels
     * @return Entropy of given clusters. Enthropy is calculated separate for 
     * each cluster. To get the complete entropy sum all entropy.
     */
    public ArrayList<Double> calcEntropy(List<Cluster> clusters, ArffStorage data){
        ArrayList<Double> result= new ArrayList<Double>();
        // A null list yields null rather than an empty list; an empty list yields an empty result.
        if(clusters == null) return null;
        Iterator <Cluster> it1 = clusters.iterator();
        double [] count = new double[10]; //count occuringes of each class
        int counter = 0;
        double entropy = 0.0;
        
        while(it1.hasNext()){
            entropy = 0.0;
            count = new double[Math.max(10, data.getDataSet().numClasses())];
            Cluster tmp = it1.next();
            //get classes
            for(int j=0;j<tmp.m_objects.size();j++){
               // Class values index the count array directly, which holds one slot per class
               // label, and at least ten for a numeric class such as a 0/1 outlier label.
               count[(int)data.getDataSet().instance(tmp.m_objects.get(j)).classValue()]++; 
            }
            
            //calc entropy
         for(int i=0; i<count.length;i++){
            // Counts become class fractions. An empty cluster gives 0/0 = NaN, which fails the
            // test below, so its entropy comes out as zero.
            count[i]=count[i]/tmp.m_objects.size();
            if(count[i] > 0){
               entropy = entropy + (count[i]*(Math.log(count[i])/Math.log(2)));
            }
         }
         // The sum of p*log2(p) is negative, so flipping the sign gives entropy in bits. For
         // example, two classes at 0.5 each give 1.
         entropy = entropy *-1.0;
         result.add(counter, entropy);
         counter++;

        }
        return result;
    }

}
