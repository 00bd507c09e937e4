package dmf

import org.junit.Assert._
import org.junit.Test

import scala.util.Random

class ApproxDensOutlierTest {

    @Test def equidistantPointsScoreAlikeWithFewNeighbors() {
        // four corners of a regular simplex: every distance is sqrt(2), so every density is the same
        Random.setSeed(1)
        val scores = ApproxDensOutlier.approxDensOutlier(Matrix.createDoubleMatrix(4, 4, (i, j) => if (i == j) 1.0 else 0.0), 1, List(0, 1, 2, 3))
        for (s <- scores) assertEquals(1.0, s, 1e-9)
    }
}
