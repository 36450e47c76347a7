import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Window;

/**
 * An undecorated window showing the splash image, centred on the screen.
 */
class SplashWindow extends Window
{
	protected Image m_image;

	public SplashWindow(Frame parent, Image image)
	{
		super(parent);
		m_image = image;
		setSize(image.getWidth(this), image.getHeight(this));
		setLocationRelativeTo(null);
	}

	public void paint(Graphics g)
	{
		g.drawImage(m_image, 0, 0, this);
	}
}
