package weka.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import weka.outlierquality.GreedyRanking;
import weka.outlierquality.OutlierQualityMeasure;
import weka.outlierquality.PrecisionRecall;
import weka.outlierquality.tools.Threshold;

/**
 * Panel for Evaluation of Outlier Quality Measures.
 * This panel creates the selection panel for all measures of the Outlier Plugin and 
 * stores the settings.
 */
public class OutlierEvaluationPanel extends JPanel{
	private static final long serialVersionUID = 1L;
	/**
	 * the available Outlier Quality Measures
	 */
	OutlierQualityMeasure[] m_measures = null;
	
	/**
	 * the selection state of each Outlier Quality Measure
	 */
	boolean[] m_measures_selected = null;
	
	private int _greedyID = -1;
	private int _prID = -1;
	private int _rocID = -1;
	private JTextField _greedyRankingThreshold = new JTextField("10", 4);
	private JTextField _precisionRecallThreshold = new JTextField("10", 4);
	private JTextField _rocThreshold = new JTextField("10", 4);
	

	/**
	 * The selection array has one more slot than there are measures. The last slot, index
	 * m_measures.length, belongs to the ROCPlot row that updateEvaluationSelectPanel adds after
	 * the measures. Every row starts out checked.
	 */
	public OutlierEvaluationPanel(){
		
		// get the available measures (evaluation classes)
		createMeasures();
		
		// initialize the selected evaluations array
		m_measures_selected = new boolean[m_measures.length + 1];
		for(int j = 0; j < m_measures_selected.length; j++)
			m_measures_selected[j] = true;
	}
	
	/**
	 * Create object instances of the outlier quality measures.
	 */
	private void createMeasures(){
		// get the classes of all OutlierQualityMeasure derivatives
		// perform this in every update in order to update
		// even measures which were added by the user and not installed with the platform
		Class classtype = weka.outlierquality.OutlierQualityMeasure.class;
        Class[] measure_classes = null;
        String class_string = weka.gui.GenericObjectEditor.EDITOR_PROPERTIES.getProperty(classtype.getName());
        // Each entry is passed to Class.forName exactly as written, so the property must list
        // fully qualified class names separated by commas.
        String[] classes_string = class_string.split(",");
        measure_classes = new Class[classes_string.length];
        for(int i=0; i < classes_string.length; i++) {
            
        	try{
	        	measure_classes[i] = Class.forName(classes_string[i]);
            }
            catch(ClassNotFoundException e){
            	// A class that is not found keeps its null slot. This keeps index i tied to the
            	// i-th property entry, which is the same index used in m_measures_selected.
            	measure_classes[i] = null;
            }
        }    
        
        // copy the classes to subject objects
        m_measures = new OutlierQualityMeasure[measure_classes.length];
        for(int i = 0; i < measure_classes.length; i++){
        	// classes that could not be found stay without an instance
        	if(measure_classes[i] == null)
        		continue;
        	try {
        		// If instantiation fails, the slot also stays null, and it is skipped both here
        		// and when the panel is laid out.
        		m_measures[i] = (OutlierQualityMeasure) measure_classes[i].newInstance();
        	} catch (InstantiationException e1) {
        		System.out.println("Not a valid measure class:"+measure_classes[i].getName());
        		e1.printStackTrace();
        	} catch (IllegalAccessException e1) {
        		System.out.println("Not a valid measure class:"+measure_classes[i].getName());
        		e1.printStackTrace();
        	}
        }
	}
	
	
	/**
	 * Get the by the user selected outlier quality measure classes.
	 *
	 * @return a list containing the selected outlier quality measure object instances
	 */
	public ArrayList<OutlierQualityMeasure> getSelectedMeasures(){
		// update because user could have added evaluations while execution of plugin
		createMeasures();
		
		ArrayList<OutlierQualityMeasure> measures = new ArrayList<OutlierQualityMeasure>();

		// The loop stops at m_measures.length, so the ROCPlot slot is never returned here. ROC is
		// read through getROCThreshold instead.
		for(int j = 0; j < m_measures.length; j++){
			if(m_measures[j] != null && m_measures_selected[j])
				measures.add(m_measures[j]);
		}
		
		return measures;
	}
	
	
	/**
	 * Update the panel that is being to show the evaluation selection view panel.
	 */
	public void updateEvaluationSelectPanel(){
		// pointer to object used for positioning elements within
		GridBagConstraints gb = new GridBagConstraints();
		JLabel stepsLabel = new JLabel("Steps");
		int measureID = 0;
		// reset all objects from panel
		this.removeAll();
				
		// spacing layout
		this.setBorder(BorderFactory.createEmptyBorder(0,5,5,5));
		this.setLayout(new GridBagLayout());
		gb.weightx = 0.0;
		gb.gridx = 1;
		// Row 0 holds the "Steps" header in column 1, and measure rows start at row 1 (gridy = id
		// + 1).
		gb.gridy = 0;
		gb.fill = GridBagConstraints.BOTH;
		gb.insets = new Insets(2,55,2,0);
		
		this.add(stepsLabel, gb);
		

		for( measureID = 0; measureID < m_measures.length; measureID++){
			if(m_measures[measureID] != null)
				addMeasure(m_measures[measureID].getClass().getSimpleName(), measureID);
		}
		// After the loop, measureID equals m_measures.length, which is the extra slot reserved for
		// ROCPlot. Null measures still use up their index, so their row stays empty.
		addMeasure("ROCPlot",measureID);
		
	}
	
