/*
 * Opens a window that charts the chosen rule's strength against its alternate rules and lists the
 * best strength, the alternates' average and the rule quality. A local Diagram panel paints a
 * full-height bar for the rule, then the alternates in descending order scaled to the rule's
 * strength, plus a red line at their mean. Each painted rectangle is paired with a tooltip text in
 * the shared list and map, and a mouse-motion listener reads them to show the text for the bar
 * under the cursor.
 */
package ipd.outlier.explanation.outrules.visualization;

import ipd.outlier.explanation.outrules.rule.Rule;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Line2D;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.JPanel;

import weka.core.Instances;

public class DetailedRuleQualityFrame extends JFrame
{	
	private static final long serialVersionUID = 1L;
	
	public DetailedRuleQualityFrame(Rule rule, Instances instances)
	{
		super("detailed rule quality");
		Dimension d = new Dimension(415, 500);
		this.setSize(d);
		getContentPane().setLayout(new GridBagLayout());
		
		// These are filled during painting and read by the mouse listener, which is why they sit
		// outside the Diagram class.
		final ArrayList<Rectangle> rectangles = new ArrayList<Rectangle>();
		final HashMap<Rectangle,String> descriptions = new HashMap<Rectangle, String>();
		final DecimalFormat format = new DecimalFormat("#0.#####");
		
		class Diagram extends JPanel
		{
			private static final long serialVersionUID = 1L;
			
			/**
			 * The listener is registered on the first paint only; later repaints see the flag and
			 * skip it.
			 */
			private boolean motionListenerAdded = false;

			@Override
			public void paintComponent(Graphics g)
			{
				this.setSize(400, 300);
				
				Graphics2D g2 = (Graphics2D) g;
				//draw bars for rule quality
				super.paintComponent(g2);			
				
				g2.setPaint(Color.DARK_GRAY);
				
				// 400 px are split among the rule and its alternates. For example, 3 alternates
				// give bars 100 px wide.
				int barWidth = 400/(rule.getAlternateRules().size()+1);
							
				Rectangle bestRectangle = new Rectangle();
				bestRectangle.setSize(barWidth, 300);
				bestRectangle.setLocation(5, 5);
				g2.fill(bestRectangle);
				g2.setColor(Color.BLACK);
				g2.draw(new Rectangle(5, 5, 
						(int)bestRectangle.getWidth(), 
						(int)bestRectangle.getHeight()));
				
				rectangles.add(bestRectangle);
				precomputeDescription(bestRectangle, rule.getLeftSide(), rule.getStrength());
				
				int pos = 1;
				double sum = 0;
				
				ArrayList<boolean[]> alreadyDrawn = new ArrayList<boolean[]>();
				// Works as a selection sort over the map keys: each pass picks the highest value
				// not yet drawn. contains compares arrays by reference, which matches here because
				// every key comes from the same map.
				while(alreadyDrawn.size() < rule.getAlternateRules().size())
				{
					boolean[] bestSubspace = null;
					double bestValue = Double.NEGATIVE_INFINITY;
					for(boolean[] key:rule.getAlternateRules().keySet())
					{
						if(!alreadyDrawn.contains(key) && rule.getAlternateRules().get(key) > bestValue)
						{
							bestSubspace = key;
							bestValue = rule.getAlternateRules().get(key);
						}
					}
					
					g2.setPaint(Color.GRAY);
					Rectangle block = new Rectangle();
					// Bar height is relative to the best strength, and bars share a bottom edge at
					// y 305. For example, 1.5 against a strength of 2.0 gives a 225 px bar.
					int height = (int) ((bestValue/rule.getStrength())*300);
					block.setSize(barWidth, height);
					block.setLocation((pos * barWidth) + 5, 300 - height + 5);
					g2.fill(block);
					g2.setColor(Color.BLACK);
					g2.draw(new Rectangle((int)block.getX(), (int)block.getY(), 
							(int)block.getWidth(), (int)block.getHeight()));
					pos++;
					alreadyDrawn.add(bestSubspace);
					
					rectangles.add(block);
					sum += bestValue;
					precomputeDescription(block, bestSubspace, bestValue);
				}
				
				sum = sum/rule.getAlternateRules().size();
				// The mean of the alternates is drawn as a red line at the height a bar of that
				// mean would reach.
				int lineY = 300 - (int)((sum/rule.getStrength())*300) + 5;
				g2.setPaint(Color.RED);
				g2.draw(new Line2D.Double(0, lineY, 415, lineY));

				if(!motionListenerAdded)
				{
				motionListenerAdded = true;
				this.addMouseMotionListener(new MouseMotionListener() {
					
					@Override
					public void mouseMoved(MouseEvent e) {
						// The tooltip shows the text of the first rectangle that contains the
						// pointer, and it is cleared when no rectangle does.
						boolean found = false;
						for(Rectangle r:rectangles)
						{
							if(r.contains(e.getPoint()))
							{
								found = true;
								((JPanel)e.getComponent()).setToolTipText(null);
								((JPanel)e.getComponent()).setToolTipText(descriptions.get(r));
								break;
							}
						}
						if(!found)
							((JPanel)e.getComponent()).setToolTipText(null);
					}
					
					@Override
					public void mouseDragged(MouseEvent e) {}
				});
				}
						
			}
			
			/**
			 * Builds text of the form "rule: A, B -> C strength: x". The left names come from the
			 * given subspace; the right names are the ones in the rule's right side but not in
			 * that subspace. Each delete removes only the trailing comma and keeps the space. The
			 * length check skips that delete when "rule: " got no names.
			 */
			private void precomputeDescription(Rectangle r, boolean[] subspace, double strength)
			{
				//do precomputing for description
				StringBuilder sb = new StringBuilder();
				sb.append("rule: ");
				for(int i = 0; i < subspace.length; i++)
				{
					if(subspace[i])
						sb.append(instances.attribute(i).name() + ", ");
				}
				if(sb.length() > 6)
					sb.delete(sb.length()-2, sb.length()-1);
				
				sb.append(" -> ");
				for(int i = 0; i < subspace.length; i++)
				{
					if(!subspace[i] && rule.getRightSide()[i])
						sb.append(instances.attribute(i).name() + ", ");
				}
				sb.delete(sb.length()-2, sb.length()-1);
				
				sb.append(" strength: " + format.format(strength));
				
				descriptions.put(r, sb.toString());
			}
		}
		
		Diagram diagram = new Diagram();
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.ipady = 300;
		c.ipadx = 400;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 2;
		this.add(diagram, c);
		
		//display strength of best rule, average strength of the alternate rules and final rule quality
		double average = 0;
		// Sums the alternate strengths; the sum is averaged below only when the map is not empty.
		for(boolean[] s:rule.getAlternateRules().keySet())
			average += rule.getAlternateRules().get(s);
		
		c.gridwidth = 1;
		c.gridy = 1;
		c.ipadx = 0;
		c.ipady = 0;
		this.add(new Label(" strength of best rule"), c);
		c.gridx = 1;
		this.add(new Label(format.format(rule.getStrength())), c);
		
		c.gridx = 0;
		c.gridy = 2;
		this.add(new Label(" average strength of other rules"), c);
		c.gridx = 1;
		if(rule.getAlternateRules().size() > 0)
			this.add(new Label(format.format(average/rule.getAlternateRules().size())), c);
		else
			this.add(new Label("n/a"), c);
		
		c.gridx = 0;
		c.gridy = 3;
		this.add(new Label(" resulting rule quality"), c);
		c.gridx = 1;
		// As in the main frame, only a positive quality is shown as a number.
		if(rule.ruleQuality() > 0)
			this.add(new Label(format.format(rule.ruleQuality())), c);
		else
			this.add(new Label("n/a"), c);
	}

}
