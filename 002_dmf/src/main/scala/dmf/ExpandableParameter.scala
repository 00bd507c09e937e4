package dmf

// template class for variables that can be expanded to multiple variables
class ExpandableParameter[T] private (init: T*) extends Seq[T] {
  def apply(idx: Int) = init(idx)
  def iterator = init.iterator
  def length = init.length
}

/**
 * The constructor is private, so instances come only from this apply.
 */
object ExpandableParameter {
  // init parameter that holds initial values    
  def apply[T](init: T*) = new ExpandableParameter(init: _*)
}
