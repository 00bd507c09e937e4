package weka.gui.explorer;

import i9.subspace.base.rankings.OutlierRanking;
import ipd.outlier.explanation.OutlierExplanator;
import ipd.outlier.explanation.PrecomputationOutlierExplanator;
import ipd.outlier.explanation.base.ExplanatorsStorage;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import weka.core.Instances;
import weka.filters.Filter;
import weka.filters.unsupervised.attribute.Remove;
import weka.gui.GenericObjectEditor;
import weka.gui.Logger;
import weka.gui.OutlierEvaluationPanel;
import weka.gui.OutlierExplanationPanel;
import weka.gui.PropertyPanel;
import weka.gui.ResultHistoryPanel;
import weka.gui.SysErrLog;
import weka.gui.TaskLogger;
import weka.gui.visualize.outlier.GreedyRankingVis;
import weka.gui.visualize.outlier.OutlierRankingVis;
import weka.gui.visualize.outlier.ROCVis;
import weka.outlier.LocalOutlierFactor;
import weka.outlier.OutlierDetector;
import weka.outlier.OutlierEvaluation;
import weka.outlierquality.GreedyRanking;
import weka.outlierquality.OutlierQualityMeasure;
import weka.outlierquality.tools.MeasureTools;
import weka.outlierquality.tools.Threshold;

/**
 * The Outlier tab of the Explorer: runs an OutlierDetector on the Explorer's
 * instances, prints its ranking and, when a numeric class (the outlier label,
 * non-zero meaning outlier) is chosen, the evaluation by the measures of the
 * OutlierEvaluationPanel. The explanators chosen in the OutlierExplanationPanel
 * explain the outliers of each result; the result list opens the outlier
 * visualisation. Registered in weka/gui/explorer/Explorer.props.
 */
