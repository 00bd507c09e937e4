/*
 * Exception recording the failing function, an error kind and details, printed as [function] kind
 * -- details.
 */
package dmf

/**
 * Exception used for DMF errors
 */
class DmfException(val function: String,
                   val excType: String,
                   val details: String) extends Exception {
  override def toString: String =
    "[%s] %s -- %s".format(function, excType, details)
}
