package weka.gui.visualize.plotter.tooltips;

/**
 * Tooltip of plain text; merged tips are shown one per line.
 */
public class TextTooltip extends AbstractTooltip {
	private String text;

	public TextTooltip(String text) {
		this.text = text;
	}

	@Override
	public void merge(AbstractTooltip tip) {
		text += "\n" + tip.getText();
	}

	@Override
	public String getText() {
		return text;
	}
}
