/*
 * Paints a polyline through the given points and, for each point, a black dot plus a blue box
 * whose x or y extent shrinks to 10 pixels when the matching flag is set.
 */
package i9.subspace.outrank.data.visualization;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Panel;

class DigitPanel extends Panel {
	private static final long serialVersionUID = 1L;
	
	int [] xArr;
	int [] yArr;
	boolean [] subspace;
	public DigitPanel(int [] xValues, int [] yValues, boolean [] flags){
		xArr=xValues;yArr=yValues;subspace=flags;
	}
	public void paint(Graphics g){
		
		g.drawPolyline(xArr,yArr,xArr.length);
		// Flags come in pairs, so flags[i] and flags[i+1] belong to point i/2, and the flag array
		// must not exceed twice the point count. An unset flag leaves the box spanning 0 to 200 on
		// that axis.
		for(int i=0;i<subspace.length;i+=2){
			int x=xArr[i/2];
			int y=yArr[i/2];
			int startX=0, startY=0, widthX=200, widthY=200; 
			if(subspace[i]){startX=x-5;widthX=10;}
			if(subspace[i+1]){startY=y-5;widthY=10;}
			
			g.setColor(Color.black);
			g.fillRect(x-2,y-2,4,4);
			g.setColor(Color.blue);
			g.drawRect(startX,startY, widthX, widthY);
		}
	}
	
}
