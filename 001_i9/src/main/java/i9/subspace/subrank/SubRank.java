/*
 * Ranks the objects of a DBStorage by how strongly they stand out in axis-parallel subspaces of a
 * grid. The constructor derives a kernel radius for each subspace size, discretises every
 * dimension, excludes dimensions whose values a Kolmogorov test cannot tell from uniform, loads
 * all objects into an FP-tree and scales the minimum support per subspace size. runSubRank then
 * recurses from the highest dimension index downward and splits FP-trees into grid cells. Cells
 * under the support penalise their objects as sparse, dense cells get kernel density scores, and
 * objects near a cell's upper edge wait in shared maps until their neighbour cells have been
 * scored. All verdicts collect in one DescriptiveRankingObject per object, which getRanking sorts
 * and main evaluates against a file of known outliers.
 */
package i9.subspace.subrank;

import i9.data.core.DBStorage;
import i9.subspace.base.ArffStorage;
import i9.subspace.base.Timer;
import i9.subspace.base.rankings.AscendingComparator;
import i9.subspace.base.rankings.OutlierRanking;
import i9.subspace.base.rankings.SimpleRankingObject;
import i9.subspace.subrank.fptree.FPNode;
import i9.subspace.subrank.fptree.FPTree;
import i9.subspace.subrank.grid.DimensionGenerator;
import i9.subspace.subrank.grid.GridManager;
import i9.subspace.subrank.grid.GridNDim;
import i9.subspace.subrank.kernels.BisquareKernel;
import i9.subspace.subrank.kernels.EpanechnikovKernel;
import i9.subspace.subrank.kernels.Kernel;
import i9.subspace.subrank.kernels.SquaredKernel;
import i9.subspace.subrank.significance.Bivariate_ApproxKSTest;
import i9.subspace.subrank.tools.DescriptiveRankingObject;
import i9.subspace.subrank.tools.Distance;
import i9.subspace.subrank.tools.EuclideanDistance;
import i9.subspace.subrank.tools.ItemConverter;
import i9.subspace.subrank.tools.MetaObject;
import i9.subspace.subrank.tools.Parameters;
import i9.subspace.subrank.tools.ParseParameters;
import i9.subspace.subrank.tools.ResultEmail;
import i9.subspace.subrank.tools.SparseMetaObject;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;

import javax.xml.ws.Holder;

import jsc.distributions.Uniform;
import jsc.goodnessfit.KolmogorovTest;

import weka.core.converters.ArffLoader;

/**
 * An instance serves one run: the neighbour maps, counters and timers fill during runSubRank, and
 * m_ranking is released at its end.
 */
public class SubRank
{

  /**
   * Object source; the object ids used throughout this class are the positions passed to
   * readInstance.
   */
  private DBStorage m_data;

  /**
   * Run settings; dimensions must already hold the feature count when the first constructor runs,
   * since every array here is sized from it.
   */
  private Parameters m_pars;

  /**
   * Discretises the data; its widths array limits how far a border object may step into a
   * neighbour cell.
   */
  private GridManager m_gridM;

  /**
   * FP-tree over the grid items of every object, the starting projection of the subspace
   * recursion.
   */
  private FPTree m_initialTree;

  /**
   * Indexed by subspace size; only entries from minDimension to dimensions are filled.
   */
  private Kernel[] m_kernel;

  /**
   * Grid intervals per dimension; every entry holds the same GridManager.s_maxGridsPerDimension
   * value.
   */
  private int[] m_widthOfDimensions;

  /**
   * Distance limited to the dimensions flagged in a boolean subspace mask.
   */
  private Distance m_distance;

  /**
   * Object id to its verdict accumulator, with an entry for every id from 0 to size minus one; set
   * to null once runSubRank has copied it into ranking.
   */
  private HashMap<Integer, DescriptiveRankingObject> m_ranking;

  /**
   * Objects of sparse cells that lie near a border, keyed by createIndex, kept until every
   * neighbour cell they point to has been handled or cleanUpAtOnce flushes them.
   */
  private HashMap<Long, SparseMetaObject> sparseNeighbors = new HashMap<Long, SparseMetaObject>();

  /**
   * Cell key from createCellIndex to the ids of near-border sparse objects that this cell must
   * take into account when it is processed.
   */
  private HashMap<Long, LinkedList<Integer>> destOfSparseNeighbors = new HashMap<Long, LinkedList<Integer>>();

  /**
   * Cell key from createCellIndex to the ids of near-border objects from dense cells that must be
   * compared with that cell's objects.
   */
  private HashMap<Long, LinkedList<Integer>> destinationOfIDs = new HashMap<Long, LinkedList<Integer>>();

  /**
   * Near-border objects of dense cells keyed by createIndex, holding densities that neighbour
   * cells may still change.
   */
  private HashMap<Long, MetaObject> neighbors = new HashMap<Long, MetaObject>();

  /**
   * Kernel dimensional factor per subspace size, divided by the factor at minDimension so that
   * entry equals 1.
   */
  private double[] dimPartOfKernel;

  /**
   * Kernel radius per subspace size; entries below minDimension stay 0.
   */
  private double[] epsilon;

  /**
   * Minimum number of objects a cell of a given subspace size needs to count as dense.
   */
  private int[] adjustedMinSupport;

  /**
   * Largest subspace size the recursion may reach; lowered when the radius grows to the cell size.
   */
  private int maxDimensions;

  /**
   * Cells visited and sparse cells handled, counted per subspace size for printInfo.
   */
  private int[] numCells, emptyCells;

  /**
   * Neighbour-cell objects taken into dense-cell computations.
   */
  private int numInfluencesOfNeighbors = 0;

  /**
   * Neighbour cells generated for near-border objects.
   */
  private int numOfPossibleBorders = 0;

  /**
   * Neighbour steps that produced the object's own cell key because no coordinate could be raised.
   */
  private int numAborts = 0;

  /**
   * Pending neighbour ids dropped because their target cell was sparse or never processed.
   */
  private int borderVisitsSparedSparse = 0;

  /**
   * Objects that a neighbour cell's statistics turned from outlier to non-outlier.
   */
  private int outlierRecovered = 0;

  /**
   * Objects flagged as outliers by the statistics of their own cell.
   */
  private int outlierFirstPlace = 0;

  /**
   * Time spent in cleanUpAtOnce.
   */
  private Timer tidyUp = new Timer();

  /**
   * Time spent in handleSparseRegion.
   */
  private Timer clean = new Timer();

  /**
   * Time spent in the bivariate uniformity test.
   */
  private Timer m_biKS = new Timer();

  /**
   * Time spent in univariate Kolmogorov tests, including those of ruleOutDimensions.
   */
  private Timer m_uniKS = new Timer();

  /**
   * Time spent finding near-border objects and their neighbour cells.
   */
  private Timer m_borders = new Timer();

  /**
   * Time spent updating the ranking accumulators.
   */
  private Timer m_rankingWork = new Timer();

  /**
   * Time spent summing kernel densities.
   */
  private Timer m_densityWork = new Timer();

  /**
   * Subspace extensions skipped because the new dimension looked uniform.
   */
  private int recursionAbortedDueToUniformDistribution = 0;

  /**
   * Univariate uniformity tests started during the recursion.
   */
  private int overallDenseRegions = 0;

  private int cellsInMinDims = 0;

  /**
   * Subspace extensions skipped by the bivariate test.
   */
  private int abortsDueToBivariateKS = 0;

  /**
   * Sum of density array lengths over all scored dense cells; with testAmount, the number of such
   * cells, it gives the mean printed by printInfo.
   */
  private int testGlobal = 0;

  private int testAmount = 0;

  /**
   * Dense cells whose densities were all equal, so none of their objects could be flagged.
   */
  private int zeroStdDev = 0;

  /**
   * Subspace bitmask to the largest object count seen in one of its cells; getRanking reads it.
   */
  TreeMap<Integer, Integer> high = new TreeMap<Integer, Integer>();

  /**
   * Time spent scoring neighbour and sparse objects against each other.
   */
  Timer timeWithrepeatedWork = new Timer();

  /**
   * Dimensions whose values over the whole dataset a Kolmogorov test could not tell from uniform;
   * filled once by ruleOutDimensions.
   */
  private LinkedList<Integer> ruledOut;

  /**
   * Final ranking, built by runSubRank and read by getRanking.
   */
  private OutlierRanking ranking;

  private LinkedList<Integer> dimsLeft;

  /**
   * Largest subspace bitmask seen, printed by getRanking.
   */
  private int maxDimValue = 0;

  /**
   * Time spent in dimensionalityToValue.
   */
  Timer find = new Timer();

  /**
   * The calls run in a fixed order: initializeKernel fills epsilon and maxDimensions, which
   * initializeGridManager reads; the grid must exist before buildInitialFPTree discretises the
   * data, and m_widthOfDimensions must be set before adjustMinSupport multiplies its entries.
   * Every object starts with a ranking value of 0.0, and the counter arrays have dimensions plus
   * one slots so a subspace size indexes them directly.
   */
  public SubRank(DBStorage storage, Parameters parameters)
  {
    m_data = storage;
    m_pars = parameters;
    m_kernel = initializeKernel();
    DescriptiveRankingObject.setParameters(parameters);
    m_gridM = initializeGridManager();
    ruleOutDimensions();
    m_initialTree = buildInitialFPTree();
    m_distance = new EuclideanDistance();
    m_ranking = new HashMap<Integer, DescriptiveRankingObject>();
    for (int i = 0; i < m_data.getSize(); i++)
    {
      m_ranking.put(i, new DescriptiveRankingObject(i, 0.0));
    }
    numCells = new int[m_pars.dimensions + 1];
    emptyCells = new int[m_pars.dimensions + 1];

    adjustMinSupport();
  }

  /**
   * Builds its own Parameters from the arguments, fixing the Epanechnikov kernel, no bivariate
   * test, scaled rather than adjusted minimum support and a redundancy threshold of 1.0, with
   * dimensions taken from the data set. A second Parameters object with the same values goes to
   * DescriptiveRankingObject.setParameters, so the ranking objects see an instance distinct from
   * m_pars. The remaining steps match the other constructor and depend on the same order.
   */
  public SubRank(DBStorage storage, int cellSize, int minDimension, int minSupport,
      double sigLevel, double timesStdDev, double Epsilon)
  {
    m_data = storage;
    m_pars = new Parameters();

    m_pars.cellSize = cellSize;
    m_pars.minDimension = minDimension;
    m_pars.minSupport = minSupport;
    m_pars.sigLevel = sigLevel;
    m_pars.timesStdDev = timesStdDev;
    m_pars.epsilon = Epsilon;
    m_pars.dimensions = storage.getDataSet().getNumDimensions();

    m_pars.usingKernel = 2;
    m_pars.biVariateTest = false;
    m_pars.adjustNotScaleMinSupport = false;
    m_pars.bivariateSignificance = 1;
    m_pars.redundancyThreshold = 1.0;

    Parameters parscopy = new Parameters();
    parscopy.dimensions = storage.getDataSet().getNumDimensions();
    parscopy.cellSize = cellSize;
    parscopy.minDimension = minDimension;
    parscopy.minSupport = minSupport;
    parscopy.sigLevel = sigLevel;
    parscopy.timesStdDev = timesStdDev;
    parscopy.epsilon = Epsilon;
    parscopy.usingKernel = 2;
    parscopy.biVariateTest = false;
    parscopy.adjustNotScaleMinSupport = false;
    parscopy.bivariateSignificance = 1;
    parscopy.redundancyThreshold = 1.0;

    m_kernel = initializeKernel();
    DescriptiveRankingObject.setParameters(parscopy);
    m_gridM = initializeGridManager();
    ruleOutDimensions();
    m_initialTree = buildInitialFPTree();
    m_distance = new EuclideanDistance();
    m_ranking = new HashMap<Integer, DescriptiveRankingObject>();
    for (int i = 0; i < m_data.getSize(); i++)
    {
      m_ranking.put(i, new DescriptiveRankingObject(i, 0.0));
    }
    numCells = new int[m_pars.dimensions + 1];
    emptyCells = new int[m_pars.dimensions + 1];

    adjustMinSupport();
  }