public class OutlierPanel extends JPanel implements Explorer.ExplorerPanel,
		Explorer.LogHandler {

	/** for serialization */
	private static final long serialVersionUID = 1L;

	/** the parent frame */
	protected Explorer m_Explorer = null;

	/** Lets the user configure the outlier detector */
	protected GenericObjectEditor m_DetectorEditor = new GenericObjectEditor();

	/** The panel showing the current detector selection */
	protected PropertyPanel m_DetectorPanel = new PropertyPanel(m_DetectorEditor);

	/** The measures and their thresholds */
	protected OutlierEvaluationPanel m_EvaluationPanel = new OutlierEvaluationPanel();

	/** The explanators, chosen in a pop-up */
	protected OutlierExplanationPanel m_ExplanationPanel = new OutlierExplanationPanel();

	/** Click to choose the explanators */
	protected JButton m_ExplanatorsBut = new JButton("Explanators...");

	/** The class (outlier label) used for the evaluation, or none */
	protected JComboBox m_ClassCombo = new JComboBox();

	/** The output area */
	protected JTextArea m_OutText = new JTextArea(20, 40);

	/** The destination for log/status messages */
	protected Logger m_Log = new SysErrLog();

	/** A panel controlling results viewing */
	protected ResultHistoryPanel m_History = new ResultHistoryPanel(m_OutText);

	/** Click to start running the detector */
	protected JButton m_StartBut = new JButton("Start");

	/** Click to stop a running detector */
	protected JButton m_StopBut = new JButton("Stop");

	/** The main set of instances we're playing with */
	protected Instances m_Instances;

	/** A thread that the detector runs in */
	protected Thread m_RunThread;

	/**
	 * Creates the outlier panel.
	 */
	public OutlierPanel() {
		m_OutText.setEditable(false);
		m_OutText.setFont(new Font("Monospaced", Font.PLAIN, 12));
		m_OutText.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		m_History.setBorder(BorderFactory.createTitledBorder("Result list (right-click for options)"));
		m_History.setHandleRightClicks(false);
		m_History.getList().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (((e.getModifiers() & InputEvent.BUTTON1_MASK) != InputEvent.BUTTON1_MASK)
						|| e.isAltDown()) {
					int index = m_History.getList().locationToIndex(e.getPoint());
					if (index != -1)
						visualize(m_History.getNameAtIndex(index), e.getX(), e.getY());
				}
			}
		});

		m_DetectorEditor.setClassType(OutlierDetector.class);
		m_DetectorEditor.setValue(new LocalOutlierFactor());
		m_EvaluationPanel.updateEvaluationSelectPanel();
		m_ClassCombo.setToolTipText("The numeric outlier label the ranking is evaluated against");
		m_ClassCombo.setEnabled(false);
		m_ExplanatorsBut.setToolTipText("Choose the explanators of the outliers");
		m_ExplanatorsBut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setExplanators();
			}
		});
		m_StartBut.setToolTipText("Starts the outlier detection");
		m_StopBut.setToolTipText("Stops a running outlier detection");
		m_StartBut.setEnabled(false);
		m_StopBut.setEnabled(false);
		m_StartBut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				startDetector();
			}
		});
		m_StopBut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stopDetector();
			}
		});

		// Layout the GUI
		JPanel p1 = new JPanel();
		p1.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("Outlier detector"),
				BorderFactory.createEmptyBorder(0, 5, 5, 5)));
		p1.setLayout(new BorderLayout());
		p1.add(m_DetectorPanel, BorderLayout.NORTH);

		JPanel p2 = new JPanel();
		p2.setBorder(BorderFactory.createTitledBorder("Evaluation"));
		p2.setLayout(new BorderLayout());
		p2.add(m_ClassCombo, BorderLayout.NORTH);
		p2.add(m_EvaluationPanel, BorderLayout.CENTER);

		JPanel buttons = new JPanel();
		buttons.setLayout(new GridLayout(2, 1));
		JPanel ib = new JPanel();
		ib.setLayout(new GridLayout(1, 1, 5, 5));
		ib.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
		ib.add(m_ExplanatorsBut);
		buttons.add(ib);
		JPanel ssButs = new JPanel();
		ssButs.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		ssButs.setLayout(new GridLayout(1, 2, 5, 5));
		ssButs.add(m_StartBut);
		ssButs.add(m_StopBut);
		buttons.add(ssButs);

		JPanel p3 = new JPanel();
		p3.setBorder(BorderFactory.createTitledBorder("Outlier detector output"));
		p3.setLayout(new BorderLayout());
		p3.add(new JScrollPane(m_OutText), BorderLayout.CENTER);

		JPanel mondo = new JPanel();
		GridBagLayout gbL = new GridBagLayout();
		mondo.setLayout(gbL);
		GridBagConstraints gbC = new GridBagConstraints();
		gbC.anchor = GridBagConstraints.NORTH;
		gbC.fill = GridBagConstraints.HORIZONTAL;
		gbC.gridy = 0;
		gbC.gridx = 0;
		gbL.setConstraints(p2, gbC);
		mondo.add(p2);
		gbC = new GridBagConstraints();
		gbC.anchor = GridBagConstraints.NORTH;
		gbC.fill = GridBagConstraints.HORIZONTAL;
		gbC.gridy = 1;
		gbC.gridx = 0;
		gbL.setConstraints(buttons, gbC);
		mondo.add(buttons);
		gbC = new GridBagConstraints();
		gbC.fill = GridBagConstraints.BOTH;
		gbC.gridy = 2;
		gbC.gridx = 0;
		gbC.weighty = 100;
		gbL.setConstraints(m_History, gbC);
		mondo.add(m_History);
		gbC = new GridBagConstraints();
		gbC.fill = GridBagConstraints.BOTH;
		gbC.gridy = 0;
		gbC.gridx = 1;
		gbC.gridheight = 3;
		gbC.weightx = 100;
		gbC.weighty = 100;
		gbL.setConstraints(p3, gbC);
		mondo.add(p3);

		setLayout(new BorderLayout());
		add(p1, BorderLayout.NORTH);
		add(mondo, BorderLayout.CENTER);
	}

	/**
	 * Sets the Logger to receive informational messages
	 * 
	 * @param newLog
	 *            the Logger that will now get info messages
	 */
	public void setLog(Logger newLog) {
		m_Log = newLog;
	}

	/**
	 * Tells the panel to use a new set of instances. The numeric attributes
	 * are offered as outlier label, the class or else the last one chosen.
	 * 
	 * @param inst
	 *            a set of Instances
	 */
	public void setInstances(Instances inst) {
		m_Instances = inst;
		m_ClassCombo.removeAllItems();
		m_ClassCombo.addItem("No class");
		for (int i = 0; i < inst.numAttributes(); i++) {
			if (inst.attribute(i).isNumeric()) {
				m_ClassCombo.addItem("(Num) " + inst.attribute(i).name());
				if (inst.classIndex() < 0 || inst.classIndex() == i)
					m_ClassCombo.setSelectedIndex(m_ClassCombo.getItemCount() - 1);
			}
		}
		m_ClassCombo.setEnabled(true);
		m_StartBut.setEnabled(m_RunThread == null);
		m_StopBut.setEnabled(m_RunThread != null);
	}

	/**
	 * Returns the index of the attribute chosen as outlier label, -1 for none.
	 */
	protected int getClassIndex() {
		String selected = (String) m_ClassCombo.getSelectedItem();
		if (selected == null || m_ClassCombo.getSelectedIndex() == 0)
			return -1;
		return m_Instances.attribute(selected.substring("(Num) ".length())).index();
	}

	/**
	 * Starts running the currently configured detector with the current
	 * settings in a separate thread. Its ranking, the evaluation and the data
	 * the visualisations need go to the result list.
	 */
	protected void startDetector() {
		if (m_RunThread == null) {
			m_StartBut.setEnabled(false);
			m_StopBut.setEnabled(true);
			m_RunThread = new Thread() {
				public void run() {
					m_Log.statusMessage("Setting up...");
					Instances inst = new Instances(m_Instances);
					inst.setClassIndex(getClassIndex());
					OutlierDetector detector = (OutlierDetector) m_DetectorEditor.getValue();
					StringBuffer outBuff = new StringBuffer();
					String name = (new SimpleDateFormat("HH:mm:ss - ")).format(new Date()) + detector.getName();
					try {
						if (m_Log instanceof TaskLogger)
							((TaskLogger) m_Log).taskStarted();
						outBuff.append("=== Run information ===\n\n");
						outBuff.append("Scheme:       " + detector.getName() + " " + detector.getParameterString() + "\n");
						outBuff.append("Relation:     " + inst.relationName() + "\n");
						outBuff.append("Instances:    " + inst.numInstances() + "\n");
						outBuff.append("Attributes:   " + inst.numAttributes() + "\n");
						if (inst.classIndex() >= 0)
							outBuff.append("Ignored:      " + inst.classAttribute().name() + " (outlier label)\n");
						m_History.addResult(name, outBuff);
						m_History.setSingle(name);

						m_Log.statusMessage("Detecting outliers...");
						Instances plain = inst;
						if (inst.classIndex() >= 0) {
							Remove remove = new Remove();
							remove.setAttributeIndices("" + (inst.classIndex() + 1));
							remove.setInputFormat(inst);
							plain = Filter.useFilter(inst, remove);
						}
						detector.buildOutlierDetector(plain);
						OutlierRanking ranking = detector.getRanking();
						if (detector.getCustomOutput() != null)
							outBuff.append(detector.getCustomOutput() + "\n");
						outBuff.append("\n=== Outlier ranking ===\n\n");
						outBuff.append(detector.toString());

						double[] greedyValues = null;
						LinkedList<Integer> greedyThresholds = null;
						MeasureTools tools = null;
						if (inst.classIndex() >= 0) {
							m_Log.statusMessage("Evaluating the ranking...");
							int n = inst.numInstances();
							ArrayList<OutlierQualityMeasure> measures = m_EvaluationPanel.getSelectedMeasures();
							Threshold roc = m_EvaluationPanel.getROCThreshold(n);
							if (roc != null)
								tools = OutlierEvaluation.computeROCValues(ranking, inst, roc);
							outBuff.append(OutlierEvaluation.evaluateRankingQuality(detector, inst, measures,
									m_EvaluationPanel.getGreedyRankingThreshold(n), m_EvaluationPanel.getPRThreshold(n),
									(tools == null) ? -1 : tools.getROCAUC()));
							for (OutlierQualityMeasure m : measures) {
								if (m instanceof GreedyRanking) {
									greedyValues = ((GreedyRanking) m).getAllValues();
									greedyThresholds = ((GreedyRanking) m).getRankingThreshold();
								}
							}
						}
						m_Log.statusMessage("Explaining the outliers...");
						// each result gets its own copies: a precomputed explanator keeps its explanations
						ArrayList<OutlierExplanator> copies = new ArrayList<OutlierExplanator>();
						for (OutlierExplanator e : m_ExplanationPanel.getSelectedExplanators())
							copies.add((OutlierExplanator) GenericObjectEditor.makeCopy(e));
						ExplanatorsStorage explanators = new ExplanatorsStorage(copies);
						for (OutlierExplanator e : explanators.getExplanators()) {
							if (e.allowsPrecomputation())
								((PrecomputationOutlierExplanator) e).doPrecomputation(ranking, inst);
						}
						// the objects of a result, in the order visualize reads them
						ArrayList<Object> result = new ArrayList<Object>();
						result.add(ranking);
						result.add(inst);
						result.add(greedyValues);
						result.add(greedyThresholds);
						result.add(tools);
						result.add(explanators);
						m_History.addObject(name, result);
						m_History.updateResult(name);
						m_Log.logMessage("Finished " + detector.getName());
						m_Log.statusMessage("OK");
					} catch (Exception ex) {
						ex.printStackTrace();
						m_Log.logMessage(ex.getMessage());
						JOptionPane.showMessageDialog(OutlierPanel.this,
								"Problem detecting outliers:\n" + ex.getMessage(),
								"Outlier detection", JOptionPane.ERROR_MESSAGE);
						m_Log.statusMessage("Problem detecting outliers");
					} finally {
						synchronized (this) {
							m_StartBut.setEnabled(true);
							m_StopBut.setEnabled(false);
							m_RunThread = null;
						}
						if (m_Log instanceof TaskLogger)
							((TaskLogger) m_Log).taskFinished();
					}
				}
			};
			m_RunThread.setPriority(Thread.MIN_PRIORITY);
			m_RunThread.start();
		}
	}

	/**
	 * Opens the explanators' pop-up; its OK button enables the button again.
	 */
	protected void setExplanators() {
		final JFrame frame = new JFrame("Outlier explanators");
		m_ExplanationPanel.createPanel(frame, m_ExplanatorsBut);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				m_ExplanatorsBut.setEnabled(true);
			}
		});
		frame.getContentPane().add(m_ExplanationPanel);
		frame.pack();
		frame.setLocationRelativeTo(this);
		m_ExplanatorsBut.setEnabled(false);
		frame.setVisible(true);
	}

	/**
	 * Stops the currently running detector (if any).
	 */
	@SuppressWarnings("deprecation")
	protected void stopDetector() {
		if (m_RunThread != null) {
			m_RunThread.interrupt();
			m_RunThread.stop();
		}
	}

	/**
	 * Handles constructing a popup menu with visualization options: the
	 * ranking, greedy ranking and ROC curve of the result clicked on, and the
	 * overviews over all results.
	 * 
	 * @param name
	 *            the name of the result history list entry clicked on by the user
	 * @param x
	 *            the x coordinate for popping up the menu
	 * @param y
	 *            the y coordinate for popping up the menu
	 */
	@SuppressWarnings("unchecked")
	protected void visualize(final String name, int x, int y) {
		final ArrayList<Object> o = (ArrayList<Object>) m_History.getNamedObject(name);
		final ArrayList<String> titles = new ArrayList<String>();
		final ArrayList<OutlierRanking> rankings = new ArrayList<OutlierRanking>();
		final ArrayList<Instances> instances = new ArrayList<Instances>();
		final ArrayList<ExplanatorsStorage> explanators = new ArrayList<ExplanatorsStorage>();
		final ArrayList<String> greedyTitles = new ArrayList<String>();
		final ArrayList<double[]> greedyValues = new ArrayList<double[]>();
		final ArrayList<LinkedList<Integer>> greedyThresholds = new ArrayList<LinkedList<Integer>>();
		final ArrayList<String> rocTitles = new ArrayList<String>();
		final ArrayList<MeasureTools> rocTools = new ArrayList<MeasureTools>();
		for (int i = 0; i < m_History.getList().getModel().getSize(); i++) {
			String title = m_History.getNameAtIndex(i);
			ArrayList<Object> r = (ArrayList<Object>) m_History.getNamedObject(title);
			if (r == null)
				continue;
			titles.add(title);
			rankings.add((OutlierRanking) r.get(0));
			instances.add((Instances) r.get(1));
			explanators.add((ExplanatorsStorage) r.get(5));
			if (r.get(2) != null) {
				greedyTitles.add(title);
				greedyValues.add((double[]) r.get(2));
				greedyThresholds.add((LinkedList<Integer>) r.get(3));
			}
			if (r.get(4) != null) {
				rocTitles.add(title);
				rocTools.add((MeasureTools) r.get(4));
			}
		}

		JPopupMenu resultListMenu = new JPopupMenu();
		JMenuItem visRanking = new JMenuItem("Visualize outlier ranking");
		visRanking.setEnabled(o != null);
		visRanking.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new OutlierRankingVis(name, (OutlierRanking) o.get(0), (Instances) o.get(1), (ExplanatorsStorage) o.get(5));
			}
		});
		resultListMenu.add(visRanking);
		JMenuItem visGreedy = new JMenuItem("Visualize greedy ranking");
		visGreedy.setEnabled(o != null && o.get(2) != null);
		visGreedy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new GreedyRankingVis(new ArrayList<String>(Arrays.asList(name)),
						new ArrayList<double[]>(Arrays.asList((double[]) o.get(2))),
						new ArrayList<LinkedList<Integer>>(Arrays.asList((LinkedList<Integer>) o.get(3))));
			}
		});
		resultListMenu.add(visGreedy);
		JMenuItem visROC = new JMenuItem("Visualize ROC curve");
		visROC.setEnabled(o != null && o.get(4) != null);
		visROC.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new ROCVis(new ArrayList<String>(Arrays.asList(name)),
						new ArrayList<MeasureTools>(Arrays.asList((MeasureTools) o.get(4))));
			}
		});
		resultListMenu.add(visROC);
		resultListMenu.addSeparator();
		JMenuItem overRanking = new JMenuItem("Overview of the outlier rankings");
		overRanking.setEnabled(!titles.isEmpty());
		overRanking.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new weka.gui.visualize.outlier.gui.outlierranking.VisOverviewFrame("Outlier rankings",
						titles, rankings, instances, explanators).setVisible(true);
			}
		});
		resultListMenu.add(overRanking);
		JMenuItem overGreedy = new JMenuItem("Overview of the greedy rankings");
		overGreedy.setEnabled(!greedyTitles.isEmpty());
		overGreedy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new weka.gui.visualize.outlier.gui.greedyranking.VisOverviewFrame("Greedy rankings",
						greedyTitles, greedyValues, greedyThresholds).setVisible(true);
			}
		});
		resultListMenu.add(overGreedy);
		JMenuItem overROC = new JMenuItem("Overview of the ROC curves");
		overROC.setEnabled(!rocTitles.isEmpty());
		overROC.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new weka.gui.visualize.outlier.gui.roc.VisOverviewFrame("ROC curves", rocTitles, rocTools).setVisible(true);
			}
		});
		resultListMenu.add(overROC);
		resultListMenu.show(m_History.getList(), x, y);
	}

	/**
	 * Sets the Explorer to use as parent frame (used for sending notifications
	 * about changes in the data)
	 * 
	 * @param parent
	 *            the parent frame
	 */
	public void setExplorer(Explorer parent) {
		m_Explorer = parent;
	}

	/**
	 * returns the parent Explorer frame
	 * 
	 * @return the parent
	 */
	public Explorer getExplorer() {
		return m_Explorer;
	}

	/**
	 * Returns the title for the tab in the Explorer
	 * 
	 * @return the title of this tab
	 */
	public String getTabTitle() {
		return "Outliers";
	}

	/**
	 * Returns the tooltip for the tab in the Explorer
	 * 
	 * @return the tooltip of this tab
	 */
	public String getTabTitleToolTip() {
		return "Rank, evaluate and explain outliers";
	}
}
