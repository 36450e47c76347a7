/*
 * Runs a print job on a daemon thread: each non-null face file is rotated 90 degrees by a
 * PCEditorBatchPPC child process, the rotated face 0 file and a quality-named template are
 * combined into a temporary JPEG, and that JPEG is passed to PrintBmp. While a child runs it is
 * held in m_currentProcess, so cleanup(), called from another thread, can destroy it and delete
 * the temporaries. An optional ProgressDialog shows progress, and its no longer showing counts as
 * a cancel. The parent frame is disabled with a wait cursor until the end.
 */
import java.awt.Cursor;
import java.awt.Frame;
import java.io.File;

//----------------------------------------------------------------------
//  PrintThread - separate thread for doing the rotation and printing
//----------------------------------------------------------------------
class PrintThread extends Thread
{
	/**
	 * Face image paths indexed 0 to 5; run() and cleanup() read exactly six entries, so the array
	 * needs at least six, and null entries are skipped.
	 */
	protected String[] m_tmpFilenames;
	protected String m_tempDirname;
	protected int m_quality;
	protected ProgressDialog m_progressDialog;
	protected Frame m_dialogParent;
	/**
	 * Volatile because cleanup() reads it from another thread to destroy the running child; it is
	 * null between steps.
	 */
	protected volatile Process m_currentProcess;
	protected String m_jpgFilename;
	/**
	 * Base temp name for rotated faces, so face i is written to prefix + i + ".tpg"; cleanup()
	 * deletes these only once it has been set.
	 */
	protected String m_rotatePrefix;


	public	PrintThread(String[] tmpFilenames, String tempDirname,
			    int quality, Frame dialogParent,
			    ProgressDialog progressDialog)
		{
		super();
		// Daemon, so a running job does not keep the JVM alive on exit.
		setDaemon(true);
		m_progressDialog = progressDialog;
		m_dialogParent = dialogParent;
		m_tmpFilenames = tmpFilenames;
		m_tempDirname = tempDirname;
		m_quality = quality;
		}


