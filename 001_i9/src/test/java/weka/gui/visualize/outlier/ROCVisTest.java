package weka.gui.visualize.outlier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;
import i9.subspace.base.ArffStorage;
import i9.subspace.base.rankings.OutlierRanking;
import i9.subspace.base.rankings.DescendingComparator;
import i9.subspace.base.rankings.SimpleRankingObject;

import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.Test;

import weka.core.Instances;
import weka.outlierquality.tools.MeasureTools;
import weka.outlierquality.tools.Threshold;

/**
 * Opens a window, so it needs a display (xvfb-run).
 */
public class ROCVisTest {

	/** ROC of six objects, two of them outliers, ranked in the given order */
	private static MeasureTools roc(int... order) throws Exception {
		Instances data = new Instances(new StringReader(
				"@relation r\n@attribute x numeric\n@attribute outlier numeric\n@data\n0,1\n1,1\n2,0\n3,0\n4,0\n5,0\n"));
		data.setClassIndex(1);
		OutlierRanking ranking = new OutlierRanking(6, new DescendingComparator());
		for (int i = 0; i < order.length; i++)
			ranking.add(new SimpleRankingObject(order.length - i, order[i], order[i]));
		ranking.sort();
		MeasureTools tools = new MeasureTools();
		tools.analyseRanking(ranking, new Threshold(1, 6, Threshold.ThresholdType.roc).getThreshold(), new ArffStorage(data));
		return tools;
	}

	/** opens a ROCVis of one curve and paints it, on the event thread that paints the window too */
	private static BufferedImage plot(final MeasureTools tools) throws Exception {
		final ROCVis[] vis = new ROCVis[1];
		final BufferedImage img = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				vis[0] = new ROCVis(new ArrayList<String>(Arrays.asList("LOF")), new ArrayList<MeasureTools>(Arrays.asList(tools)));
				vis[0].getContentPane().paint(img.getGraphics());
				vis[0].dispose();
			}
		});
		assertEquals("ROC-Plot of result: LOF", vis[0].getTitle());
		return img;
	}

	@Test
	public void curveFollowsTheRatesOfTheMeasureTools() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		// outliers first: the curve climbs to TPR 1 at FPR 0 and runs along the top
		BufferedImage best = plot(roc(0, 1, 2, 3, 4, 5));
		assertEquals(0x000000, best.getRGB(150, 10) & 0xffffff);
		// outliers last: the curve runs along the bottom, the top stays white
		BufferedImage worst = plot(roc(2, 3, 4, 5, 0, 1));
		assertEquals(0xffffff, worst.getRGB(150, 10) & 0xffffff);
	}
}
