import java.awt.AWTEventMulticaster;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A thread that, once started, sends an ActionEvent to its listeners every delay milliseconds
 * until it is stopped. Each event is delivered on the AWT event thread, so a listener may suspend
 * or stop the timer.
 */
class Timer extends Thread
{
	protected int m_delay;
	protected ActionListener m_actionListener;

	public Timer(int delay)
	{
		m_delay = delay;
		setDaemon(true);
	}

	public void run()
	{
		try
		{
			while (true)
			{
				sleep(m_delay);
				EventQueue.invokeLater(new Runnable()
				{
					public void run()
					{
						ActionListener listener = m_actionListener;
						if (listener != null)
							listener.actionPerformed(new ActionEvent(Timer.this, ActionEvent.ACTION_PERFORMED, "Timer"));
					}
				});
			}
		}
		catch (InterruptedException e)
		{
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
