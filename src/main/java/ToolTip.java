import java.awt.AWTException;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.IllegalComponentStateException;
import java.awt.Label;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

	// This is a class that implements MouseListener so we can monitor events in the
	// java container. It also implements MouseMotionListener so we can handle the
	// single form of events related to mouse positioning. It is also a ActionListener
	// so we can catch our own timer method.

class ToolTip implements MouseListener, MouseMotionListener, ActionListener {
	/**
	 * Parallel lists: the tip for the component at index k is at index k in m_tipText, so every
	 * add and remove touches both.
	 */
	protected		Vector	m_components = new Vector();		// The components to hook to
	protected		Vector	m_tipText = new Vector();			// The text to display in the tooltip
	protected		int		m_initialDelay = 500;				// Default Delay for showing window
	protected		boolean	m_enabled = true;

	protected OutlinedWindow	m_tipWindow;
	protected Label m_textLabel;
	protected Timer	m_timer;
	/**
	 * Static, so all ToolTip instances share it. Moving to another tipped component within
	 * m_reshowDelay ms of a hide shows the new tip at once.
	 */
	protected static long	m_hideTime;		// to know when to reshow the tiptext for immediate mode
	protected		int		m_reshowDelay = 200;		// Time after hiding within which the tip reshows immediately

	protected Component	m_currentComponent;	// the component we're showing a tip for

	public					ToolTip(Frame parent, Component component, String tipText) {
			// the frame isn't used for anything
		this(component, tipText); }

	public					ToolTip(Component component, String tipText) {
		// A new instance has no components yet, so the duplicate check cannot fire here.
		try { registerComponent(component, tipText); }
		catch (AWTException e) { }

		// The tip window gets its own new Frame as owner, and the pale yellow label fills it.
		m_tipWindow = new OutlinedWindow(new Frame());
		m_textLabel = new Label(tipText, Label.CENTER);
		m_textLabel.setBackground(new Color(255, 255, 227));
		m_tipWindow.add(m_textLabel);
		return; }


	public	void			registerComponent(Component component, String tipText)
									throws AWTException {
		// A component is never registered twice, so it never gets these listeners twice.
		if (m_components.indexOf(component) != -1)
			throw new AWTException("Component already registered to this ToolTip");
		component.addMouseListener(this);
 		component.addMouseMotionListener(this);
		m_components.addElement(component);
		m_tipText.addElement(tipText);
		return; }


	/**
	 * Throws for a component that is not registered. Hiding the tip also stamps m_hideTime, which
	 * starts the reshow window.
	 */
	public	void			unregisterComponent(Component component)
									throws AWTException {
		int	index = m_components.indexOf(component);
		if (index != -1) {
			component.removeMouseListener(this);
			component.removeMouseMotionListener(this);
			m_components.removeElementAt(index);
			m_tipText.removeElementAt(index);
			// A tip still waiting to show for this component is dropped.
			if (component.equals(m_currentComponent)) timerStop();

				// if the component is showing and it now gets dumped, then make sure
				// the tip window goes away as well.
			if (m_currentComponent != null &&
				m_currentComponent.equals(component) && m_tipWindow.isVisible()) {
				 m_tipWindow.setVisible(false);
				 m_hideTime = System.currentTimeMillis();
				} // end if we want to make the window disappear
			} // end if this component is found here
		else throw new AWTException("Component not registered to this ToolTip");
		return; }


	public	String			getTipText(Component component)
									throws AWTException {
		int		index = m_components.indexOf(component);
		if (index != -1) return (String)m_tipText.elementAt(index);
		else throw new AWTException("Component not registered to this ToolTip"); }


	public	void			setTipText(Component component, String tipText)
									throws AWTException {
		int		index = m_components.indexOf(component);
		if (index != -1) m_tipText.setElementAt(tipText, index);
		else throw new AWTException("Component not registered to this ToolTip");
		return; }


	public	void			setInitialDelay(int newDelay)
		{ m_initialDelay = newDelay; }


	public	int				getInitialDelay()
		{ return m_initialDelay; }


	public	void			setReshowDelay(int newDelay)
		{
		m_reshowDelay = newDelay;
		}


	public	int				getReshowDelay()
		{
		return m_reshowDelay;
		}


	public	void			setEnabled(boolean enabled) {
		m_enabled = enabled;
		if (!m_enabled && m_tipWindow.isVisible()) {
			m_tipWindow.setVisible(false);
			m_hideTime = System.currentTimeMillis();
			} // end if disabling it now
		return; }


