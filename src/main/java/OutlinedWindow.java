import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Window;

/**
 * A window with a one-pixel black outline around what it holds.
 */
class OutlinedWindow extends Window
{
	public OutlinedWindow(Frame parent)
	{
		super(parent);
	}

	public Insets getInsets()
	{
		return new Insets(1, 1, 1, 1);
	}

	public void paint(Graphics g)
	{
		Dimension d = getSize();
		g.setColor(Color.black);
		g.drawRect(0, 0, d.width - 1, d.height - 1);
		super.paint(g);
	}
}
