/*
 * A Yes/No dialog, optionally with a Cancel button, whose answer is read back after it closes. The
 * message is split by MultiLineString into one centered label per line, with the buttons in a row
 * below. Pressing any button stores its response code and disposes the dialog; closing the window
 * stores CLOSED_OPTION instead. When modal, setVisible(true) blocks until that dispose, after
 * which getResponse() or getResponseInt() gives the answer. Each showing re-packs and centers the
 * dialog over a chosen component, the parent, or the screen.
 */
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

//----------------------------------------------------------------------
//  QuestionDialog - Dialog for asking yes/no questions
//----------------------------------------------------------------------
class QuestionDialog extends Dialog implements ActionListener,
	WindowListener
{
	public static final int	YES_OPTION = 0;
	public static final int	NO_OPTION = 1;
	public static final int	CANCEL_OPTION = 2;
	public static final int CLOSED_OPTION = -1;


	private Button yesButton;
	private Button noButton;
	private Button cancelButton;
	private Object m_userData;
	/**
	 * Starts as CLOSED_OPTION, so a dialog read before any button is pressed reports closed.
	 */
	private int    m_response = CLOSED_OPTION;

	protected Component m_relativeToComponent;

	// Pass the parent Frame to the constructor and it becomes the parent for the dialog
	// pass the string to display - it is split into a label for every line.
	public QuestionDialog(Frame parent, String message, boolean modal)
	{
		super(parent, modal);
		populate(message, false); }


		// modal dialogs block other dialogs....
	public QuestionDialog(Frame parent, String message, String title, boolean modal)
	{
		super(parent, title, modal);
		populate(message, false);
	}


	public QuestionDialog(Frame parent, String message, boolean modal, boolean hasCancel)
		{
		super(parent, modal);
		populate(message, hasCancel);
		}


	public QuestionDialog(Frame parent, String message, String title, boolean modal, boolean hasCancel)
		{
		super(parent, title, modal);
		populate(message, hasCancel);
		}


	/**
	 * Called once by each of the four constructors; it also registers the dialog as its own window
	 * listener.
	 */
	protected void	populate(String message, boolean hasCancel)
		{
		// I'll listen for my own events coming up to exit the dialog
		addWindowListener(this);

		GridBagLayout layout = new GridBagLayout();
		setLayout(layout);

		GridBagConstraints c = new GridBagConstraints();
		// One constraints object is reused for every component, so a field set for one carries
		// over unless reset; weightx 1.0 set for Yes also applies to No and Cancel.
		c.weightx = 0.5;
		c.weighty = 0.5;
		// Negative ipady trims 5 pixels from each label row so message lines sit close together;
		// it is reset to 0 for the buttons.
		c.ipady = -5;
		c.insets = new Insets(0,10,0,10);

		MultiLineString strings = new MultiLineString(message);
		for (int i = 0; i < strings.numberLines(); i++)
			{
			Label line = new Label(strings.getLine(i));
			c.gridx = 0;
			// Labels fill rows 1 to numberLines() and buttons go on row numberLines()+2; a
			// three-line message puts labels on rows 1 to 3 and buttons on row 5.
			c.gridy = i+1;
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.CENTER;
			layout.setConstraints(line,c);
			add(line);
			}

		c.insets = new Insets(15,5,15,5);
		yesButton = new Button(" Yes ");
		yesButton.addActionListener(this);  // we will listen for our own needs.
		c.gridx = 0;
		c.gridy = strings.numberLines()+2;
		c.ipady = 0;
		c.weightx = 1.0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		layout.setConstraints(yesButton,c);
		add(yesButton);

		noButton = new Button("  No  ");
		noButton.addActionListener(this);
		c.gridx = 1;
		c.gridy = strings.numberLines()+2;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		layout.setConstraints(noButton,c);
		add(noButton);

		if (hasCancel)
			{
			cancelButton = new Button("Cancel");
			cancelButton.addActionListener(this);
			c.gridx = 2;
			c.gridy = strings.numberLines()+2;
			c.gridwidth = 1;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.CENTER;
			layout.setConstraints(cancelButton,c);
			add(cancelButton);
			}

		pack();
		}


	public void	setLocationRelativeTo(Component component)
		{
		m_relativeToComponent = component;
		}


	public void	setUserData(Object data)			{ m_userData = data; }
	public Object getUserData()						{ return m_userData; }

	public void setYesButtonLabel(String s)		{ yesButton.setLabel(s); }
	public String getYesButtonLabel()				{ return yesButton.getLabel(); }
	public void setNoButtonLabel(String s)		{ noButton.setLabel(s); }
	public String getNoButtonLabel()				{ return noButton.getLabel(); }

	/**
	 * True only for YES_OPTION; No (1), Cancel (2) and closed (-1) all give false, so callers that
	 * must tell Cancel from No use getResponseInt().
	 */
	public boolean	getResponse()		// boolean response
								{
								if (m_response == YES_OPTION)
									{
									return true;
									}
								return false;
								}


	public int		getResponseInt()	// multiple choice response
								{
								return m_response;
								}


	public void actionPerformed(ActionEvent evt)
	{
		if (evt.getSource() == yesButton)
			{
			m_response = YES_OPTION;
			}
		else if (evt.getSource() == noButton)
			{
			m_response = NO_OPTION;
			}
		else
			{
			// Cancel is the only other button this listens to, so any other source maps to
			// CANCEL_OPTION.
			m_response = CANCEL_OPTION;
			}

		// The isShowing check skips a second dispose and parent raise when the dialog is already
		// gone.
		if (isShowing())
			{
			dispose();
			((Frame)getParent()).toFront();
			}

		return;
	}


	// Window Listener methods
	public void	windowOpened(WindowEvent evt)	{ }

	public void	windowClosing(WindowEvent evt)
		{
		// The window's close control records CLOSED_OPTION, kept apart from Cancel.
		m_response = CLOSED_OPTION;

		if (isShowing())
			{
			dispose();
			((Frame)getParent()).toFront();
			}

		return;
		}

	public void	windowClosed(WindowEvent evt)		{ }
	public void	windowIconified(WindowEvent evt)	{ }
	public void	windowDeiconified(WindowEvent evt)	{ }
	public void	windowActivated(WindowEvent evt)	{ }
	public void	windowDeactivated(WindowEvent evt)	{ }


	public void		setVisible(boolean show)
		{
		if (show)
			{
			center();
			}

		super.setVisible(show);
		return;
		}


	public void		show()
		{
		center();

		super.show();

		return;
		}


		// center on the proper component or on the center of the screen
	protected void	center()
		{
		// Packs before measuring so getSize() gives the laid-out size even if a button label
		// changed since construction; ProgressDialog.center() does not pack.
		pack();
		Dimension dim = getToolkit().getScreenSize();
		Dimension dialSize = this.getSize();
		Rectangle centerRect;

		if (m_relativeToComponent != null && m_relativeToComponent.isShowing())
			{
			centerRect = new Rectangle(m_relativeToComponent.getLocationOnScreen(),
									   m_relativeToComponent.getSize());
			}
		else if (getParent().isShowing())
			{
			centerRect = getParent().getBounds();
			}
		else
			{
			centerRect = new Rectangle(0, 0, dim.width, dim.height);
			}

			// center it
		int x = centerRect.x + centerRect.width / 2 - dialSize.width / 2;
		int y = centerRect.y + centerRect.height / 2 - dialSize.height / 2;
		// Clamped so the dialog stays on screen: a centered x of -40 becomes 0, and one that would
		// run past the right edge moves to screen width minus dialog width.
		x = Math.min(x, dim.width - dialSize.width);
		y = Math.min(y, dim.height - dialSize.height);
		x = Math.max(x, 0);
		y = Math.max(y, 0);
		setBounds(x, y, dialSize.width, dialSize.height);

		return;
		} // end of center()

} // end of QuestionDialog