  // Encodes the given subspace as a bitmask over all dimensions.
  private int dimensionalityToValue(LinkedList<Integer> dims)
  {
    // Walks the dimensions from highest to lowest, setting the low bit when the dimension occurs
    // in dims and then shifting left; the final right shift drops the extra shift, so bit i is set
    // exactly when dimension i is in dims. With 4 dimensions and dims {0, 2} the value is binary
    // 0101, that is 5. valueToDimensions reverses this.
    find.start();
    int dimIndex = 0;

    int helper = 0;
    for (int i = m_pars.dimensions - 1; i >= 0; i--)
    {
      helper = 0;
      for (int j = 0; j < dims.size(); j++)
        if (dims.get(j) == i)
        {
          helper |= 1;
          break;
        }
      dimIndex |= helper;
      dimIndex <<= 1;
    }
    dimIndex >>= 1;
    find.pause();
    return dimIndex;
  }

  /**
   * For each subspace size d from minDimension up, epsilon[d] = m_pars.epsilon * h(d) /
   * h(minDimension), where h(d) = ((8 / getDimensionalPart(d)) * (d + 4) * (2 *
   * sqrt(n))^d)^(1/(d+4)) * n^(-1/(d+4)) and n is the object count, so epsilon[minDimension]
   * equals the configured value. It also sets maxDimensions, builds one kernel per size and fills
   * dimPartOfKernel; an unknown usingKernel value throws IllegalArgumentException.
   */
  private Kernel[] initializeKernel()
  {
    epsilon = new double[m_pars.dimensions + 1];
    maxDimensions = m_pars.dimensions;
    double hStart = Math.pow(
        (8.0 / this.getDimensionalPart(m_pars.minDimension) * (m_pars.minDimension + 4))
            * Math.pow((2.0 * Math.sqrt(m_data.getSize())), m_pars.minDimension),
        (1.0 / (m_pars.minDimension + 4)));
    // hStart is h(minDimension), the reference each later radius is divided by.
    hStart *= Math.pow(m_data.getSize(), -(1.0 / (m_pars.minDimension + 4)));
    for (int i = m_pars.minDimension; i <= m_pars.dimensions; i++)
    {
      double temp = Math.pow(((8.0 / this.getDimensionalPart(i) * (i + 4)) * Math.pow(
          (2.0 * Math.sqrt(m_data.getSize())), i)), (1.0 / (i + 4)));
      temp *= Math.pow(m_data.getSize(), -(1.0 / (i + 4)));
      epsilon[i] = m_pars.epsilon * temp / hStart;
      System.out.println("Epsilon für Dimension " + i + ": " + epsilon[i]);
      // Only the first size whose radius reaches the cell size caps maxDimensions, because the cap
      // applies only while maxDimensions still equals dimensions; if epsilon[5] is the first at or
      // above cellSize, maxDimensions becomes 4.
      if (epsilon[i] >= m_pars.cellSize && maxDimensions == m_pars.dimensions)
      {
        maxDimensions = i - 1;
        System.err.println("Achtung: Maximale Dimensionalität wg. Epsilon auf " + (i - 1)
            + " begrenzt!");
      }
    }

    Kernel[] kernel = new Kernel[m_pars.dimensions + 1];
    switch (m_pars.usingKernel)
    {
      // Kernel code 1 and any code other than 2, 3 or 4 leave the array null, which the check
      // below turns into an exception.
      case 1:
      {
        kernel = null;
        break;
      }
      case 2:
      {
        for (int i = m_pars.minDimension; i <= m_pars.dimensions; i++)
        {
          kernel[i] = new EpanechnikovKernel(epsilon[i], i);
        }
        break;
      }
      case 3:
      {
        for (int i = m_pars.minDimension; i <= m_pars.dimensions; i++)
        {
          kernel[i] = new BisquareKernel(epsilon[i]);
        }
        break;
      }
      case 4:
      {
        for (int i = m_pars.minDimension; i <= m_pars.dimensions; i++)
        {
          kernel[i] = new SquaredKernel(epsilon[i]);
        }
        break;
      }
      default:
      {
        kernel = null;
        break;
      }
    }

    if (kernel == null)
      throw new IllegalArgumentException("usingKernel " + m_pars.usingKernel
          + ": no such kernel (2 Epanechnikov, 3 Bisquare, 4 Squared)");
    dimPartOfKernel = new double[m_pars.dimensions + 1];
    // Dividing by the minDimension entry makes dimPartOfKernel[minDimension] exactly 1, so the
    // factors of larger subspace sizes are relative to the smallest scored size.
    for (int i = m_pars.minDimension; i < dimPartOfKernel.length; i++)
    {
      dimPartOfKernel[i] = kernel[i].getDimensionalPart(i);
    }
    double temp = dimPartOfKernel[m_pars.minDimension];
    for (int i = m_pars.minDimension; i < dimPartOfKernel.length; i++)
    {
      dimPartOfKernel[i] = dimPartOfKernel[i] / temp;
    }

    return kernel;
  }

  /**
   * Creates the grid manager with the cell size and the radius of the largest reachable subspace
   * rounded up, then lets it set the grid of every dimension from the data. The static
   * GridManager.s_maxGridsPerDimension is raised by one and copied into FPNode.s_maxGridElements,
   * so this state is shared by all instances in the JVM; the same width is then given to every
   * dimension.
   */
  private GridManager initializeGridManager()
  {
    GridManager gm = new GridManager(m_pars.cellSize, (int) Math.ceil(epsilon[maxDimensions]),
        m_pars.dimensions);

    for (int i = 0; i < m_pars.dimensions; i++)
    {
      gm.setGrid(m_data, i);
    }

    GridManager.s_maxGridsPerDimension += 1;
    FPNode.s_maxGridElements = GridManager.s_maxGridsPerDimension;

    m_widthOfDimensions = new int[m_pars.dimensions];
    for (int i = 0; i < m_widthOfDimensions.length; i++)
    {
      m_widthOfDimensions[i] = GridManager.s_maxGridsPerDimension;
    }

    return gm;
  }

  /**
   * Inserts each discretised object as an itemset with count 1 and its position in iteration order
   * as its id, so the ids stored in the tree are the indices the rest of the class passes to
   * readInstance. A progress line is printed every 1000 objects.
   */
  private FPTree buildInitialFPTree()
  {
    FPTree initFPTree = new FPTree();

    Iterator<ArrayList<Integer>> discIterator = m_gridM.getDiscretisedIterator(m_data);
    int counter = 0;
    while (discIterator.hasNext())
    {
      if ((counter % 1000) == 0)
        System.err.println(counter + " objects inserted into FPTree...");
      ArrayList<Integer> itemset = discIterator.next();
      initFPTree.insert(itemset, 1, new int[] { counter });
      counter++;
    }

    System.out.printf("Insgesamt elements: #:%d, ID#:%d \n", initFPTree.m_root.m_count,
        initFPTree.m_root.getObjectIDs().size());

    return initFPTree;
  }

  /**
   * For each subspace size i the number of cells is the product of the first i widths;
   * minDimension uses the configured minSupport as is. For larger sizes the expected objects per
   * cell decides: above minSupport keeps minSupport, otherwise adjust mode uses the expected
   * count, and scale mode keeps minSupport while that count is at least 1 and else multiplies it
   * by the fraction. With 10000 objects, width 11 and minSupport 10, size 4 has 14641 cells and
   * fraction 0.683, giving 6 in scale mode and 0 in adjust mode. Neither mode exceeds minSupport.
   */
  private void adjustMinSupport()
  {
    long count = m_data.getSize();

    long[] cells = new long[m_pars.dimensions + 1];

    for (int i = m_pars.minDimension; i <= m_pars.dimensions; i++)
    {
      cells[i] = 1;
      for (int j = 0; j < i; j++)
      {
        cells[i] *= m_widthOfDimensions[j];
      }
      System.out.println("Anzahl Zellen der Dimensionalität " + i + ": " + cells[i]);
    }

    this.adjustedMinSupport = new int[m_pars.dimensions + 1];
    adjustedMinSupport[m_pars.minDimension] = (int) m_pars.minSupport;
    System.out.println("Angepasster MinSupport für Dimensionalität " + m_pars.minDimension
        + ": " + adjustedMinSupport[m_pars.minDimension]);

    for (int i = m_pars.minDimension + 1; i <= m_pars.dimensions; i++)
    {
      // Cell count overflowed: fall back to the previous dimensionality
      if (cells[i] <= 0)
        cells[i] = cells[i - 1];

      // Integer division: 10000 objects over 1331 cells gives 7, while scaleMinsup keeps the
      // fraction 7.51.
      int expMinsup = (int) (count / cells[i]);
      double scaleMinsup = (1.0 * count / cells[i]);

      if (expMinsup > m_pars.minSupport)
      {
        adjustedMinSupport[i] = (int) m_pars.minSupport;
      }
      else
      {
        if (m_pars.adjustNotScaleMinSupport)
        {
          adjustedMinSupport[i] = expMinsup;
        }
        else
        {
          if (expMinsup >= 1)
          {
            adjustedMinSupport[i] = (int) m_pars.minSupport;
          }
          else
          {
            adjustedMinSupport[i] = (int) Math.floor((m_pars.minSupport * scaleMinsup));
          }
        }
      }
      System.out.println("Angepasster MinSupport für Dimensionalität " + i + ": "
          + adjustedMinSupport[i]);
    }
  }

  /**
   * Tests each dimension over all objects with a Kolmogorov test against a uniform distribution
   * spanning its observed minimum and maximum; a p-value above sigLevel means uniformity was not
   * rejected, and the dimension is then excluded from subspaces. Constant dimensions are skipped
   * because a uniform range needs min below max, so they are never excluded here.
   */
  private void ruleOutDimensions()
  {
    ruledOut = new LinkedList<Integer>();
    m_uniKS.start();
    for (int i = 0; i < m_pars.dimensions; i++)
    {
      double[] values = new double[m_data.getSize()];
      double max = Double.NEGATIVE_INFINITY;
      double min = Double.POSITIVE_INFINITY;
      for (int z = 0; z < m_data.getSize(); z++)
      {
        values[z] = m_data.readInstance(z).getFeatureArray()[i];
        max = (max < values[z]) ? values[z] : max;
        min = (min > values[z]) ? values[z] : min;
      }
      if (max != min)
      {
        KolmogorovTest test = new KolmogorovTest(values, new Uniform(min, max));
        if (test.getSP() > m_pars.sigLevel)
        {
          ruledOut.add(i);
          System.err.println("Dimension " + i + " ist ausgeschlossen!");
        }
      }
    }
    m_uniKS.pause();
  }