	public void	run()
		{
		int i, error;
		boolean userCanceled = false;

		if (m_progressDialog != null)
			{
			m_progressDialog.setVisible(true);
			m_dialogParent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			m_dialogParent.setEnabled(false);
			}

		m_jpgFilename = TempFilename.getFilename(m_tempDirname);
			m_jpgFilename += ".jpg";

		m_rotatePrefix = TempFilename.getFilename(m_tempDirname);
		error = 0;
		try
			{
			// A nonzero exit code, a null process or an interrupted wait sets error, shows a
			// message and ends the loop, so later faces are not rotated.
			for (i = 0; i < 6; i++)
				{
				if (m_tmpFilenames[i] != null)
					{
					m_currentProcess = PCEditorBatchPPC.Rotate(m_tmpFilenames[i],
													m_rotatePrefix + i + ".tpg", 90);
					if (m_currentProcess == null) error = -1;
					else
						{
						try
							{
							m_currentProcess.waitFor();
							error = m_currentProcess.exitValue();
							}
						catch (InterruptedException e)
							{
							error = -1;
							}
						}
					m_currentProcess = null;
					if (error != 0)
						{
						new MessageDialog(m_dialogParent, "An error occured while trying " +
										  "to rotate.\n" +
										  "If the problem persists please contact " +
										  "the software vendor.", "Error", true);
						break;
						}
					}

				if (m_progressDialog != null)
					{
					// Progress counts faces reached: after face 0 it is 0.0, after face 5 it is
					// 5/7, about 0.71, leaving room for the later 0.8 and 1.0 steps.
					m_progressDialog.setPercent(i / 7.0);
					// A dialog that is no longer showing, closed by Cancel or by its window, is
					// taken as a cancel request.
					if (!m_progressDialog.isShowing())
						{
						userCanceled = true;
						break;
				  		}
					}
				}
			}

		catch (Exception e)
			{
			new MessageDialog(m_dialogParent, "An error occured while trying " +
							  "to rotate.\n" +
							  "Please reinstall PaperPhotoCube", "Error",	true);
			error = 1;
			}

		// The cube step runs only if every rotation exited with 0 and the user has not canceled.
		if (error == 0 && !userCanceled)
			{
			try
				{
				// Only face 0's rotated file is passed in. The template name follows the quality,
				// so quality 480 uses "tritemp480.jpg".
				m_currentProcess = PCEditorBatchPPC.CreatePaperCube(
					m_rotatePrefix + "0.tpg",
					"tritemp" + m_quality + ".jpg",
					m_jpgFilename);

				if (m_currentProcess == null) error = -1;
				else
					{
					try
						{
						m_currentProcess.waitFor();
						error = m_currentProcess.exitValue();
						}
					catch (InterruptedException e)
						{
						error = -1;
						}
					}
				m_currentProcess = null;
				if (error != 0)
					{
					new MessageDialog(m_dialogParent, "An error occured while trying " +
									  "to create the PaperPhotoCube.\n" +
									  "If the problem persists please contact " +
									  "the software vendor.", "Error", true);
					}

				if (m_progressDialog != null)
					{
					m_progressDialog.setPercent(0.8);
					if (!m_progressDialog.isShowing())
						{
						userCanceled = true;
						}
					}
				}

			catch (Exception e)
				{
				new MessageDialog(m_dialogParent, "An error occured while trying " +
								  "to create the PaperPhotoCube.\n" +
								  "Please reinstall PaperPhotoCube.", "Error",	true);
				error = 1;
				}
			}

		// delete the rotated tmp files
		for (i = 0; i < 6; i++)
			{
			if (m_tmpFilenames[i] != null)
				{
				try
					{
					(new File(m_rotatePrefix + i + ".tpg")).delete();
					}
				catch (Exception e)
					{
					}
				}

			if (m_progressDialog != null)
				{
				m_progressDialog.setPercent(1.0);
				// The cancel flag is recomputed from the dialog here, so its visibility after the
				// deletes decides whether printing happens.
				userCanceled = !m_progressDialog.isShowing();
				}
			} // end for all files

		if (!userCanceled && error == 0)
			{
			try
				{
				// now actually cause the file to be printed
				PCEditorBatchPPC.PrintBmp(m_jpgFilename);
				}

			catch (Exception e)
				{
				// The parent is restored before the error message is shown; the final block below
				// then repeats the same restore.
				if (m_progressDialog != null)
					{
					m_progressDialog.setVisible(false);
					m_dialogParent.setEnabled(true);
					m_dialogParent.setCursor(Cursor.getDefaultCursor());
					}

				new MessageDialog(m_dialogParent, "An error occured while attempting to print.\n" +
								  "Please reinstall PaperPhotoCube", "Error", true);
				}
			}

		// The JPEG is deleted whether printing ran, failed or was skipped.
		try
			{
			(new File(m_jpgFilename)).delete();
			}
		catch (Exception e) { }

		if (m_progressDialog != null)
			{
			m_dialogParent.setEnabled(true);
			m_dialogParent.setCursor(Cursor.getDefaultCursor());
			m_progressDialog.setVisible(false);
			}

		return;
		} // end of run()


	public void cleanup()
		{
		int i;
		// Read once into a local so a concurrent change to the field between the null check and
		// destroy() cannot cause a null dereference.
		Process process = m_currentProcess;

		if (process != null)
			{
			process.destroy();
			}

		if (m_rotatePrefix != null)
			{
			for (i = 0; i < 6; i++)
				{
				if (m_tmpFilenames[i] != null)
					{
					try
						{
						(new File(m_rotatePrefix + i + ".tpg")).delete();
						}
					catch (Exception e)
						{
						}
					} // end if there was an entry in the face file array
				} // end for all 6 files
			} // end if we know the rotated-file prefix

		if (m_jpgFilename != null)
			{
			try
				{
				(new File(m_jpgFilename)).delete();
				}
			catch (Exception e) { }
			}
		} // end of cleanup()
	} // end of PrintThread
