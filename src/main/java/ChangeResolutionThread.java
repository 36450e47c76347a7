/*
 * Re-adds each image that has a file name to a PPCCanvas on a daemon thread, then reapplies any
 * saved rotation. It can show a progress dialog while the parent Frame is disabled. The arrays are
 * stored without copying and are indexed by slot number, so every write here (cleared edit
 * parameters, restored rotations, reloaded images) changes the caller's arrays. The loop stops at
 * the first nonzero result from the canvas, and later slots are left as they were.
 */
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;

class ChangeResolutionThread extends Thread {

	protected Frame m_dialogParent;
	protected int m_quality;
	protected String[] m_filenames;
	protected String[] m_tmpFilenames;
	protected Dimension[] m_originalImageSizes;
	protected Integer[] m_rotateBeforeEditParams;
	protected String[] m_editParams;
	protected Image[] m_images;
	protected boolean m_showDialog;
	protected PPCCanvas m_ppcCanvas;

	public ChangeResolutionThread(String[] i_argFilenames, String[] i_argTmpFilenames, Dimension[] i_argOriginalImageSizes, Integer[] i_argRotateBeforeEditParams,
					String[] i_argEditParams, Image[] i_argImages, int i_argQuality, Frame i_argDialogParent, PPCCanvas i_argPPCCanvas, boolean i_argShowDialog) {
		// A daemon thread does not keep the JVM running if the application exits during the
		// resize.
		setDaemon(true);
		m_showDialog = i_argShowDialog;
		m_filenames = i_argFilenames;
		m_tmpFilenames = i_argTmpFilenames;
		m_originalImageSizes = i_argOriginalImageSizes;
		m_rotateBeforeEditParams = i_argRotateBeforeEditParams;
		m_editParams = i_argEditParams;
		m_images = i_argImages;
		m_quality = i_argQuality;
		m_dialogParent = i_argDialogParent;
		m_ppcCanvas = i_argPPCCanvas;
	}

	public void run() {

		// Only show the progress dialog if there is at least one image to process
		MessageDialog messageDialog = null;
		if (m_showDialog) {
			m_showDialog = false;
			// Example: with file names {null, "a.jpg"}, slot 1 keeps the dialog enabled. With all
			// slots null, no dialog appears.
			for (int i = 0; i < m_filenames.length; i++) {
				if (m_filenames[i] != null) {
					m_showDialog = true;
				}
			}
		}
		if (m_showDialog) {
			messageDialog = new MessageDialog(m_dialogParent, "Doing auto fit resize on images", "Resizing", false, false, false);
			m_dialogParent.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			m_dialogParent.setEnabled(false);
			messageDialog.setVisible(true);
		}
	
		Toolkit toolkit = m_dialogParent.getToolkit();
		for (int i = 0; i < m_filenames.length; i++) {
			if (m_filenames[i] != null) {
				m_editParams[i] = null;	// Clear the edit parameters before re-adding the image
				// The rotation is read before the add call and written back afterwards, so the
				// saved value survives whatever noChecksAdd does to the slot.
				Integer rotateBeforeEdit = m_rotateBeforeEditParams[i];
				int res = m_ppcCanvas.noChecksAdd(m_filenames[i], m_originalImageSizes[i], i, false);
				if (res != 0) {
					break;
				} else {
					if (rotateBeforeEdit != null) {
						res = m_ppcCanvas.rotateImage(i, rotateBeforeEdit.intValue());
						if (res != 0) {
							break;
						}
						m_rotateBeforeEditParams[i] = rotateBeforeEdit;
						// Reloads the displayed image from the temporary file.
						m_images[i] = toolkit.getImage(m_tmpFilenames[i]);
					}
				}
			}
		} // for

		if (m_showDialog) {
			if (messageDialog != null) {
				messageDialog.setVisible(false);
				messageDialog.dispose();
				m_dialogParent.toFront();
			}
			m_dialogParent.setEnabled(true);
			m_dialogParent.setCursor(Cursor.getDefaultCursor());
		}
		// Re-enables the parent even when no dialog was shown.
		m_dialogParent.setEnabled(true);
	}
}