  /**
   * Grows the shared restrictedDims list one dimension i at a time, from dimFirst down to 0,
   * adding i on entry and removing it before the next i, so the caller's list is unchanged on
   * return. fptree holds the objects of the current cell, numPrevIDs their count and pct the
   * fraction carried from parent cells. Subspaces smaller than minDimension only recurse to add
   * more dimensions; larger ones split fptree into cells and score each. Returns true when any
   * cell's carried fraction exceeded redundancyThreshold.
   */
  private boolean subrank(FPTree fptree, int dimFirst, LinkedList<Integer> restrictedDims,
      int numPrevIDs, double pct)
  {
    Iterator<FPTree> candidates = null;

    if (restrictedDims == null)
    {
      restrictedDims = new LinkedList<Integer>();
    }

    // A subspace already at maxDimensions is not extended; returning false lets the caller score
    // its own cell.
    if (restrictedDims.size() >= this.maxDimensions)
      return false;

    boolean redundantBefore = false;

    LinkedList<Integer> doWeFind = new LinkedList<Integer>();
    doWeFind.add(7);
    doWeFind.add(8);
    doWeFind.add(9);

    LinkedList<Integer> doWeFind2 = new LinkedList<Integer>();
    doWeFind2.add(12);
    doWeFind2.add(13);
    doWeFind2.add(14);
    doWeFind2.add(15);
    for (int i = dimFirst; i >= 0; i--)
    {
      restrictedDims.add(i);
      // Bitmask of the current subspace, the key for the per-subspace statistics in high.
      int dimValue = this.dimensionalityToValue(restrictedDims);
      if (dimValue > maxDimValue)
        maxDimValue = dimValue;
      // While the subspace has not grown past minDimension and the bivariate test is off, the new
      // dimension is tested over the whole dataset; a ruled-out or uniform-looking dimension is
      // removed again and the next lower index tried.
      if (!m_pars.biVariateTest && restrictedDims.size() <= m_pars.minDimension)
      {
        if (ruledOut.contains(i))
        {
          restrictedDims.remove(restrictedDims.size() - 1);
          continue;
        }

        m_uniKS.start();
        overallDenseRegions++;

        double[] values = new double[m_data.getSize()];
        double max = Double.NEGATIVE_INFINITY;
        double min = Double.POSITIVE_INFINITY;

        for (int z = 0; z < m_data.getSize(); z++)
        {
          values[z] = m_data.readInstance(z).getFeatureArray()[i];
          max = (max < values[z]) ? values[z] : max;
          min = (min > values[z]) ? values[z] : min;
        }
        if (max != min)
        {
          KolmogorovTest test = new KolmogorovTest(values, new Uniform(min, max));
          if (test.getSP() > m_pars.sigLevel)
          {
            m_uniKS.pause();

            System.err.println("Abbruch durch KSTest bei " + restrictedDims);

            recursionAbortedDueToUniformDistribution++;
            restrictedDims.remove(restrictedDims.size() - 1);
            continue;
          }
          m_uniKS.pause();
        }
      }

      // Cells are formed only once the subspace has minDimension dimensions; the else branch
      // further below just recurses with the next lower index on the unsplit tree.
      if (restrictedDims.size() >= this.m_pars.minDimension)
      {
        Holder<LinkedList<FPTree>> sparseRegionsHolder = new Holder<LinkedList<FPTree>>();

        // At exactly minDimension the whole grid over these dimensions is built from the tree,
        // with the dimensions sorted in descending order; larger subspaces instead split the
        // current cell along the new dimension only.
        if (restrictedDims.size() == m_pars.minDimension)
        {
          LinkedList<Integer> myList = new LinkedList<Integer>(restrictedDims);
          Collections.sort(myList, Collections.reverseOrder());
          candidates = getCandidatesIterator(fptree, myList, sparseRegionsHolder);

          // The bivariate test reads the first two list entries, so it needs minDimension of at
          // least 2.
          if (m_pars.biVariateTest)
          {
            m_biKS.start();
            Bivariate_ApproxKSTest kstest = new Bivariate_ApproxKSTest(m_data, new int[] {
                restrictedDims.get(1), restrictedDims.get(0) }, m_pars.bivariateSignificance);
            m_biKS.pause();
            if (kstest.isUniform())
            {
              abortsDueToBivariateKS++;
              restrictedDims.remove(restrictedDims.size() - 1);
              continue;
            }
          }

        }
        else
        {
          // Ruled-out dimensions are skipped here as well, and the new dimension is tested for
          // uniformity over only the objects of the current cell, which needs at least two of
          // them.
          if (this.ruledOut.contains(i))
          {
            restrictedDims.remove(restrictedDims.size() - 1);
            continue;
          }
          ArrayList<Integer> ids = fptree.m_root.getObjectIDs();
          if ((ids != null) && (ids.size() > 1))
          {
            m_uniKS.start();
            overallDenseRegions++;
            double[] values = new double[ids.size()];
            double max = Double.NEGATIVE_INFINITY;
            double min = Double.POSITIVE_INFINITY;
            for (int z = 0; z < ids.size(); z++)
            {
              values[z] = m_data.readInstance(ids.get(z)).getFeatureArray()[i];
              max = Math.max(max, values[z]);
              min = Math.min(min, values[z]);
            }
            if (max != min)
            {
              KolmogorovTest test = new KolmogorovTest(values, new Uniform(min, max));
              m_uniKS.pause();
              if (test.getSP() > m_pars.sigLevel)
              {
                System.err.println("Gleichverteilt: " + restrictedDims + " bei Wert: "
                    + test.getSP());

                if (ids.contains(4703)){
                  System.err.println("\tHier ist ID 4703 drin unter "+ ids.size()+ " Objekten.");
                }
                if (ids.contains(4739)){
                  System.err.println("\tHier ist ID 4739 drin unter "+ ids.size()+ " Objekten.");
                }
                
                recursionAbortedDueToUniformDistribution++;
                restrictedDims.remove(restrictedDims.size() - 1);
                continue;
              } else {
                if (ids.contains(4739)){
                System.err.println("\tIn"+ restrictedDims+" ist ID 4739 drin unter "+ ids.size()+ " Objekten, jedoch nicht gleichverteilt.");
                }
              }
            }
          }
          // Splits the current cell's tree along dimension i alone.
          candidates = getFurtherCandidatesIterator(fptree, i, sparseRegionsHolder);
        }
        // Without candidates the method returns at once after removing i, so the lower indices of
        // this level are not tried.
        if (candidates == null)
        {
          System.out.println("Keine Kandidaten!");
          restrictedDims.remove(restrictedDims.size() - 1);
          return false;
        }

        System.err.println("Durchlaufe " + restrictedDims);

        // Boolean mask of the subspace passed to the distance, so only restricted dimensions
        // contribute.
        boolean[] subspace = new boolean[m_pars.dimensions];
        for (int k = 0; k < restrictedDims.size(); k++)
        {
          subspace[(int) restrictedDims.get(k)] = true;
        }

        while (candidates.hasNext())
        {

          numCells[restrictedDims.size()] = numCells[restrictedDims.size()] + 1;
          FPTree specTree = candidates.next();

          ArrayList<Integer> ids = specTree.m_root.getObjectIDs();

          if (ids != null)
          {
            // Keeps the largest object count of any cell of this subspace.
            if(high.get(dimValue)!=null){
              int comp = high.get(dimValue);
              high.put(dimValue,(comp<ids.size())?ids.size():comp);
            } else {
              high.put(dimValue,ids.size());
            }
          }

          // Grid positions of the suffix items in reverse suffix order; the border code below
          // addresses the coordinate of restrictedDims position p as coord.size() - 1 - p.
          ArrayList<Integer> coord = new ArrayList<Integer>(specTree.m_suffix.size());

          for (int l = specTree.m_suffix.size() - 1; l >= 0; l--)
          {
            coord.add(ItemConverter.getPosition(specTree.m_suffix.get(l)));
          }

          // The key mixes cell position and subspace mask, so ids pointed at a cell in one
          // subspace are never picked up by the same cell position in another.
          long cellIndex = this.createCellIndex(coord, restrictedDims);
          
          // Dense-neighbour ids stay in destinationOfIDs until after this cell is scored, while
          // sparse-neighbour ids are taken out at once; both become empty lists when nothing
          // points here.
          LinkedList<Integer> fromNeighbors = destinationOfIDs.get(cellIndex);
          if (fromNeighbors == null)
          {
            fromNeighbors = new LinkedList<Integer>();
          }
          LinkedList<Integer> fromSparse = destOfSparseNeighbors.remove(cellIndex);
          if (fromSparse == null)
          {
            fromSparse = new LinkedList<Integer>();
          }

          // borderDims holds positions within restrictedDims, not dimension numbers; they are
          // mapped through restrictedDims.get below.
          boolean objInBorders = specTree.hasBorders();

          LinkedList<Integer> borderDims = null;
          if (objInBorders)
          {
            borderDims = specTree.getBorderDimensions();
          }

          int count = 0;
          if (ids != null)
          {
            count = ids.size();
          }
          // Fraction of the parent's objects carried down to this cell. With redundancyThreshold
          // 0.8, a parent of 100 objects and a cell of 90 gives 0.9, so the cell marks redundancy
          // and passes 0.9 on; a child cell of 85 then gives 0.9 * 85 / 90 = 0.85, still above
          // 0.8, so the child returns true and this cell's own scoring is skipped. At or below the
          // threshold the fraction restarts at 1.0.
          double percentage = pct * (1.0 * count / numPrevIDs);
          if (percentage > m_pars.redundancyThreshold)
          {
            redundantBefore = true;
          }
          else
          {
            percentage = 1.0;
          }

          // A cell is sparse when its own objects plus the objects pointed at it from neighbour
          // cells fall below the minimum support for this subspace size.
          if ((ids == null)
              || ((ids.size() + fromNeighbors.size() + fromSparse.size()) < this.adjustedMinSupport[restrictedDims
                  .size()]))
          {
            // Each object of a sparse cell is checked on every border dimension: its offset inside
            // the cell is v - floor(v / cellSize) * cellSize, and it counts as near the upper edge
            // when that offset is at least cellSize minus the radius. With cellSize 10 and radius
            // 2, v = 38.4 has offset 8.4 and is near, while v = 37.5 has offset 7.5 and is not.
            // Only the upper edge is checked.
            if (objInBorders)
            {
              m_borders.start();
              for (int k = 0; k < ids.size(); k++)
              {
                double[] inst_k = m_data.readInstance(ids.get(k)).getFeatureArray();
                boolean toAdd = false;
                LinkedList<Integer> whichBorders = new LinkedList<Integer>();
                for (int k2 = 0; k2 < borderDims.size(); k2++)
                {
                  double _k = inst_k[restrictedDims.get(borderDims.get(k2))];
                  double factor = Math.floor(_k / m_pars.cellSize);
                  if ((_k - (factor * m_pars.cellSize)) >= (m_pars.cellSize - epsilon[restrictedDims
                      .size()]))
                  {
                    toAdd = true;
                    whichBorders.add(borderDims.get(k2));
                  }
                }
                if (toAdd)
                {
                  LinkedList<Long> toVisit = new LinkedList<Long>();
                  // For each size from 1 to the number of near-border dimensions, the generator
                  // yields index sets into whichBorders; each set raises those coordinates by one
                  // where the grid width allows, producing one neighbour key per set.
                  for (int j1 = 0; j1 < whichBorders.size(); j1++)
                  {
                    DimensionGenerator gen = new DimensionGenerator(whichBorders.size(),
                        j1 + 1);
                    while (gen.hasNext())
                    {
                      numOfPossibleBorders++;
                      ArrayList<Integer> subset = gen.next();
                      ArrayList<Integer> newCell = new ArrayList<Integer>(coord);
                      for (int n = 0; n < subset.size(); n++)
                      {
                        if ((coord.get(coord.size() - 1 - whichBorders.get(subset.get(n))) + 1) <= (m_gridM.widths[restrictedDims.get(whichBorders
                            .get(subset.get(n)))]))
                        {
                          newCell.set(coord.size() - 1 - whichBorders.get(subset.get(n)),
                              coord.get(coord.size() - 1 - (whichBorders.get(subset.get(n)))) + 1);
                        }
                      }

                      long newCellIndex = this.createCellIndex(newCell, restrictedDims);
                      // When no coordinate could be raised the key equals this cell's own key, and
                      // it is counted instead of visited.
                      if (cellIndex == newCellIndex)
                      {
                        numAborts++;
                      } else
                        toVisit.add(newCellIndex);
                    }
                  }
                  // The pending record carries the sparse penalty, the parent's object count and
                  // the number of neighbour cells still to visit; its id is then appended to the
                  // list of every target cell.
                  SparseMetaObject smo = new SparseMetaObject(ids.get(k), coord,
                      restrictedDims,
                      computeSparseDensityValue(restrictedDims.size(), numPrevIDs),
                      toVisit.size());
                  smo.setNumPrevIDs(numPrevIDs);
                  smo.setObjectsInCell(1);
                  sparseNeighbors.put(createIndex(ids.get(k), restrictedDims), smo);
                  for (int j1 = 0; j1 < toVisit.size(); j1++)
                  {
                    LinkedList<Integer> download = destOfSparseNeighbors.get(toVisit
                        .get(j1));
                    if (download == null)
                    {
                      download = new LinkedList<Integer>();
                    }
                    download.add(ids.get(k));
                    destOfSparseNeighbors.put(toVisit.get(j1), download);
                  }
                }
                else
                {
                  // An object away from every border gains nothing from neighbour cells, so it is
                  // penalised at once.
                  this.handleSparseRegionObject(ids.get(k), restrictedDims, coord,
                      numPrevIDs, ids.size());
                }
              }
              m_borders.pause();
            }
            else
            {
              // Without border objects the whole cell is penalised in one step.
              handleSparseRegion(specTree, restrictedDims, coord, subspace, numPrevIDs);

            }

            // Sparse objects pointed at this sparse cell gain no density here; their pending count
            // drops, and once no cells remain and none made them dense they are recorded as ground
            // outliers and removed. The lookup matches their registration because the cell key
            // carries the same subspace mask.
            for (int k = 0; k < fromSparse.size(); k++)
            {
              SparseMetaObject smo = sparseNeighbors.get(createIndex(fromSparse.get(k),
                  restrictedDims));
              smo.decreaseNumberOfBorders();

              if ((smo.getNumberOfBorders() == 0) && smo.stillSparse())
              {
                DescriptiveRankingObject ro = m_ranking.get(smo.getID());
                ro.incTimesRecognizedOutlier();
                ro.incTimesPenalizedForBeingSparse();
                m_rankingWork.start();
                if (!ro.alreadyGroundOutlierInHigherSpace(smo.getDimensionality()))
                {
                  ro.addGroundOutlier(smo.getRankingValue(), smo.getNumPrevIDs(),
                      smo.getObjectsInCell());
                }
                ro.addSparseGroundDimension(smo.getDimensionality());
                ro.addSparseGroundRegion(smo.getCoordinates());
                m_rankingWork.pause();

                sparseNeighbors.remove(createIndex(smo.getID(), restrictedDims));
              }

            }
          }
          else
          {
            // Dense cell: larger subspaces inside this cell are explored first, so their records
            // exist before this cell's own records are added. If that recursion reports
            // redundancy, this cell is not scored.
            boolean furtherRecursion = true;
            boolean redundant = false;
            if (furtherRecursion)
            {
              redundant = subrank(specTree, i - 1, restrictedDims, specTree.m_root
                  .getObjectIDs().size(), percentage);
            }
            if (redundant)
            {
              continue;
            }

            int tempID;
            long tempIndex;
            MetaObject tempMo;

              ArrayList<Integer> toAddIDs;

              // densities and influences share one layout: this cell's objects first, then
              // neighbour-cell objects, then sparse-cell objects, so neighbour j sits at
              // ids.size() + j and sparse j at ids.size() + fromNeighbors.size() + j.
              LinkedList<Long>[] areasToVisit = new LinkedList[ids.size()];
              double[] densities = new double[ids.size() + fromNeighbors.size()
                  + fromSparse.size()];
              int[] influences = new int[densities.length];

              double average = 0.0;
              double variance = 0.0;
              double avgInfluences = 0.0;

              testGlobal+=densities.length;testAmount++;
              m_densityWork.start();
              // Each own object first receives the kernel value at distance 0 and one influence
              // for itself; each pair is then compared once, and both sides gain the kernel value
              // when their distance is below the radius.
              double selfKernelValue = m_kernel[restrictedDims.size()]
                  .getScaledKernelValue(0.0);
              for (int k = 0; k < ids.size(); k++)
              {
                double[] inst_k = m_data.readInstance(ids.get(k)).getFeatureArray();
                densities[k] += selfKernelValue;
                influences[k]++;
                for (int j1 = k + 1; j1 < ids.size(); j1++)
                {
                  double[] inst_j = m_data.readInstance(ids.get(j1)).getFeatureArray();

                  double dist = m_distance.calculateDistance(inst_k, inst_j, subspace);
                  if (dist < epsilon[restrictedDims.size()])
                  {
                    influences[k]++;
                    influences[j1]++;

                    double value = m_kernel[restrictedDims.size()].getScaledKernelValue(
                        dist);
                    densities[k] += value;
                    densities[j1] += value;
                  }
                }
                // Objects of this cell also add to the densities of neighbour and sparse objects,
                // so those totals gather contributions from every cell they are compared in.
                for (int j1 = 0; j1 < fromNeighbors.size(); j1++)
                {
                  double[] inst_j = m_data.readInstance(fromNeighbors.get(j1))
                      .getFeatureArray();
                  double dist = m_distance.calculateDistance(inst_k, inst_j, subspace);
                  if (dist < this.epsilon[restrictedDims.size()])
                  {
                    influences[ids.size() + j1]++;
                    influences[k]++;
                    double value = m_kernel[restrictedDims.size()].getScaledKernelValue(
                        dist);
                    densities[k] += value;
                    densities[ids.size() + j1] += value;
                  }
                }

                for (int j1 = 0; j1 < fromSparse.size(); j1++)
                {
                  double[] inst_j = m_data.readInstance(fromSparse.get(j1))
                      .getFeatureArray();
                  double dist = m_distance.calculateDistance(inst_k, inst_j, subspace);
                  if (dist < this.epsilon[restrictedDims.size()])
                  {
                    influences[ids.size() + fromNeighbors.size() + j1]++;
                    influences[k]++;
                    double value = m_kernel[restrictedDims.size()].getScaledKernelValue(
                        dist);
                    densities[k] += value;
                    densities[ids.size() + fromNeighbors.size() + j1] += value;
                  }
                }
                average += densities[k];
                avgInfluences += influences[k];
                m_densityWork.pause();

                m_borders.start();
                // Same upper-edge test as for sparse cells; the neighbour keys of each near-border
                // object are kept in areasToVisit[k], and a null or empty entry later marks the
                // object as final.
                if (objInBorders)
                {
                  boolean toAdd = false;
                  LinkedList<Integer> whichBorders = new LinkedList<Integer>();
                  for (int j = 0; j < borderDims.size(); j++)
                  {
                    double _k = inst_k[restrictedDims.get(borderDims.get(j))];
                    double factor = Math.floor(_k / m_pars.cellSize);
                    if ((_k - (factor * m_pars.cellSize)) >= (m_pars.cellSize - epsilon[restrictedDims
                        .size()]))
                    {
                      toAdd = true;
                      whichBorders.add(borderDims.get(j));
                    }
                  }
                  if (toAdd)
                  {
                    LinkedList<Long> toVisit = new LinkedList<Long>();
                    for (int j = 0; j < whichBorders.size(); j++)
                    {
                      DimensionGenerator gen = new DimensionGenerator(whichBorders.size(),
                          j + 1);
                      while (gen.hasNext())
                      {
                        numOfPossibleBorders++;
                        ArrayList<Integer> subset = gen.next();
                        ArrayList<Integer> newCell = new ArrayList<Integer>(coord);
                        for (int n = 0; n < subset.size(); n++)
                        {
                          if ((coord.get(coord.size() - 1 - whichBorders.get(subset.get(n))) + 1) <= (m_gridM.widths[restrictedDims.get(whichBorders
                              .get(subset.get(n)))]))
                          {
                            newCell.set(coord.size() - 1 - whichBorders.get(subset.get(n)),
                                coord.get(coord.size() - 1
                                    - (whichBorders.get(subset.get(n)))) + 1);
                          }
                        }

                        long newCellIndex = this.createCellIndex(newCell, restrictedDims);

                        if (cellIndex == newCellIndex)
                        {
                          numAborts++;
                        } else
                          toVisit.add(newCellIndex);
                      }

                    }

                    areasToVisit[k] = toVisit;
                  }
                }
                m_borders.pause();
              }

              m_densityWork.start();
              // Neighbour objects start from the density and influences stored in their
              // MetaObject, which already hold their own cell's contributions including the self
              // value, so no self value is added again.
              for (int k = 0; k < fromNeighbors.size(); k++)
              {
                timeWithrepeatedWork.start();
                int id = fromNeighbors.get(k);
                long index = this.createIndex(id, restrictedDims);
                MetaObject mo = neighbors.get(index);
                double[] inst_k = m_data.readInstance(id).getFeatureArray();
                densities[ids.size() + k] += mo.getOldDensity();
                influences[ids.size() + k] += mo.getOldInfluences();
                for (int j1 = k + 1; j1 < fromNeighbors.size(); j1++)
                {
                  tempID = fromNeighbors.get(j1);
                  tempIndex = this.createIndex(tempID, restrictedDims);
                  tempMo = neighbors.get(tempIndex);

                  // Objects coming from the same cell were already compared there
                  if (tempMo.getCoordinates().containsAll(mo.getCoordinates())
                      && mo.getCoordinates().containsAll(tempMo.getCoordinates()))
                  {
                    continue;
                  }
                  else
                  {
                    double[] inst_j = m_data.readInstance(tempID).getFeatureArray();
                    double dist = m_distance.calculateDistance(inst_k, inst_j, subspace);
                    if (dist < this.epsilon[restrictedDims.size()])
                    {
                      influences[ids.size() + k]++;
                      influences[ids.size() + j1]++;
                      double value = m_kernel[restrictedDims.size()]
                          .getScaledKernelValue(dist);
                      densities[ids.size() + k] += value;
                      densities[ids.size() + j1] += value;
                    }
                  }
                }
                timeWithrepeatedWork.pause();
                for (int j1 = 0; j1 < fromSparse.size(); j1++)
                {
                  double[] inst_j = m_data.readInstance(fromSparse.get(j1))
                      .getFeatureArray();
                  double dist = m_distance.calculateDistance(inst_k, inst_j, subspace);
                  if (dist < this.epsilon[restrictedDims.size()])
                  {
                    influences[ids.size() + k]++;
                    influences[ids.size() + fromNeighbors.size() + j1]++;
                    double value = m_kernel[restrictedDims.size()].getScaledKernelValue(
                        dist);
                    densities[ids.size() + k] += value;
                    densities[ids.size() + fromNeighbors.size() + j1] += value;
                  }
                }
                average += densities[ids.size() + k];
                avgInfluences += influences[ids.size() + k];
              }
              // Sparse objects get the self value here because nothing from their sparse cell was
              // stored; each sparse pair is compared once.
              for (int k = 0; k < fromSparse.size(); k++)
              {
                timeWithrepeatedWork.start();
                double[] inst_k = m_data.readInstance(fromSparse.get(k)).getFeatureArray();
                densities[ids.size() + fromNeighbors.size() + k] += selfKernelValue;
                influences[ids.size() + fromNeighbors.size() + k]++;
                for (int j1 = k + 1; j1 < fromSparse.size(); j1++)
                {
                  double[] inst_j = m_data.readInstance(fromSparse.get(j1))
                      .getFeatureArray();

                  double dist = m_distance.calculateDistance(inst_k, inst_j, subspace);
                  if (dist < this.epsilon[restrictedDims.size()])
                  {
                    influences[ids.size() + fromNeighbors.size() + k]++;
                    influences[ids.size() + fromNeighbors.size() + j1]++;
                    double value = m_kernel[restrictedDims.size()].getScaledKernelValue(
                        dist);
                    densities[ids.size() + fromNeighbors.size() + k] += value;
                    densities[ids.size() + fromNeighbors.size() + j1] += value;
                  }
                }
                timeWithrepeatedWork.pause();
                average += densities[ids.size() + fromNeighbors.size() + k];
                avgInfluences += influences[ids.size() + fromNeighbors.size() + k];
              }
              // Mean and population variance over every entry, own and pointed-in alike. Densities
              // 2, 4 and 6 give mean 4, variance 8/3 and a standard deviation of about 1.63.
              average = average / (1.0 * densities.length);
              avgInfluences = avgInfluences / influences.length;
              double stdDevInfluences = 0.0;
              for (int k = 0; k < densities.length; k++)
              {
                variance += ((densities[k] - average) * (densities[k] - average));
                stdDevInfluences += ((influences[k] - avgInfluences) * (influences[k] - avgInfluences));
              }
              variance = variance / (1.0 * densities.length);
              double std_dev = Math.sqrt(variance);
              if(std_dev==0.0){
                zeroStdDev++;
              }
              
              double std_dev_in = stdDevInfluences / influences.length;
              std_dev_in = Math.sqrt(std_dev_in);
              m_densityWork.pause();
              LinkedList<Double> betterApproximate = new LinkedList<Double>();
              toAddIDs = new ArrayList<Integer>();
              System.out.println("Betrachte Dimensionen " + restrictedDims + " in Zelle "
                  + coord + ":");
              // Final objects, those with no neighbour cell to wait for, supply the density
              // context attached to every outlier record of this cell.
              for (int k = 0; k < ids.size(); k++)
              {
                boolean finalFlag = false;
                LinkedList<Long> toVisit = areasToVisit[k];
                if (toVisit == null || toVisit.size() == 0)
                {
                  finalFlag = true;
                }
                if (finalFlag)
                {
                  betterApproximate.add(densities[k]);
                  toAddIDs.add(ids.get(k));
                }
              }
              double[] addArray = new double[betterApproximate.size()];
              for (int k = 0; k < betterApproximate.size(); k++)
              {
                addArray[k] = betterApproximate.get(k);
              }

              // compare is how many multiples of timesStdDev standard deviations the density lies
              // below the mean; above 1 the object is an outlier and its density is divided by the
              // entry count times compare. With mean 5, std 1, timesStdDev 2, density 1 and 20
              // entries, compare is 2 and the scaled density 1 / 40 = 0.025. A standard deviation
              // of 0 leaves compare at 0, so no object is flagged.
              for (int k = 0; k < ids.size(); k++)
              {
                double dense = densities[k];
                boolean finalFlag = false;
                long index = createIndex(ids.get(k), restrictedDims);
                LinkedList<Long> toVisit = areasToVisit[k];
                if (toVisit == null || toVisit.size() == 0)
                {
                  finalFlag = true;
                }
                double compare = 0.0;
                if (std_dev != 0.0){
                  compare = (average - dense) / (m_pars.timesStdDev * std_dev);
                }
                if (ids.get(k) == 4703 && doWeFind.containsAll(restrictedDims) && restrictedDims.containsAll(doWeFind))
                {
                  System.err.println("Compare-Wert: " + compare
                      + " bei Durchschnitt: " + average + " und eig. Dichte " + dense);
                  System.err.println("Anzahl Objekte in Zelle: " + ids.size());
                }
                boolean outlier = false;

                if (compare > 1)
                {
                  dense = dense / (densities.length * compare);
                  outlier = true;
                  outlierFirstPlace++;
                }

                // A near-border object cannot be decided yet: its MetaObject stores raw and scaled
                // density, influences, the final densities with its own density appended last and
                // the matching ids with its own id last, plus the count of cells it waits for, and
                // its id is listed under each of those cells.
                if (!finalFlag)
                {
                  ArrayList<Integer> temp2 = new ArrayList<Integer>(toAddIDs);
                  temp2.add(ids.get(k));
                  double[] temp = new double[addArray.length + 1];
                  for (int a = 0; a < addArray.length; a++)
                  {
                    temp[a] = addArray[a];
                  }
                  temp[temp.length - 1] = densities[k];

                  MetaObject mo = new MetaObject(ids.get(k), coord, restrictedDims,
                      densities[k], influences[k], temp, temp2);
                  mo.setNumberBorders(toVisit.size());
                  mo.setDensity(dense);
                  mo.setIDPosition(k);
                  if (!outlier)
                    mo.setNonOutlier();
                  neighbors.put(index, mo);
                  for (int a = 0; a < toVisit.size(); a++)
                  {
                    LinkedList<Integer> check = destinationOfIDs.get(toVisit.get(a));
                    if (check == null)
                    {
                      check = new LinkedList<Integer>();
                    }
                    check.add(ids.get(k));
                    destinationOfIDs.put(toVisit.get(a), check);
                  }
                }
                else if (outlier)
                {
                  // A final outlier's value is the dimensional factor times its scaled density,
                  // added only if it is not already an outlier in a higher space; counts, subspace
                  // and cell are recorded either way.
                  DescriptiveRankingObject ro = m_ranking.get(ids.get(k));
                  m_rankingWork.start();
                  if ((!ro.alreadyOutlierInHigherSpace(restrictedDims)))
                  {
                    ro
                        .addRegularOutlierValue(dimPartOfKernel[restrictedDims.size()]
                            * dense, addArray, toAddIDs);
                  }
                  ro.incTimesRecognizedOutlier();
                  ro.addOutlierDimensions(restrictedDims);
                  ro.addOutlierRegion(coord);
                  m_rankingWork.pause();
                }
              }

              // Taking the list out only now lets the scoring above use it while each pointing is
              // consumed once.
              fromNeighbors = this.destinationOfIDs.remove(cellIndex);
              if (fromNeighbors == null)
              {
                fromNeighbors = new LinkedList<Integer>();
              } else {
                numInfluencesOfNeighbors+=fromNeighbors.size();
              }

              // Each pending neighbour object loses one outstanding cell. If still flagged, it is
              // judged again against this cell's mean and deviation; not being an outlier here
              // counts as recovered, and its scaled density keeps the larger of old and new. With
              // no cells left an outlier is recorded and the entry removed; with cells left, one
              // non-outlier verdict clears the flag for good. Unflagged entries stay until
              // cleanUpAtOnce.
              for (int k = 0; k < fromNeighbors.size(); k++)
              {
                tempID = fromNeighbors.get(k);

                tempIndex = this.createIndex(tempID, restrictedDims);
                tempMo = neighbors.get(tempIndex);
                tempMo.decreaseNumberBorders();

                if (tempMo.isOutlier())
                {
                  double dense = 0.0;
                  double tempDense = tempMo.getDensity();
                  boolean outlier = true;
                  if (tempMo.isOutlier())
                  {
                    double compare = (average - densities[ids.size() + k])
                        / (m_pars.timesStdDev * std_dev);
                    if (compare > 1.0)
                    {
                      dense = densities[ids.size() + k]
                          / (densities.length * (1.0 * compare));
                    }
                    else
                    {
                      outlier = false;
                      dense = densities[ids.size() + k];
                    }
                    if (!outlier)
                    {
                      outlierRecovered++;
                    }
                    if ((tempDense) < (dense))
                    {
                      tempMo.setDensity(dense);
                    }
                  }
                  else
                  {
                    outlier = false;
                  }
                  if (!tempMo.moreBorders())
                  {
                    if (outlier)
                    {
                      DescriptiveRankingObject ro = m_ranking.get(tempID);
                      m_rankingWork.start();
                      if(!tempMo.getIDs().contains(tempID)){
                        System.err.println("Wieso ist "+tempID + " nicht hier drin?");
                        System.exit(1);
                      }
                      // The last slot of the attached densities is the object's own, set to its
                      // final scaled density before recording.
                      tempMo.getDensities()[tempMo.getDensities().length - 1] = tempMo.getDensity();
                      if ((!ro.alreadyOutlierInHigherSpace(restrictedDims)))
                      {
                        ro
                            .addRegularOutlierValue(dimPartOfKernel[restrictedDims.size()]
                                * tempMo.getDensity(), tempMo.getDensities(), tempMo.getIDs());
                      }
                      ro.incTimesRecognizedOutlier();
                      ro.addOutlierDimensions(tempMo.getDimensions());
                      ro.addOutlierRegion(tempMo.getCoordinates());
                      m_rankingWork.pause();
                    }
                    neighbors.remove(tempIndex);
                  }
                  else if (!outlier)
                  {
                    tempMo.setNonOutlier();
                  }
                }
               }

              // A sparse object turns dense when this cell's statistics do not flag it and at
              // least one other object lies within the radius; once its last cell is handled and
              // it is still sparse, it becomes a ground outlier and is removed.
              for (int k = 0; k < fromSparse.size(); k++)
              {

                SparseMetaObject smo = sparseNeighbors.get(createIndex(fromSparse.get(k),
                    restrictedDims));

                smo.decreaseNumberOfBorders();
                sparseNeighbors.put(createIndex(fromSparse.get(k), restrictedDims), smo);
                double compare = 0.0;
                if (std_dev != 0.0)
                {
                  compare = (average
                      - densities[ids.size() + fromNeighbors.size() + k])
                      / (m_pars.timesStdDev * std_dev);
                }

                if ((compare <= 1)
                    && (influences[ids.size() + fromNeighbors.size() + k] > 1)
                    && smo.stillSparse())
                {
                  smo.setDense();
                }

                if ((smo.getNumberOfBorders() == 0) && (smo.stillSparse()))
                {

                  DescriptiveRankingObject ro = m_ranking.get(smo.getID());
                  m_rankingWork.start();
                  if ((!ro.alreadyGroundOutlierInHigherSpace(smo.getDimensionality())))
                  {
                    ro.addGroundOutlier(smo.getRankingValue(), smo.getNumPrevIDs(), smo
                        .getObjectsInCell());
                  }
                  ro.incTimesRecognizedOutlier();
                  ro.incTimesPenalizedForBeingSparse();
                  ro.addSparseGroundDimension(smo.getDimensionality());
                  ro.addSparseGroundRegion(smo.getCoordinates());
                  m_rankingWork.pause();
                  sparseNeighbors.remove(createIndex(fromSparse.get(k), restrictedDims));
                }
              }

            }

        }
      }
      else
      {
        // Too few dimensions to form cells: extend the subspace further without splitting the
        // tree.
        subrank(fptree, i - 1, restrictedDims, numPrevIDs, 1);
      }

      restrictedDims.remove(restrictedDims.size() - 1);
      // When fewer than two dimensions remain, all pending border state is resolved and cleared,
      // so nothing carries into the next branch of the search.
      if (restrictedDims.size() < 2)
      {

        cleanUpAtOnce();
      }
    }

    return redundantBefore;
  }

