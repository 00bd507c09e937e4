/*
 * Draws a polyline through the points and marks each one; subspace holds two flags per point, x
 * then y, so it has twice as many entries as points.
 */
package i9.subspace.subrank.tools;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Panel;

class DigitPanel extends Panel {

	int[] xArr, yArr;
	boolean[] subspace;

	public DigitPanel(int[] x, int[] y, boolean[] s) {
		xArr = x; 
		yArr = y;
		subspace = s;
	}

	@Override
	public void paint(Graphics g) {
		g.drawPolyline(xArr, yArr, xArr.length);

		for( int i = 0 ; i < subspace.length ; i=i+2 ) {
			int x = xArr[i/2];
			int y = yArr[i/2];

			int startX = 0, startY = 0, widthX = 200, widthY = 200;

			// An unset flag leaves that axis spanning 0 to 200; e.g. point (50,80) with only x set
			// gives rect (45,0,10,200).
			if(subspace[i])	{ startX = x -5; widthX = 10;}
			if(subspace[i+1]) { startY = y -5; widthY = 10;}

			g.setColor(Color.BLACK);
			g.fillRect(x-2,y-2,4,4);
			g.setColor(Color.BLUE);
			if(subspace[i] || subspace[i+1])	g.drawRect(startX, startY, widthX, widthY);
		}

	}

}
