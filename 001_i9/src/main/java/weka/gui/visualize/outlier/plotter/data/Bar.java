package weka.gui.visualize.outlier.plotter.data;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * This class implements a single bar for visualization: a filled rectangle
 * in pixels, the bar counterpart of {@link Point}.
 */
public final class Bar {

	private int _x = -1;
	private int _y = -1;
	private int _width = 0;
	private int _height = 0;
	private Color _color = Color.black;

	/**
	 * (x,y) is the top-left corner of the bar.
	 */
	public Bar(int xCoord, int yCoord, int width, int height, Color barColor){
		this._x = xCoord;
		this._y = yCoord;
		this._width = width;
		this._height = height;
		this._color = barColor;
	}

	void draw(Graphics2D g){
		g.setColor(_color);
		g.fillRect(_x, _y, _width, _height);
	}
}
