/*
 * Tests toolbar clicks, tool tips, the progress bar and the about dialog by sending mouse events
 * to the toolbar buttons of the frame that Gui.frame() returns. The tests then wait for windows to
 * appear or close. Any dialog a test opens is closed before the test ends.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

class WidgetsTest
{
	@Test
	void aToolbarClickRunsItsMenuAction()
	{
		PPCFrame frame = Gui.frame();
		// A new cube has no image selected, so rotating right should bring up the "No image is
		// selected" message.
		Gui.edt(() -> frame.m_ppcCanvas.newPPC(PPCCanvas.RES_480));
		Gui.mouse(PPCFrame.rotateRightTbButton, MouseEvent.MOUSE_PRESSED, 5, 5);
		Gui.mouse(PPCFrame.rotateRightTbButton, MouseEvent.MOUSE_RELEASED, 5, 5);
		Gui.press(Gui.dialog("No image is selected"), "OK");
	}

	@Test
	void aTipShowsAfterTheDelayAndAPressHidesIt() throws Exception
	{
		PPCFrame frame = Gui.frame();
		Gui.mouse(PPCFrame.openTbButton, MouseEvent.MOUSE_MOVED, 5, 5);
		OutlinedWindow tip = Gui.await(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof OutlinedWindow && w.isShowing()) return (OutlinedWindow)w;
			return null;
		});
		assertEquals("Open", ((Label)tip.getComponent(0)).getText());
		Gui.mouse(PPCFrame.openTbButton, MouseEvent.MOUSE_PRESSED, 5, 5);
		Gui.await(() -> !tip.isShowing());

		// The tip is found among the button's motion listeners so that it can be switched off
		// directly.
		ToolTip tips = (ToolTip)java.util.Arrays.stream(PPCFrame.openTbButton.getMouseMotionListeners())
			.filter(l -> l instanceof ToolTip).findFirst().get();
		tips.setEnabled(false);
		Gui.mouse(PPCFrame.openTbButton, MouseEvent.MOUSE_MOVED, 5, 5);
		Thread.sleep(800);
		assertFalse(tip.isShowing());
		// The toolbar button is a static field, so tips are switched back on for any later test.
		tips.setEnabled(true);
	}

	@Test
	void theProgressBarIsFilledToItsShare()
	{
		AMDProgressBar bar = new AMDProgressBar();
		bar.setSize(300, 30);
		bar.setBarColor(Color.blue);
		bar.setPercent(0.5);
		BufferedImage image = new BufferedImage(300, 30, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		bar.paint(g);
		// With 0.5 of 300 pixels filled, x 140 falls inside the bar and x 160 falls past it.
		assertEquals(Color.blue.getRGB(), image.getRGB(140, 15));
		assertFalse(Color.blue.getRGB() == image.getRGB(160, 15));
	}

	@Test
	void aboutShowsTheLiteVersionUntilClosed()
	{
		PPCFrame frame = Gui.frame();
		// The about dialog is opened on its own thread, so the test can still find and close it if
		// the call blocks while the dialog is open.
		new Thread(frame::showAboutDialog).start();
		java.awt.Dialog about = Gui.dialog("About PaperPhotoCube");
		assertTrue(Gui.holds(about, "Unregistered Lite Version"));
		Gui.press(about, "Close");
		Gui.await(() -> !about.isShowing());
	}
}
