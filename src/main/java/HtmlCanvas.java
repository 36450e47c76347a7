import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Draws an HtmlDocument laid out for a width, from a start height down. Links are drawn blue and
 * underlined.
 */
public class HtmlCanvas extends Canvas
{
	protected static final int MARGIN = 8;

	/** A laid out word: its box in the page and the baseline it is drawn on. */
	static class Box
	{
		HtmlDocument.Item item;
		int x, y, width, height, baseline;
	}

	protected HtmlDocument m_doc;
	protected int m_width;
	protected int m_start;
	protected Vector m_boxes = new Vector();
	protected Hashtable m_anchors = new Hashtable();

	/** Shows doc, laid out for the width last set. */
	public synchronized void changeDocument(HtmlDocument doc)
	{
		m_doc = doc;
		m_start = 0;
		layout(m_width > 0 ? m_width : getSize().width);
		repaint();
	}

	/** Lays the document out for width and returns the height it needs; 0 with no document. */
	public synchronized int setWidth(int width)
	{
		m_width = width;
		return layout(width);
	}

	/** Shows the page from height y down. */
	public void setStart(int y)
	{
		m_start = y;
		repaint();
	}

	/** Shows the page from the anchor name and returns its height; 0 for null or an unknown name. */
	public synchronized int setStart(String name)
	{
		Integer y = name == null ? null : (Integer)m_anchors.get(name);
		setStart(y == null ? 0 : y.intValue());
		return m_start;
	}

	/** The URL of the link drawn at x, y, resolved against the page's URL, or null. */
	public synchronized URL getHref(int x, int y)
	{
		for (int i = 0; i < m_boxes.size(); i++)
		{
			Box box = (Box)m_boxes.elementAt(i);
			if (box.item.href != null && x >= box.x && x < box.x + box.width
				&& y + m_start >= box.y && y + m_start < box.y + box.height)
			{
				try
				{
					return new URL(m_doc.getURL(), box.item.href);
				}
				catch (MalformedURLException e)
				{
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Places each word after the one before it, or at the start of the next line when it does not
	 * fit the width. A break ends the line; a paragraph break leaves an empty line as well.
	 */
	protected int layout(int width)
	{
		m_boxes.removeAllElements();
		m_anchors.clear();
		if (m_doc == null) return 0;
		Vector line = new Vector();
		int x = MARGIN, y = MARGIN, lastBreak = 2;
		for (int i = 0; i < m_doc.m_items.size(); i++)
		{
			HtmlDocument.Item item = (HtmlDocument.Item)m_doc.m_items.elementAt(i);
			if (item.anchor != null) m_anchors.put(item.anchor, Integer.valueOf(y));
			else if (item.breakLines > 0)
			{
				y = endLine(line, y);
				if (item.breakLines == 2 && lastBreak < 2) y += getFontMetrics(HtmlDocument.PLAIN).getHeight();
				lastBreak = Math.max(lastBreak, item.breakLines);
				x = MARGIN + item.indent;
			}
			else
			{
				FontMetrics fm = getFontMetrics(item.font);
				int w = fm.stringWidth(item.text);
				int space = item.space && !line.isEmpty() ? fm.charWidth(' ') : 0;
				if (!line.isEmpty() && x + space + w > width - MARGIN)
				{
					y = endLine(line, y);
					x = MARGIN + item.indent;
					space = 0;
				}
				Box box = new Box();
				box.item = item;
				box.x = x + space;
				box.width = w;
				line.addElement(box);
				x = box.x + w;
				lastBreak = 0;
			}
		}
		return endLine(line, y) + MARGIN;
	}

	/** Sets the line's boxes on one baseline under y and returns the height below the line. */
	protected int endLine(Vector line, int y)
	{
		int ascent = 0, height = 0;
		for (int i = 0; i < line.size(); i++)
		{
			FontMetrics fm = getFontMetrics(((Box)line.elementAt(i)).item.font);
			ascent = Math.max(ascent, fm.getAscent());
			height = Math.max(height, fm.getHeight());
		}
		for (int i = 0; i < line.size(); i++)
		{
			Box box = (Box)line.elementAt(i);
			box.y = y;
			box.height = height;
			box.baseline = y + ascent;
			m_boxes.addElement(box);
		}
		line.removeAllElements();
		return y + height;
	}

	public void update(Graphics g)
	{
		paint(g);
	}

	public synchronized void paint(Graphics g)
	{
		Dimension d = getSize();
		g.setColor(getBackground());
		g.fillRect(0, 0, d.width, d.height);
		for (int i = 0; i < m_boxes.size(); i++)
		{
			Box box = (Box)m_boxes.elementAt(i);
			g.setFont(box.item.font);
			g.setColor(box.item.href != null ? Color.blue : Color.black);
			g.drawString(box.item.text, box.x, box.baseline - m_start);
			if (box.item.href != null)
				g.drawLine(box.x, box.baseline - m_start + 1, box.x + box.width, box.baseline - m_start + 1);
		}
	}
}
