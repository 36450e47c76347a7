import java.util.Vector;

//----------------------------------------------------------------------
//  MultiLineString - a message split into its lines at '\n'
//----------------------------------------------------------------------
class MultiLineString
{
	protected Vector m_lines = new Vector();

	/**
	 * Every '\n' ends a line, so "\nSave?" gives an empty first line and "a\n" an empty last one.
	 */
	public MultiLineString(String message)
	{
		int start = 0, end;
		while ((end = message.indexOf('\n', start)) != -1)
		{
			m_lines.addElement(message.substring(start, end));
			start = end + 1;
		}
		m_lines.addElement(message.substring(start));
	}

	public int numberLines()		{ return m_lines.size(); }
	public String getLine(int i)	{ return (String)m_lines.elementAt(i); }
}