  /**
   * Penalises one object of a sparse cell at once: its counters rise, a ground outlier value is
   * added unless it is already a ground outlier in a higher space, and the subspace and cell
   * coordinates are recorded in every case. cellObjects is the cell's object count, used with
   * numPrevIDs for the penalty.
   */
  private void handleSparseRegionObject(int ID, LinkedList<Integer> restrictedDims,
      ArrayList<Integer> coord, int numPrevIDs, int cellObjects)
  {
    DescriptiveRankingObject ro = m_ranking.get(ID);
    ro.incTimesRecognizedOutlier();
    ro.incTimesPenalizedForBeingSparse();
    m_rankingWork.start();
    if (!ro.alreadyGroundOutlierInHigherSpace(restrictedDims))
    {
      double densityPenalty = computeSparseDensityValue(restrictedDims.size(), (1.0
          * numPrevIDs / (1.0 * cellObjects)));
      ro.addGroundOutlier(densityPenalty, numPrevIDs, cellObjects);
    }
    ro.addSparseGroundDimension(restrictedDims);
    ro.addSparseGroundRegion(coord);
    m_rankingWork.pause();
  }

  /**
   * Resolves every pending record: neighbour objects still flagged become regular outliers with
   * their current scaled density, and unflagged ones are dropped. Ids still listed for unvisited
   * cells are counted, then both dense maps are emptied. Pending sparse objects are taken in
   * descending key order, which is descending object id since the id occupies the high bits, and
   * those still sparse become ground outliers before the sparse map is cleared.
   */
  private void cleanUpAtOnce()
  {
    tidyUp.start();
    Iterator<Long> index_it = neighbors.keySet().iterator();
    while (index_it.hasNext())
    {
      long index = index_it.next();
      if (index < 0){
        System.out.println("Kleiner null -> Überlauf");
      }
      MetaObject mo = neighbors.get(index);
      if (!mo.isOutlier())
        continue;
      m_rankingWork.start();
      DescriptiveRankingObject ro = m_ranking.get(mo.getID());
      if(!mo.getIDs().contains(mo.getID())){
        System.err.println("ID "+mo.getID() + " nicht enthalten in Liste...");
        System.exit(1);
      }
      // As in subrank, the object's own slot receives its final scaled density before the record
      // is added.
      mo.getDensities()[mo.getDensities().length - 1] = mo.getDensity();
      if (!ro.alreadyOutlierInHigherSpace(mo.getDimensions()))
      {
        ro.addRegularOutlierValue(dimPartOfKernel[mo.getDimensions().size()]
            * mo.getDensity(), mo.getDensities(), mo.getIDs());
      }
      ro.addOutlierDimensions(mo.getDimensions());
      ro.addOutlierRegion(mo.getCoordinates());
      ro.incTimesRecognizedOutlier();
      m_rankingWork.pause();

    }

    Iterator<LinkedList<Integer>> temp = destinationOfIDs.values().iterator();
    while (temp.hasNext())
    {
      LinkedList<Integer> add = temp.next();
      if (add != null)
      {
        borderVisitsSparedSparse += add.size();
      }
    }
    neighbors.clear();
    destinationOfIDs.clear();

    LinkedList<Long> sparseObjects = new LinkedList<Long>(sparseNeighbors.keySet());
    Collections.sort(sparseObjects, Collections.reverseOrder());
    for (int i = 0; i < sparseObjects.size(); i++)
    {
      SparseMetaObject smo = sparseNeighbors.get(sparseObjects.get(i));
      DescriptiveRankingObject ro = m_ranking.get(smo.getID());
      if (smo.stillSparse())
      {
        m_rankingWork.start();
        ro.incTimesPenalizedForBeingSparse();
        ro.incTimesRecognizedOutlier();
        if (!ro.alreadyGroundOutlierInHigherSpace(smo.getDimensionality()))
        {
          ro.addGroundOutlier(smo.getRankingValue(), smo.getNumPrevIDs(), smo
              .getObjectsInCell());
        }
        ro.addSparseGroundDimension(smo.getDimensionality());
        ro.addSparseGroundRegion(smo.getCoordinates());
        m_rankingWork.pause();
      }
    }
    sparseNeighbors.clear();
    tidyUp.pause();
  }

