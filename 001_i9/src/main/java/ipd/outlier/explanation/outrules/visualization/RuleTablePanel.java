package ipd.outlier.explanation.outrules.visualization;

import ipd.outlier.explanation.outrules.ODSCOutlierExplanation;
import ipd.outlier.explanation.outrules.rule.Rule;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.TreeMap;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import weka.core.Instances;

/**
 * The RuleTablePanel that displays rules in a table-like 
 * fashion. <br /><br />
 * 
 * The format is as follows:<br />
 * | outlier rule | rule strength | rule quality |<br />
 * ------------------------------------------------<br />
 * | rule1 | strength | quality |<br />
 * ...<br />
 * | rulen | ...|
 * 
 */
public class RuleTablePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructs the contents.
	 * 
	 * @param expl the outlier explanation 
	 * @param rawData dataset the outlier explanation belongs to 
	 * @param settings the settings for rule quality computation 
	 */
	public RuleTablePanel(final ODSCOutlierExplanation expl,final Instances rawData,final TreeMap<String,String> settings) {
		super(new GridLayout(1, 0));
		
		// The grid bag layout replaces the grid layout given to the constructor, so every cell
		// below is placed by the constraints object.
		this.setLayout(new GridBagLayout());
		// This single constraints object is reused for all cells, so any field set for one cell
		// carries over; each row resets gridx, gridwidth, ipadx and ipady for that reason.
		GridBagConstraints c = new GridBagConstraints();
		
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.ipadx = 100;
		c.ipady = 10;
		
		c.weighty = 0;
		c.weightx = 0;
		
		c.gridx = 0;
		c.gridy = 0;
		this.add(new JLabel("outlier rule"),c);
		c.ipadx = 30;
		c.gridx = 1;
		this.add(new JLabel("strength"),c);
		c.gridx = 2;
		this.add(new JLabel("rule quality"),c);
		
		int row=1;
		
		for (final Rule r: expl.getRules()) {
			c.gridx = 0;
			c.gridy = row;
			c.gridwidth = 1;
			c.ipady = 10;
			c.ipadx = 100;
			
			//find out dimensionality of rule
			int dim=0;
			for (boolean onLeft: r.getLeftSide())
				if (onLeft) dim++;			
			
			JPanel outlierRule = new JPanel();
			outlierRule.setLayout(new BoxLayout(outlierRule,BoxLayout.X_AXIS));
			outlierRule.setBackground(Color.WHITE);
			
			// A rule with no attribute on the left side shows only its right side, with no arrow.
			if (dim>0) { //otherwise not applicable -> outlier rule is outlier itself
				JLabel left 	 = new JLabel(r.leftAttributesToString(rawData));
				left.setAlignmentX((float)0);
				outlierRule.add(left);
				
				// The arrow image is looked up next to this class on the class path.
				JLabel picLabel = new JLabel(new ImageIcon(this.getClass().getResource("arrow.png")));
				outlierRule.add(picLabel);
				
			}

			JLabel right = new JLabel(r.rightAttributesToString(rawData));
			right.setAlignmentX((float)0);
			outlierRule.add(right);
			
			final Rule rule = r;
			
			// A double click on any of the three cells of a row opens a new detail frame for that
			// rule on every double click.
			outlierRule.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount()==2) {
						DetailedRuleFrame pop = new DetailedRuleFrame(expl,rawData,rule,settings);
						pop.setVisible(true);
					}
				}
				
			});
			
			this.add(outlierRule,c);
	
			c.gridx = 1;
			c.fill = GridBagConstraints.BOTH;
			c.ipadx = 30;
			
			
			JPanel strengthPanel = new JPanel();
			strengthPanel.setLayout(new BoxLayout(strengthPanel,BoxLayout.X_AXIS));
			strengthPanel.setBackground(Color.WHITE);
			
			strengthPanel.setSize(strengthPanel.getWidth(),outlierRule.getHeight());
			// Up to three decimals are shown, so 0.12345 becomes 0.123 and 2.5 stays 2.5.
			JLabel strength = new JLabel(new DecimalFormat("#0.###").format(r.getStrength()));
			
			strength.setSize(strength.getWidth(), outlierRule.getHeight());
	
			strengthPanel.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount()==2) {
						DetailedRuleFrame pop = new DetailedRuleFrame(expl,rawData,rule,settings);
						pop.setVisible(true);
					}
				}
				
			});
			
			strengthPanel.add(strength);
			this.add(strengthPanel,c);
		
			c.gridx = 2;
			c.fill = GridBagConstraints.BOTH;
			JPanel qualityPanel = new JPanel();
			qualityPanel.setLayout(new BoxLayout(qualityPanel,BoxLayout.X_AXIS));
			qualityPanel.setBackground(Color.WHITE);
			qualityPanel.setSize(qualityPanel.getWidth(), outlierRule.getHeight() );
			JLabel quality = null;
			// A quality of zero or below is shown as n/a instead of a number.
			if (r.ruleQuality()>0) {
				quality = new JLabel(new DecimalFormat("#0.###").format(r.ruleQuality()));
			}	
			else {
				quality = new JLabel("n/a");
			}
			
			quality.setSize(quality.getWidth(),outlierRule.getHeight());
			
			qualityPanel.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount()==2) {
						DetailedRuleFrame pop = new DetailedRuleFrame(expl,rawData,rule,settings);
						pop.setVisible(true);
					}
				}
				
			});
			
			qualityPanel.add(quality);
		
			this.add(qualityPanel,c);
			
			// Each rule takes two grid rows, its cells and then a thin spacer, so the first rule
			// sits at gridy 1, the second at gridy 3, and so on.
			row++;
			
			c.gridx = 1;
			c.gridy = row;
			c.gridwidth = 2;
			c.ipady = 3;
			this.add(new JLabel(),c);
			
			row++;
		}
		c.ipady = 1;
		c.gridx = 0;
		c.gridy = row;
		// Only this last filler has a nonzero weighty, so it takes up all extra height and keeps
		// the rule rows at the top.
		c.weighty = 1;
		c.gridwidth = 2;
		this.add(new JLabel(),c);
	}
	
	/**
	 * Creates the rule table panel with a heading panel showing the 
	 * outlier's id and strength. 
	 * 
	 * @param expl the outlier explanation 
	 * @param rawData the dataset the outlier belongs to 
	 * @param settings the settings for rule quality computation 
	 * @return the panel containing the table view
	 */
	public static JPanel createPanel(final ODSCOutlierExplanation expl,final Instances rawData,final TreeMap<String,String> settings) {
		JPanel panel = new JPanel();
	
		//SETTINGS
		panel.setSize(400,200);
		panel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
					
		JLabel idLabel = new JLabel("ID: "+expl.getId());
		
		c.gridx = 0;
		c.gridy = 0;
		panel.add(idLabel,c);	
		
		JLabel strengthLabel = new JLabel("strength: "+expl.getStrength());
		// Giving the strength label all the horizontal weight pushes it to the right edge, away
		// from the id.
		c.weightx = 1;
		c.gridx = 1;
		c.gridy = 0;
		c.anchor = GridBagConstraints.LINE_END;
		panel.add(strengthLabel,c);
		
		RuleTablePanel newContentPane = new RuleTablePanel(expl,rawData,settings);
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.ipady = 40;      //make this component tall
		c.weightx = 0;
		c.gridwidth = 3; //make panel big
		c.gridx = 0;
		c.gridy = 1;
	
		
		// The table scrolls once its rows exceed this fixed size.
		JScrollPane scrollPane = new JScrollPane(newContentPane);	
		scrollPane.setPreferredSize(new Dimension(400, 135));
		panel.add(scrollPane, c);				
		
		return panel;
	}
}
