import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

/**
 * Shows an image, with a border unless told not to.
 */
class ImageViewCanvas extends Canvas
{
	protected Image m_image;
	protected boolean m_drawBorder = true;

	/** With sizeToImage the canvas waits for the image and takes its size. */
	public ImageViewCanvas(Image image, boolean sizeToImage)
	{
		m_image = image;
		if (sizeToImage)
		{
			MediaTracker tracker = new MediaTracker(this);
			tracker.addImage(image, 0);
			try
			{
				tracker.waitForID(0);
			}
			catch (InterruptedException e)
			{
			}
			setSize(image.getWidth(this), image.getHeight(this));
		}
	}

	public void setDrawBorder(boolean drawBorder)
	{
		m_drawBorder = drawBorder;
		repaint();
	}

	public Dimension getPreferredSize()
	{
		return getSize();
	}

	public void paint(Graphics g)
	{
		Dimension d = getSize();
		g.drawImage(m_image, 0, 0, d.width, d.height, this);
		if (m_drawBorder)
		{
			g.setColor(Color.black);
			g.drawRect(0, 0, d.width - 1, d.height - 1);
		}
	}
}
