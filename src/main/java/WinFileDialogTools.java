import java.io.File;

/**
 * Helpers for the paths that WinFileDialog returns.
 */
class WinFileDialogTools
{
	/**
	 * The folder of a path: the text before the first '|' of a "folder|name|name" entry, else
	 * everything up to and including the last separator. "" for "".
	 */
	public static String getFilesDirectory(String path)
	{
		if (path.indexOf('|') != -1) return path.substring(0, path.indexOf('|'));
		return path.substring(0, path.lastIndexOf(File.separator) + 1);
	}
}
