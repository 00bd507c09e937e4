/*
 * JVM heap figures in bytes from Runtime; used is total minus free.
 */
package dmf

object MemoryHelper {
    def free = Runtime.getRuntime.freeMemory
    def total = Runtime.getRuntime.totalMemory
    def max = Runtime.getRuntime.maxMemory
    def used = total - free
}
