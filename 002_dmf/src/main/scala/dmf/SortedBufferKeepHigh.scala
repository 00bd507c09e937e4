package dmf

import scala.collection.mutable.PriorityQueue

//==============================================================================
//==============================================================================
//==============================================================================
/**
 * Keeps the 'capacity' highest elements added
 */
class SortedBufferKeepHigh[T](capacity: Int)(implicit ord: Ordering[T]) {
    // the lowest element kept is the head
    private val queue = new PriorityQueue[T]()(ord.reverse)

    def add(x: T): Unit = {
        queue.enqueue(x)
        if (queue.length > capacity)
            queue.dequeue()
    }

    /** The lowest element kept */
    def min: T = queue.head

    /** The elements kept, highest first */
    def sortedList: List[T] = queue.toList.sorted(ord.reverse)
}
