package dmf;

class MapSettings(set: Map[String, Any]) extends Settings {

	private var settings : Map[String, Any] = set

	/**
	 * Retrieves a setting.
	 * @param name Name of the setting.
	 * @param forceReload If a setting is already loaded, don't use the cached one, instead really load it again.
	 */
	def get[T: Manifest](name: String, forceReload: Boolean = false) : T = {
		// forceReload has no effect; values only live in memory.
		val optSetting : Option[Any] = settings.get(name)
		if(optSetting.isDefined)
			// Unchecked cast: a type mismatch only fails where the caller uses the value.
			optSetting.get.asInstanceOf[T]
		else
			throw new DmfException("MapSettings.loadSetting", "Key not found", "key '%s' does not exist".format(name))
	}

	/**
	 * Sets a setting.
	 * @param name Name of the setting.
	 * @param x Value of the setting.
	 */
	def set[T](name: String, x: T) {
		settings = settings + (name -> x)
	}
}
