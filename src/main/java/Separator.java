import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * An etched line, horizontal (orientation 0) or vertical. Its preferred size is the length by the
 * thickness; a layout may stretch it along the line.
 */
class Separator extends Canvas
{
	public static final int HORIZONTAL = 0;

	protected int m_length;
	protected int m_thickness;
	protected int m_orientation;

	public Separator(int length, int thickness, int orientation)
	{
		m_length = length;
		m_thickness = thickness;
		m_orientation = orientation;
	}

	public Dimension getPreferredSize()
	{
		if (m_orientation == HORIZONTAL) return new Dimension(m_length, m_thickness);
		return new Dimension(m_thickness, m_length);
	}

	public Dimension getMinimumSize()
	{
		return getPreferredSize();
	}

	/** A dark line with a light one beside it, each half the thickness. */
	public void paint(Graphics g)
	{
		Dimension d = getSize();
		int half = Math.max(m_thickness / 2, 1);
		g.setColor(Color.gray);
		if (m_orientation == HORIZONTAL) g.fillRect(0, 0, d.width, half);
		else g.fillRect(0, 0, half, d.height);
		g.setColor(Color.white);
		if (m_orientation == HORIZONTAL) g.fillRect(0, half, d.width, half);
		else g.fillRect(half, 0, half, d.height);
	}
}
