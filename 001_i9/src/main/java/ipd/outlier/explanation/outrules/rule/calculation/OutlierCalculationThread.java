/*
 * Task that scores every object in the outlier ranking by LOF in one node's subspace and registers
 * each score with the lattice under the object's id. Several such tasks, one per start node, add
 * into the same lattice map, which is why addOutlier is synchronized.
 */
package ipd.outlier.explanation.outrules.rule.calculation;

import i9.subspace.base.rankings.OutlierRanking;

public class OutlierCalculationThread implements Runnable {

	private int id;
	
	private Node n;
	
	private Lattice lattice;

	private OutlierRanking ranking;
	
	public OutlierCalculationThread(int id, Node n, Lattice lattice, OutlierRanking rank) {
		
		this.id = id;
		this.n = n;
		this.lattice = lattice;
		ranking = rank;
	}
	
	@Override
	public void run() {
		
		for(int i = 0; i < ranking.getSize(); i ++) {
			
			int id = ranking.get(i).getObjectID();
			
			/* Calculate LOF for the outlier in the subspace of the current node */
			
			double lof = n.lof(id);
			
			lattice.addOutlier(id, new ObjLOF(id, lof, n));
		}
	}

}
