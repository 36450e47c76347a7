import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * Draws the images of a vector as thumbnails in a grid of cells, a given number of columns wide
 * and growing downward. Each cell is the cell size plus the insets, with its image centred.
 * Moving the mouse sends a MouseOverEvent; pressing on a thumbnail sends an ActionEvent whose
 * command is its index.
 */
class ImageSelectorCanvas extends Canvas
{
	protected Vector m_images;
	protected Insets m_cellInsets;
	protected Dimension m_cellSize;
	protected int m_columnCnt = 1;
	protected int m_selectBorderWidth = 1;
	protected boolean m_selectable = true;
	protected boolean m_highlightOnMouseOver;
	protected int m_selectedIndex = -1;
	protected int m_overIndex = -1;
	protected ActionListener m_actionListener;

	public ImageSelectorCanvas(Vector images, Insets cellInsets, Dimension cellSize)
	{
		m_images = images;
		m_cellInsets = cellInsets;
		m_cellSize = cellSize;
		addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				int index = indexAt(e.getX(), e.getY());
				if (index == -1) return;
				if (m_selectable)
				{
					m_selectedIndex = index;
					repaint();
				}
				if (m_actionListener != null)
					m_actionListener.actionPerformed(new ActionEvent(ImageSelectorCanvas.this,
						ActionEvent.ACTION_PERFORMED, String.valueOf(index)));
			}

			public void mouseExited(MouseEvent e)
			{
				mouseOver(-1);
			}
		});
		addMouseMotionListener(new MouseAdapter()
		{
			public void mouseMoved(MouseEvent e)
			{
				mouseOver(indexAt(e.getX(), e.getY()));
			}
		});
	}

	public void setSelectBorderWidth(int width)				{ m_selectBorderWidth = width; }
	public void setSelectable(boolean selectable)			{ m_selectable = selectable; }
	public void setHighlightOnMouseOver(boolean highlight)	{ m_highlightOnMouseOver = highlight; }

	public void setColumnCnt(int columns)
	{
		m_columnCnt = columns;
		resized();
	}

	/** Draws from images from now on; the vector is shared with its owner, not copied. */
	public void setImageVector(Vector images)
	{
		m_images = images;
		m_selectedIndex = -1;
		m_overIndex = -1;
		resized();
	}

	/** Adds image at index, or at the end for -1. */
	public void addImage(Image image, int index)
	{
		if (index == -1) m_images.addElement(image);
		else m_images.insertElementAt(image, index);
		resized();
	}

	protected int cellWidth()	{ return m_cellSize.width + m_cellInsets.left + m_cellInsets.right; }
	protected int cellHeight()	{ return m_cellSize.height + m_cellInsets.top + m_cellInsets.bottom; }

	/** The index of the image at x, y, or -1 where there is none. */
	protected int indexAt(int x, int y)
	{
		int column = x / cellWidth();
		if (x < 0 || y < 0 || column >= m_columnCnt) return -1;
		int index = (y / cellHeight()) * m_columnCnt + column;
		return index < m_images.size() ? index : -1;
	}

	protected Rectangle cellAt(int index)
	{
		return new Rectangle((index % m_columnCnt) * cellWidth(), (index / m_columnCnt) * cellHeight(),
							 cellWidth(), cellHeight());
	}

	protected void mouseOver(int index)
	{
		if (index != m_overIndex && m_highlightOnMouseOver) repaint();
		m_overIndex = index;
		if (m_actionListener != null)
			m_actionListener.actionPerformed(new MouseOverEvent(this, index));
	}

	public void addActionListener(ActionListener l)
	{
		m_actionListener = AWTEventMulticaster.add(m_actionListener, l);
	}

	public void removeActionListener(ActionListener l)
	{
		m_actionListener = AWTEventMulticaster.remove(m_actionListener, l);
	}

	public Dimension getPreferredSize()
	{
		int rows = (m_images.size() + m_columnCnt - 1) / m_columnCnt;
		return new Dimension(m_columnCnt * cellWidth(), Math.max(rows, 1) * cellHeight());
	}

	/** The preferred size follows the rows, so the scroll pane holding the canvas lays out again. */
	protected void resized()
	{
		invalidate();
		Container parent = getParent();
		if (parent != null) parent.validate();
		repaint();
	}

	public void update(Graphics g)
	{
		paint(g);
	}

	/** Holds the vector's lock, so a loader thread cannot change it while it is drawn. */
	public void paint(Graphics g)
	{
		Dimension d = getSize();
		g.setColor(getBackground());
		g.fillRect(0, 0, d.width, d.height);
		Vector images = m_images;
		synchronized (images)
		{
			for (int i = 0; i < images.size(); i++)
			{
				Image image = (Image)images.elementAt(i);
				Rectangle cell = cellAt(i);
				int w = image.getWidth(this), h = image.getHeight(this);
				if (w > 0 && h > 0)
					g.drawImage(image, cell.x + m_cellInsets.left + (m_cellSize.width - w) / 2,
								cell.y + m_cellInsets.top + (m_cellSize.height - h) / 2, this);
				if (i == m_selectedIndex || (m_highlightOnMouseOver && i == m_overIndex))
				{
					g.setColor(i == m_selectedIndex ? Color.blue : Color.black);
					for (int b = 0; b < m_selectBorderWidth; b++)
						g.drawRect(cell.x + b, cell.y + b, cell.width - 1 - 2 * b, cell.height - 1 - 2 * b);
				}
			}
		}
	}
}