	public	boolean			getEnabled()
		{ return m_enabled; }


	@SuppressWarnings("deprecation")
	protected				void timerStop()
		{
		// Does nothing when no timer is set; afterwards m_timer is always null.
		if (m_timer != null){
			m_timer.suspend();
			m_timer.stop();
			m_timer.removeActionListener(this);
			m_timer = null;
			} // end if there already was a timer around
		}


		// From MouseListener interface - the mouse coming in
	public	void			mouseEntered(MouseEvent evt)
		{
		return;
		}


		// From MouseListener interface - the mouse going out
	public	void			mouseExited(MouseEvent evt) {
		// Leaving hides the tip, stamps the hide time, forgets the component and drops any pending
		// show.
		if (m_tipWindow.isVisible()) {
			m_tipWindow.setVisible(false);
			m_hideTime = System.currentTimeMillis();
			} // end if tip window is showing
		m_currentComponent = null;
		timerStop();
		return; }


		// From MouseListener interface - a mouse button pressed
	public	void			mousePressed(MouseEvent evt) {
		// A press hides the tip the same way leaving does.
		if (m_tipWindow.isVisible()) {
			m_tipWindow.setVisible(false);
			m_hideTime = System.currentTimeMillis();
			} // end if tip window is showing
		m_currentComponent = null;
		timerStop();
		return; }


		// From MouseListener interface - a mouse button released
	public	void			mouseReleased(MouseEvent evt)
		{
		return;
		}


		// From MouseListener interface - a mouse click
	public	void			mouseClicked(MouseEvent evt)
		{
		return;
		}


		// From MouseMotionListener interface - the tracking of the mouse movement
	public	void			mouseMoved(MouseEvent evt) {
		// While the tip is up, or while tips are disabled, moves are ignored, so a tip stays
		// where it appeared until exit or press.
		if (!m_enabled || m_tipWindow.isVisible()) return;
		if (m_timer != null) timerStop();
		Object	source = evt.getSource();
		int		index = m_components.indexOf(source);

		if (index != -1) {
			// The text and window size are refreshed only when the pointer moves to a different
			// component.
			if (!source.equals(m_currentComponent)) {
				m_currentComponent = (Component)source;
				m_textLabel.setText((String)m_tipText.elementAt(index));
				m_textLabel.setSize(0, 0);
				m_tipWindow.pack(); }

			try {
			 Point origin = ((Component)source).getLocationOnScreen();
			 // Converts the pointer position to screen coordinates, 16 pixels below the pointer.
			 evt.translatePoint(origin.x, origin.y + 16);
			 Point tipLocation = evt.getPoint();
			 Dimension dim = m_tipWindow.getSize();
			 Dimension scrDim = Toolkit.getDefaultToolkit().getScreenSize();
			 if (tipLocation.x < 0) tipLocation.x = 0;
			 // Kept on screen horizontally. If it would run off the bottom, it is placed above the
			 // component's top edge instead.
			 if (tipLocation.x + dim.width > scrDim.width)
							tipLocation.x = scrDim.width - dim.width;
			 if (tipLocation.y + dim.height > scrDim.height)
							tipLocation.y = origin.y - dim.height;

			  // now show the window properly, after setting it up correctly
			 m_tipWindow.setLocation(tipLocation);
			 // Past the reshow window, the tip waits m_initialDelay ms (500 by default). Hidden
			 // 150 ms ago with the default 200 ms reshow delay, it shows at once.
			 if (System.currentTimeMillis() - m_hideTime > m_reshowDelay) {
					// put it up as a timed event
				 m_timer = new Timer(m_initialDelay);
				 m_timer.addActionListener(this);
				 m_timer.start(); }
			 else m_tipWindow.setVisible(true); }

			catch (IllegalComponentStateException e) {
				// A component not on screen makes getLocationOnScreen throw. The tip is skipped,
				// and the next move starts over with that component.
				m_currentComponent = null; }
			} // end if the component is found

		return; }


		// From MouseMotionListener interface - the mouse being dragged
	public	void			mouseDragged(MouseEvent evt)
		{ return; }


	public	void			actionPerformed(ActionEvent evt) {
		// Timer tick: the tip shows only if the component is still on screen, and stopping the
		// timer makes it fire once.
		if (m_currentComponent.isShowing()) m_tipWindow.setVisible(true);
		timerStop();
		return; }
	} // end of ToolTip
