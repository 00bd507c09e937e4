package ipd.outlier.explanation.outrules.visualization.indicatorPlot;

import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;

/**
 * Handles mouse interaction with the indicator plot and allows 
 * pausing and resuming the visualization. 
 * 
 */
public interface InteractionHandler extends MouseListener, MouseMotionListener,  MouseWheelListener{

	/**
	 * Pauses the current visualization.
	 */
	public void pause();

	/**
	 * Resumes the current visualization. 
	 */
	public void resume();

}
