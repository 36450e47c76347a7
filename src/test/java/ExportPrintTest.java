/*
 * Checks JPEG export and printing, and how they fail or stop, on a cube whose faces are solid
 * colours. The checks read back pixels of the written files. Export and print run on canvas
 * threads, so each test waits for its thread to end and for the frame to be enabled again.
 * Otherwise the next test would find the shared window still busy.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.io.File;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExportPrintTest
{
	PPCFrame frame = Gui.frame();
	PPCCanvas canvas = frame.m_ppcCanvas;
	@TempDir
	File dir;

	/** Faces 0, 1, 2 and 5 red, green, blue and magenta, face 3 empty, face 4 the white logo. */
	@BeforeEach
	void colouredCube() throws Exception
	{
		// A null entry leaves the face as newPPC set it: face 3 empty and face 4 the logo.
		Color[] colours = { Color.red, Color.green, Color.blue, null, null, Color.magenta };
		Gui.edt(() -> canvas.newPPC(PPCCanvas.RES_480));
		// noChecksAdd puts each 100x100 picture straight on its face, without a drag.
		for (int i = 0; i < 6; i++)
			if (colours[i] != null)
				canvas.noChecksAdd(Gui.jpeg(dir, i + ".jpg", 100, 100, colours[i], colours[i]).getPath(),
					new Dimension(100, 100), i, false);
	}

	/** The colour of the face placed in column, row of the net on the 480 template. */
	boolean face(String file, int column, int row, Color c) throws Exception
	{
		// The point is the middle of a 480 cell after an offset of 120: column 1, row 2 gives
		// 120+480+240=840 and 120+960+240=1320.
		return Gui.near(file, 120 + column * 480 + 240, 120 + row * 480 + 240, c);
	}

	@Test
	void exportWritesTheTurnedNetWithEveryFaceInItsPlace() throws Exception
	{
		frame.m_openAndSaveFileDialog.m_dialog = new Gui.Choice(frame, new File(dir, "net"));
		// start runs the chooser and the export off this thread; the Writing dialog names the
		// target with .jpg added.
		new PPCFrame.GetJPGFileThread(frame, frame).start();
		Gui.dialog("Writing " + new File(dir, "net.jpg"));
		Gui.await(() -> !canvas.exportAsJPGThread.isAlive());
		String net = new File(dir, "net.jpg").getPath();
		// 1680 is three 480 cells plus 120 on each side.
		assertEquals(1680, CubeTest.width(net));
		assertTrue(face(net, 1, 0, Color.red));
		assertTrue(face(net, 1, 1, Color.green));
		assertTrue(face(net, 1, 2, Color.blue));
		// The empty face 3 comes out white in its cell.
		assertTrue(face(net, 1, 3, Color.white));
		assertTrue(face(net, 2, 1, Color.white));
		assertTrue(face(net, 0, 1, Color.magenta));
		Gui.await(frame::isEnabled);
	}

	@Test
	void exportOffersTheCubesNameWithJpgEvenWithoutPpc()
	{
		// The cube is first saved as cube.v1.ppc; the export dialog then offers cube.v1.jpg,
		// replacing only the .ppc ending.
		frame.m_openAndSaveFileDialog.m_dialog = new Gui.Choice(frame, new File(dir, "cube.v1"));
		new PPCFrame.SaveThread(frame, frame, true, false, false).run();
		new PPCFrame.GetJPGFileThread(frame, frame).run();
		assertEquals("cube.v1.jpg", frame.m_openAndSaveFileDialog.m_dialog.getFile());
		Gui.await(() -> !canvas.exportAsJPGThread.isAlive());
		Gui.await(frame::isEnabled);
	}

	@Test
	void printFilesOnePageAndRemovesTheTempPicture()
	{
		File printed = new File(Gui.HOME + "printed");
		// The printed folder may already hold pages from earlier runs, so only one more file is
		// expected.
		int before = printed.exists() ? printed.list().length : 0;
		Gui.edt(canvas::jpegPrint);
		Gui.await(() -> !canvas.printThread.isAlive());
		assertEquals(before + 1, printed.list().length);
		// The temporary pictures made for printing are gone once the print thread ends.
		assertEquals(0, new File(canvas.m_tempDirname).list((d, n) -> n.endsWith(".jpg") || n.endsWith(".tpg")).length);
		Gui.await(frame::isEnabled);
	}

	@Test
	void cancelStopsTheExportAndRemovesTheOutput()
	{
		File out = new File(dir, "cancelled.jpg");
		Gui.edt(() -> canvas.exportAsJPG(out.getPath()));
		// Cancel in the progress dialog ends the thread, removes the half-written file and
		// re-enables the frame.
		Gui.press(Gui.dialog("Processing"), "Cancel");
		Gui.await(() -> canvas.exportAsJPGThread == null);
		assertFalse(out.exists());
		assertTrue(frame.isEnabled());
	}

	@Test
	void aMissingTemplateSaysTheCubeCouldNotBeCreated()
	{
		// A quality of 300 has no template, so the build fails; 480 is put back afterwards for the
		// tests that follow.
		canvas.m_quality = 300;
		Gui.edt(() -> canvas.exportAsJPG(new File(dir, "none.jpg").getPath()));
		Gui.press(Gui.dialog("An error occured while trying to create the PaperPhotoCube."), "OK");
		Gui.await(frame::isEnabled);
		canvas.m_quality = PPCCanvas.RES_480;
	}
}
