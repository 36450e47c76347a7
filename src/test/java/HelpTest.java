/*
 * Tests the help window and the HTML viewer inside it: opening pages from the menu, scrolling, and
 * following links and anchors. A missing page and the layout of a small page written here are
 * covered too. The viewer and its scrollbar are reached as the first two components of the help
 * dialog's first panel. Link positions come from the canvas's laid-out boxes.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.MenuItem;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HelpTest
{
	PPCFrame frame = Gui.frame();
	Container panel = (Container)frame.m_helpDialog.getComponent(0);
	HtmlCanvas canvas = (HtmlCanvas)panel.getComponent(0);
	Scrollbar scrollbar = (Scrollbar)panel.getComponent(1);

	void open(MenuItem item, String page)
	{
		Gui.edt(() -> item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, "")));
		// A page counts as shown once its URL path ends with the name and the loader thread has
		// finished.
		Gui.await(() -> frame.m_helpDialog.isShowing() && canvas.m_doc != null
			&& canvas.m_doc.getURL().getPath().endsWith(page) && !frame.m_helpDialog.pageLoaderThread.isAlive());
	}

	/** Presses the first link whose target ends with href, found under the lock its layout holds. */
	void follow(String href)
	{
		HtmlCanvas.Box link = null;
		synchronized (canvas)
		{
			for (Object o : canvas.m_boxes)
				if (link == null && href.equals(((HtmlCanvas.Box)o).item.href)) link = (HtmlCanvas.Box)o;
		}
		if (link == null) throw new AssertionError("No link " + href);
		// Box coordinates are in the laid-out text; subtracting the scroll offset m_start gives
		// the point on the canvas.
		Gui.mouse(canvas, MouseEvent.MOUSE_PRESSED, link.x + 1, link.y - canvas.m_start + 1);
	}

	@Test
	void theHelpManualAndQuickStartOpenTheirPages()
	{
		open(PPCFrame.quickStartMenuItem, "quikstart.htm");
		open(PPCFrame.helpMenuItem, "help.htm");
		Gui.press(frame.m_helpDialog, "Close");
		Gui.await(() -> !frame.m_helpDialog.isShowing());
	}

	@Test
	void linksShowTheirPageOrAnchorAndTheScrollbarMovesTheText()
	{
		open(PPCFrame.helpMenuItem, "help.htm");
		Gui.await(scrollbar::isVisible);
		Gui.edt(() -> {
			// setValue alone sends no event, so an adjustment event is dispatched as well, and the
			// canvas then starts its text at 100.
			scrollbar.setValue(100);
			scrollbar.dispatchEvent(new AdjustmentEvent(scrollbar, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
				AdjustmentEvent.TRACK, 100));
		});
		assertEquals(100, canvas.m_start);

		follow("quikstart.htm");
		// A new page opens at its top.
		Gui.await(() -> canvas.m_doc.getURL().getPath().endsWith("quikstart.htm") && canvas.m_start == 0);
		follow("help.htm#cube");
		// An anchor link scrolls the page so the scrollbar sits at that anchor's stored position.
		Gui.await(() -> canvas.m_doc.getURL().getPath().endsWith("help.htm") && canvas.m_start > 0
			&& Integer.valueOf(scrollbar.getValue()).equals(canvas.m_anchors.get("cube")));
		Gui.press(frame.m_helpDialog, "Close");
	}

	@Test
	void aMissingPageSaysHelpCannotBeReached()
	{
		// showHelp shows its error as a modal dialog, so it runs on another thread.
		new Thread(() -> frame.showHelp(Gui.HOME + "help" + File.separator + "missing.htm")).start();
		Gui.press(Gui.dialog("Unable to access Help page."), "OK");
		Gui.await(() -> !frame.m_helpDialog.isShowing());
	}

	@Test
	void linksAreFoundWhereDrawnAnchorsHaveTheirHeightAndNarrowPagesGrow(@TempDir File dir) throws Exception
	{
		File page = new File(dir, "page.htm");
		FileWriter w = new FileWriter(page);
		w.write("<html><body><p>one two three four five six seven eight nine ten <a href=\"x.htm\">link</a></p>"
			+ "<a name=\"end\"></a><p>end &amp; more</p></body></html>");
		w.close();
		HtmlDocument doc = new HtmlDocument(new URL(page.toURI().toURL(), "#end"));
		// The URL's fragment becomes the document's start anchor.
		assertEquals("end", doc.getStart());
		HtmlCanvas html = new HtmlCanvas();
		html.changeDocument(doc);
		// A narrower width wraps the text onto more lines and so returns a larger value.
		int wide = html.setWidth(600);
		assertTrue(html.setWidth(100) > wide);

		// Ten words come before the link, one box each, so the link is box 10.
		HtmlCanvas.Box link = (HtmlCanvas.Box)html.m_boxes.elementAt(10);
		assertEquals("link", link.item.text);
		assertEquals(new URL(page.toURI().toURL(), "x.htm"), html.getHref(link.x + 1, link.y + 1));
		// A point 30 pixels left of the link falls outside it and gives no href.
		assertNull(html.getHref(link.x - 30, link.y + 1));

		HtmlCanvas.Box end = (HtmlCanvas.Box)html.m_boxes.lastElement();
		assertEquals("more", end.item.text);
		// setStart gives the y of the box at the anchor, and 0 for an unknown anchor or null.
		assertEquals(end.y, html.setStart("end"));
		assertEquals(0, html.setStart("nowhere"));
		assertEquals(0, html.setStart((String)null));
	}
}
