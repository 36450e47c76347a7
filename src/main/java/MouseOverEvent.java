import java.awt.event.ActionEvent;

/**
 * Sent by ImageSelectorCanvas as the mouse moves: the index of the image under it, or -1.
 */
class MouseOverEvent extends ActionEvent
{
	protected int m_index;

	public MouseOverEvent(Object source, int index)
	{
		super(source, ActionEvent.ACTION_PERFORMED, String.valueOf(index));
		m_index = index;
	}

	public int getIndex()
	{
		return m_index;
	}
}
