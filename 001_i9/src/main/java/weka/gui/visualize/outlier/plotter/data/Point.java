/*
 * Holds one plotted point with an id, a pixel position, a color and a diameter, and draws it as a
 * filled circle centered on that position. The first Graphics2D passed to draw is remembered, and
 * later calls to setX, setY or setColor redraw the point on it at once.
 */
package weka.gui.visualize.outlier.plotter.data;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * This class implements a single point for visualization.
 */
public final class Point {
	
	/**
	 * Set only by the first draw call; until then it is null, so the setters do not draw.
	 */
	Graphics2D _graphics = null;
	private int _id = -1;
	private int _x = -1;
	private int _y = -1;

	protected Color _color = Color.black;
	protected int _size = 2;
	
	
	public Point(int xCoord, int yCoord){
		this(0, xCoord, yCoord, Color.black, 2);
	}
	
	
	public Point(int identifier, int xCoord, int yCoord){
		this(identifier, xCoord, yCoord, Color.black, 2);
	}
	
	
	public Point(int identifier, int xCoord, int yCoord, Color pointColor){
		this(identifier, xCoord, yCoord, pointColor, 2);
	}		
	
	
	public Point(int identifier, int xCoord, int yCoord, int pointSize){
		this(identifier, xCoord, yCoord, Color.black, pointSize);
	}		
	
	
	public Point(int identifier, int xCoord, int yCoord, Color pointColor, int pointSize){
		this._id = identifier;
		this._x = xCoord;
		this._y = yCoord;
		this._color = pointColor;
		this._size = pointSize;
	}
	
	
	void draw(Graphics2D g){
		if (_graphics == null) _graphics = g;
		g.setColor(_color);
		// Centers the circle on the point: size 2 at (10,10) gives a 2x2 box starting at (9,9).
		g.drawOval(_x-_size/2, _y-_size/2, _size, _size);
		g.fillOval(_x-_size/2, _y-_size/2, _size, _size);
	}

	// getters and setters:
	public int getId(){return _id;}
	
	public int x(){return _x;}
	/**
	 * Redraws the point at its new position without clearing the old one.
	 */
	public void setX(int xcoord){
		this._x = xcoord;
		// update point:
		if (_graphics != null) draw(_graphics);
	}

	
	public int y(){return _y;}
	public void setY(int ycoord){
		this._y = ycoord;
		// update point:
		if (_graphics != null) draw(_graphics);
	}

	
	public void setColor(Color c){
		this._color = c;
		// update point:
		if (_graphics != null) draw(_graphics);
	}
	
	public Color getColor(){return _color;}
	
	public int getSize(){
		return _size;
	}
}
