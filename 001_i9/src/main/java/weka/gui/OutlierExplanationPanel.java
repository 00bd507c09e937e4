/*
 * Builds a Swing settings form for outlier explanators: each class named in the editor properties
 * is loaded and instantiated once, then shown as a ticked checkbox with one text field per
 * parameter and, where allowed, a "precompute" checkbox. createPanel rebuilds the form and three
 * maps keyed by each explanator's checkbox. The OK button reads those maps back to rebuild the
 * selected list, write new parameters into each ticked explanator, close the frame and re-enable
 * the caller's button. Parameter values travel as plain strings, matched to names by position.
 */
package weka.gui;

import ipd.outlier.explanation.OutlierExplanator;
import ipd.outlier.explanation.PrecomputationOutlierExplanator;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class OutlierExplanationPanel extends JPanel{

	private static final long serialVersionUID = 5414761068658348148L;

	private ArrayList<OutlierExplanator> existingExplanators = new ArrayList<OutlierExplanator>();
	private ArrayList<OutlierExplanator> selectedExplanators = new ArrayList<OutlierExplanator>();
	/**
	 * Text fields are stored in the iteration order of getParameters at build time; the OK handler
	 * relies on that same order to pair them with names.
	 */
	private HashMap<JCheckBox, ArrayList<JTextField>> components = new HashMap<JCheckBox, ArrayList<JTextField>>();
	/**
	 * Only explanators whose allowsPrecomputation is true get an entry here.
	 */
	private HashMap<JCheckBox, JCheckBox> precomputationCheckboxes = new HashMap<JCheckBox, JCheckBox>();
	private HashMap<JCheckBox, OutlierExplanator> componentToExplanator = new HashMap<JCheckBox, OutlierExplanator>();
	
	
	public OutlierExplanationPanel(){
		super();
		createExplanators();
	}
	
	/**
	 * Create instances for all explanators listed in the editor properties.
	 */
	@SuppressWarnings("unchecked")
	private void createExplanators(){
		String className = OutlierExplanator.class.getName();
		String existingClasses = GenericObjectEditor.EDITOR_PROPERTIES.getProperty(className);
		
		// The property value is a comma-separated list of fully qualified class names.
		String[] classNames = existingClasses.split(",");

		ClassLoader loader = OutlierExplanator.class.getClassLoader();
		// A class that fails to load or instantiate has its stack trace printed and is skipped, so
		// the lists hold only explanators that were actually constructed.
		for(String currentName : classNames){
			try {
				Class<? extends OutlierExplanator> explClass = (Class<? extends OutlierExplanator>) loader.loadClass(currentName);
				existingExplanators.add(explClass.newInstance());
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}	
		
		// Every constructed explanator starts selected, matching checkboxes that are created
		// ticked.
		selectedExplanators.addAll(existingExplanators);
	}
	
	/**
	 * Return the list of selected explanators used to explain each outlier.
	 */
	public List<OutlierExplanator> getSelectedExplanators(){
		// Returns the field itself; the OK handler assigns a new list, so a list obtained earlier
		// does not see later choices.
		return selectedExplanators;
	}
	
	/**
	 * Create the panel and all of it's elements.
	 *
	 * @param frame the frame
	 * @param evaluationExplEdit the button that is enabled again once the panel is closed
	 */
	public void createPanel(final JFrame frame,final JButton evaluationExplEdit){		
		// Fresh maps on each build stop checkboxes from an earlier build, already dropped by
		// removeAll, from being read by the OK handler.
		components = new HashMap<JCheckBox, ArrayList<JTextField>>();
		precomputationCheckboxes = new HashMap<JCheckBox, JCheckBox>();
		componentToExplanator = new HashMap<JCheckBox, OutlierExplanator>();
		
		this.removeAll();
		GridBagLayout gridLayout = new GridBagLayout();
		this.setLayout(gridLayout);
		int x = 0;
		int y = 0;
		// One bordered sub-panel per explanator, stacked in column 0 in load order, with the OK
		// button on the row after the last.
		for(final OutlierExplanator e : existingExplanators) {
			JPanel p = makePanelPerExplanation(e);
			
			GridBagConstraints gridConstr = new GridBagConstraints();
			gridConstr.anchor = GridBagConstraints.WEST;
			gridConstr.fill = GridBagConstraints.HORIZONTAL;
			gridConstr.gridx = x;
			gridConstr.gridy = y;
			gridLayout.setConstraints(p, gridConstr);
			this.add(p);
			
			y++;
		}
		
		final JButton button = new JButton("OK");
		
		GridBagConstraints gridConstr = new GridBagConstraints();
		gridConstr.anchor = GridBagConstraints.CENTER;
		gridConstr.fill = GridBagConstraints.HORIZONTAL;
		gridConstr.gridx = x;
		gridConstr.gridy = y;
		gridLayout.setConstraints(button, gridConstr);
		this.add(button);
		
		// The settings are applied in actionPerformed, which fires for mouse and keyboard
		// activation alike.
		button.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {

				// Selection restarts empty: unticked explanators are left out and keep their
				// previous parameters untouched.
				selectedExplanators = new ArrayList<OutlierExplanator>();

				for(JCheckBox b : componentToExplanator.keySet()){
					TreeMap<String, String> newParameters = new TreeMap<String, String>();
					OutlierExplanator expl = componentToExplanator.get(b);

					if (b.isSelected()){
						selectedExplanators.add(expl);
						Map<String,String> parameters = expl.getParameters();
						
						// Fields and parameter names are paired positionally and the loop stops at
						// the shorter sequence, so the map returned by getParameters must iterate
						// in the same order as when the panel was built.
						Iterator<JTextField> itField = components.get(b).iterator();
						Iterator<String> itParam = parameters.keySet().iterator();
						
						while(itField.hasNext() && itParam.hasNext()){
							JTextField f = itField.next();
							String name = itParam.next();
							newParameters.put(name, f.getText());
						}
						
						// The cast holds because the precomputation checkbox and this branch share
						// the same allowsPrecomputation condition.
						if(expl.allowsPrecomputation()){
							((PrecomputationOutlierExplanator)expl)
								.setPrecomputation(precomputationCheckboxes.get(b).isSelected());
						}
						
						// The new parameters are a TreeMap sorted by name, holding the text
						// exactly as typed.
						expl.setParameters(newParameters);
						
					}
				
				}
				// Closing the frame and re-enabling the caller's button happen only through OK.
				frame.dispose();
				evaluationExplEdit.setEnabled(true);
			}
		});
		
	}
	
	/**
	 * Creates a panel on per explanation base. Sets boxes, text fields and precomputation check box if it is necessary.
	 *
	 * @param e the explanation
	 * @return the panel for the explanation
	 */
	private JPanel makePanelPerExplanation(final OutlierExplanator e){		
		final ArrayList<JTextField> textFields = new ArrayList<JTextField>();
		JPanel p = new JPanel();
		GridBagLayout gridLayout = new GridBagLayout();
		p.setLayout(gridLayout);
		p.setBorder(BorderFactory.createEtchedBorder());
		p.setEnabled(true);
		
		// The checkbox always starts ticked, even if the explanator was deselected in an earlier
		// session.
		final JCheckBox box = new JCheckBox(e.getName());
		box.setSelected(true);
		
		GridBagConstraints gridConstr = new GridBagConstraints();
		gridConstr.anchor = GridBagConstraints.WEST;
		gridConstr.fill = GridBagConstraints.HORIZONTAL;
		gridConstr.gridx = 0;
		gridConstr.gridy = 0;
		gridLayout.setConstraints(box, gridConstr);
		p.add(box);
		
		
		Map<String, String> params = e.getParameters();	
		int x = 0;
		int y = 1;
		// Each parameter gets a row below the checkbox: label in column 0 with a 25-pixel indent,
		// editable field in column 2 prefilled with the current value.
		for(String name : params.keySet()){
			x = 0;
			JLabel l = new JLabel(name);
			gridConstr = new GridBagConstraints();
			gridConstr.anchor = GridBagConstraints.WEST;
			gridConstr.fill = GridBagConstraints.HORIZONTAL;
			gridConstr.insets = new Insets(2, 25, 2, 0);
			gridConstr.gridx = x;
			gridConstr.gridy = y;
			gridLayout.setConstraints(l, gridConstr);
			p.add(l);

			
			x+=2;
			JTextField f = new JTextField(params.get(name));
			f.setColumns(5);
			f.setEditable(true);
			gridConstr = new GridBagConstraints();
			gridConstr.fill = GridBagConstraints.HORIZONTAL;
			gridConstr.anchor = GridBagConstraints.EAST;
			gridConstr.gridx = x;
			gridConstr.gridy = y;
			gridConstr.insets = new Insets(2, 10, 2, 0);
			gridLayout.setConstraints(f, gridConstr);
			p.add(f);
			textFields.add(f);
			
			y++;
			p.add(new JSeparator(SwingConstants.HORIZONTAL));
		}
		components.put(box, textFields);
		componentToExplanator.put(box, e);
		
		// The precomputation row goes on the row after the last parameter, ticked by default.
		if(e.allowsPrecomputation()){			
			JLabel preComputationLabel = new JLabel("precompute explanations");
			gridConstr = new GridBagConstraints();
			gridConstr.anchor = GridBagConstraints.WEST;
			gridConstr.fill = GridBagConstraints.HORIZONTAL;
			gridConstr.insets = new Insets(2, 25, 2, 0);
			gridConstr.gridx = 0;
			gridConstr.gridy = y;
			gridLayout.setConstraints(preComputationLabel, gridConstr);
			p.add(preComputationLabel);
			
			JCheckBox preComputationBox = new JCheckBox();
			preComputationBox.setSelected(true);
			// gridConstr is reused, so the 25-pixel left inset set for the label also applies to
			// this checkbox.
			gridConstr.anchor = GridBagConstraints.WEST;
			gridConstr.fill = GridBagConstraints.HORIZONTAL;
			gridConstr.gridx = 2;
			gridConstr.gridy = y;
			gridLayout.setConstraints(preComputationBox, gridConstr);
			p.add(preComputationBox);
			precomputationCheckboxes.put(box,preComputationBox);
		}
		
		box.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent event) {
				// Unticking only disables the fields and the precomputation box; their contents
				// are kept, and the OK handler ignores them because the checkbox is unticked.
				boolean enabled = box.isSelected();
				for(JTextField fields : components.get(box)){
					fields.setEnabled(enabled);
					fields.setEditable(true);			
				}
				
				if(precomputationCheckboxes.get(box)!= null){
					precomputationCheckboxes.get(box).setEnabled(enabled);
				}
			}
			
		});
		
		return p;
	}
}
