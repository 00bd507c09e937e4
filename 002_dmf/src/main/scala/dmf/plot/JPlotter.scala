package dmf.plot

import scala.collection.JavaConversions._

import java.io._

import scalax.file.Path

import org.apache.batik.dom.GenericDOMImplementation
import org.apache.batik.svggen.SVGGraphics2D
import org.jfree.chart.axis.NumberAxis
import org.jfree.chart.ChartFactory
import org.jfree.chart.ChartFrame
import org.jfree.chart.ChartUtilities
import org.jfree.chart.JFreeChart
import org.jfree.chart.plot.CategoryPlot
import org.jfree.chart.plot.PlotOrientation
import org.jfree.data.statistics.BoxAndWhiskerItem
import org.jfree.data.statistics.DefaultBoxAndWhiskerCategoryDataset

import java.awt.Font
import java.awt.Color

import dmf.Implicits._

object JPlotter {

  /**
   * Renders the chart into an SVG DOM of sizeX by sizeY pixels and writes it to filename as UTF-8.
   * An existing file at that path is overwritten.
   */
  def exportChartAsSVG(
    chart: JFreeChart,
    sizeX: Int,
    sizeY: Int,
    filename: String
  ) = {
    // Get a DOMImplementation.
    val domImpl = GenericDOMImplementation.getDOMImplementation();

    // Create an instance of org.w3c.dom.Document.
    val document = domImpl.createDocument(null, "svg", null);
    
    // Create an instance of the SVG Generator.
    val svgGenerator = new SVGGraphics2D(document)
    
    // render
    chart.draw(svgGenerator, new java.awt.Rectangle(sizeX, sizeY))

    // Finally, stream out SVG to the file using
    // UTF-8 encoding.
    val useCSS = true // we want to use CSS style attribute
    val outputStream = new FileOutputStream(filename)
    val out = new OutputStreamWriter(outputStream, "UTF-8")
    // With useCSS set, styling goes into CSS style attributes.
    svgGenerator.stream(out, useCSS)
    outputStream.flush()
    outputStream.close()
  }

  def displayChart(
    chart : JFreeChart,
    title : String = "Plot"
  ) = {
    val frame = new ChartFrame(title, chart)
    frame.pack()
    frame.setVisible(true)
  }

  def example01() = {
    import org.jfree.data.general.DefaultPieDataset

    val dataset = new DefaultPieDataset()
    dataset.setValue("Category 1", 43.2)
    dataset.setValue("Category 2", 27.9)
    dataset.setValue("Category 3", 79.5)

    val chart : JFreeChart = ChartFactory.createPieChart(
        "Sample Pie Chart", // chart title
        dataset,            // data
        true,               // include legend
        true,
        false
    )

    exportChartAsSVG(
      chart,
      500, 300,
      "test.svg"
    )
    ChartUtilities.saveChartAsPNG(new File("test.png"), chart, 500, 300)

    // shown only after the export, so the event thread does not paint the chart while it is drawn here
    displayChart(chart, "First")
    displayChart(chart, "Second")

    println("here")
  }

  // something like a see-all-in-one routine for all kind of dot-plots
  // or bar plots
  class PropertiesCategoryPlot(

    // series to be plotted (see below)
    var series : Array[Array[Array[Double]]] = null,

    // filename of the exported plot (if None, nothing is exported)
    var fn : Option[Path] = None,

    // an optional title printed on top of the plot
    var title : String = null,
    
    // axis titles
    var xAxisTitle : String = "X",
    var yAxisTitle : String = "Y",

    // names of the individual series
    var seriesNames : Option[ Array[String] ] = None,

    // labels for the data points on the x-axis, if none just numbers will
    // appear
    var xLabels : Option[ Array[String] ] = None,

    // resolution of the bitmap, if not specified, 800 x 600 is used
    var resolution : Option[ (Int, Int) ] = None,

    // range of the x-axis, if not set, it is chosen automatically
    var xRange : Option[ (Double, Double) ] = None,

    // like xRange but for y...
    var yRange : Option[ (Double, Double) ] = None,

    // font size values for scaling...
    var fontSize1 : Int = 18,
    var fontSize2 : Int = 20,

    // data series must be provided as nested array with shape:
    //
    // series.length : the number of individual series
    // series(i).length : the number of data points on the x-axis (same for
    //   every series i)
    // series(i)(j).length : two options
    //   - the length is 2 which means the first value is taken as the mean
    //     and the second one is the standard deviation
    //   - if the length is larger than 2, the mean and the standard deviation
    //     are calculated from the provided values
    var errorBarType : String = "auto", // auto, onlyMaS, rawData

    // hide legend
    var hideLegend : Boolean = false,

    // draw error bars for mode == "lines"
    var withErrorBars : Boolean = true,

    // plot mode - can be
    //   lines : just the mean values connected by straight lines
    //   bars : draw a box-and-wishker plot
    var mode : String = "bars"
  )

