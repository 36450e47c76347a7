/*
 * Checks start-up through the Lite path and that a wrong registration key leaves the product
 * unregistered, both on the window Gui starts once.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import org.junit.jupiter.api.Test;

class StartTest
{
	@Test
	void liteVersionOpensTheMainWindowWithTheLogoOnFace4()
	{
		PPCFrame frame = Gui.frame();
		assertTrue(frame.isShowing());
		assertFalse(frame.m_regInfo.registered);
		// The logo face fills in after the window shows, so its image is awaited.
		Gui.await(() -> frame.m_ppcCanvas.m_images[4]);
		assertEquals(Gui.HOME + "ppc.jpg", frame.m_ppcCanvas.m_filenames[4]);
	}

	@Test
	void aWrongKeyLeavesTheProductUnregistered() throws Exception
	{
		PPCFrame frame = Gui.frame();
		PPCDialogRegister[] register = new PPCDialogRegister[1];
		Gui.edt(() -> register[0] = new PPCDialogRegister(frame, true));
		// setVisible blocks on the modal register dialog, so it runs on another thread.
		new Thread(() -> register[0].setVisible(true)).start();
		Dialog shown = Gui.dialog("This product is a Lite version.");
		register[0].textFieldName.setText("Tester");
		register[0].textFieldRegistration.setText("abc123");
		Gui.press(shown, "Register");
		Gui.press(Gui.dialog("This product is still unregistered."), "OK");
		Gui.press(shown, "Lite Version");
		Gui.await(() -> !shown.isShowing());

		// The licence record on disk also reads as unregistered after the refused key.
		ObjectInputStream ois = new ObjectInputStream(new FileInputStream(Gui.HOME + "PPCLicense.dat"));
		PPCRegInfo saved = (PPCRegInfo)ois.readObject();
		ois.close();
		assertFalse(saved.registered);
		assertFalse(frame.m_regInfo.registered);
	}
}
