package weka.gui.visualize.outlier.gui.outlierranking;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import weka.gui.visualize.outlier.plotter.PointsetPlot;
import weka.gui.visualize.outlier.plotter.tools.ImageExporter;

@SuppressWarnings("serial")
public final class PlotPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private PointsetPlot _plot = null;
	private PanelMouseAdapter _mouseAdapter;

	public PlotPanel(PointsetPlot plot, int width, int height) {

		// The second item is added to the menu only when the plot supports approximated curves.
		JMenuItem[] items = {new JMenuItem("Save plot"), new JMenuItem("Show exact/approx. curve")};
		JPopupMenu menu = new JPopupMenu();

		_plot = plot;

		preparePopupMenu(menu, items);
		addPanelML(this, menu);

		setPreferredSize(new Dimension(width, height));
		setBackground(Color.white);
	}

	/**
	 * pimps the menu.
	 * 
	 * @param menu
	 *            menu to be modified
	 * @param items
	 *            items to be added to the menu
	 */
	private void preparePopupMenu(JPopupMenu menu, JMenuItem[] items) {

		addActionSaveImg(items[0]);
		menu.add(items[0]);

		if (_plot.isApproxCurves()) {
			addActionSwitchCurve(items[1]);
			menu.add(items[1]);
		}
	}

	/**
	 * adds action to save image.
	 * 
	 * @param item
	 *            menuitem to be pimped
	 */
	private void addActionSaveImg(JMenuItem item) {
		final JPanel panel = this;

		item.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// Save failures are printed and reported to the user in a message dialog.
				try {

					String file = ImageExporter.openSaveDialog(panel);
					// null when the dialog is cancelled
					if (file != null)
						ImageExporter.saveImage(new File(file), panel);

				} catch (IOException exc) {

					exc.printStackTrace();
					JOptionPane.showMessageDialog(panel, "Could not save the plot image: " + exc.getMessage(),
							"Save plot", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
	}


	/**
	 * adds action to switch between approximated and exact curve.
	 * 
	 * @param item
	 *            menuitem to be pimped
	 */
	private void addActionSwitchCurve(JMenuItem item) {

		item.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				_plot.switchApproxCurves();
				// Repaint so the panel redraws with the other curve at once.
				repaint();
			}
		});
	}

	/**
	 * adds menulistener to panel.
	 * 
	 * @param panel
	 *            panel for which a mouseadapter is generated
	 * @param menu
	 *            menu to be shown
	 */
	private void addPanelML(JPanel panel, JPopupMenu menu) {

		_mouseAdapter = new PanelMouseAdapter(panel, menu);
		this.addMouseListener(_mouseAdapter);

	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);

		// The plot is redrawn over the full current panel size on every paint.
		_plot.draw(g, this.getWidth(), this.getHeight(), 0);
	}

	public PointsetPlot getPlot() {
		return _plot;
	}

	/**
	 * After this call, clicks on the panel no longer open the popup menu.
	 */
	public void deactivatePopupMenu() {
		removeMouseListener(_mouseAdapter);
	}

	/**
	 * shows the popup menu on clicks other than with the left button alone,
	 * or with alt held down.
	 * 
	 */
	private class PanelMouseAdapter extends MouseAdapter {

		JPopupMenu _menu = null;
		JPanel _panel = null;

		public PanelMouseAdapter(JPanel panel, JPopupMenu menu) {
			this._panel = panel;
			this._menu = menu;
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			if (((e.getModifiers() & InputEvent.BUTTON1_MASK) != InputEvent.BUTTON1_MASK)
					|| e.isAltDown())
				_menu.show(_panel, e.getX(), e.getY());
		}
	}

}
