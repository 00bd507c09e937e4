/*
 * Plots pen-digit feature vectors as scatter charts in Swing windows. Each feature array is read
 * as interleaved coordinates, with even indices as x and odd indices as y, so each pair becomes
 * one point. main loads the stored instances from the file given as the first argument and plots
 * the instance whose ID is the second argument. It then averages the features of all instances
 * labeled 8 and plots that mean in a second window.
 */
package i9.subspace.subrank.tools;

import i9.data.core.DBStorage;
import i9.subspace.base.DBStorageRAM;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;

import javax.swing.JFrame;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class PenDigitDrawer {

	/**
	 * Shows two charts in one 400x400 window, one chart per array; unlike the single-array
	 * overload, the axes are left to auto-range.
	 */
	private static void drawDigit(String name, double[] xyValues, double[] xyValues2)
	{
		// Example for class Object
		XYLineAndShapeRenderer dotRenderer3 = new XYLineAndShapeRenderer();
		dotRenderer3.setLinesVisible(false);
		XYPlot plot = new XYPlot(null, new NumberAxis(), new NumberAxis(), dotRenderer3);

		XYSeries ser = new XYSeries(name);
		boolean x = true;
		double xVal = 0;
		double yVal = 0;
		// A trailing unpaired value is never added: for {1,2,3,4,5} the points are (1,2) and
		// (3,4).
		for (double val: xyValues) {
			if (x) xVal = val;
			else {
				yVal = val;
				ser.add(xVal,yVal);
			}
			x = !x;
		}
		
		XYSeriesCollection dotDaten = new XYSeriesCollection(ser);
		plot.setDataset(dotDaten);
		JFreeChart chart = new JFreeChart(name, JFreeChart.DEFAULT_TITLE_FONT, plot, true);
		JFrame frame = new JFrame();
		frame.setLayout(new BorderLayout());
		frame.getContentPane().add(new ChartPanel(chart), BorderLayout.CENTER);
		
		
		
	// Example for Cluster Center
		XYLineAndShapeRenderer dotRenderer4 = new XYLineAndShapeRenderer();
		dotRenderer4.setLinesVisible(false);
		XYPlot plot2 = new XYPlot(null, new NumberAxis(), new NumberAxis(), dotRenderer4);
	
		XYSeries ser2 = new XYSeries("center");
		boolean x2 = true;
		double xVal2 = 0;
		double yVal2 = 0;
		for (double val: xyValues2) {
			if (x2) xVal2 = val;
			else {
				yVal2 = val;
				ser2.add(xVal2,yVal2);
			}
			x2 = !x2;
		}
	
		XYSeriesCollection dotDaten2 = new XYSeriesCollection(ser2);
		plot2.setDataset(dotDaten2);
		JFreeChart chart2 = new JFreeChart(name, JFreeChart.DEFAULT_TITLE_FONT, plot2, true);
	
		// GridLayout(1,2) replaces the BorderLayout, so both chart panels sit side by side and the
		// CENTER constraint passed on the next add has no effect.
		frame.getContentPane().setLayout(new GridLayout(1, 2));
		frame.getContentPane().add(new ChartPanel(chart2), BorderLayout.CENTER);
		
		frame.setSize(400, 400);
		frame.setVisible(true);
	}
	
	private static void drawDigit(String name, double[] xyValues)
	{
		XYLineAndShapeRenderer dotRenderer3 = new XYLineAndShapeRenderer();
		dotRenderer3.setLinesVisible(false);
		XYPlot plot = new XYPlot(null, new NumberAxis(), new NumberAxis(), dotRenderer3);
		// Fixed axis ranges of -10 to 150 put every digit plotted here on the same scale, so the
		// outlier and center windows can be compared directly.
		plot.getDomainAxis().setRange(-10, 150);
		plot.getRangeAxis().setRange(-10, 150);
		XYSeries ser = new XYSeries(name);
		boolean x = true;
		double xVal = 0;
		double yVal = 0;
		for (double val: xyValues) {
			if (x) xVal = val;
			else {
				yVal = val;
				ser.add(xVal,yVal);
			}
			x = !x;
		}
		
		XYSeriesCollection dotDaten = new XYSeriesCollection(ser);
		plot.setDataset(dotDaten);
		JFreeChart chart = new JFreeChart(name, JFreeChart.DEFAULT_TITLE_FONT, plot, true);
		JFrame frame = new JFrame();
		frame.setLayout(new BorderLayout());
		frame.getContentPane().add(new ChartPanel(chart), BorderLayout.CENTER);
		frame.setSize(800, 800);
		frame.setVisible(true);
	}

	public static void main(String[] args) {
		// mit 2 Parametern: Liste der Objekte (Klasse 8), ID des Outlier-Objekts

		if(args.length < 2) {
			System.err.println("Nicht genug Argumente \u00fcbergeben!");
			System.exit(1);
		}
		
		DBStorage db = new DBStorageRAM (new File(args[0]));

		String id = args[1];
		double[] object = db.readInstance(Integer.parseInt(id)).getFeatureArray();
		drawDigit("outlier", object);
		
		// Mittelpunkt über alle Objekte mit Klasse 8
		// = Durchschnitt daraus
		
		double[] center = new double[db.getDataSet().getNumDimensions()];
		int numObjects = 0;
		for(int i=0; i<db.getSize(); i++) {
			// getArray holds the features followed by the label, so index numDimensions is the
			// class column that is compared against 8.
			if(db.readInstance(i).getArray()[db.getDataSet().getNumDimensions()] == 8) {			// Klasse
				for(int j=0;j<db.getDataSet().getNumDimensions();j++) {
					center[j] += db.readInstance(i).getFeatureArray()[j];
				}
				numObjects++;
			}
		}
		for(int i=0;i<db.getDataSet().getNumDimensions();i++) {
			// Each sum becomes a mean: three class-8 objects with values 10, 20 and 30 in one
			// dimension give 20.
			center[i] /= numObjects;
		}
		
		
		drawDigit("center", center);
	}

}
