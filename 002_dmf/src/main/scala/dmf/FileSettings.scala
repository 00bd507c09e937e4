package dmf;

import scala.io.Source

class FileSettings(filename: String) extends Settings
{
	private var settings : Map[String, Any] = Map()
	
	private def loadSetting(name: String) : String =
	{
		// Rereads the file on each call; the first matching key wins, and later '=' signs stay in
		// the value: 'a=b=c' gives 'b=c'.
		val source = Source.fromFile(filename, "utf-8")
		val value = try { source.getLines()
			.map(_.trim)
			.collectFirst { case line if (line.contains("=") && line.split("=")(0).trim == name) => line.split("=").tail.mkString("=").trim } } finally source.close()
		if(value.isDefined)
			return value.get
		else
			throw new DmfException("FileSettings.loadSetting", "Key not found", "key '%s' does not exist in file '%s'".format(name, filename))
	}

	/**
	 * Retrieves a setting.
	 * @param name Name of the setting.
	 * @param forceReload If a setting is already loaded, don't use the cached one, instead really load it again.
	 */
	def get[T: Manifest](name: String, forceReload: Boolean = false) : T =
	{
		val optSetting : Option[Any] = settings.get(name)
		val ret : Any = {
			// Values from set are kept until forceReload replaces them from the file.
			if(!optSetting.isDefined || forceReload) {
				val strVal = loadSetting(name)
				// convert the raw string according to the requested type
				val loaded : Any = strVal match {
					// Only Int, Double and String are supported; any other type throws MatchError.
					case x if manifest[T].erasure == classOf[Int] => strVal.toInt
					case x if manifest[T].erasure == classOf[Double] => strVal.toDouble
					case x if manifest[T].erasure == classOf[String] => strVal
				}
				settings += (name -> loaded)
				loaded
			}
			else optSetting.get
		}
		ret.asInstanceOf[T]
	}

	/**
	 * Sets a setting.
	 * @param name Name of the setting.
	 * @param x Value of the setting.
	 */
	def set[T](name: String, x: T) {
		settings += (name -> x)
	}
}
