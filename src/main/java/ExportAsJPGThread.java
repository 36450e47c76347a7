/*
 * Runs an external export in a background daemon thread while the parent frame is disabled behind
 * an optional progress dialog. Each non-null entry of the six input slots goes through
 * PCEditorBatchPPC.Rotate into a temporary file, and then the slot-0 result goes to
 * CreatePaperCube. Temporary files are deleted afterwards. cleanup may be called from another
 * thread to kill the running process and delete the files.
 */
import java.awt.Cursor;
import java.awt.Frame;
import java.io.File;

class ExportAsJPGThread extends Thread
{
	protected String    m_outFilename;
	protected String[]  m_filenames;
	protected String    m_tempDirname;
	protected Frame     m_dialogParent;
	protected int       m_quality;

	protected String    m_rotatePrefix;

	protected ProgressDialog  m_progressDialog;

	/**
	 * Volatile so that cleanup on another thread sees the process that run is currently waiting
	 * on.
	 */
	protected volatile Process m_currentProcess;

	public ExportAsJPGThread(String outFilename, String[] filenames, String tempDirname, 
		int quality,
		Frame dialogParent, 
		ProgressDialog progressDialog)
	{
		setDaemon(true);

		m_outFilename = outFilename;
		m_filenames = filenames;
		m_tempDirname = tempDirname;
		m_quality = quality;

		m_progressDialog = progressDialog;
		m_dialogParent = dialogParent;
	}

	public void run()
	{
		int status = 0;
		boolean cancel = false;

		if (m_progressDialog != null)
		{
			m_progressDialog.setVisible(true);
			m_dialogParent.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			m_dialogParent.setEnabled(false);
		}

		// The temporary names are this prefix plus the slot index plus ".tpg", for example
		// prefix+"3.tpg" for slot 3.
		m_rotatePrefix = TempFilename.getFilename(m_tempDirname);
		int progress;
		try
		{
			// m_filenames needs at least six entries; null entries are skipped, but the bar still
			// advances for them.
			for (progress = 0; progress < 6; progress++)
			{
				if (m_filenames[progress] != null)
				{
					m_currentProcess = PCEditorBatchPPC.Rotate(m_filenames[progress], 
						m_rotatePrefix+progress+".tpg", 90);

					if (m_currentProcess == null)
					{
						// A null process counts as a failure, so the loop stops and the second
						// step is skipped.
						status = -1;
					} else
					{
						try
						{
							m_currentProcess.waitFor();
							status = m_currentProcess.exitValue();
						} catch (InterruptedException exc)
						{
							status = -1;
						}
					}
					// Cleared once the process has ended so that cleanup does not destroy a
					// finished process.
					m_currentProcess = null;

					if (status != 0) // error occurred
					{
						new MessageDialog(m_dialogParent,
							"An error occured while trying to rotate.\n"+
							"If the problem persists please contact the software vendor.",
							"Error", true);

						break;
					}
				}

				// update progress bar
				if (m_progressDialog != null)
				{
					// This is set after each slot, so the bar reaches only 5/6 (about 0.83) here;
					// 1.0 is set after the second step.
					m_progressDialog.setPercent((double)progress/6);
					// The user cancels by closing the progress dialog, which is seen here as the
					// dialog no longer showing.
					cancel = !m_progressDialog.isShowing();
					if (cancel) break;
				}
			}
		} catch (Exception exc)
		{
			new MessageDialog(m_dialogParent,
				"An error occured while trying to rotate.\n"+
				"Please reinstall PaperPhotoCube",
				"Error", 
				true);

			status = 1;
		}

		// Runs only if every rotation exited with 0 and the user did not cancel.
		if ((status == 0) && !cancel)
		{
			try
			{
				// Only the rotated image of index 0 is passed on, together with a template named
				// from the quality, e.g. quality 480 gives "tritemp480.jpg".
				m_currentProcess = PCEditorBatchPPC.CreatePaperCube(
					m_rotatePrefix+"0.tpg",
					"tritemp"+m_quality+".jpg",
					m_outFilename);

				if (m_currentProcess == null)
				{
					status = -1;
				} else
				{
					try
					{
						m_currentProcess.waitFor();
						status = m_currentProcess.exitValue();
					} catch (InterruptedException exc)
					{
						status = -1;
					}
				}
				m_currentProcess = null;

				if (status != 0) // error occurred
				{
					new MessageDialog(m_dialogParent,
						"An error occured while trying to create the PaperPhotoCube.\n"+
						"If the problem persists please contact the software vendor.",
						"Error", 
						true);
				}

				// update progress bar
				if (m_progressDialog != null)
				{
					m_progressDialog.setPercent(1.0);
				}
			} catch (Exception exc)
			{
				new MessageDialog(m_dialogParent,
					"An error occured while trying to create the PaperPhotoCube.\n"+
					"Please reinstall PaperPhotoCube.",
					"Error",
					true);

				status = 1;
			}
		}

		// delete temporary rotation files
		for (progress = 0; progress < 6; progress++)
		{
			// Only the slots that were processed have temporary files, so only those names are
			// deleted.
			if (m_filenames[progress] != null)
			{
				try
				{
					File f = new File(m_rotatePrefix+progress+".tpg");
					f.delete();
				} catch (Exception ex) {}
			}
		}

		if (m_progressDialog != null)
		{
			// This undoes the disabling at the start, which also happened only when a progress
			// dialog was given.
			m_dialogParent.setEnabled(true);
			m_dialogParent.setCursor(Cursor.getDefaultCursor());
			m_progressDialog.setVisible(false);
		}
	}

	public void cleanup()
	{
		// Read once into a local because run may set the field to null between the check and
		// destroy.
		Process process = m_currentProcess;
		if (process != null) process.destroy();

		// The prefix is null if run has not yet reached the point of naming the temporary files.
		if (m_rotatePrefix != null)
		{
			int progress;
			for (progress = 0; progress < 6; progress++)
			{
				if (m_filenames[progress] != null)
				{
					try
					{
						File f = new File(m_rotatePrefix+progress+".tpg");
						f.delete();
					} catch (Exception ex) {}
				}
			}
		}

		// delete the output file for good measure
		try
		{
			File f = new File(m_outFilename);
			f.delete();
		} catch (Exception ex) {}
	}
}
