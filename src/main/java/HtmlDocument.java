import java.awt.Font;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.Vector;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * An HTML page, read and parsed into the pieces that HtmlCanvas lays out: words with their font
 * and link, breaks and anchors. It keeps to what the help pages use: text, paragraphs and line
 * breaks, headings, bold, lists, links and anchors, and entities.
 */
public class HtmlDocument
{
	/** A word (text set), a break (breakLines set) or an anchor (anchor set). */
	static class Item
	{
		String text;
		Font font;
		String href;
		boolean space;
		int breakLines;
		int indent;
		String anchor;
	}

	static final Font PLAIN = new Font("Dialog", Font.PLAIN, 12);

	protected URL m_url;
	protected Vector m_items = new Vector();

	/** Reads and parses the page; throws when it cannot be read. */
	public HtmlDocument(URL url) throws IOException
	{
		m_url = url;
		Reader reader = new InputStreamReader(url.openStream(), "UTF-8");
		try
		{
			new ParserDelegator().parse(reader, new Builder(), true);
		}
		finally
		{
			reader.close();
		}
	}

	public URL getURL()
	{
		return m_url;
	}

	/** The anchor that the URL names after '#', or null. */
	public String getStart()
	{
		return m_url.getRef();
	}

	class Builder extends HTMLEditorKit.ParserCallback
	{
		int bold, heading, indent;
		boolean skip, space;
		String href;

		Item add()
		{
			Item item = new Item();
			item.indent = indent;
			m_items.addElement(item);
			return item;
		}

		void addBreak(int lines)
		{
			add().breakLines = lines;
			space = false;
		}

		public void handleStartTag(HTML.Tag tag, MutableAttributeSet attrs, int pos)
		{
			if (tag == HTML.Tag.TITLE || tag == HTML.Tag.HEAD) skip = true;
			else if (tag == HTML.Tag.B || tag == HTML.Tag.STRONG) bold++;
			else if (tag == HTML.Tag.H1 || tag == HTML.Tag.H2 || tag == HTML.Tag.H3)
			{
				addBreak(2);
				heading = tag == HTML.Tag.H1 ? 18 : tag == HTML.Tag.H2 ? 16 : 14;
			}
			else if (tag == HTML.Tag.P) addBreak(2);
			else if (tag == HTML.Tag.UL || tag == HTML.Tag.OL)
			{
				addBreak(1);
				indent += 20;
			}
			else if (tag == HTML.Tag.LI)
			{
				addBreak(1);
				word("\u2022");
				space = true;
			}
			else if (tag == HTML.Tag.A)
			{
				href = (String)attrs.getAttribute(HTML.Attribute.HREF);
				String name = (String)attrs.getAttribute(HTML.Attribute.NAME);
				if (name != null) add().anchor = name;
			}
		}

		public void handleEndTag(HTML.Tag tag, int pos)
		{
			if (tag == HTML.Tag.TITLE || tag == HTML.Tag.HEAD) skip = false;
			else if (tag == HTML.Tag.B || tag == HTML.Tag.STRONG) bold--;
			else if (tag == HTML.Tag.H1 || tag == HTML.Tag.H2 || tag == HTML.Tag.H3)
			{
				heading = 0;
				addBreak(2);
			}
			else if (tag == HTML.Tag.P) addBreak(2);
			else if (tag == HTML.Tag.UL || tag == HTML.Tag.OL)
			{
				indent -= 20;
				addBreak(2);
			}
			else if (tag == HTML.Tag.A) href = null;
		}

		public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attrs, int pos)
		{
			if (tag == HTML.Tag.BR) addBreak(1);
		}

		public void handleText(char[] data, int pos)
		{
			if (skip) return;
			String text = new String(data);
			int i = 0;
			while (i < text.length())
			{
				if (Character.isWhitespace(text.charAt(i)))
				{
					space = true;
					i++;
					continue;
				}
				int end = i;
				while (end < text.length() && !Character.isWhitespace(text.charAt(end))) end++;
				word(text.substring(i, end));
				i = end;
			}
		}

		void word(String text)
		{
			Item item = add();
			item.text = text;
			item.font = heading == 0 && bold == 0 ? PLAIN : new Font("Dialog", Font.BOLD, heading > 0 ? heading : 12);
			item.href = href;
			item.space = space;
			space = false;
		}
	}
}
