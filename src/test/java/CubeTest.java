/*
 * Drives the cube editor through the shared main window as a user would, then checks the canvas's
 * per-face arrays and the temp JPEGs it writes. Each test starts from a new 480 cube and a gallery
 * holding one picture. Mouse and menu events go through Gui on the event thread. Any step that may
 * open a modal dialog is sent from another thread, so the test thread stays free to find that
 * dialog with Gui.dialog and answer it with Gui.press. Faces are indexes 0 to 5, with face 4
 * holding the logo, and positions are the centres of the canvas's face rectangles.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CubeTest
{
	/**
	 * Gui.frame starts the program only on its first call, so every test instance shares this one
	 * window and its state; the BeforeEach resets the cube.
	 */
	PPCFrame frame = Gui.frame();
	PPCCanvas canvas = frame.m_ppcCanvas;
	@TempDir
	File dir;
	String picture;

	/** An empty 480 cube and a gallery holding one 200x100 picture, red left and blue right. */
	@BeforeEach
	void emptyCubeAndOnePicture() throws Exception
	{
		// The path is kept as a string because the canvas's filename arrays are compared against
		// it.
		picture = Gui.jpeg(dir, "pic.jpg", 200, 100, Color.red, Color.blue).getPath();
		Gui.edt(() -> {
			// The new cube and the checkbox states are set in one event-thread task, so the
			// resolution menu matches the canvas quality of 480.
			canvas.newPPC(PPCCanvas.RES_480);
			PPCFrame.m_240CheckboxMenuItem.setState(false);
			PPCFrame.m_400CheckboxMenuItem.setState(false);
			PPCFrame.m_480CheckboxMenuItem.setState(true);
		});
		// Loading runs in the background; the gallery is ready once its loader is cleared and it
		// holds exactly one name.
		frame.imageGalleryScrollPane.setImages(picture);
		Gui.await(() -> frame.imageGalleryScrollPane.imageLoader == null
			&& frame.imageGalleryScrollPane.nameVector.size() == 1);
	}

	Point center(int face)
	{
		Rectangle r = canvas.m_rectangles[face];
		// Face rectangles are in canvas coordinates: a rectangle at 10, 20 of size 100 x 100 gives
		// 60, 70.
		return new Point(r.x + r.width / 2, r.y + r.height / 2);
	}

	/** Presses the gallery's first thumbnail and lets go over the face. */
	void drop(int face)
	{
		Component selector = frame.imageGalleryImageSelectorCanvas;
		// The release is sent to the selector, so the face centre is turned into selector
		// coordinates: canvas point plus the canvas's screen origin minus the selector's.
		Point p = center(face), from = selector.getLocationOnScreen(), to = canvas.getLocationOnScreen();
		// 35, 35 lies on the first thumbnail, the same point GalleryTest uses to show that
		// thumbnail's name.
		Gui.mouse(selector, MouseEvent.MOUSE_PRESSED, 35, 35);
		Gui.mouse(selector, MouseEvent.MOUSE_RELEASED, p.x + to.x - from.x, p.y + to.y - from.y);
	}

	/** Presses the face and lets go over the point. */
	void move(int face, Point to)
	{
		Point p = center(face);
		Gui.mouse(canvas, MouseEvent.MOUSE_PRESSED, p.x, p.y);
		Gui.mouse(canvas, MouseEvent.MOUSE_RELEASED, to.x, to.y);
	}

	void menu(Object item)
	{
		java.awt.MenuItem m = (java.awt.MenuItem)item;
		// The inner edt call blocks until the action returns, which may be only after a modal
		// dialog closes, so it runs on its own thread while the test goes on to answer the dialog.
		new Thread(() -> Gui.edt(() -> m.dispatchEvent(new ActionEvent(m, ActionEvent.ACTION_PERFORMED, "")))).start();
	}

	static int width(String file)
	{
		try
		{
			// A file that cannot be read or decoded, including one not yet written, yields 0, so a
			// polling await simply tries again.
			return ImageIO.read(new File(file)).getWidth();
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	@Test
	void aDroppedThumbnailIsBestFitOnTheFaceAndTheLiteFaceRefuses() throws Exception
	{
		drop(0);
		assertEquals(picture, canvas.m_filenames[0]);
		// Best fit scales the 200x100 picture to 480x240 on the 480 face, and row 240, the face's
		// middle, lies inside it; x 100 falls in the red half and x 380 in the blue half.
		assertEquals(480, width(canvas.m_tmpFilenames[0]));
		assertTrue(Gui.near(canvas.m_tmpFilenames[0], 100, 240, Color.red));
		assertTrue(Gui.near(canvas.m_tmpFilenames[0], 380, 240, Color.blue));
		assertEquals(0, canvas.m_selectedIndex);

		// The logo face refuses a drop in the Lite version, so its filename stays the installed
		// logo.
		drop(4);
		Gui.press(Gui.dialog("Sorry, you cannot replace or edit this image in the Lite version."), "OK");
		assertEquals(Gui.HOME + "ppc.jpg", canvas.m_filenames[4]);

		// With its source file deleted, a second drop on face 0 is refused and the earlier
		// thumbnail file stays in place and in use.
		String thumbnail = canvas.m_tmpFilenames[0];
		new File(picture).delete();
		drop(0);
		Gui.press(Gui.dialog("Cannot find the image source file."), "OK");
		assertTrue(new File(thumbnail).isFile());
		assertEquals(thumbnail, canvas.m_tmpFilenames[0]);
	}

	@Test
	void aPressSelectsAMoveSwapsAndTheTrashEmpties()
	{
		drop(0);
		// A press and release on the selected face deselects it; a second one selects it again.
		move(0, center(0));
		assertEquals(-1, canvas.m_selectedIndex);
		move(0, center(0));
		assertEquals(0, canvas.m_selectedIndex);

		// Dragging onto the empty face 2 moves the picture there, and the selection follows it.
		move(0, center(2));
		assertNull(canvas.m_filenames[0]);
		assertEquals(picture, canvas.m_filenames[2]);
		assertEquals(2, canvas.m_selectedIndex);

		// Released 10 pixels inside the canvas's bottom-right corner, the face loses both filename
		// and image and nothing stays selected.
		move(2, new Point(canvas.getWidth() - 10, canvas.getHeight() - 10));
		assertNull(canvas.m_filenames[2]);
		assertNull(canvas.m_images[2]);
		assertEquals(-1, canvas.m_selectedIndex);
	}

	@Test
	void aDoubleClickOpensTheEditorAndEndsItsDrag()
	{
		drop(0);
		Point p = center(0);
		// The press comes first so the canvas sees a whole click; the release with a click count
		// of 2 opens the editor.
		Gui.mouse(canvas, MouseEvent.MOUSE_PRESSED, p.x, p.y);
		Gui.mouse(canvas, MouseEvent.MOUSE_RELEASED, p.x, p.y, 2);
		Gui.press(Gui.dialog("Edit Image"), "Cancel");
		// getHandleActions turns true again once the editor has closed, so the test waits for it
		// before the next press.
		Gui.await(frame::getHandleActions);

		// Pressing the empty face 3 must not carry face 0 along, which shows the double click left
		// no drag pending; a real drag from 0 to 3 still moves it.
		move(3, center(3));
		assertEquals(picture, canvas.m_filenames[0]);
		assertNull(canvas.m_filenames[3]);
		move(0, center(3));
		assertEquals(picture, canvas.m_filenames[3]);
	}

	@Test
	void rotateRightTurnsTheFaceAndRemapsItsCrop() throws Exception
	{
		drop(0);
		// The edit text and the original size are set directly so the remapping has known inputs.
		canvas.m_editParams[0] = "-r 50 150 20 80 -f 480";
		canvas.m_originalImageSizes[0] = new java.awt.Dimension(400, 300);
		menu(PPCFrame.rotateRightMenuItem);
		// await returns as soon as face 0's rotation entry is no longer null.
		Gui.await(() -> canvas.m_rotateBeforeEditParams[0]);
		assertEquals(90, canvas.m_rotateBeforeEditParams[0].intValue());
		// From 50 150 20 80 on a 400x300 original, the first pair becomes 300 minus the second
		// pair taken in reverse, 300-80=220 and 300-20=280, and the second pair becomes the old
		// first pair, 50 150.
		assertEquals("-r 220 280 50 150 -f 480", canvas.m_editParams[0]);
		// After the turn the red half is on top and the blue half below, on column 240.
		assertTrue(Gui.near(canvas.m_tmpFilenames[0], 240, 100, Color.red));
		assertTrue(Gui.near(canvas.m_tmpFilenames[0], 240, 380, Color.blue));

		menu(PPCFrame.rotateLeftMenuItem);
		Gui.await(() -> canvas.m_rotateBeforeEditParams[0].intValue() == 0);
		// Turning left again brings the rotation back to 0 and restores the original text exactly.
		assertEquals("-r 50 150 20 80 -f 480", canvas.m_editParams[0]);

		// rotateSelected is called straight on the event thread, so its result can be checked as
		// soon as edt returns.
		Gui.edt(() -> canvas.rotateSelected(180));
		assertEquals(180, canvas.m_rotateBeforeEditParams[0].intValue());
		// A half turn from 0 mirrors both pairs: 400-150=250 and 400-50=350, then 300-80=220 and
		// 300-20=280.
		assertEquals("-r 250 350 220 280 -f 480", canvas.m_editParams[0]);
	}

	@Test
	void editCropsTheFaceAndASecondEditStartsFromThatCrop() throws Exception
	{
		drop(0);
		menu(PPCFrame.editMenuItem);
		Dialog editor = Gui.dialog("Edit Image");
		TextField[] box = fields(editor);
		// Before any edit the first box holds 50, and that value carries into the resulting text.
		assertEquals("50", box[0].getText());
		box[1].setText("100");
		box[2].setText("0");
		box[3].setText("100");
		Gui.press(editor, "OK");
		// OK rebuilds the face from the four boxes and the face size of 480.
		Gui.await(() -> "-r 50 100 0 100 -f 480".equals(canvas.m_editParams[0]));
		assertTrue(Gui.near(canvas.m_tmpFilenames[0], 400, 240, Color.red));

		menu(PPCFrame.editMenuItem);
		editor = Gui.dialog("Edit Image");
		// The second editor opens from the stored 100; Cancel leaves both the text and the face
		// image as the first edit made them.
		assertEquals("100", fields(editor)[1].getText());
		fields(editor)[1].setText("200");
		Gui.press(editor, "Cancel");
		Gui.await(frame::getHandleActions);
		assertEquals("-r 50 100 0 100 -f 480", canvas.m_editParams[0]);
		assertTrue(Gui.near(canvas.m_tmpFilenames[0], 400, 240, Color.red));

		// The flag is read in the same event-thread task as editSelected, while the editor is
		// still open: the frame stops handling actions until it closes.
		boolean[] handling = new boolean[1];
		Gui.edt(() -> {
			canvas.editSelected();
			handling[0] = frame.getHandleActions();
		});
		assertFalse(handling[0]);
		Gui.press(Gui.dialog("Edit Image"), "Cancel");
		Gui.await(frame::getHandleActions);
	}

	TextField[] fields(Dialog editor)
	{
		// The text fields come back in the order the dialog holds them.
		return java.util.Arrays.stream(editor.getComponents()).filter(c -> c instanceof TextField)
			.toArray(TextField[]::new);
	}

	void pick(java.awt.CheckboxMenuItem item)
	{
		// The state is set first because a dispatched ItemEvent does not change the checkbox; the
		// event goes on another thread because it opens a modal question.
		item.setState(true);
		new Thread(() -> Gui.edt(() -> item.dispatchEvent(new ItemEvent(item, ItemEvent.ITEM_STATE_CHANGED, item,
			ItemEvent.SELECTED)))).start();
	}

	@Test
	void aResolutionChangeAsksThenRebuildsEveryFace()
	{
		drop(0);
		pick(PPCFrame.m_240CheckboxMenuItem);
		Gui.press(Gui.dialog("Do you really want to change the resolution?"), "Yes");
		// Both the dropped face and the logo face are rebuilt 240 wide.
		Gui.await(() -> width(canvas.m_tmpFilenames[0]) == 240 && width(canvas.m_tmpFilenames[4]) == 240);
		assertEquals(240, canvas.getQuality());

		// With the warning turned back on, choosing 400 shows it before the question.
		frame.applicationProps.put("showResolutionWarning", "true");
		pick(PPCFrame.m_400CheckboxMenuItem);
		Gui.press(Gui.dialog("The resolution setting of 400x400 pixels per face requires"), "OK");
		Gui.press(Gui.dialog("Do you really want to change the resolution?"), "No");
		// Answering No puts the checkboxes back to 240.
		Gui.await(() -> PPCFrame.m_240CheckboxMenuItem.getState() && !PPCFrame.m_400CheckboxMenuItem.getState());
		assertEquals(240, canvas.getQuality());
		// The warning turns itself off once it has been shown.
		assertEquals("false", frame.applicationProps.getProperty("showResolutionWarning"));
	}

	@Test
	void aSavedCubeOpensWithItsFacesRotationsAndEdits() throws Exception
	{
		drop(0);
		menu(PPCFrame.rotateRightMenuItem);
		Gui.await(() -> canvas.m_rotateBeforeEditParams[0]);
		canvas.m_editParams[0] = "-r 0 100 0 100 -f 480";
		// The Choice answers the save dialog with "cube", and run is called on this thread, so the
		// file is written when it returns.
		frame.m_openAndSaveFileDialog.m_dialog = new Gui.Choice(frame, new File(dir, "cube"));
		new PPCFrame.SaveThread(frame, frame, true, false, false).run();
		assertTrue(new File(dir, "cube.ppc").isFile());
		assertEquals("cube.ppc - PaperPhotoCube(TM)", frame.getTitle());
		assertFalse(canvas.modified());

		// The cube is reset to 240 before opening, so the restored quality and menu state can only
		// come from the file.
		Gui.edt(() -> canvas.newPPC(PPCCanvas.RES_240));
		frame.m_openAndSaveFileDialog.m_dialog = new Gui.Choice(frame, new File(dir, "cube.ppc"));
		new PPCFrame.OpenThread(frame, frame).run();
		assertEquals(480, canvas.getQuality());
		assertTrue(PPCFrame.m_480CheckboxMenuItem.getState());
		assertEquals(picture, canvas.m_filenames[0]);
		assertEquals(90, canvas.m_rotateBeforeEditParams[0].intValue());
		assertEquals("-r 0 100 0 100 -f 480", canvas.m_editParams[0]);
		assertTrue(Gui.near(canvas.m_tmpFilenames[0], 240, 240, Color.red));
		// The folder of the opened file is remembered with a trailing separator.
		assertEquals(dir + File.separator, frame.applicationProps.getProperty("openAndSaveDir"));
	}

	@Test
	void anOlderPpcFileLoadsWithItsRotationsSummedAndEditsDropped() throws Exception
	{
		File old = new File(dir, "old.ppc");
		// The older layout is written by hand: a resolution int, the filenames, the edit texts,
		// then two rotation arrays.
		ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(old));
		oos.writeInt(PPCCanvas.RES_200);
		oos.writeObject(new String[] { picture, null, null, null, null, null });
		oos.writeObject(new String[] { "-r 0 100 0 100 -f 200", null, null, null, null, null });
		oos.writeObject(new Integer[] { 90, null, null, null, null, null });
		oos.writeObject(new Integer[] { 180, null, null, null, null, null });
		oos.close();
		boolean[] loaded = new boolean[1];
		// load shows its notices as modal dialogs, so it runs on its own thread, which the test
		// joins after answering both.
		Thread load = new Thread(() -> loaded[0] = canvas.load(old.getPath()));
		load.start();
		Gui.press(Gui.dialog("This older .ppc file has a resolution setting of 200."), "OK");
		Gui.press(Gui.dialog("This older .ppc file contains user image edit parameters."), "OK");
		load.join();
		assertTrue(loaded[0]);
		// The old resolution of 200 becomes 240, and the two rotations add up: 90 + 180 = 270.
		assertEquals(PPCCanvas.RES_240, canvas.getQuality());
		assertEquals(270, canvas.m_rotateBeforeEditParams[0].intValue());
		assertNull(canvas.m_editParams[0]);
		assertEquals(240, width(canvas.m_tmpFilenames[0]));
		// The converted cube counts as changed, so closing it would ask to save.
		assertTrue(canvas.modified());
	}

	@Test
	void newAndExitAskToSaveAChangedCube()
	{
		drop(0);
		// verifyAndExit and newPPC wait on the modal question, so each runs on its own thread;
		// Cancel keeps both the window and the cube.
		new Thread(frame::verifyAndExit).start();
		Gui.press(Gui.dialog("Save changes to PaperPhotoCube?"), "Cancel");
		new Thread(frame::newPPC).start();
		Gui.press(Gui.dialog("Save changes to PaperPhotoCube?"), "Cancel");
		Gui.await(frame::isEnabled);
		assertTrue(frame.isShowing());
		assertEquals(picture, canvas.m_filenames[0]);

		frame.m_openAndSaveFileDialog.m_dialog = new Gui.Choice(frame, new File(dir, "first"));
		new Thread(frame::newPPC).start();
		// Yes saves through the Choice as first.ppc, then starts a new cube with face 0 empty and
		// the logo back on face 4.
		Gui.press(Gui.dialog("Save changes to PaperPhotoCube?"), "Yes");
		Gui.await(() -> canvas.m_filenames[0] == null && canvas.m_images[4] != null && frame.isEnabled());
		assertTrue(new File(dir, "first.ppc").isFile());

		drop(0);
		new Thread(frame::newPPC).start();
		// No discards the changes and leaves an unmodified, untitled cube.
		Gui.press(Gui.dialog("Save changes to PaperPhotoCube?"), "No");
		Gui.await(() -> canvas.m_filenames[0] == null && frame.isEnabled());
		assertFalse(canvas.modified());
		assertEquals("PaperPhotoCube(TM)", frame.getTitle());

		// Yes, then Cancel in the Save dialog: neither a new cube nor the exit follows.
		drop(0);
		// A Choice built with no files answers as a cancelled dialog.
		frame.m_openAndSaveFileDialog.m_dialog = new Gui.Choice(frame);
		new PPCFrame.SaveThread(frame, frame, false, true, false).run();
		new PPCFrame.SaveThread(frame, frame, false, false, true).run();
		assertTrue(frame.isShowing());
		assertEquals(picture, canvas.m_filenames[0]);
	}
}
