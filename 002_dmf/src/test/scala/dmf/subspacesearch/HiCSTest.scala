package dmf.subspacesearch

import java.nio.file.Files

import dmf.{DmfException, Matrix, Settings}
import dmf.om.LocalOutlierFactor
import org.junit.Assert._
import org.junit.Test
import scalax.file.Path

import scala.collection.mutable.BitSet
import scala.util.Random

class HiCSTest {

    val keys = Map[String, Any]("HiCS.topCandidates" -> 10, "HiCS.epsilon" -> 0.5, "HiCS.statTestType" -> 1,
        "HiCS.numRuns" -> 200)

    // columns 0 and 1 lie on a line, columns 2 to 4 are independent noise
    def dependentPair(n: Int) = {
        Random.setSeed(3)
        val x = Array.fill(n)(Random.nextDouble)
        Matrix.createDoubleMatrix(n, 5, (i, j) => j match {
            case 0 => x(i)
            case 1 => x(i) + Random.nextGaussian * 0.02
            case _ => Random.nextDouble
        })
    }

    @Test def theDependentPairHasTheHighestContrastWithEitherTest() {
        for (test <- List(0, 1)) {
            val (spaces, contrasts) = new HiCS().run(Settings.createFromMap(keys + ("HiCS.statTestType" -> test)),
                dependentPair(300))
            assertEquals("statTestType " + test, BitSet(0, 1), spaces(0))
            val c = contrasts.asInstanceOf[Array[Double]]
            assertTrue(c.sameElements(c.sortBy(-_)))
            // all ten pairs are kept, so the search goes on to three dimensions
            assertTrue(spaces.exists(_.size == 3))
        }
    }

    @Test def checkSettingsRejectsAMapWithoutAKey() {
        for (key <- keys.keys) {
            try {
                new HiCS().checkSettings(Settings.createFromMap(keys - key))
                fail("accepted settings without " + key)
            } catch {
                case e: DmfException => assertTrue(e.toString.contains(key))
            }
        }
    }

    // the "HiCS+LOF" miner of Experiments.extractOM: LOF in each HiCS subspace, the maximum per object
    @Test def hicsWithLofRanksAnOutlierOfTheDependentPairFirst() {
        val m = dependentPair(200)
        m(7, 1) = m(7, 0) + 0.5 - (if (m(7, 0) > 0.5) 1 else 0)
        val dir = Files.createTempDirectory("hics").toFile
        try {
            val settings = Settings.createFromMap(keys ++ Map("LocalOutlierFactor.minPts" -> 10,
                "subspace.om" -> LocalOutlierFactor(), "subspace.ss" -> new HiCS()))
            val scores = new SubspaceOutlierMiner().run(settings, m, Path(dir))._1
            assertEquals(200, scores.length)
            assertEquals(7, scores.indices.maxBy(scores))
        } finally {
            dir.listFiles.foreach(_.delete())
            dir.delete()
        }
    }
}
