package weka.gui.explorer.coda;

import i9.subspace.base.ArffStorage;
import i9.subspace.base.Cluster;
import i9.subspace.base.concepts.Concept;
import i9.subspace.base.concepts.ConceptCluster;
import i9.subspace.osclu.Parameters;
import i9.subspace.osclu.osclu_clusterer;
import i9.subspace.osclu.readParametersXML;
import i9.subspace.osclu.Tools.ClusterReader;
import i9.subspace.osclu.varEps.VarEpsMethod4;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import weka.core.Instances;
import weka.gui.Logger;
import weka.gui.SysErrLog;
import weka.gui.explorer.Explorer;
import weka.gui.explorer.Explorer.ExplorerPanel;
import weka.gui.explorer.Explorer.LogHandler;

/**
 * Explorer tab for concept determination and analysis (CODA) of multiple clusterings.
 * <p>
 * Where the concepts come from: "Run OSCLU" clusters the Explorer's instances (without a class,
 * see {@link ArffStorage}) with OSCLU ({@link osclu_clusterer}) and the parameters of the tab;
 * "Load clusters..." reads a cluster file in the format of {@link ClusterReader}, such as the
 * result files of osclu_clusterer and asclu_clusterer. The clusters that share one subspace
 * form one concept: a clustering of one view of the data.
 * <p>
 * The {@link DeterminationPanel} lists the concepts; the clusters of the ticked concepts appear
 * in the {@link AnalysisPanel}, which compares two concepts.
 */
public class CodaPanel extends JPanel implements ExplorerPanel, LogHandler {

	private static final long serialVersionUID = -7212331063924170375L;

	/** The OSCLU parameters of the tab and their defaults. */
	protected static final String[] PARAMETERS = { "startEps", "startDim", "minPoints", "a", "b", "alpha", "beta" };
	protected static final String[] DEFAULTS = { "3.0", "2", "5", "1", "1", "0.5", "0.5" };

	/** The parent frame. */
	protected Explorer m_Explorer = null;

	/** The destination for log/status messages. */
	protected Logger m_Log = new SysErrLog();

	/** The instances to cluster. */
	protected Instances m_Instances;

	/** The fields of the OSCLU parameters. */
	protected JTextField[] m_Parameters = new JTextField[PARAMETERS.length];

	protected JButton m_RunBut = new JButton("Run OSCLU");

	protected JButton m_LoadBut = new JButton("Load clusters...");

	protected AnalysisPanel m_AnalysisPanel = new AnalysisPanel();

	protected DeterminationPanel m_DeterminationPanel = new DeterminationPanel(m_AnalysisPanel);

