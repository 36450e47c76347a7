import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarFile;

/**
 * Reads the program's resources out of its jar file.
 */
class JarExtractor
{
	/**
	 * The bytes of the entry name in jarFile. When jarFile is not there (the program run from its
	 * class folder), the entry comes from the class path. Null when neither holds it.
	 */
	public static byte[] getResource(String jarFile, String name)
	{
		try
		{
			if (new File(jarFile).isFile())
			{
				JarFile jar = new JarFile(jarFile);
				try
				{
					return jar.getInputStream(jar.getEntry(name)).readAllBytes();
				}
				finally
				{
					jar.close();
				}
			}
			InputStream is = JarExtractor.class.getResourceAsStream("/" + name);
			try
			{
				return is.readAllBytes();
			}
			finally
			{
				is.close();
			}
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/** Writes the entry name of jarFile to outFile. */
	public static void writeResourceToFile(String jarFile, String name, String outFile) throws IOException
	{
		byte[] bytes = getResource(jarFile, name);
		if (bytes == null) throw new IOException("No resource " + name + " in " + jarFile);
		FileOutputStream fos = new FileOutputStream(outFile);
		fos.write(bytes);
		fos.close();
	}
}
