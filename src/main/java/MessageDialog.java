import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

//----------------------------------------------------------------------
//  MessageDialog - Dialog for showing a message, one centred label a line
//----------------------------------------------------------------------
class MessageDialog extends Dialog implements ActionListener
{
	/** The message with an OK button; the dialog shows itself. */
	public MessageDialog(Frame parent, String message, String title, boolean modal)
	{
		this(parent, message, title, modal, true, true);
	}

	/**
	 * The message, then the checkbox under it, then a button labelled buttonLabel. The lines take
	 * the given anchor and fill. The dialog shows itself, and the caller reads the checkbox after.
	 */
	public MessageDialog(Frame parent, String message, String buttonLabel, Checkbox checkbox,
						 int anchor, int fill, String title, boolean modal)
	{
		super(parent, title, modal);
		populate(message, buttonLabel, checkbox, anchor, fill);
		setVisible(true);
	}

	/**
	 * Without a button the dialog is closed by its caller; with showNow false the caller shows it.
	 */
	public MessageDialog(Frame parent, String message, String title, boolean modal,
						 boolean hasButton, boolean showNow)
	{
		super(parent, title, modal);
		populate(message, hasButton ? "OK" : null, null,
				 GridBagConstraints.CENTER, GridBagConstraints.NONE);
		if (showNow) setVisible(true);
	}

	protected void populate(String message, String buttonLabel, Checkbox checkbox, int anchor, int fill)
	{
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent evt) { close(); }
		});

		GridBagLayout layout = new GridBagLayout();
		setLayout(layout);

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.ipady = -5;
		c.insets = new Insets(0, 10, 0, 10);
		c.anchor = anchor;
		c.fill = fill;

		MultiLineString strings = new MultiLineString(message);
		for (int i = 0; i < strings.numberLines(); i++)
		{
			Label line = new Label(strings.getLine(i));
			c.gridy = i + 1;
			layout.setConstraints(line, c);
			add(line);
		}

		c.ipady = 0;
		if (checkbox != null)
		{
			c.gridy = strings.numberLines() + 1;
			layout.setConstraints(checkbox, c);
			add(checkbox);
		}

		if (buttonLabel != null)
		{
			Button button = new Button(buttonLabel);
			button.addActionListener(this);
			c.gridy = strings.numberLines() + 2;
			c.insets = new Insets(15, 5, 15, 5);
			c.anchor = GridBagConstraints.CENTER;
			c.fill = GridBagConstraints.NONE;
			layout.setConstraints(button, c);
			add(button);
		}
		else
		{
			c.gridy = strings.numberLines() + 2;
			Label gap = new Label(" ");
			layout.setConstraints(gap, c);
			add(gap);
		}
		pack();
	}

	public void actionPerformed(ActionEvent evt)
	{
		close();
	}

	protected void close()
	{
		dispose();
		if (getParent() != null) ((Frame)getParent()).toFront();
	}

	/** Centred on the parent when it is showing, else on the screen. */
	public void setVisible(boolean show)
	{
		if (show)
		{
			setLocationRelativeTo(getParent() != null && getParent().isShowing() ? getParent() : null);
		}
		super.setVisible(show);
	}
}
