package unnamed;

/**
 * Build-time switches.
 */
public final class Config {
	/**
	 * When set, a player without a hero type stays where he is instead of being sent to the
	 * hero selection (CityScreen.loadCityMap).
	 */
	public static boolean skipHeroSelection = false;
}
