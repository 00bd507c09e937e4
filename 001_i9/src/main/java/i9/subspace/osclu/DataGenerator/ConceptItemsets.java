/*
 * Holds groups of concept indices that all overlap each other, together with the group size, and
 * finds these groups by brute force. findAllConcepts2 turns each concept's overlap set plus its
 * own id into a neighbourhood set. findAllConcept then lists every subset of {0,…,n-1} through
 * powerset and intToBinary, and keeps the subsets of size depth whose members all contain the
 * whole subset in their neighbourhood. Finally findAllConcepts2 drops the groups whose subspaces
 * share no dimension.
 */
package i9.subspace.osclu.DataGenerator;

import i9.subspace.osclu.Tools.setTools;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * represents a number of data in an itemset structure
 *
 */
public class ConceptItemsets 
{
    /**
     * The number of concepts in each itemset, either passed in or taken from the first itemset.
     */
    public int m_ItemLength;
    public List<HashSet<Integer>> m_Itemsets;
    
    public ConceptItemsets(int itemLength, List<HashSet<Integer>> itemsets)
    {
        m_ItemLength=itemLength;
        m_Itemsets=itemsets;
    }
    
    public ConceptItemsets(int itemLength, HashSet<Integer> itemset)
    {
        m_ItemLength=itemLength;
        m_Itemsets=new LinkedList<HashSet<Integer>>();
        m_Itemsets.add(itemset);
    }
    
    public ConceptItemsets(List<HashSet<Integer>> itemsets)
    {
        // Reads the first itemset, so an empty list makes get(0) throw.
        m_ItemLength=itemsets.get(0).size();
        m_Itemsets=itemsets;
    }
    
    public ConceptItemsets(HashSet<Integer> itemset)
    {
        m_ItemLength=itemset.size();
        m_Itemsets=new LinkedList<HashSet<Integer>>();
        m_Itemsets.add(itemset);
    }

    public String toString()
    {
        String result="all concepts overlapping with "+m_ItemLength+" other concepts including itself: \n";
        for(HashSet<Integer> item:m_Itemsets)
        {
            for(Integer concept:item)
            {
                result+=concept+" ";
            }
            result+="\n";
        }
        return result;
    }
        
    /**
     * find all sets of depth concepts which all overlap with each other
     * @param depth
     * @param list
     * @param noConcepts
     * @return
     */
    public static ConceptItemsets findAllConcept(int depth, List<HashSet<Integer>> list, int noConcepts)
    {
        //generate powerset of all concepts existing
        LinkedHashSet<LinkedHashSet<Integer>> powerset= powerset(noConcepts);
        LinkedHashSet<LinkedHashSet<Integer>> toremove=new LinkedHashSet<LinkedHashSet<Integer>>();
        
        //remove all artificially created itemsets longer or smaller than depth
        for(LinkedHashSet<Integer> set:powerset)
        {
            // Only subsets with exactly depth members remain; out of the 2^n subsets, n=4 and
            // depth=2 leaves 6.
            if((set.size()!=depth))
                toremove.add(set);
        }
        
        powerset.removeAll(toremove);
        
        //find all clusters which are in depth neighbourhood of each other
        toremove=new LinkedHashSet<LinkedHashSet<Integer>>();
        boolean valid;
        for(LinkedHashSet<Integer> itemset:powerset)
        {
            valid=true;
            for(Integer concept:itemset)
            {
                // A subset survives only if every member's neighbourhood holds all of it. With
                // list[0]={0,1}, list[1]={0,1,2} and list[2]={1,2}, at depth 2 the pairs {0,1} and
                // {1,2} remain, and {0,2} is dropped because list[0] lacks 2.
                if(!list.get(concept).containsAll(itemset))
                {
                    valid=false;
                    break;
                }
            }
            if(!valid)
            {
                toremove.add(itemset);
            }
        }
        
        powerset.removeAll(toremove);
        
        // A null result means no subset of this size is mutually overlapping.
        if(powerset.isEmpty())
            return null;
        
        List<HashSet<Integer>>items=new LinkedList<HashSet<Integer>>();
        for(LinkedHashSet<Integer> itemset:powerset)
        {
            items.add(new HashSet<Integer>(itemset));
        }
        
        return new ConceptItemsets(depth,items);
    }
    
    public static ConceptItemsets findAllConcepts2(int depth, List<Concept>concepts)
    {
        //find a list of all direct overlaps
        List<HashSet<Integer>>list=new LinkedList<HashSet<Integer>>();
        int index=-1;
        for(Concept curConcept:concepts)
        {
            index++;
            list.add(new HashSet<Integer>(curConcept.m_overlappingConcepts));
            list.get(index).add(curConcept.m_id);
        }
        ConceptItemsets set=findAllConcept(depth,list,concepts.size());

        if(set==null)
            return null;
        
        //remove all concept-sets with no common dimensions
        LinkedHashSet<HashSet<Integer>> toremove=new LinkedHashSet<HashSet<Integer>>();
        
        for(HashSet<Integer> itemset:set.m_Itemsets)
        {
            Set<Integer> overlaps=new HashSet<Integer>();
            
            overlaps.addAll(concepts.get(itemset.iterator().next()).m_dimensions);
            
            for(Integer con:itemset)
            {
                overlaps=setTools.intersect(overlaps, concepts.get(con).m_dimensions);
            }
            if(overlaps.isEmpty())
            {
                toremove.add(itemset);
            }
        }
        
        // If every group is removed, this returns an object with an empty list, not null.
        set.m_Itemsets.removeAll(toremove);
        
        return set;
        
    }
    
    /**
     * create power set of a certain set (in our case always {0,...,setlength-1}
     * @param setlength
     * @return
     */
    private static LinkedHashSet powerset(int setlength)
    {
        LinkedHashSet power=new LinkedHashSet();
        int elements=setlength;
        // The result holds 2^setlength sets, so setlength 3 gives 8 subsets. The work and memory
        // grow exponentially with the number of concepts.
        int powerElements=(int)Math.pow(2,elements);
        for(int i=0;i<powerElements;i++){
            String binary=intToBinary(i,elements);
            LinkedHashSet innerSet=new LinkedHashSet();
            for(int j=0;j<binary.length();j++){
                // Character j of the padded bit string stands for element j. For example, 5 over
                // three digits is "101", which gives {0,2}.
                if(binary.charAt(j)== '1'){
                    innerSet.add(j);
                }
            }
            power.add(innerSet);
        }
        return power;
    }
    /**
     * transform a given number into a binary number of a certain length
     * @param binary
     * @param digits
     * @return
     */
    private static String intToBinary(int binary, int digits){
        String temp=Integer.toBinaryString(binary);
        int foundDigits=temp.length();
        String returner=temp;
        // Left-pads with zeros up to digits characters, so (1, 3) gives "001". A number already at
        // least that long is returned unchanged.
        for(int i=foundDigits;i<digits;i++){
            returner="0"+returner;
        }
        return returner;
    }
}
