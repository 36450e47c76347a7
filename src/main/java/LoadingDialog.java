/*
 * Shows a dialog with a message line and a Stop button, centred over a chosen component, its
 * parent or the screen each time it is shown. Pressing Stop is forwarded to listeners added with
 * addActionListener as an event whose source is the dialog and whose command is null. Closing
 * through the window frame only beeps, so the dialog stays up until code hides or disposes of it.
 * The message text can be changed while the dialog is visible.
 */
import java.awt.AWTEventMulticaster;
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

class LoadingDialog
    extends Dialog
    implements ActionListener, WindowListener {
    protected Button m_stopButton;
    protected Label m_messageLabel;
    /**
     * Component to centre over, set by setLocationRelativeTo; while it is null or not showing,
     * center falls back to the parent.
     */
    protected Component m_relativeToComponent;
    protected ActionListener m_actionListener;
    public LoadingDialog (Frame parentFrame, String messageString,
                          boolean modal) {
        super (parentFrame, modal);
        // Both constructors build the same contents and differ only in whether a title is set.
        populate (messageString);
    }
    public LoadingDialog (Frame parentFrame, String messageString,
                          String title, boolean modal) {
        super (parentFrame, title, modal);
        populate (messageString);
    }
    /**
     * The one constraints object is reused, so each field is set again for the button; pack then
     * sizes the dialog to the label and button plus the enlarged insets.
     */
    protected void populate (String messageString) {
        addWindowListener (this);
        
        GridBagLayout gridBag = new GridBagLayout ();
        setLayout (gridBag);
        GridBagConstraints constraints = new GridBagConstraints ();
        
        m_messageLabel = new Label (messageString);
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.CENTER;
        gridBag.setConstraints (m_messageLabel, constraints);
        add (m_messageLabel);
        
        m_stopButton = new Button ("Stop");
        m_stopButton.addActionListener (this);
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.gridwidth = 1;
        constraints.ipady = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.CENTER;
        // The 15-pixel top inset leaves a gap between the message and the button.
        constraints.insets = new Insets (15, 0, 0, 0);
        gridBag.setConstraints (m_stopButton, constraints);
        add (m_stopButton);

        pack ();
    }
    public String getMessageString () {
        return m_messageLabel.getText ();
    }
    public void setMessageString (String messageString) {
        m_messageLabel.setText (messageString);
    }
    /**
     * Overrides Window's version to only store the component; the position is computed by center
     * when the dialog is shown.
     */
    public void setLocationRelativeTo (Component relativeTo) {
        m_relativeToComponent = relativeTo;
    }
    // ActionListener
    public void actionPerformed (ActionEvent event) {
        if (m_actionListener != null) {
            m_actionListener.actionPerformed
                (new ActionEvent (this, ActionEvent.ACTION_FIRST, null));
        }
    }
    // WindowListener
    public void windowOpened (WindowEvent event) {
    }
    /**
     * Beeps instead of closing, so the frame's close control does not dismiss the dialog.
     */
    public void windowClosing (WindowEvent event) {
        getToolkit ().beep ();
    }
    public void windowClosed (WindowEvent event) {
    }
    public void windowIconified (WindowEvent event) {
    }
    public void windowDeiconified (WindowEvent event) {
    }
    public void windowActivated (WindowEvent event) {
    }
    public void windowDeactivated (WindowEvent event) {
    }
    // things that have to be overridden to support centering the
    // dialog on its parent window
    public void show () {
        // Centering before the superclass shows the window places it before it appears.
        center ();
        m_stopButton.requestFocus ();
        super.show ();
    }
    public void setVisible (boolean showIt) {
        // Hiding skips centering and focus; only showing repositions the dialog.
        if (showIt) {
            center ();
            m_stopButton.requestFocus ();
        }
        super.setVisible (showIt);
    }
    /**
     * Example: a parent at (100,100) of size 400x300 and a 200x100 dialog give x = 100+200-100 =
     * 200 and y = 100+150-50 = 200. The result is then pulled left or up so the dialog fits on
     * screen, and it is never placed below 0.
     */
    protected void center () {
        Dimension screenSize = getToolkit ().getScreenSize ();
        Dimension size = getSize ();
        Rectangle relativeTo;
        if (m_relativeToComponent != null && 
            m_relativeToComponent.isShowing ()) {
            relativeTo = new Rectangle (m_relativeToComponent.getLocationOnScreen (),
                                        m_relativeToComponent.getSize ());
        }
        else if (getParent ().isShowing ()) {
            relativeTo = getParent ().getBounds ();
        }
        else {
            relativeTo = new Rectangle (0, 0, screenSize.width, screenSize.height);
        }
        int x = relativeTo.x + relativeTo.width / 2 - size.width / 2;
        int y = relativeTo.y + relativeTo.height / 2 - size.height / 2;
        x = Math.min (x, screenSize.width - size.width);
        y = Math.min (y, screenSize.height - size.height);
        setBounds (Math.max (x, 0), Math.max (y, 0),
                   size.width, size.height);
    }
    /**
     * Adds 10 pixels of padding on every side around the contents.
     */
    public Insets getInsets () {
        Insets original = super.getInsets ();
        return new Insets (original.top + 10, original.left + 10, 
                           original.bottom + 10, original.right + 10);
    }
    public void addActionListener (ActionListener listener) {
        // The multicaster lets several listeners receive each Stop event; removing one that was
        // never added leaves the chain as it was.
        m_actionListener = AWTEventMulticaster.add (m_actionListener, listener);
    }
    public void removeActionListener (ActionListener listener) {
        m_actionListener = AWTEventMulticaster.remove (m_actionListener, listener);
    }
}