  /**
   * Chooses a kernel size from the subspace size: dimensions minus restrictedDims while
   * restrictedDims is at most dimensions minus minDimension, else minDimension, and returns that
   * size's dimensional factor times its kernel value at distance 0. With 10 dimensions and
   * minDimension 2, a 3-dimensional subspace uses size 7 and a 9-dimensional one size 2; the
   * chosen size lies between minDimension and dimensions, where kernels exist.
   */
  private double computeSparseDensityValue(int restrictedDims, double numPreviousIds)
  {
    int dims = restrictedDims <= m_pars.dimensions - m_pars.minDimension ? m_pars.dimensions
        - restrictedDims
        : m_pars.minDimension;
    return dimPartOfKernel[dims] * m_kernel[dims].getScaledKernelValue(0.0);
  }

  /**
   * Counts the cell as empty, drops dense-neighbour ids pointed at it because a sparse cell never
   * scores them, and penalises every object of the cell as handleSparseRegionObject does, using
   * the cell's object count. A tree with a zero root count adds nothing.
   */
  private void handleSparseRegion(FPTree sparseRegion, LinkedList<Integer> restrictedDims,
      ArrayList<Integer> coordinates, boolean[] subspace, int numPreviousIds)
  {
    clean.start();
    emptyCells[restrictedDims.size()] = emptyCells[restrictedDims.size()] + 1;
    long cellIndex = this.createCellIndex(coordinates, restrictedDims);
    LinkedList<Integer> temp = destinationOfIDs.remove(cellIndex);
    if (temp != null)
    {
      borderVisitsSparedSparse += temp.size();
    }

    FPTree specTree = sparseRegion;
    if (specTree.m_root.m_count > 0)
    {

      ArrayList<Integer> temp2 = specTree.m_root.getObjectIDs();
      for (int i = 0; i < temp2.size(); i++)
      {

        if(temp2.get(i)==1214){
          System.out.println("1214 wird betrachtet in "+restrictedDims+" "+ coordinates+" mit weiteren "+temp2.size()+" Objekten");
        }
        DescriptiveRankingObject ro = m_ranking.get(temp2.get(i));
        ro.incTimesRecognizedOutlier();
        m_rankingWork.start();
        ro.incTimesPenalizedForBeingSparse();
        if (!ro.alreadyGroundOutlierInHigherSpace(restrictedDims))
        {
          double densityPenalty = computeSparseDensityValue(restrictedDims.size(), (1.0 * numPreviousIds / (1.0 * temp2
              .size())));
          ro.addGroundOutlier(densityPenalty, numPreviousIds, temp2.size());
        }
        ro.addSparseGroundDimension(restrictedDims);
        ro.addSparseGroundRegion(coordinates);
        m_rankingWork.pause();
      }
    }
    clean.pause();
  }

