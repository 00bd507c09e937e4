package dmf

import scala.collection.mutable.PriorityQueue

//==============================================================================
//==============================================================================
//==============================================================================
/**
 * Keeps the k nearest neighbors added
 */
class NNBuffer(k: Int) {
    // the farthest neighbor kept is the head
    private val queue = new PriorityQueue[Neighbor]()(Ordering.by((n: Neighbor) => n.dist))

    def add(n: Neighbor): Unit = {
        queue.enqueue(n)
        if (queue.length > k)
            queue.dequeue()
    }

    def length: Int = queue.length

    /** The farthest neighbor kept, i.e. the current k-th nearest */
    def max: Neighbor = queue.head
}
