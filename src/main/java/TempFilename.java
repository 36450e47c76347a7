/**
 * New names for temporary files.
 */
class TempFilename
{
	protected static long s_last;

	/**
	 * A name in dir, which ends in a separator, with no extension. The names are taken from the
	 * clock and always grow, so no two calls give the same name, even before the first is written.
	 */
	public static synchronized String getFilename(String dir)
	{
		s_last = Math.max(System.currentTimeMillis(), s_last + 1);
		return dir + "ppc" + s_last;
	}
}
