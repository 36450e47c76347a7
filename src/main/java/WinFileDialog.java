import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.io.FilenameFilter;

/**
 * The program's file dialog, built on java.awt.FileDialog. LOAD opens one file, SAVE names one,
 * and BROWSE picks several files of one folder, returned as "folder/|name1|name2".
 */
class WinFileDialog
{
	public static final int LOAD = FileDialog.LOAD;
	public static final int SAVE = FileDialog.SAVE;
	public static final int BROWSE = 2;

	protected FileDialog m_dialog;
	protected int m_mode = LOAD;
	protected String[] m_patterns = new String[0];
	protected String m_ext;
	protected String m_path;

	public WinFileDialog(Frame parent)
	{
		m_dialog = new FileDialog(parent);
	}

	public WinFileDialog(Frame parent, String title)
	{
		m_dialog = new FileDialog(parent, title);
	}

	/**
	 * A filter such as "JPG Files (*.jpg;*.jpeg)|*.jpg;*.jpeg": only the files matching a pattern
	 * after the '|' are offered.
	 */
	public void setFilter(String filter)
	{
		m_patterns = filter.substring(filter.indexOf('|') + 1).split(";");
		m_dialog.setFilenameFilter(new FilenameFilter()
		{
			public boolean accept(File dir, String name)
			{
				for (int i = 0; i < m_patterns.length; i++)
					if (name.toLowerCase().endsWith(m_patterns[i].substring(1).toLowerCase())) return true;
				return false;
			}
		});
	}

	/** The extension added to a name chosen without one. */
	public void setExt(String ext)		{ m_ext = ext; }
	public void setTitle(String title)	{ m_dialog.setTitle(title); }

	public void setMode(int mode)
	{
		m_mode = mode;
		m_dialog.setMode(mode == SAVE ? FileDialog.SAVE : FileDialog.LOAD);
		m_dialog.setMultipleMode(mode == BROWSE);
	}

	/** Preselects the folder and name of path; a path ending in the separator is the folder alone. */
	public void setPath(String path)
	{
		int index = path.lastIndexOf(File.separator) + 1;
		m_dialog.setDirectory(path.substring(0, index));
		m_dialog.setFile(index < path.length() ? path.substring(index) : null);
	}

	/** Shows the dialog and waits until a choice is made or it is cancelled. */
	public void showDialog()
	{
		m_path = null;
		m_dialog.setVisible(true);
		File[] files = m_dialog.getFiles();
		if (files.length == 0) return;
		String folder = files[0].getParent() + File.separator;
		if (m_mode == BROWSE)
		{
			m_path = folder;
			for (int i = 0; i < files.length; i++) m_path += "|" + files[i].getName();
			return;
		}
		String name = files[0].getName();
		if (m_ext != null && name.indexOf('.') == -1) name += "." + m_ext;
		m_path = folder + name;
	}

	/** The chosen path, or null after Cancel. */
	public String getPath()
	{
		return m_path;
	}

	/** The native window handle that the image editor takes; its stand-in needs none. */
	public int getHWND(Frame frame)
	{
		return 0;
	}
}
