package dmc2012

import org.junit.Assert._
import org.junit.Test

class MainTest {

    @Test def forecastRowsArePredictedFromTheirOwnRows() {
        // product 1 sells 10 a day and product 2 nothing; the one forecast row is product 2
        val dataT = Array((1, 1, 1.0), (1, 2, 1.0), (2, 1, 1.0), (2, 2, 1.0))
        val (resT, resF) = Main.simplePredictor03(dataT, Array(10, 0, 10, 0), Array((3, 2, 1.0)))
        assertEquals(List(10.0, 0.0, 10.0, 0.0), resT.toList)
        assertEquals(0.0, resF(0), 1e-9)
    }

    @Test def networkForecastsMoreRowsThanItTrainedOn() {
        // two training rows, three forecast rows: a forecast row has no known amount
        val (resT, resF) = Main.predictorNN(Array((1, 1, 1.0), (1, 2, 2.0)), Array(1, 2), Array((2, 1, 1.0), (2, 2, 2.0), (3, 1, 1.5)))
        assertEquals(2, resT.length)
        assertEquals(3, resF.length)
    }

    @Test def networkForecastsAProductMissingFromTraining() {
        val (_, resF) = Main.predictorNN(Array((1, 1, 1.0), (1, 2, 2.0)), Array(1, 2), Array((2, 3, 1.5)))
        assertEquals(1, resF.length)
    }
}