  /**
   * Splits fptree along dim into cells through GridNDim and returns the populated ones; the sparse
   * regions go into the holder.
   */
  private Iterator<FPTree> getFurtherCandidatesIterator(FPTree fptree, int dim,
      Holder<LinkedList<FPTree>> sparseOnes)
  {
    GridNDim grid = new GridNDim(m_widthOfDimensions, fptree, dim);
    Iterator<FPTree> it = grid.getPopulatedRegions(0);
    sparseOnes.value = grid.getSparseRegions();
    return it;
  }

  /**
   * Allocates one slot per cell, s_maxGridsPerDimension to the power of the subspace size (121 for
   * width 11 and two dimensions), fills them by projecting the tree interval by interval, and
   * iterates the populated cells. Because every entry of m_widthOfDimensions holds the same width,
   * passing the full array to initGridRecursively gives the right width at each level.
   */
  private Iterator<FPTree> getCandidatesIterator(FPTree tree,
      LinkedList<Integer> dimensions, Holder<LinkedList<FPTree>> sparseOnes)
  {

    int cellCount = (int) Math.pow((double) GridManager.s_maxGridsPerDimension,
        (double) dimensions.size());
    FPTree[] fpTrees = new FPTree[cellCount];

    initGridRecursively(tree, fpTrees, dimensions, null, m_widthOfDimensions, 0);

    int[] widthOfDimensions = new int[dimensions.size()];
    for (int i = 0; i < widthOfDimensions.length; i++)
    {
      widthOfDimensions[i] = m_widthOfDimensions[dimensions.get(i)];
    }

    GridNDim grid = new GridNDim(widthOfDimensions, fpTrees, dimensions);
    Iterator<FPTree> it = grid.getPopulatedRegions(0);
    sparseOnes.value = grid.getSparseRegions();

    return it;
  }

  /**
   * Starts the recursion at the highest dimension index with an empty subspace, all objects and
   * fraction 1.0, then copies clones of every accumulator into an ascending OutlierRanking.
   * m_ranking is null afterwards, so each instance supports one run, and getRanking needs this
   * method first.
   */
  public void runSubRank()
  {
    subrank(m_initialTree, m_pars.dimensions - 1, null, m_initialTree.m_root
        .getObjectIDs().size(), 1.0);
    ranking = new OutlierRanking(m_data.getSize(), new AscendingComparator());
    Iterator<DescriptiveRankingObject> it = m_ranking.values().iterator();
    while (it.hasNext())
    {
      ranking.add((DescriptiveRankingObject) it.next().clone());
    }
    m_ranking = null;
  }

  /**
   * Prints the counters and timers gathered during the run; the mean pairwise object count is NaN
   * when no dense cell was scored.
   */
  public void printInfo()
  {
    System.out.println("Details:");
    System.out
        .println("Objekte in benachbarten Zellen herangezogen: "
            + this.numInfluencesOfNeighbors + " von insgesamt möglichen Nachbarn: "
            + this.numOfPossibleBorders);
    System.out.println("Nachbarbetrachtungen, die in sparse Regions liegen: "
        + this.borderVisitsSparedSparse);
    System.out.println("Abgebrochene Nachbarbetrachtungen wegen nicht-existenter Zellen: "
        + this.numAborts);
    System.out.println("Wegen Nachbarzellen nicht als Outlier erkannte Objekte: "
        + this.outlierRecovered);
    System.out.println("Überhaupt als Outlier klassifizierte Objekte: "
        + this.outlierFirstPlace);
    for (int i = m_pars.minDimension; i < numCells.length; i++)
    {
      System.out.println("Betrachtete Zellen bei " + i + " eingeschränkten Dims.: "
          + numCells[i] + " , davon leer: " + this.emptyCells[i]);
    }
    System.out.println("Zeit für Aufräumarbeiten: " + this.tidyUp.toString());
    System.out
        .println("Abgebrochene Iterationen dank KS-Test: "
            + this.recursionAbortedDueToUniformDistribution);
    System.out.println("Bei insgesamt getesteter Anzahl Iterationen dichter Zellen: "
        + this.overallDenseRegions);
    System.out.println("Zeit dafür: " + this.m_uniKS.toString()
        + " und für sparse Regions " + this.clean.toString());
    System.out.println("Insgesamt Durchläufe des bivariaten KS-Tests: "
        + this.cellsInMinDims);
    System.out
        .println("Abbrüche bedingt durch bivariaten KS-Test: " + this.abortsDueToBivariateKS);
    System.out.println("Dafür aufgewendete Zeit: " + this.m_biKS.toString());
    System.out.println("Zeit für Berechnung von auszuführenden Border-Betrachtungen: "
        + this.m_borders.toString());
    System.out.println("Zeit für Ranking-Arbeiten: " + this.m_rankingWork.toString());
    System.out.println("Zeit für Dichte-Berechnungen: " + this.m_densityWork.toString());
    System.out.println("Durchschnittliche Anzahl Objekte für paarweise Dichte: "
        + (1.0 * this.testGlobal / testAmount) + " , bei insgesamt #Objekte: "
        + this.testGlobal);
    System.out.println("Häufigkeit des Vorkommens von std_dev=0: "+this.zeroStdDev);
    System.out.println("Zeit für potenziell mehrfache Berechnungen der Dichten: "+this.timeWithrepeatedWork.toString());
    System.out.println("Find benötigte: "+this.find.toString());
  }

  /**
   * Reads the binary string of value from its last character, the lowest bit, adding the bit
   * position for each '1'; 5 is "101" and gives [0, 2], undoing dimensionalityToValue.
   */
  public LinkedList<Integer> valueToDimensions(int value)
  {
    LinkedList<Integer> result = new LinkedList<Integer>();
    StringBuffer sb = new StringBuffer(Integer.toBinaryString(value));
    int dim = 0;
    while (sb.length() > 0)
    {
      if (sb.charAt(sb.length() - 1) == '1')
      {
        result.add(dim);
      }
      sb = sb.deleteCharAt(sb.length() - 1);
      dim++;
    }
    return result;
  }

  /**
   * For minPattern above 0, each subspace of two or more dimensions whose largest cell held a
   * nonzero count below minPattern but at least minPattern - 2 has correctGroundOutlierImportance
   * applied to the ranking objects reached through the ranking's iteration; with minPattern 10
   * that selects counts 8 and 9. The ranking is then sorted and returned.
   */
  public OutlierRanking getRanking(int minPattern)
  {
    Timer conversion = new Timer();
    System.out.println("Maximaler Integer-Dim-Wert: "+this.maxDimValue+"; Objekte in high: "+high.size());
    if(minPattern>0){
      Iterator<Integer> it = high.keySet().iterator();
      while(it.hasNext()){
        int dim = it.next();
        int value = high.get(dim);
        if(value!=0 && value<minPattern && value >= (minPattern-2)){
          LinkedList<Integer> dims = this.valueToDimensions(dim);
          if(dims.size()<2)
            continue;
          while(ranking.hasNext()){
            conversion.start();
            DescriptiveRankingObject dro = (DescriptiveRankingObject) ranking.next();
            dro.correctGroundOutlierImportance(dims, value);
            conversion.pause();
          }
        }
      }
    }
    System.out.println("Zeit für Dimensionserkennung: "+conversion.toString());
    ranking.sort();
    return ranking;
  }

  /**
   * Depth first: at each level every interval of that level's dimension becomes an item, and
   * fpgrowth_fast on it yields the tree of objects in that interval, which the next level splits
   * further. At the last level the tree is stored at the index of the reversed coordinates, so two
   * dimensions of width 3 fill 9 slots. coord is one shared path list, grown before and shrunk
   * after each interval.
   */
  private void initGridRecursively(FPTree initialTree, FPTree[] trees,
      LinkedList<Integer> dimensions, ArrayList<Integer> coord, int[] widthOfDimensions,
      int recursionLevel)
  {

    if (recursionLevel >= dimensions.size())
    {
      return;
    }

    if (coord == null)
    {
      coord = new ArrayList<Integer>();
    }

    for (int intervall = 0; intervall < widthOfDimensions[recursionLevel]; intervall++)
    {
      coord.add(intervall);
      int item = ItemConverter.convert(false, dimensions.get(recursionLevel), intervall);

      FPTree tree = initialTree.fpgrowth_fast(item);
      if (recursionLevel == dimensions.size() - 1)
      {
        ArrayList<Integer> temp = new ArrayList<Integer>(coord);
        Collections.reverse(temp);
        trees[GridNDim.coordToIndex(temp, widthOfDimensions)] = tree;
      }
      else
      {

        initGridRecursively(tree, trees, dimensions, coord, widthOfDimensions,
            recursionLevel + 1);
      }
      coord.remove(coord.size() - 1);

    }
  }

