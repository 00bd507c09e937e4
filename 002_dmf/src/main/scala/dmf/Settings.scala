package dmf

trait Settings
{
	/**
	 * Retrieves a setting.
	 * @param name Name of the setting.
	 * @param forceReload If a setting is already loaded, don't use the cached one, instead really load it again.
	 */
	def get[T: Manifest](name: String, forceReload: Boolean = false) : T

	/**
	 * Sets a setting.
	 * @param name Name of the setting.
	 * @param x Value of the setting.
	 */
	def set[T](name: String, x: T)
}

object Settings {

	/**
	 * The file is only read when a setting is first requested.
	 */
	def createFromFile(filename: String) : Settings = {
		return new FileSettings(filename)
	}

	/**
	 * Later set calls never alter the caller's map.
	 */
	def createFromMap(m: Map[String, Any]) : Settings = {
		return new MapSettings(m)
	}
}
