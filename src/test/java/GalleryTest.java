/*
 * Exercises the image gallery: browsing and background loading, the large-image warning, stopping
 * a load, the recent-folders list, the KPD button and the file dialog wrapper. Every test uses the
 * shared frame. A load has ended once the gallery's loader is cleared and it holds the expected
 * number of names, which loaded waits for. Gallery entries and recent-list values share one form:
 * a folder with its trailing separator followed by "|name" for each file.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GalleryTest
{
	PPCFrame frame = Gui.frame();
	ImageGalleryScrollPane gallery = frame.imageGalleryScrollPane;

	void click(Component button)
	{
		// The event is sent and waited for on the event thread; buttons that open a modal question
		// are clicked through this from another thread.
		Gui.edt(() -> button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, "")));
	}

	void loaded(int count)
	{
		Gui.await(() -> gallery.imageLoader == null && gallery.nameVector.size() == count);
	}

	@Test
	void browsedImagesLoadWithTheirSizesAndNamesShowUnderTheMouse(@TempDir File dir) throws Exception
	{
		File a = Gui.jpeg(dir, "a.jpg", 100, 80, Color.red, Color.red);
		File b = Gui.jpeg(dir, "b.jpg", 300, 200, Color.blue, Color.blue);
		// The Choice answers the browse dialog with both files at once.
		frame.m_imageGalleryBrowseFileDialog.m_dialog = new Gui.Choice(frame, a, b);
		click(frame.imageGalleryBrowseButton);
		loaded(2);
		// Each picture keeps its original size, while its thumbnail is scaled: 300x200 gives a
		// thumbnail 64 wide.
		assertEquals(new Dimension(300, 200), gallery.dimensionAt(1));
		assertEquals(64, gallery.imageAt(1).getWidth(null));
		// The browsed folder becomes the newest recent entry, listing the chosen files.
		assertEquals(dir + File.separator + "|a.jpg|b.jpg", frame.applicationProps.getProperty("imageGalleryDirectory1"));

		// Over the first thumbnail the name box shows name and size; at 35, 500 no thumbnail lies
		// under the mouse and the box is cleared.
		Gui.mouse(frame.imageGalleryImageSelectorCanvas, MouseEvent.MOUSE_MOVED, 35, 35);
		assertEquals("a.jpg (100x80)", frame.imageGalleryNameTextField.getText());
		Gui.mouse(frame.imageGalleryImageSelectorCanvas, MouseEvent.MOUSE_MOVED, 35, 500);
		assertEquals("", frame.imageGalleryNameTextField.getText());

		click(frame.imageGalleryClearButton);
		assertEquals(0, gallery.nameVector.size());
		assertEquals(0, gallery.imageVector.size());
	}

	@Test
	void aLargeImageWarnsOnceAndTheCheckboxTurnsTheWarningOff(@TempDir File dir) throws Exception
	{
		Gui.jpeg(dir, "big1.jpg", 1000, 600, Color.red, Color.red);
		Gui.jpeg(dir, "big2.jpg", 1000, 600, Color.red, Color.red);
		// Both pictures are large, yet only one warning is answered before the two finish loading.
		frame.applicationProps.put("showFileSizeWarning", "true");
		gallery.setImages(dir + File.separator + "|big1.jpg|big2.jpg");
		Gui.press(Gui.dialog("Processing large images requires"), "OK");
		loaded(2);
		assertEquals("false", frame.applicationProps.getProperty("showFileSizeWarning"));
	}

	@Test
	void stopKeepsTheImagesLoadedSoFar(@TempDir File dir) throws Exception
	{
		String entry = dir + File.separator;
		for (int i = 0; i < 60; i++)
			entry += "|" + Gui.jpeg(dir, i + ".jpg", 200, 200, Color.red, Color.red).getName();
		gallery.setImages(entry);
		java.awt.Dialog loading = Gui.dialog("Loading");
		Gui.await(() -> gallery.nameVector.size() > 0);
		Gui.press(loading, "Stop");
		// After Stop, the loader and the loading dialog are both cleared, and the pictures loaded
		// so far stay in the gallery.
		Gui.await(() -> gallery.imageLoader == null && gallery.m_loadingDialog == null);
		assertTrue(gallery.nameVector.size() > 0 && gallery.nameVector.size() < 60);
		// The recent entry still starts with the folder and the first file.
		assertTrue(frame.applicationProps.getProperty("imageGalleryDirectory1").startsWith(dir + File.separator + "|0.jpg"));
	}

	@Test
	void aRecentFolderIsPickedFromTheArrowsMenu(@TempDir File dir) throws Exception
	{
		File one = new File(dir, "one"), two = new File(dir, "two");
		one.mkdir();
		two.mkdir();
		Gui.jpeg(one, "x.jpg", 50, 50, Color.red, Color.red);
		Gui.jpeg(two, "y.jpg", 50, 50, Color.red, Color.red);
		frame.updateRecentList(one + File.separator + "|x.jpg");
		// The later folder is added last, so it is first in the popup.
		frame.updateRecentList(two + File.separator + "|y.jpg");
		Gui.mouse(frame.imageGalleryRecentButton, MouseEvent.MOUSE_PRESSED, 3, 3);
		Gui.mouse(frame.imageGalleryRecentButton, MouseEvent.MOUSE_RELEASED, 3, 3);
		Gui.await(() -> frame.recentPopupMenu.getItemCount() >= 2);
		assertEquals(two + File.separator, frame.recentPopupMenu.getItem(0).getLabel());
		// The popup's action command is the folder to load.
		Gui.edt(() -> frame.recentPopupMenu.dispatchEvent(new ActionEvent(frame.recentPopupMenu,
			ActionEvent.ACTION_PERFORMED, one + File.separator)));
		loaded(1);
		assertEquals("x.jpg", gallery.filenameAt(0));
		assertTrue(frame.applicationProps.getProperty("imageGalleryDirectory1").startsWith(one.getPath()));
	}

	@Test
	void theRecentListKeepsFiveFoldersOnceEachNewestFirst()
	{
		// Six folders give f6 to f2 newest first, f1 dropping out; adding f3 again moves it to the
		// front without a copy, so the list reads f3, f6, f5, f4, f2.
		for (int i = 1; i <= 6; i++) frame.updateRecentList("/f" + i + "/|a.jpg");
		frame.updateRecentList("/f3/|b.jpg");
		assertEquals("/f3/|b.jpg", frame.applicationProps.getProperty("imageGalleryDirectory1"));
		assertEquals("/f6/|a.jpg", frame.applicationProps.getProperty("imageGalleryDirectory2"));
		assertEquals("/f2/|a.jpg", frame.applicationProps.getProperty("imageGalleryDirectory5"));

		// A "|" entry gives the text before the bar; a plain path gives everything up to and
		// including its last separator.
		assertEquals("/f3/", WinFileDialogTools.getFilesDirectory("/f3/|b.jpg"));
		assertEquals("/f3/", WinFileDialogTools.getFilesDirectory("/f3/b.jpg"));
		assertEquals("", WinFileDialogTools.getFilesDirectory(""));
	}

	@Test
	void kpdLoadsDriveAOrSaysNeitherDriveHoldsADisk() throws Exception
	{
		// A folder at the path a:\ gives the button a drive with a picture to load.
		File driveA = new File("a:\\");
		driveA.mkdir();
		try
		{
			Gui.jpeg(driveA, "kpd.jpg", 60, 60, Color.red, Color.red);
			Gui.edt(() -> PPCFrame.m_400CheckboxMenuItem.setState(false));
			// The button asks a modal question, so it is clicked from another thread.
			new Thread(() -> click(frame.imageGalleryKPDButton)).start();
			Gui.press(Gui.dialog("KODAK Picture Disk resolution?"), "No");
			loaded(1);
			assertEquals("kpd.jpg", gallery.filenameAt(0));
		}
		finally
		{
			new File(driveA, "kpd.jpg").delete();
			driveA.delete();
		}
		// With the folder removed, the button finds neither drive and asks again; Cancel returns
		// control to the frame.
		new Thread(() -> click(frame.imageGalleryKPDButton)).start();
		Gui.press(Gui.dialog("Neither drive A: nor B: contains"), "Cancel");
		Gui.await(frame::getHandleActions);
	}

	@Test
	void theFileDialogFiltersAddsTheExtensionAndReturnsNullOnCancel(@TempDir File dir)
	{
		WinFileDialog dialog = new WinFileDialog(frame);
		dialog.m_dialog = new Gui.Choice(frame, new File(dir, "cube"));
		dialog.setFilter("PaperPhotoCube Files (*.ppc)|*.ppc");
		dialog.setExt("ppc");
		dialog.setMode(WinFileDialog.SAVE);
		// In SAVE mode the chosen "cube" gets the .ppc extension added.
		dialog.showDialog();
		assertEquals(new File(dir, "cube.ppc").getPath(), dialog.getPath());
		// The filter passes .ppc names in any case and rejects other extensions.
		assertTrue(dialog.m_dialog.getFilenameFilter().accept(dir, "old.PPC"));
		assertFalse(dialog.m_dialog.getFilenameFilter().accept(dir, "photo.jpg"));

		dialog.m_dialog = new Gui.Choice(frame);
		// A cancelled dialog leaves the path null.
		dialog.showDialog();
		assertNull(dialog.getPath());
	}
}