  // Combines object id and subspace bitmask into a single key.
  private long createIndex(int id, LinkedList<Integer> dims)
  {
    // Builds the same subspace bitmask as dimensionalityToValue and places it below the id shifted
    // left by dimensions bits; since the mask stays under 2 to the dimensions, each id and
    // subspace pair gets its own key. With 4 dimensions, id 3 and dims {0, 2}: (3 << 4) + 5 = 53.
    long dimIndex = 0;
    for (int i = m_pars.dimensions - 1; i >= 0; i--)
    {
      for (int j = 0; j < dims.size(); j++)
        if (dims.get(j) == i)
        {
          dimIndex |= 1;
          break;
        }
      dimIndex <<= 1;
    }
    dimIndex >>= 1;
    return ((long) id << m_pars.dimensions) + dimIndex;
  }

  // Combines grid cell index and subspace bitmask into a single key.
  private long createCellIndex(ArrayList<Integer> coords, LinkedList<Integer> dims)
  {
    // The cell index from GridNDim is shifted left by dimensions bits and the subspace mask added,
    // so the same coordinates in different subspaces map to different keys.
    long cell = GridNDim.coordToIndex(coords, m_widthOfDimensions);
    long dimIndex = 0;
    for (int i = m_pars.dimensions - 1; i >= 0; i--)
    {
      for (int j = 0; j < dims.size(); j++)
        if (dims.get(j) == i)
        {
          dimIndex |= 1;
          break;
        }
      dimIndex <<= 1;
    }
    dimIndex >>= 1;
    cell <<= m_pars.dimensions;
    return (dimIndex + cell);
  }

