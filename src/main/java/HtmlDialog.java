import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;

public class HtmlDialog extends Dialog 
		implements Runnable, WindowListener, AdjustmentListener, ActionListener, MouseListener
{
	private HtmlCanvas canvas;
	private Scrollbar scrollbar;
	private Button closeButton;
	private Panel htmlPanel;
	private HtmlDocument newDoc;
	/**
	 * The start position requested by the document. It is set to null once the user scrolls, so
	 * that later layouts keep the scrollbar position.
	 */
	private String start;

	/** The component this dialog is shown relative to. If null or if the 
	 *  component is not displayed, the dialog is shown relative to the
	 *  parent. */
	protected Component m_relativeToComponent;

	/** The thread which loads the page. */
	protected Thread  pageLoaderThread;
	
	public HtmlDialog(Frame owner) 
	{
		// Modeless, so the owner window stays usable while help is open.
		super(owner, "Help", false);
		
		addWindowListener(this);
		
		setLayout(new BorderLayout());

		htmlPanel = new Panel();
		htmlPanel.setLayout(new BorderLayout());
		add("Center", htmlPanel);
		
		canvas = new HtmlCanvas();
		canvas.addMouseListener(this);
		htmlPanel.add("Center", canvas);
		
		scrollbar = new Scrollbar(Scrollbar.VERTICAL);
		scrollbar.addAdjustmentListener(this);
		htmlPanel.add("East", scrollbar);
		
		Container panel = new Panel();
		
		closeButton = new Button("Close");
		closeButton.addActionListener(this);
		panel.add(closeButton);
		
		add("South", panel);
		
		canvas.setBackground(Color.white);
		canvas.setSize(600, 500);

		setBackground(Color.lightGray);
		pack();
	}
	
	public HtmlDialog(Frame owner, URL u)
	{
		this(owner);
		
		try 
		{
			changeDocument(u);
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/** Sets the component this dialog is shown relative to.
	 * @param c the component to display the dialog relative to; if null
	 *		or if the component is not showing, this dialog is displayed
	 *		relative to the parent. */
	public void setLocationRelativeTo(Component c)
	{
		// Only the component is stored here. The position is computed in center() each time the
		// dialog is shown.
		m_relativeToComponent = c;
	}

	/** Handles action events. */
	public void actionPerformed(ActionEvent e) 
	{
		Object source = e.getSource();
		if (source == closeButton) 
		{
			this.dispose();
			if ((pageLoaderThread != null) && pageLoaderThread.isAlive())
				pageLoaderThread.stop();
		}
	}
	
	/** Handles scrollbar events. */
	public void adjustmentValueChanged(AdjustmentEvent e) 
	{
		canvas.setStart(scrollbar.getValue());
		start = null;
	}
	
	/** Handles mouse clicks on the canvas. */
	public void mouseClicked(MouseEvent e) 
	{
	}
	
	/** Handles mouse button presses on the canvas. */
	public void mousePressed(MouseEvent e) 
	{
		// getHref returns null outside a link, so a press elsewhere does nothing.
		URL href = canvas.getHref (e.getX(), e.getY());
		if (href != null) 
		{
			try 
			{
				changeDocument(href);
			} catch (Exception ex) 
			{
				ex.printStackTrace();
			}
		}
	}
	public void mouseReleased(MouseEvent e) 
	{
	}
	public void mouseEntered(MouseEvent e) 
	{
	}
	public void mouseExited(MouseEvent e) 
	{
	}
	
	/** Handles window events. */
	public void windowOpened(WindowEvent e) 
	{
	}
	public void windowClosing (WindowEvent e) 
	{
		this.dispose();
		
		if ((pageLoaderThread != null) && pageLoaderThread.isAlive())
			pageLoaderThread.stop();
	}
	public void windowClosed (WindowEvent e) 
	{
	}
	public void windowIconified (WindowEvent e) 
	{
	}
	public void windowDeiconified (WindowEvent e) 
	{
	}
	public void windowActivated (WindowEvent e) 
	{
	}
	public void windowDeactivated (WindowEvent e) 
	{
	}
	
	/** Changes the current html document. */
	public void changeDocument (URL u) throws Exception 
	{
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// The document is built on the calling thread, and its exceptions reach the caller after
		// the cursor is restored.
		try
		{
			newDoc = new HtmlDocument(u);
		} catch (Exception e)
		{
			setCursor(Cursor.getDefaultCursor());
			throw e;
		}
		
		// Only one loader runs at a time, so a new page replaces one still loading.
		if ((pageLoaderThread != null) && pageLoaderThread.isAlive())
			pageLoaderThread.stop();

		pageLoaderThread = new Thread(this);
		pageLoaderThread.start();
	}
	
	/** Changes the current displayed page. */
	public void run() 
	{
		// A null value means no page is pending. It is cleared at the end unless a newer page has
		// been set meanwhile, so a repeated run does nothing.
		HtmlDocument doc = newDoc;
		if (doc == null) return;
		
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		try 
		{
			canvas.changeDocument (doc);
			
			start = doc.getStart();
			scrollbar.setValue(canvas.setStart (start));
			
			// if the scrollbar is being used the correct height may not be set for the canvas
			doLayout();
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		setCursor(Cursor.getDefaultCursor());
		if (newDoc == doc) newDoc = null;
	}
	
	/** Sets the visibility of this dialog and centers it when shown. */
	public void setVisible(boolean visible)
	{
		if (visible) center();

		super.setVisible(visible);
	}

	/** Shows this dialog and centers it. */
	public void show()
	{
		center();
		super.show();
	}
	
	/** Centers this dialog on the relative component, its parent or the screen. */
	protected void center()
	{
		Dimension screenSize = getToolkit().getScreenSize();
		Dimension dim = getSize();
		Rectangle r;

		if ((m_relativeToComponent != null) && m_relativeToComponent.isShowing())
		{
			// For a component at (100,100) of size 400x300 and a 200x100 dialog, x = 100+200-100 =
			// 200 and y = 100+150-50 = 200.
			r = new Rectangle(m_relativeToComponent.getLocationOnScreen(),
												m_relativeToComponent.getSize());

		} else if (getParent().isShowing())
		{
			r = getParent().getBounds();

		} else r = new Rectangle(0, 0, screenSize.width, screenSize.height);

		// center the dialog on the component
		int x = r.x+r.width/2-dim.width/2,
				y = r.y+r.height/2-dim.height/2;

		// check that the corners of the dialog do not
		// venture off the edges
		x = Math.min(x, screenSize.width-dim.width);
		// These clamps keep the right and bottom edges on screen. The max() below then pins a
		// dialog larger than the screen to the top left.
		y = Math.min(y, screenSize.height-dim.height);

		// finalize the dialog's position and size
		setBounds(Math.max(x, 0), Math.max(y, 0), dim.width, dim.height);
	}

	/** Does the layout of the components, including the scrollbar. */
	public void doLayout() 
	{
		super.doLayout();
		
		Dimension panelSize = htmlPanel.getSize();
		// setWidth returns the content height for the given width.
		int contentHeight = canvas.setWidth(panelSize.width);
		
		// A height of 0 means the panel has not been laid out yet, so no scrollbar is shown.
		if ((contentHeight > panelSize.height) && (panelSize.height > 0)) 
		{
			Dimension scrollbarSize = scrollbar.getPreferredSize();
			// The scrollbar takes width from the canvas, so the text is reflowed. The narrower
			// layout may be taller, and the height is measured again.
			panelSize.width = panelSize.width - scrollbarSize.width;
			contentHeight = canvas.setWidth(panelSize.width);
			// The visible amount is the panel height and the maximum is the content height, e.g.
			// 500 of 1200 allows values 0 to 700.
			scrollbar.setValues(scrollbar.getValue(), panelSize.height, 0, contentHeight);
			scrollbar.setBlockIncrement(panelSize.height);
			scrollbar.setUnitIncrement(3);
			scrollbar.setVisible(true);
		} else 
		{
			scrollbar.setValue(0);
			scrollbar.setVisible(false);
		}
		
		// A pending start is resolved again after reflow, since its offset depends on the width.
		if (start == null) 
			canvas.setStart(scrollbar.getValue());
		else 
			scrollbar.setValue(canvas.setStart(start));
		
		htmlPanel.doLayout();
	}
}
