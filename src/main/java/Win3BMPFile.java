import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

/**
 * A Windows bitmap (.bmp) file, read into memory.
 */
class Win3BMPFile
{
	protected BufferedImage m_image;

	public void read(InputStream is) throws IOException
	{
		m_image = ImageIO.read(is);
		if (m_image == null) throw new IOException("Not a BMP image");
	}

	/** The pixels read, as an image source for Toolkit.createImage. */
	public MemoryImageSource makeImageSource()
	{
		int w = m_image.getWidth(), h = m_image.getHeight();
		return new MemoryImageSource(w, h, m_image.getRGB(0, 0, w, h, null, 0, w), 0, w);
	}
}