	public CodaPanel() {
		JPanel fields = new JPanel(new GridLayout(2, PARAMETERS.length, 5, 0));
		for (String name : PARAMETERS)
			fields.add(new JLabel(name));
		for (int i = 0; i < PARAMETERS.length; i++) {
			m_Parameters[i] = new JTextField(DEFAULTS[i], 5);
			fields.add(m_Parameters[i]);
		}
		JPanel buttons = new JPanel(new GridLayout(2, 1));
		buttons.add(m_RunBut);
		buttons.add(m_LoadBut);
		JPanel parameters = new JPanel(new BorderLayout(5, 0));
		parameters.add(fields, BorderLayout.CENTER);
		parameters.add(buttons, BorderLayout.EAST);
		parameters.setBorder(BorderFactory.createTitledBorder("Concepts from OSCLU or from a cluster file"));

		m_RunBut.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_RunBut.setEnabled(false);
				new Thread() {
					@Override
					public void run() {
						try {
							m_Log.statusMessage("Running OSCLU...");
							showConcepts(runOSCLU(), "OSCLU");
						} catch (Exception ex) {
							m_Log.logMessage("OSCLU failed: " + ex);
							m_Log.statusMessage("OK");
						} finally {
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									m_RunBut.setEnabled(true);
								}
							});
						}
					}
				}.start();
			}
		});
		m_LoadBut.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
				if (chooser.showOpenDialog(CodaPanel.this) == JFileChooser.APPROVE_OPTION)
					showConcepts(new ClusterReader().extractCluster(chooser.getSelectedFile().getPath()),
							chooser.getSelectedFile().getName());
			}
		});
		m_RunBut.setEnabled(false);

		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, m_DeterminationPanel, m_AnalysisPanel);
		split.setResizeWeight(0.5);
		setLayout(new BorderLayout());
		add(parameters, BorderLayout.NORTH);
		add(split, BorderLayout.CENTER);
	}

	/**
	 * @return the clusters OSCLU finds in the instances with the parameters of the tab
	 */
	public List<Cluster> runOSCLU() {
		double[] value = new double[PARAMETERS.length];
		for (int i = 0; i < value.length; i++)
			value[i] = Double.parseDouble(m_Parameters[i].getText().trim());
		ArffStorage db = new ArffStorage(m_Instances);
		int dims = db.getDataSet().getNumDimensions();
		List<double[]> rows = readParametersXML.readRows(db);
		Parameters params = new Parameters();
		params.m_expName = m_Instances.relationName();
		params.m_data = rows;
		params.m_db = db;
		params.m_varEps = new VarEpsMethod4(value[0], (int) value[1], rows.size(), dims);
		params.m_minPoints = (int) value[2];
		params.m_a = value[3];
		params.m_b = value[4];
		params.m_alpha = value[5];
		params.m_beta = value[6];
		osclu_clusterer clusterer = new osclu_clusterer(params);
		clusterer.runclustering();
		return clusterer.getResults();
	}

	/**
	 * Groups clusters into concepts: the clusters of one subspace form one concept, named after
	 * its dimensions. Concepts and clusters keep the order of clusters.
	 */
	public static List<Concept> determineConcepts(List<Cluster> clusters) {
		LinkedHashMap<String, List<Cluster>> views = new LinkedHashMap<String, List<Cluster>>();
		for (Cluster cluster : clusters) {
			List<Integer> dims = new ArrayList<Integer>();
			for (int d = 0; d < cluster.m_subspace.length; d++)
				if (cluster.m_subspace[d])
					dims.add(d);
			if (!views.containsKey(dims.toString()))
				views.put(dims.toString(), new ArrayList<Cluster>());
			views.get(dims.toString()).add(cluster);
		}
		List<Concept> concepts = new ArrayList<Concept>();
		for (String dims : views.keySet()) {
			int number = concepts.size() + 1;
			List<ConceptCluster> conceptClusters = new ArrayList<ConceptCluster>();
			for (Cluster cluster : views.get(dims))
				conceptClusters.add(new ConceptCluster("C" + number + "." + (conceptClusters.size() + 1),
						cluster.m_subspace, cluster.m_objects));
			concepts.add(new Concept("Concept " + number + " " + dims, conceptClusters));
		}
		return concepts;
	}

	/**
	 * Lists the concepts of clusters in the determination panel.
	 */
	protected void showConcepts(List<Cluster> clusters, String source) {
		final List<Concept> concepts = determineConcepts(clusters);
		m_Log.logMessage("CODA: " + clusters.size() + " clusters from " + source + " in " + concepts.size()
				+ " concepts");
		m_Log.statusMessage("OK");
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				m_DeterminationPanel.setConcepts(concepts);
			}
		});
	}

	@Override
	public void setLog(Logger newLog) {
		m_Log = newLog;
	}

	@Override
	public void setInstances(Instances inst) {
		m_Instances = inst;
		m_RunBut.setEnabled(true);
	}

	@Override
	public void setExplorer(Explorer parent) {
		m_Explorer = parent;
	}

	@Override
	public Explorer getExplorer() {
		return m_Explorer;
	}

	@Override
	public String getTabTitle() {
		return "CODA";
	}

	@Override
	public String getTabTitleToolTip() {
		return "Concept determination and analysis of multiple clusterings";
	}
}