  /**
   * Expects two arguments: "bin" for a binary DBStorage or anything else for an ARFF file, and the
   * XML parameter file. After the run it reads the evaluation file of known outliers, takes the
   * ranking from getRanking, and writes ranking, precision, subspace-match, per-subspace density
   * and per-dimension histogram files into a timestamped directory, whose best result is finally
   * renamed to best.
   */
  public static void main(String[] args) throws IOException
  {
    if (args.length != 2)
    {
      System.err.println("Fehler: Parameter <bin|arff> <xmlFile>");
      System.exit(1);
    }

    Parameters param = new Parameters();
    ParseParameters pp = new ParseParameters(param, args[1]);
    pp.parseXML();

    // For binary input the structure is loaded and set on the storage before the data set is read.
    DBStorage dbstorage;
    if (args[0].equals("bin"))
    {
      dbstorage = new DBStorage(new File(param.file));
      dbstorage.setDataSet(dbstorage.loadStructure());
    }
    else
    {
      ArffLoader loader = new ArffLoader();
      loader.setFile(new File(param.file));
      dbstorage = new ArffStorage(loader.getDataSet());
    }
    param.dimensions = dbstorage.getDataSet().getNumDimensions();

    // Timestamp to the millisecond that names the output directory.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd_kk''mm''ss''SSS");
    String stamp = sdf.format(new Date());

    int numberOutliers = 0;
    for (int i = 0; i < dbstorage.getSize(); i++)
    {
      // The column after the features holds a label; negative values mark the outliers the
      // evaluation counts.
      if (dbstorage.readInstance(i).getArray()[param.dimensions] < 0)
      {
        numberOutliers++;
      }
    }

    String evalFile = param.evalFile;
    System.out.println(evalFile);
    String time;
    Timer timer = new Timer();
    SubRank locout = new SubRank(dbstorage, param);
    timer.start();
    locout.runSubRank();
    time = timer.toString();
    locout.printInfo();

    System.out.println("Duration: " + time);
    LinkedList<Integer> patterns = new LinkedList<Integer>();

    // Pattern values 0, 2, up to 100, each a candidate minPattern for getRanking.
    for (int i = 0; i <= 100; i += 2)
    {
      patterns.add(i);
    }

    param.rankingThreshold.add(dbstorage.getSize());

    // Paths are joined with backslashes.
    param.outputDirectory += "\\" + stamp + "\\";
    double rankingBinaryResult;
    double rankingEditResult;
    double[] rankingGreedyResult = { 0.0 };
    double rankingGreedyAll = 0.0;
    String allOutlier = "allOutlier.txt";
    String allResults = "result.txt";
    String noise = "noise.txt";
    NumberFormat format = new DecimalFormat("#0.00#####");
    String precRecall = "precisionRecall.txt";
    String recallDesc = "recDesc.txt";
    String descInclusion = "recDescInclusion.txt";
    String values = "rankingValues.txt";
    String histDirectory = "histograms";
    String lociPlotDirectory = "distances";
    String topten = "top10.txt";
    int top = 10;
    String[] topLines = new String[param.dimensions];

    FileWriter fwAO = null;
    FileWriter fwAll = null;
    FileWriter fwNoise = null;
    FileWriter fwPR = null;
    FileWriter fwRD = null;
    FileWriter fwInc = null;
    FileWriter fwValues = null;
    FileWriter fwTop = null;
    FileWriter fwPlot = null;
    FileWriter outlierIds = null;
    FileWriter fwHist = null;

    FileInputStream fis = null;
    BufferedReader br = null;
    File file = new File(evalFile);
    LinkedList<Integer> outlierIDs = new LinkedList<Integer>();
    LinkedList<int[]> outlierDims = new LinkedList<int[]>();
    LinkedList<LinkedList<Integer>> outlierSubspaces = new LinkedList<LinkedList<Integer>>();

    try
    {
      fis = new FileInputStream(file);
      br = new BufferedReader(new InputStreamReader(fis));
      String read = br.readLine();

      // Line format: <id> <number> <dims...> <cluster dims...>, '#' starts a comment
      while (read != null)
      {
        // A line starting with '#' is skipped; any parse failure, including an empty line, ends
        // reading with a printed stack trace and keeps the entries read so far. For "17 2 3 5 3 5
        // 8" the id is 17, the outlier dimensions are [3, 5] and the cluster subspace is [3, 5,
        // 8].
        if (read.charAt(0) == '#')
        {
          read = br.readLine();
          continue;
        }
        int pos = read.indexOf(' ');
        outlierIDs.add(Integer.parseInt(read.substring(0, pos)));
        read = read.substring(pos + 1);

        pos = read.indexOf(' ');
        int number = Integer.parseInt(read.substring(0, pos));
        read = read.substring(pos + 1);

        int[] dimsOut = new int[number];
        for (int i = 0; i < number; i++)
        {
          pos = read.indexOf(' ');
          dimsOut[i] = Integer.parseInt(read.substring(0, pos));
          read = read.substring(pos + 1);
        }
        outlierDims.add(dimsOut);

        pos = read.indexOf(' ');
        LinkedList<Integer> dims = new LinkedList<Integer>();
        while (pos != -1)
        {
          int dim = Integer.parseInt(read.substring(0, pos));
          dims.add(dim);
          read = read.substring(pos + 1);
          pos = read.indexOf(' ');
        }
        // The last token has no trailing space, so it is parsed after the loop.
        dims.add(Integer.parseInt(read));
        outlierSubspaces.add(dims);

        read = br.readLine();
      }
      br.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      closeQuietly(br);
      closeQuietly(fis);
    }
    System.out.println("Es folgen die eingelesenen Outlier-Daten:");
    for (int i = 0; i < outlierIDs.size(); i++)
    {
      System.out.println("Outlier ID: " + outlierIDs.get(i));
      for (int j = 0; j < outlierDims.get(i).length; j++)
      {
        System.out.println("Outlier Dim: " + outlierDims.get(i)[j]);
      }
      System.out.println("Outlier Cluster-Dims: " + outlierSubspaces.get(i));

      System.out.println("-------------------------------------------");
    }

    // Starts below every result, so the first written result replaces it and sets
    // bestDirectory.
    double bestValue = Double.NEGATIVE_INFINITY;
    String bestDirectory = "";
    for (int k = 0; k < patterns.size() && k <= 0; k++)
    {
      OutlierRanking result = locout.getRanking(patterns.get(k));

      String directory = param.outputDirectory;
      stamp = "pattern=" + patterns.get(k);

      File tempFile = new File(directory + stamp + "\\");
      if (tempFile.exists())
      {
        tempFile.delete();
      }
      tempFile = new File(directory + stamp + "\\");
      tempFile.mkdirs();
      tempFile = null;
      directory = param.outputDirectory + stamp + "\\";
      if (param.rankingThreshold.size() == 0)
        param.rankingThreshold.add(dbstorage.getSize());
      System.out.println("Die an RankingEvaluation übergebene Anzahl Outliers lautet: "
          + numberOutliers);

      rankingBinaryResult = 0;
      rankingEditResult = 0;
      rankingGreedyResult = new double[] { 0.0 };
      rankingGreedyAll = 0.0;

      // The histogram and density-plot subdirectories are created before any writer opens; the
      // top-ten file lives in the histogram directory.
      File histDir = new File(directory + "/" + histDirectory);
      histDir.mkdirs();

      File plotDir = new File(directory + "/" + lociPlotDirectory);
      plotDir.mkdirs();

      try
      {
        // Each output file is deleted if present and then reopened, so a rerun into the same
        // directory starts from empty files.
        File fileValues = new File(directory + values);
        if (fileValues.exists())
        {
          fileValues.delete();
        }
        fileValues = new File(directory + values);
        fwValues = new FileWriter(fileValues);

        File fileReCallDescInc = new File(directory + descInclusion);
        if (fileReCallDescInc.exists())
        {
          fileReCallDescInc.delete();
        }
        fileReCallDescInc = new File(directory + descInclusion);
        fwInc = new FileWriter(fileReCallDescInc);

        File fileReCallDesc = new File(directory + recallDesc);
        if (fileReCallDesc.exists())
        {
          fileReCallDesc.delete();
        }
        fileReCallDesc = new File(directory + recallDesc);
        fwRD = new FileWriter(fileReCallDesc);

        File fileAO = new File(directory + allOutlier);
        if (fileAO.exists())
        {
          fileAO.delete();
        }
        fileAO = new File(directory + allOutlier);
        fwAO = new FileWriter(fileAO);

        File fileAll = new File(directory + allResults);
        if (fileAll.exists())
        {
          fileAll.delete();
        }
        fileAll = new File(directory + allResults);
        fwAll = new FileWriter(fileAll);

        File fileNoise = new File(directory + noise);
        if (fileNoise.exists())
        {
          fileNoise.delete();
        }
        fileNoise = new File(directory + noise);
        fwNoise = new FileWriter(fileNoise);
        File filePR = new File(directory + precRecall);
        if (filePR.exists())
        {
          filePR.delete();
        }
        filePR = new File(directory + precRecall);
        fwPR = new FileWriter(filePR);

        File fileTop = new File(histDir.getAbsolutePath() + "/" + topten);
        if (fileTop.exists())
        {
          fileTop.delete();
        }
        fileTop = new File(histDir.getAbsolutePath() + "/" + topten);
        fwTop = new FileWriter(fileTop);

        outlierIds = new FileWriter(new File(directory + "praktikum.txt"));

        fwAll.write("# LOCOUT-Ranking auf " + dbstorage.getSize() + " Objekten der Dimensionen "
            + param.dimensions + " aus " + args[0] + "\n");
        fwAll
            .write("# Parameter: CellSize; minSupport; sigLevel; timesStdDev; Epsilon; minPattern\n");
        fwAll.write("# " + param.cellSize + ";" + param.minSupport + ";"
            + param.sigLevel + ";" + param.timesStdDev + ";" + param.epsilon + ";"
            + patterns.get(k) + "\n");
        fwAll.write("# " + time + "\n");
        fwAll.write("# Ranking-Koeffizient (Binär): " + rankingBinaryResult + " bei "
            + numberOutliers + " Outliers.\n");
        fwAll.write("# Ranking-Koeffizient (Edit): " + rankingEditResult + " bei "
            + numberOutliers + " Outliers.\n");

        for (int i = 0; i < rankingGreedyResult.length; i++)
        {
          fwAll.write("# Ranking-Koeffizient bei ersten "
              + param.rankingThreshold.get(i) + " Objekten (Greedy): "
              + rankingGreedyResult[i] + " bei " + numberOutliers + " Outliers.\n");
        }
        fwAll.write("# Ranking-Koeffizient (Greedy vs. Uniform): " + rankingGreedyAll
            + " bei " + numberOutliers + " Outliers.\n");

        // Counts known outliers met so far in rank order, starting at 1.
        int countOutlier = 1;

        while (result.hasNext())
        {
          DescriptiveRankingObject ro = (DescriptiveRankingObject) result.next();
          if (ro.getRankingPosition() < 430)
          {
            outlierIds.write(ro.getObjectID() + "\n");
          }

          int idFound = -1;
          boolean correctSubspace = false;
          boolean subspaceIncluded = false;
          // Known ids are scanned in order and the scan stops at the first larger id, so the
          // evaluation file must list ids in ascending order.
          for (int j = 0; j < outlierIDs.size(); j++)
          {
            if (ro.getObjectID() == outlierIDs.get(j))
            {
              idFound = j;
              break;
            }
            else if (outlierIDs.get(j) > ro.getObjectID())
            {
              break;
            }
          }

          if (idFound > -1)
          {
            LinkedList<LinkedList<Integer>> dims = ro.getOutlierDimensions();

            // correctSubspace needs an outlier subspace that holds every relevant dimension and is
            // a subset or superset of the cluster subspace; subspaceIncluded needs only the first
            // condition. Sparse ground subspaces are checked only when the regular ones fail a
            // condition.
            for (int j = 0; j < dims.size(); j++)
            {
              if (containsAll(dims.get(j), outlierDims.get(idFound)))
              {
                if (outlierSubspaces.get(idFound).containsAll(dims.get(j))
                    || dims.get(j).containsAll(outlierSubspaces.get(idFound)))
                {
                  correctSubspace = true;
                  break;
                }
              }
            }

            for (int j = 0; j < dims.size(); j++)
            {
              if (containsAll(dims.get(j), outlierDims.get(idFound)))
              {
                subspaceIncluded = true;
                break;
              }
            }

            if (!correctSubspace)
            {
              dims = ro.getSparseGroundDimensions();

              for (int j = 0; j < dims.size(); j++)
              {
                if (containsAll(dims.get(j), outlierDims.get(idFound)))
                {
                  if (outlierSubspaces.get(idFound).containsAll(dims.get(j))
                      || dims.get(j).containsAll(outlierSubspaces.get(idFound)))
                  {
                    correctSubspace = true;
                    break;
                  }
                }
              }
            }
            if (!subspaceIncluded)
            {
              dims = ro.getSparseGroundDimensions();

              for (int j = 0; j < dims.size(); j++)
              {
                if (containsAll(dims.get(j), outlierDims.get(idFound)))
                {
                  subspaceIncluded = true;
                  break;
                }
              }
            }

            // Writes the running count of matched known outliers, 1 or 0 for the match, and the
            // ranking position.
            if (correctSubspace)
            {
              fwRD.write(countOutlier + ",1," + ro.getRankingPosition() + "\n");
            }
            else
            {
              fwRD.write(countOutlier + ",0," + ro.getRankingPosition() + "\n");
            }
            if (subspaceIncluded)
            {
              fwInc.write(countOutlier + ",1," + ro.getRankingPosition() + "\n");
            }
            else
            {
              fwInc.write(countOutlier + ",0," + ro.getRankingPosition() + "\n");
            }
            countOutlier++;
            if (ro.getOutlierDimensions().size() != ro.getOutlierRegions().size())
            {
              System.out.println("Irgendwo wird falsch eingefügt!");
              System.exit(1);
            }
          }
          // One file per regular outlier record, listing its attached densities in ascending order
          // with their ids; a record whose ids lack the object's own id, or whose lists differ in
          // length, stops the program.
          for (int a = 0; a < ro.getOutlierDimensions().size(); a++)
          {
            LinkedList<Integer> subspace = ro.getOutlierDimensions().get(a);
            File plot = new File(plotDir.getAbsolutePath() + "/"
                + ro.getRankingPosition() + "o" + ro.getObjectID() + "_"
                + subspace.toString() + ro.getOutlierRegions().get(a).toString()
                + ".txt");
            if (plot.exists())
              plot.delete();
            plot = new File(plotDir.getAbsolutePath() + "/" + ro.getRankingPosition()
                + "o" + ro.getObjectID() + "_" + subspace.toString()
                + ro.getOutlierRegions().get(a).toString() + ".txt");
            fwPlot = new FileWriter(plot);
            ArrayList<Double> densities = ro.getAttachedDensities(a);
            ArrayList<Integer> ids = ro.getAttachedIDs(a);
            if (!ids.contains(ro.getObjectID()))
            {
              System.err.println("Lister der IDs muss eigene ID beinhalten");
              System.exit(1);
            }
            if (densities.size() != ids.size())
            {
              System.err.println("IDs und Densities müssen gleich lang sein!");
              System.exit(1);
            }
            LinkedList<SimpleRankingObject> output = new LinkedList<SimpleRankingObject>();
            for (int b = 0; b < densities.size(); b++)
            {
              output.add(new SimpleRankingObject(densities.get(b), ids.get(b), ids
                  .get(b)));
            }
            int count = 1;
            Collections.sort(output, new AscendingComparator());
            for (int z = 0; z < output.size(); z++)
            {
              fwPlot.write((count++) + ";" + format.format(output.get(z).getRankingValue())
                  + ";" + output.get(z).getObjectID() + "\n");
            }
            fwPlot.close();
          }

          File hist = new File(histDir.getAbsolutePath() + "/" + ro.getRankingPosition()
              + "o" + ro.getObjectID() + ".txt");
          if (hist.exists())
            hist.delete();
          hist = new File(histDir.getAbsolutePath() + "/" + ro.getRankingPosition() + "_o"
              + ro.getObjectID() + ".txt");
          fwHist = new FileWriter(hist);
          // Each record's value is split evenly over its dimensions and divided by the object's
          // final ranking value: a value of 0.4 over dimensions [1, 3] with final value 2.0 adds
          // 0.1 to each. Cleared sparse records are left out.
          int[] dimCount = new int[param.dimensions];
          double[] relativeWeight = new double[param.dimensions];
          double finalValue = ro.getRankingValue();
          for (int t = 0; t < ro.getSparseGroundDimensions().size(); t++)
          {
            if (!ro.sparseSubspaceCleared(t))
            {
              LinkedList<Integer> work = ro.getSparseGroundDimensions().get(t);
              for (int y = 0; y < work.size(); y++)
              {
                dimCount[work.get(y)]++;
                relativeWeight[work.get(y)] += (ro.getGroundOutlierValues().get(t) / (work
                    .size() * finalValue));
              }
            }
          }

          for (int t = 0; t < ro.getOutlierDimensions().size(); t++)
          {
            LinkedList<Integer> work = ro.getOutlierDimensions().get(t);
            for (int y = 0; y < work.size(); y++)
            {
              dimCount[work.get(y)]++;
              relativeWeight[work.get(y)] += (ro.getRegularOutlierValues().get(t) / (work
                  .size() * finalValue));
            }
          }
          for (int t = 0; t < dimCount.length; t++)
          {
            fwHist.write(t + ";" + dimCount[t] + ";" + format.format(relativeWeight[t])
                + "\n");
          }

          fwHist.close();

          if (countOutlier - 1 <= top)
          {
            for (int t = 0; t < dimCount.length; t++)
            {
              if (countOutlier == 2)
              {
                topLines[t] = format.format(relativeWeight[t]) + ";";
              }
              else
              {
                topLines[t] += format.format(relativeWeight[t]) + ";";
              }
            }

          }

          // Every object goes into the value list and the full report; labelled outliers also go
          // to the outlier report, and the precision file marks each position 1 or 0 by label.
          fwValues.write(ro.getRankingPosition() + ";"
              + format.format(ro.getRankingValue()) + "\n");
          StringBuffer sb = new StringBuffer();
          sb.append(String.format(ro.getRankingPosition() + ".\t" + ro.getObjectID()
              + "\t%1$16.16f\t# Outlier: " + ro.getTimesRecognizedOutlier()
              + " (davon durch höherdim. bereits abgedeckt: "
              + ro.getTimesHigherOutlierRecognized() + " ,bzgl. sparse Regions "
              + ro.getTimesHigherGroundOutlierRecognized() + ")\t"
              + "Penalty (minDim): %2$d ->" + ro.getSparseGroundDimensions() + " : "
              + ro.getSparseGroundRegions() + "\n", ro.getRankingValue(), ro
              .getTimesPenalizedForBeingSparse()));
          sb.append("\tRegulär: " + ro.getRegularOutlierValues() + " in Dims: "
              + ro.getOutlierDimensions() + " bzw. Zellen: " + ro.getOutlierRegions());

          sb.append("\n");
          fwAll.write(sb.toString());
          if (dbstorage.readInstance(ro.getObjectID()).getArray()[param.dimensions] < 0)
          {
            fwAO.write(sb.toString());
            fwPR.write(ro.getRankingPosition() + ";1\n");
          }
          else
          {
            fwPR.write(ro.getRankingPosition() + ";0\n");
          }

        }

        // The finally block closes these writers again; closing an already closed writer has no
        // effect.
        fwAO.close();
        fwAll.close();
        fwNoise.close();
        fwPR.close();
        fwRD.close();
        fwInc.close();
        fwValues.close();
        fwTop.close();
        outlierIds.close();

        if (rankingGreedyResult[rankingGreedyResult.length - 1] > bestValue)
        {
          bestValue = rankingGreedyResult[rankingGreedyResult.length - 1];
          bestDirectory = directory;
        }
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      finally
      {
        closeQuietly(fwAO);
        closeQuietly(fwAll);
        closeQuietly(fwNoise);
        closeQuietly(fwPR);
        closeQuietly(fwRD);
        closeQuietly(fwInc);
        closeQuietly(fwValues);
        closeQuietly(fwTop);
        closeQuietly(outlierIds);
        closeQuietly(fwPlot);
        closeQuietly(fwHist);
      }
      if (param.emailDesired)
      {
        new ResultEmail(param, "LOCOUT", stamp, time);
      }
    }

    File toCopy = new File(bestDirectory);
    File dest = new File(param.outputDirectory + "/best");
    if (!toCopy.renameTo(dest))
    {

      System.out.println("Umbenennen zu " + dest.getAbsolutePath() + " fehlgeschlagen!");
    }
  }

  /**
   * Ignores null and prints rather than throws a close failure, so one failing writer does not
   * keep the others from being closed.
   */
  private static void closeQuietly(Closeable c)
  {
    if (c == null)
      return;
    try
    {
      c.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  // True if dims holds every dimension of outlierDims.
  private static boolean containsAll(LinkedList<Integer> dims, int[] outlierDims)
  {
    // An empty outlierDims array gives true; each check is a linear search of the list.
    for (int d : outlierDims)
      if (!dims.contains(d))
        return false;
    return true;
  }

  /**
   * Returns pi^(d/2) / gamma(d/2), as the factors 2 cancel; for d = 2 that is pi, and for d = 3 it
   * is pi^1.5 / (sqrt(pi) / 2) = 2 pi, about 6.283. dims must be at least 1 for gamma to end.
   */
  public static double getDimensionalPart(int dims)
  {
    double volUnitSphere = 2.0 * Math.pow(Math.PI, (dims / 2.0));
    volUnitSphere /= (gamma(dims / 2.0) * 2.0);
    return volUnitSphere;
  }

  /**
   * Recurses with n - 1 until it reaches 1 or 0.5, so it ends only for positive whole or
   * half-whole n; gamma(2.5) = 1.5 * 0.5 * sqrt(pi), about 1.329.
   */
  private static double gamma(double n)
  {
    if (n == 1)
      return 1;
    else if (n == 0.5)
    {
      return Math.sqrt(Math.PI);
    }
    else
      return (n - 1) * gamma(n - 1);
  }

  /**
   * Prints the tabs, then the node and its first getChildPos children one level deeper; for null
   * only the tabs are printed, with no line break.
   */
  public static void showTree(FPNode node, int tabs)
  {
    for (int i = 0; i < tabs; i++)
    {
      System.out.print("\t");
    }

    if (node != null)
    {
      System.out.println(node.toString2());

      for (int i = 0; i < node.getChildPos(); i++)
      {
        showTree(node.getChildNodes()[i], tabs + 1);
      }
    }
    else
    {
      return;
    }

  }
}
