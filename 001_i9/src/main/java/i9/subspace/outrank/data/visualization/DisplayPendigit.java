/*
 * Shows up to n ranked items, in the TreeSet's iteration order, as pen-digit drawings, each in its
 * own 200 by 230 window. drawPendigits reads each item's feature array from the storage and passes
 * it, with all-true flags, to drawDigitLine. drawDigitLine turns the alternating x, y values into
 * pixel coordinates for a DigitPanel.
 */
package i9.subspace.outrank.data.visualization;

import i9.data.core.DBStorage;
import i9.data.core.Instance;
import i9.subspace.outrank.ranking.RankingItem;

import java.awt.BorderLayout;
import java.awt.Panel;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.JFrame;

public class DisplayPendigit{


	

	public void drawPendigits(DBStorage db, TreeSet<RankingItem> items, int n){
		
		Iterator<RankingItem> itr=items.iterator();
		int i=1;
		while(itr.hasNext() && i<=n){
			RankingItem item=itr.next();
			int ID = item.getID();
			Integer label=item.getClassLabel();
			Instance inst=db.readInstance(ID);
			double [] feature= inst.getFeatureArray();
			// Eight flags cover four points, and with every flag set each point gets a tight box
			// on both axes.
			boolean [] subspace={true,true, true,true, true,true, true,true};
			
			drawDigitLine(i++ +". "+ID+" "+label.toString(),feature,subspace);
		}
	}

	
	private void drawDigitLine(String name,double [] xyValues,boolean[] subspace){
		JFrame frame=new JFrame(name);
		frame.setLayout(new BorderLayout());
		double xVal=0,yVal=0;
		int [] xArr=new int [xyValues.length/2];
		int [] yArr=new int [xyValues.length/2];
		boolean isX=true;int c=0;
		// values alternate x, y; scaled by 2 with the y axis flipped
		for (double val : xyValues) {
			if(isX){xVal=val;}
			else {yVal=val;
				// The cast is applied before doubling, so x=50.7, y=30.9 gives pixel (100, 140).
				// An odd trailing x value is dropped.
				xArr[c]=2*(int)xVal;yArr[c]=200-(int)yVal*2;
				 c++;
			}
			isX=!isX;
		}
		Panel drawpanel= new DigitPanel(xArr,yArr,subspace);
		frame.getContentPane().add(drawpanel,BorderLayout.CENTER);
		frame.setSize(200, 230);
		frame.setVisible(true);
	}

	
}
