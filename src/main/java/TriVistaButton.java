/*
 * Draws an image-only button whose look follows two flags set by its mouse listener: m_over from
 * enter and exit, and m_pressed from press and release. paint reads both flags, so each listener
 * method repaints after changing them. A release sends an ActionEvent to the multicaster chain
 * only after a press, and only inside the bounds.
 */
import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A toolbar button showing an image: flat at rest, raised under the mouse and sunken while
 * pressed. A press and release over it sends an ActionEvent.
 */
class TriVistaButton extends Canvas
{
	/**
	 * The room kept on each side for the bevel when the preferred size is worked out.
	 */
	protected static final int BORDER = 2;

	protected Image m_image;
	protected int m_margin = 2;
	protected boolean m_over;
	protected boolean m_pressed;
	protected ActionListener m_actionListener;

	public TriVistaButton(Image image)
	{
		m_image = image;
		addMouseListener(new MouseAdapter()
		{
			public void mouseEntered(MouseEvent e)	{ m_over = true; repaint(); }
			public void mouseExited(MouseEvent e)	{ m_over = false; repaint(); }
			public void mousePressed(MouseEvent e)	{ m_pressed = true; repaint(); }
			public void mouseReleased(MouseEvent e)
			{
				// Dragging off the button before release cancels the click, because contains
				// fails.
				boolean click = m_pressed && contains(e.getX(), e.getY());
				m_pressed = false;
				repaint();
				if (click && m_actionListener != null)
					m_actionListener.actionPerformed(new ActionEvent(TriVistaButton.this,
						ActionEvent.ACTION_PERFORMED, ""));
			}
		});
	}

	/** The space between the image and the button's border. */
	public void setMargin(int margin)
	{
		m_margin = margin;
		// Only marks the layout invalid; the parent picks up the new preferred size when it next
		// validates.
		invalidate();
	}

	public Dimension getPreferredSize()
	{
		// With margin 2 and BORDER 2, pad is 8, so a 16 by 16 image asks for 24 by 24.
		int pad = 2 * (m_margin + BORDER);
		return new Dimension(m_image.getWidth(this) + pad, m_image.getHeight(this) + pad);
	}

	public Dimension getMinimumSize()
	{
		return getPreferredSize();
	}

	public void paint(Graphics g)
	{
		Dimension d = getSize();
		// While pressed, the image shifts one pixel down and right.
		int offset = m_pressed ? 1 : 0;
		g.drawImage(m_image, (d.width - m_image.getWidth(this)) / 2 + offset,
					(d.height - m_image.getHeight(this)) / 2 + offset, this);
		if (m_pressed || m_over)
		{
			Color light = Color.white, dark = Color.darkGray;
			// A light top-left edge looks raised, and swapping the colours while pressed looks
			// sunken.
			g.setColor(m_pressed ? dark : light);
			g.drawLine(0, 0, d.width - 1, 0);
			g.drawLine(0, 0, 0, d.height - 1);
			g.setColor(m_pressed ? light : dark);
			g.drawLine(0, d.height - 1, d.width - 1, d.height - 1);
			g.drawLine(d.width - 1, 0, d.width - 1, d.height - 1);
		}
	}

	public void addActionListener(ActionListener l)
	{
		m_actionListener = AWTEventMulticaster.add(m_actionListener, l);
	}

	public void removeActionListener(ActionListener l)
	{
		m_actionListener = AWTEventMulticaster.remove(m_actionListener, l);
	}
}
