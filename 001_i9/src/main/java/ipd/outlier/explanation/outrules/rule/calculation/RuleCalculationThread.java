package ipd.outlier.explanation.outrules.rule.calculation;

import ipd.outlier.explanation.outrules.rule.Rule;
import ipd.outlier.explanation.outrules.rule.RuleComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Builds rules for a list of outlier entries and hands them to the lattice. Entries with the same
 * id must be adjacent, since the rules for an id are flushed as soon as the next entry has a
 * different id.
 */
public class RuleCalculationThread implements Runnable 
{
	
	private Lattice lattice;
	private ArrayList<ObjLOF> outliers;
	private double beta;
	
	
	/**
	 * Calculator for rules for the specified set of outliers based on the given lattice. 
	 * @param lattice
	 * @param outliers
	 * @param beta
	 */
	public RuleCalculationThread(Lattice lattice, ArrayList<ObjLOF> outliers, double beta)
	{
		this.lattice = lattice;
		this.outliers = outliers;
		this.beta = beta;
	}
	
	@Override
	public void run() 
	{
		ArrayList<Rule> rules = new ArrayList<Rule>();

		//initialize a cache, in order to save already calculated density values
		HashMap<boolean[], Double> densityCache = new HashMap<boolean[], Double>();
		
		for(int i = 0; i < outliers.size(); i++)
		{
			ObjLOF o = outliers.get(i);
			Node n = o.getNode();
			ArrayList<Node> checkNodes = new ArrayList<Node>();
			if(n.getDimensionality() == 1)
			{
				boolean[] subspace = n.getSubspace();
				// A one-dimensional subspace has no smaller left side, so the left side is all
				// false and the strength is the plain LOF.
				Rule r = new Rule(o.getId(), new boolean[subspace.length], subspace);
				r.setStrength(o.getLOF());
				r.setWitnesses(n.getNeighbors(o.getId()));
				rules.add(r);
			}
			else if(n.getDimensionality() >= 2)
			{
				//save the nodes which could be a left hand subspace
				checkNodes.addAll(lattice.getNodesToLevel(n, n.getDimensionality() - 1));
				
				double maxDensity = Double.MIN_VALUE;
				Node maxNode = null;
				
				HashMap<boolean[], Double> alternateRules = new HashMap<boolean[], Double>();
				for(Node c:checkNodes)
				{
					double density = 0;
					if(densityCache.containsKey(c.getSubspace()))
					{
						density = densityCache.get(c.getSubspace());
					}
					else
					{
						// The density depends on the outlier id, so cached values are only valid
						// for the current id; the cache is cleared whenever the id changes.
						density = c.calcDensitiy(o.getId());
						densityCache.put(c.getSubspace(), density);
					}
					
					//now calculate the alternate rule
					alternateRules.put(c.getSubspace(), (o.getLOF() * (1D+(beta*density))));
					
					// The left side with the highest density wins. For example, with LOF 2.0, beta
					// 0.5 and density 0.4, the strength is 2.0 * (1 + 0.2) = 2.4.
					if(density > maxDensity)
					{
						maxDensity = density;
						maxNode = c;
					}
				}
				/*
				 * the chosen rule is removed from the list of alternate rules
				 */
				alternateRules.remove(maxNode.getSubspace());
				
				Rule r = new Rule(o.getId(), maxNode.getSubspace(), n.getSubspace());
				r.setStrength(o.getLOF() * (1D+(beta*maxDensity)));
				r.setWitnesses(maxNode.getNeighbors(o.getId()));
				r.setAlternateRules(alternateRules);
				rules.add(r);
			}
			
			//if all rules for one outlier are calculated, sort them, add them to the lattice and reset list
			if(i == outliers.size()-1 || o.getId() != outliers.get(i+1).getId())
			{
				Collections.sort(rules, new RuleComparator());
				// A copy is handed over because the list is cleared and reused for the next id.
				lattice.addRules(o.getId(), (ArrayList<Rule>)rules.clone());
				rules.clear();
				densityCache.clear();
			}
		}
	}
}