  /**
   * Builds a category chart from prop in "bars" or "lines" mode. The chart is only written out
   * when prop.fn is set; resolution only affects that export.
   */
  def genericCategoryPlot(prop : PropertiesCategoryPlot) = {
    // checks...
    if (prop.series == null)
      println("Plot error: not data series specified")
    // These checks only print a message and execution continues. The asserts below are what stop
    // on mismatched lengths.
    if (prop.series.length == 0)
      println("Plot error: input series is empty")
    if (prop.series.map(s => s.length).toSet.size != 1)
      println("Plot error: number of x-axis values differs between series")

    // Reading series(0) requires at least one series.
    val nxAxisValues = prop.series(0).length

    val xLabels : Array[String] = if (prop.xLabels != None)
      prop.xLabels.get
    else
      (0 until nxAxisValues).map(i => (i.toString)).toArray
    // Every series must have exactly one value per x label, whether the labels are given or
    // generated.
    assert(prop.series.map(s => (s.length == xLabels.length)).reduce(_ && _))

    val seriesNames : Array[String] = if (prop.seriesNames != None)
      prop.seriesNames.get
    else
      prop.series.indices.map( i => "Series "+i ).toArray
    // There must be one name per series.
    assert(prop.series.length == seriesNames.length)

    val (resX, resY) = if (prop.resolution != None)
      prop.resolution.get
    else
      (800, 600)

    // fontSize1 is used for tick labels and legend items, fontSize2 for axis titles. If "Ubuntu"
    // is not installed, AWT substitutes a default font.
    val fontTick = new Font("Ubuntu", Font.PLAIN, prop.fontSize1)
    val fontLabl = new Font("Ubuntu", Font.PLAIN, prop.fontSize2)
    
    val series = prop.series

    var chart : JFreeChart = prop.mode match {
      case "bars" => {
        // mean and sdev for a data point
        val dataset = new DefaultBoxAndWhiskerCategoryDataset()
        for (i <- series.indices) {
          for (j <- series(i).indices) {
            if (prop.errorBarType == "auto") {
              // The raw values go to the dataset as a Java list, and the box and whisker
              // statistics are computed from them.
              dataset.add((series(i)(j) : Seq[Double]), seriesNames(i), xLabels(j))
            } else if (prop.errorBarType == "onlyMaS") {
              // total range
              val mean = series(i)(j)(0)
              val sdev = series(i)(j)(1)

              val l1 = mean - sdev
              val l2 = mean - sdev
              val u1 = mean + sdev
              val u2 = mean + sdev

              // The arguments are mean, median, Q1, Q3, whisker min and max, outlier min and max,
              // and the outlier list. Box and whiskers both span mean ± sdev. For example, mean
              // 1.0 and sdev 0.2 give 0.8..1.2 for both.
              val item = new BoxAndWhiskerItem(
                mean, mean,
                l1, u1,
                l2, u2,
                mean, mean,
                null
              )
              dataset.add(item, seriesNames(i), xLabels(j))
            } else {
              // total range
              val mean = series(i)(j).toSeq.mean
              val sdev = series(i)(j).toSeq.sdev

              val l1 = mean - 0.4 * sdev
              val l2 = mean - 0.8 * sdev
              val u1 = mean + 0.4 * sdev
              val u2 = mean + 0.8 * sdev

              // The box spans ±0.4 sdev and the whiskers ±0.8 sdev. For example, mean 2.0 and sdev
              // 1.0 give a box of 1.6..2.4 and whiskers of 1.2..2.8.
              val item = new BoxAndWhiskerItem(
                mean, mean,
                l1, u1,
                l2, u2,
                mean, mean,
                null
              )
              dataset.add(item, seriesNames(i), xLabels(j))
            }
          }
        }

        val chart = ChartFactory.createBoxAndWhiskerChart(
          prop.title, // title 
          prop.xAxisTitle, // x-axis label
          prop.yAxisTitle, // y-axis label
          dataset, // data
          true // include legend
        )
          
        chart.setBackgroundPaint(Color.white)
        chart.setAntiAlias(true)
        chart.getLegend().setItemFont(fontTick)

        val categoryplot = chart.getPlot().asInstanceOf[CategoryPlot]
        categoryplot.setRangePannable(true)
        categoryplot.setBackgroundPaint(Color.white)
        categoryplot.setDomainGridlinesVisible(false)
        categoryplot.setRangeGridlinesVisible(true)
        categoryplot.setDomainGridlinePaint(Color.gray)
        categoryplot.setRangeGridlinePaint(Color.gray)
        
        val yaxis = categoryplot.getRangeAxis().asInstanceOf[NumberAxis]
        yaxis.setLabelFont(fontLabl)
        yaxis.setTickLabelFont(fontTick)

        val xaxis = categoryplot.getDomainAxis()
        xaxis.setLabelFont(fontLabl)
        xaxis.setTickLabelFont(fontTick)

        val renderer = categoryplot.getRenderer()
        // Only the first four series get fixed colours. Any further series keep the renderer's
        // default paints.
        renderer.setSeriesPaint(0, new Color(109, 135, 255)) // bright blue
        renderer.setSeriesPaint(1, new Color(255, 180, 43))  // orange
        renderer.setSeriesPaint(2, new Color(193, 41, 150))  // purple
        renderer.setSeriesPaint(3, new Color(52, 117, 26))   // dark green

        chart
      } case "lines" => {
        val dataset = new org.jfree.data.statistics.DefaultStatisticalCategoryDataset()
        for (i <- series.indices) {
          for (j <- series(i).indices) {
            // In lines mode any errorBarType other than "onlyMaS", including "auto", treats the
            // values as raw data. A length-2 entry is therefore averaged, not read as mean and
            // sdev.
            if (prop.errorBarType == "onlyMaS") {
              // total range
              val mean : Double = series(i)(j)(0)
              val sdev : Double = series(i)(j)(1)
              
              // The sdev is used as the error bar by the statistical renderer.
              dataset.add(mean, sdev, seriesNames(i), xLabels(j))
            } else {
              val mean = series(i)(j).toSeq.mean
              val sdev = series(i)(j).toSeq.sdev
              dataset.add(mean, sdev, seriesNames(i), xLabels(j))
            }
          }
        }

        val chart = ChartFactory.createAreaChart(
          prop.title,
          prop.xAxisTitle,
          prop.yAxisTitle,
          dataset,
          //orientation
          PlotOrientation.VERTICAL,
          //legend
          true,
          //tooltips
          true,
          //urls
          false
        )

        chart.setBackgroundPaint(Color.white);
        chart.setAntiAlias(true)
        chart.getLegend().setItemFont(fontTick)
        
        val categoryplot = chart.getPlot().asInstanceOf[CategoryPlot]
        categoryplot.setRangePannable(true)
        categoryplot.setBackgroundPaint(Color.white)
        categoryplot.setDomainGridlinesVisible(false)
        categoryplot.setRangeGridlinesVisible(true)
        categoryplot.setDomainGridlinePaint(Color.gray)
        categoryplot.setRangeGridlinePaint(Color.gray)

        // The area renderer created by the factory is replaced here, so lines plus shapes are
        // drawn instead of filled areas.
        categoryplot.setRenderer(
          if (prop.withErrorBars)
            new org.jfree.chart.renderer.category.StatisticalLineAndShapeRenderer()
          else
            new org.jfree.chart.renderer.category.LineAndShapeRenderer()
        )
        
        // The renderer is fetched after setRenderer so that the colours below land on the renderer
        // that actually draws.
        val renderer = categoryplot.getRenderer(0)

        val yaxis = categoryplot.getRangeAxis().asInstanceOf[NumberAxis]
        // yRange is applied only in this mode. Otherwise the axis range is chosen automatically.
        if (prop.yRange != None) {
          yaxis.setRange(prop.yRange.get._1, prop.yRange.get._2)
        }
        
        // change some fonts
        yaxis.setLabelFont(fontLabl)
        yaxis.setTickLabelFont(fontTick)
        val xaxis = categoryplot.getDomainAxis()
        xaxis.setLabelFont(fontLabl)
        xaxis.setTickLabelFont(fontTick)
        // and some colors
        renderer.setSeriesPaint(0, new Color(109, 135, 255)) // bright blue
        renderer.setSeriesPaint(1, new Color(255, 180, 43))  // orange
        renderer.setSeriesPaint(2, new Color(193, 41, 150))  // purple
        renderer.setSeriesPaint(3, new Color(52, 117, 26))   // dark green
        
        chart
      } case _ => {
        // The chart is null in this case.
        println("Plot error: unkown plot mode")
        null
      }
    }
    
    // optionally remove the legend
    if (prop.hideLegend)
      // The legend is removed only after the chart is built, so both modes are covered.
      chart.removeLegend()

    // export the actual plot
    prop.fn match {
      case Some(fn) => {
        // Missing parent directories are created first. Existing ones do not cause a failure.
        if (fn.parent != None)
          fn.parent.get.createDirectory(true, false)
        exportChartAsSVG(
          chart,
          resX, resY,
          fn.path
        )
      } case None => ()
    }
  }

  // this is just for testing
  def main(args : Array[String]) = {
    val series : Array[Array[(Double,Double)]] = Array(
      Array( (1.0, 0.2), (1.2, 0.1) ),
      Array( (1.1, 0.3), (0.6, 0.4) )
    )
    val xlabel = Array("10", "20")
  }

}
