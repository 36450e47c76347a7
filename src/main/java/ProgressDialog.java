/*
 * A non-modal progress dialog with a message label, a progress bar and a Cancel button. Pressing
 * Cancel or closing the window disposes the dialog, brings the parent frame to the front and sends
 * listeners an ActionEvent whose command is "Cancel". Afterwards isShowing() returns false, which
 * a worker can poll instead of listening. Each time the dialog is made visible it is centered over
 * a chosen component, the parent, or the screen.
 */
import java.awt.AWTEventMulticaster;
import java.awt.Button;
import java.awt.Color;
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
//  ProgressDialog - Dialog for showing progress of a longer event
//----------------------------------------------------------------------
class ProgressDialog extends Dialog implements ActionListener, WindowListener
{
	protected AMDProgressBar	m_progressBar;
	protected Button	m_cancelButton;
	protected Label		m_messageLabel;

	/**
	 * Set by setLocationRelativeTo; while it is showing it takes precedence over the parent as the
	 * centering target.
	 */
	protected Component m_relativeToComponent;

	/**
	 * Chain of listeners built with AWTEventMulticaster; null when none are registered.
	 */
	protected ActionListener	m_actionListener;

	public		ProgressDialog(Frame parent, String message, String title)
	{
		// Non-modal (false), so making it visible does not block the thread that shows it.
		super(parent, title, false);

		addWindowListener(this);

		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		setLayout(layout);

				// init our widgets.
		m_messageLabel = new Label(message);
		gbc.insets = new Insets(10, 10, 10, 10);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.CENTER;
		layout.setConstraints(m_messageLabel, gbc);
		add(m_messageLabel);

		m_progressBar = new AMDProgressBar();
		m_progressBar.setSize(300, 30);
		m_progressBar.setBarColor(Color.blue);
		m_progressBar.setBorderColors(Color.black, Color.black);
		m_progressBar.setBoxColors(Color.black, Color.black);
		gbc.gridy = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		layout.setConstraints(m_progressBar, gbc);
		add(m_progressBar);


		m_cancelButton = new Button("Cancel");
		m_cancelButton.addActionListener(this);
		// Row 2 is left empty; GridBagLayout gives an empty row no height, so the button sits
		// directly below the bar.
		gbc.gridy = 3;
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.NONE;
		layout.setConstraints(m_cancelButton, gbc);
		add(m_cancelButton);

		pack();
	}


	/**
	 * Replaces Window's own placement: it only records the component, and positioning happens in
	 * center() when the dialog is shown.
	 */
	public void	setLocationRelativeTo(Component component)
		{
		m_relativeToComponent = component;
		}


	public void setPercent(double percent)
		{
		m_progressBar.setPercent(percent);
		}


	public void	setMessage(String s)
		{
		m_messageLabel.setText(s);
		// Re-packed so the dialog resizes to the new text; it is not re-centered.
		pack();
		}


	public void	actionPerformed(ActionEvent evt)
		{
		// The dialog is disposed before listeners hear of the cancel, so they already see it as
		// not showing; windowClosing notifies first and disposes after.
		dispose();
		((Frame)getParent()).toFront();

		if (m_actionListener != null)
			{
			ActionEvent newEvt = new ActionEvent(this,
				ActionEvent.ACTION_PERFORMED,
				"Cancel");
			m_actionListener.actionPerformed(newEvt);
			}

		return;
		}


		// Window Listener methods
	public void	windowOpened(WindowEvent evt) { }

	public void	windowClosing(WindowEvent evt)
		{
		if (m_actionListener != null)
			{
			ActionEvent newEvt = new ActionEvent(this,
				ActionEvent.ACTION_PERFORMED,
				"Cancel");
			m_actionListener.actionPerformed(newEvt);
			}

		dispose();
		((Frame)getParent()).toFront();

		return;
		}

	public void	windowClosed(WindowEvent evt)		{ }
	public void	windowIconified(WindowEvent evt)	{ }
	public void	windowDeiconified(WindowEvent evt)	{ }
	public void	windowActivated(WindowEvent evt)	{ }
	public void	windowDeactivated(WindowEvent evt)	{ }


	public void	addActionListener(ActionListener act)
		{
		m_actionListener = AWTEventMulticaster.add(m_actionListener, act);
		}


	public void 	removeActionListener(ActionListener act)
		{
		m_actionListener = AWTEventMulticaster.remove(m_actionListener, act);
		}


	public void show()
	{
		center();
		m_cancelButton.requestFocus();
		super.show();

		return;
	}


	public void		setVisible(boolean show)
		{
		if (show)
			{
			center();
			m_cancelButton.requestFocus();
			}

		super.setVisible(show);
		return;
		}


		// center on the proper component or on the center of the screen
	protected void	center()
		{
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
		// Clamped to the screen: on a 1024x768 screen, a 320x120 dialog over parent bounds (900,
		// 0, 400, 300) gets x = 900 + 200 - 160 = 940, cut to 1024 - 320 = 704, and y = 150 - 60 =
		// 90.
		x = Math.min(x, dim.width - dialSize.width);
		y = Math.min(y, dim.height - dialSize.height);
		x = Math.max(x, 0);
		y = Math.max(y, 0);
		setBounds(x, y, dialSize.width, dialSize.height);

		return;
		} // end of center()
	} // end of ProgressDialog
