import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * A progress bar: a box inside a border, filled from the left to the share set by setPercent.
 */
class AMDProgressBar extends Canvas
{
	protected double m_percent;
	protected Color m_barColor = Color.blue;
	protected Color m_borderTopLeft = Color.gray, m_borderBottomRight = Color.white;
	protected Color m_boxTopLeft = Color.black, m_boxBottomRight = Color.black;

	public void setBarColor(Color c)				{ m_barColor = c; repaint(); }
	public void setBorderColors(Color tl, Color br)	{ m_borderTopLeft = tl; m_borderBottomRight = br; repaint(); }
	public void setBoxColors(Color tl, Color br)	{ m_boxTopLeft = tl; m_boxBottomRight = br; repaint(); }

	/** The share done, from 0.0 to 1.0; it may be set from any thread. */
	public void setPercent(double percent)
	{
		m_percent = Math.max(0.0, Math.min(1.0, percent));
		repaint();
	}

	public Dimension getPreferredSize()
	{
		return getSize();
	}

	public void paint(Graphics g)
	{
		Dimension d = getSize();
		drawFrame(g, 0, 0, d.width - 1, d.height - 1, m_borderTopLeft, m_borderBottomRight);
		drawFrame(g, 3, 3, d.width - 7, d.height - 7, m_boxTopLeft, m_boxBottomRight);
		g.setColor(m_barColor);
		g.fillRect(4, 4, (int)((d.width - 8) * m_percent), d.height - 8);
	}

	protected void drawFrame(Graphics g, int x, int y, int w, int h, Color topLeft, Color bottomRight)
	{
		g.setColor(topLeft);
		g.drawLine(x, y, x + w, y);
		g.drawLine(x, y, x, y + h);
		g.setColor(bottomRight);
		g.drawLine(x, y + h, x + w, y + h);
		g.drawLine(x + w, y, x + w, y + h);
	}
}