	/**
	 * Add an outlier quality measure to the panel.
	 *
	 * @param measureName the name of the measure ( = simple class name)
	 * @param id the position id of the element
	 */
	private void addMeasure(String measureName, int id){
		GridBagConstraints gb = new GridBagConstraints();
		JCheckBox cb = new JCheckBox();
		JLabel label = new JLabel(measureName);
				
		gb.weightx = 1.0;		
		gb.weighty = 1.0;
		gb.gridx = 0;
		gb.gridy = id+1;
		gb.fill = GridBagConstraints.BOTH;
		gb.insets = new Insets(2,5,2,60);
		this.add(label,gb);
				
		gb = new GridBagConstraints();
		gb.weightx = 0.0;
		gb.gridx = 1;
		gb.gridy = id+1;
		gb.fill = GridBagConstraints.NONE;
		gb.insets = new Insets(2,0,2,50);
		// The check state comes from the stored selection, so rebuilding the panel keeps what the
		// user chose before.
		cb.setSelected(m_measures_selected[id]);
		cb.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent a) 
			{
				m_measures_selected[id] = cb.isSelected();
				// Toggling a checkbox enables or disables the matching threshold field. The
				// threshold getters use that enabled state to tell whether the measure is
				// selected.
				if(id == _rocID)
					_rocThreshold.setEnabled(cb.isSelected());
				else if(id == _greedyID)
					_greedyRankingThreshold.setEnabled(cb.isSelected());
				else if(id == _prID)
					_precisionRecallThreshold.setEnabled(cb.isSelected());
			}
		});
		this.add(cb,gb);
		
		// The ROC row is recognized by the name passed in from updateEvaluationSelectPanel,
		// because it has no measure object.
		if (measureName == "ROCPlot"){
			addStepsSettings(null,id);
		}
		else if(m_measures[id] instanceof GreedyRanking || m_measures[id] instanceof PrecisionRecall){
			addStepsSettings(m_measures[id],id);
		}
	}
	
	
	/**
	 * Add settings for steps for evaluating a measure.
	 *
	 * @param measure the measure for which the steps shall be defined
	 * @param measureID the identifier of the measure
	 */
	private void addStepsSettings(OutlierQualityMeasure measure, int measureID){
		JTextField textfield = null;
		GridBagConstraints gb = new GridBagConstraints();
		// For ROC, measure is null, so both instanceof checks fail and the else branch applies.
		if(measure instanceof GreedyRanking){
			_greedyID = measureID;
			// The same text field objects are re-added on every rebuild, so the typed value and
			// the enabled state carry over after removeAll.
			textfield = _greedyRankingThreshold;
		} else if(measure instanceof PrecisionRecall){
			_prID = measureID;
			textfield = _precisionRecallThreshold;
		} else {
			// ROC Plot
			_rocID = measureID;
			textfield = _rocThreshold;
		}
		textfield.setHorizontalAlignment(JTextField.RIGHT);
		
		gb = new GridBagConstraints();
		gb.weightx = 0.0;
		gb.gridx = 1;
		gb.gridy = measureID+1;
		gb.fill = GridBagConstraints.BOTH;
		gb.insets = new Insets(2,40,2,0);
		this.add(textfield,gb);
	}
	
	/**
	 * Returns the Greedy Ranking Threshold as chosen by the user.
	 * If the measure GreedyRanking has been disabled, will return null.
	 *
	 * @param dataSize the size of the data
	 * @return the Greedy Ranking Threshold, or null if disabled
	 */
	public Threshold getGreedyRankingThreshold(int dataSize){
		if(_greedyRankingThreshold.isEnabled()){
			// Integer.valueOf throws NumberFormatException if the field does not hold an integer,
			// for example "10 " or "abc". The default text is "10".
			return new Threshold(Integer.valueOf(_greedyRankingThreshold.getText()),dataSize,Threshold.ThresholdType.greedyRanking);
		}else{
			return null;
		}
	}
	
	/**
	 * Returns the Precision-Recall Threshold as chosen by the user.
	 * If the measure Precision-Recall has been disabled, will return null.
	 *
	 * @param dataSize the size of the data
	 * @return the precision-recall threshold, or null if disabled
	 */
	public Threshold getPRThreshold(int dataSize){
		if(_precisionRecallThreshold.isEnabled()){
			return new Threshold(Integer.valueOf(_precisionRecallThreshold.getText()),dataSize,Threshold.ThresholdType.precisionRecall);
		}else{
			return null;
		}
	}
	
	
	/**
	 * Returns the ROC Threshold as chosen by the user. 
	 * If the measure ROC has been disabled, will return null.
	 *
	 * @param dataSize the size of the data 
	 * @return the ROC Threshold, or null if disabled
	 */
	public Threshold getROCThreshold(int dataSize){
		if(_rocThreshold.isEnabled()){
			return new Threshold(Integer.valueOf(_rocThreshold.getText()),dataSize,Threshold.ThresholdType.roc);
		}else{
			return null;
		}
	}
}
