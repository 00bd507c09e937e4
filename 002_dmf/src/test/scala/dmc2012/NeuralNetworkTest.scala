package dmc2012

import dmf.Helpers
import org.junit.Assert._
import org.junit.Test

class NeuralNetworkTest {

    @Test def xorConverges() {
        // test01 trains until the XOR error falls below 0.01, with no epoch limit; from Encog's random start
        // (seeded from the clock) backpropagation stalls in about one run of six, so up to three starts get 20 s each
        val converged = (1 to 3).exists { _ =>
            @volatile var done = false
            val t = new Thread(new Runnable {
                def run() { Console.withOut(Helpers.outputDummy) { NeuralNetwork.test01() }; done = true }
            })
            t.setDaemon(true)
            t.start()
            t.join(20000)
            if (!done) t.stop()
            done
        }
        assertTrue(converged)
    }
}
