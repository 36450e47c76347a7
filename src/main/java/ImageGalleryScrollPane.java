/*
 * Shows a scrollable two-column grid of 64-pixel thumbnails and fills it from a background
 * ImageLoaderThread that writes into three parallel vectors (images, names, dimensions), which are
 * shared with the selector canvas. setImages takes a pipe-separated list or a single path, and
 * setImageDirectory lists a folder through JpegFilenameFilter. Both stop any running loader, then
 * start a new one with this pane as its action listener. actionPerformed turns the loader's
 * messages into a LoadingDialog, and on completion or cancel closes the dialog and, after
 * setImages, records the loaded set in the recent list and the properties file. Locks on this and
 * on the loader guard swaps of imageLoader and the dialog.
 */
import java.awt.Adjustable;
import java.awt.Checkbox;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Insets;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.Vector;

//class that is the container for the image selector canvas.  It is also used to control loading of 
//the images from disk.
class ImageGalleryScrollPane extends ScrollPane implements ActionListener {
	protected ImageSelectorCanvas imageSelector;
	protected ImageLoaderThread imageLoader;
	//the directory that the images were from.
	protected String m_directoryStr = "";
	protected LoadingDialog m_loadingDialog;
	protected PPCFrame m_parentFrame;
	protected Properties applicationProps;
	
	/**
	 * Set true by setImages and false by setImageDirectory; saveLoadedImagesProperty writes
	 * nothing while it is false, so browsing a whole directory is not remembered.
	 */
	protected boolean m_saveLoadedImagesProperty = false;
	//vectors to hold images, names, and dimensions.
	//SHOULD NEVER be accessed directly!.  Instead the imageAt,
	//filenameAt, dimensionAt, and imageExists() methods should be used.
	public Vector imageVector;
	/**
	 * Kept index-aligned with imageVector and dimensionVector: getFileImage looks a name up here
	 * and uses that index in imageVector.
	 */
	public Vector nameVector;
	public Vector dimensionVector;
	
	/**
	 * str goes straight to setImages, so null or blank leaves the gallery empty and any other
	 * value starts loading at once.
	 */
	ImageGalleryScrollPane (String str, Properties props, PPCFrame parentFrame) {
		super();
		setSize(160,100);
		m_parentFrame = parentFrame;
		Adjustable adj = this.getVAdjustable();
		// 70 is one 64-pixel cell plus the 3-pixel top and bottom insets (64 + 3 + 3), so one
		// scroll step moves one row.
		if (adj != null) adj.setUnitIncrement(70);
		applicationProps = props;

		imageVector = new Vector();
		imageVector.setSize(0);
		nameVector = new Vector();
		nameVector.setSize(0);
		dimensionVector = new Vector(); 
		dimensionVector.setSize(0);
		// The canvas gets the same imageVector instance that is later passed to each loader, so
		// they refer to one list.
		imageSelector = new ImageSelectorCanvas(imageVector, new Insets(3,3,3,3), new Dimension(64,64));
		imageSelector.setSelectBorderWidth(2);
		imageSelector.setColumnCnt(2);
		imageSelector.setSelectable(false);
		imageSelector.setHighlightOnMouseOver(true);
		this.add(imageSelector);
		setImages(str);
	}
	
	public ImageSelectorCanvas getImageSelectorCanvas() {
		return imageSelector;
	}

	public Image imageAt(int index) {
		return (Image) imageVector.elementAt(index);
	}

	public String filenameAt(int index) {
		return (String) nameVector.elementAt(index);
	}

	public Dimension dimensionAt(int index) {
		return (Dimension) dimensionVector.elementAt(index);
	}

	/**
	 * m_directoryStr ends in a separator after either loader method runs, so plain concatenation
	 * gives a full path, e.g. "/pics/" + "a.jpg".
	 */
	public String pathAt(int index) {
		return m_directoryStr + nameVector.elementAt(index);
	}

	public String getDirectoryName() {
		return m_directoryStr;
	}

	/**
	 * Matching uses equals on the stored names, so it is case-sensitive; a name not loaded gives
	 * null.
	 */
	public Image getFileImage(String filename) {
		int index = nameVector.indexOf(filename);
		if (index == -1) return null;
		return (Image) imageVector.elementAt(index);
	}

	public boolean imageExists(String filename) {
		if (nameVector.indexOf(filename) == -1) return false;
		return true;
	}


	/**
	 * Locks this, then the loader, the same order used elsewhere. Removing the listener means late
	 * events from the stopped thread are ignored. Does nothing when no loader is running.
	 */
	public void stopLoadingImages() throws SecurityException {
		synchronized (this) {
    		if (imageLoader != null) synchronized (imageLoader) {
	        	imageLoader.suspend();
                imageLoader.stop();
                imageLoader.removeActionListener(this);
				imageLoader = null;
			}
		}
	}

	public Dimension getPreferredSize() {
		return new Dimension(160,100);
	}

	/**
	 * Resetting m_directoryStr to "" means the next setImages never counts as the same directory,
	 * since its dirStr always ends in a separator. Each image is flushed before the vectors are
	 * emptied.
	 */
	public void clear() {
		try { stopLoadingImages();}
		catch (SecurityException se) {}
		
		if (m_loadingDialog != null) {
			m_loadingDialog.setVisible(false);
			m_loadingDialog.dispose();
			m_parentFrame.toFront();
			m_loadingDialog.removeActionListener(this);
			m_loadingDialog = null;
		}
		
		for (int i = 0; i < imageVector.size(); i++) {
			((Image) imageVector.elementAt(i)).flush();
		}
		imageVector.removeAllElements();
		nameVector.removeAllElements();
		dimensionVector.removeAllElements();
		m_directoryStr = "";
		
		System.runFinalization();
        System.gc();
		imageSelector.setImageVector(imageVector);
	}
	
	//str is either "dir|file1|file2|..." or a single file path
	public void setImages(String str) {
		m_saveLoadedImagesProperty = true;
		try { stopLoadingImages();}
		catch (SecurityException se) {}
		// Null or blank input clears the gallery instead of starting a load.
		if (str == null || str.trim().length() < 1) {
			clear();
			return;
		}
		String dirStr = "";
		String[] imageFilenames;

		// Example: "/pics|a.jpg|b.jpg" gets a trailing pipe, "/pics" becomes dirStr, and the loop
		// collects "a.jpg" then "b.jpg". The array is regrown by one and copied for every name.
		if (str.indexOf('|') != -1) {
			if (!str.endsWith("|")) str = str + "|";
			
			int pipe = 0, nextPipe = 0;
			nextPipe = str.indexOf("|");


			pipe = nextPipe;
			dirStr = str.substring(0, nextPipe);

			
			nextPipe = str.indexOf("|", pipe + 1);
			
			imageFilenames = new String[0];
			
			while (nextPipe != -1) {
				String[] oldStrList = imageFilenames;
				imageFilenames = new String[oldStrList.length + 1];
				for (int i = 0; i < oldStrList.length; i++) imageFilenames[i] = oldStrList[i]; 
				imageFilenames[imageFilenames.length - 1] = str.substring(pipe + 1, nextPipe);
				pipe = nextPipe;
				nextPipe = str.indexOf("|",pipe + 1);
			}
		}
		else {
			// Example: "/pics/a.jpg" gives dirStr "/pics/" and name "a.jpg". With no separator,
			// lastIndexOf is -1, so dirStr is "" and the whole string is the name.
			try {dirStr = str.substring(0, str.lastIndexOf(File.separator) + 1);}
			catch (Exception e) {dirStr = "";}
			imageFilenames = new String[1];
			imageFilenames[0] = str.substring(str.lastIndexOf(File.separator) + 1);
		}

		// An empty dirStr becomes just the separator.
		if (!dirStr.endsWith(File.separator)) dirStr = dirStr + File.separator;
		boolean filteredSubset = false;
		// A directory equal, ignoring case, to the current one is passed to the loader with
		// filteredSubset true. Otherwise it becomes the new current directory.
		if (m_directoryStr.equalsIgnoreCase(dirStr)) filteredSubset = true;
		else m_directoryStr = dirStr;
		
		synchronized (this) {
			imageLoader = new ImageLoaderThread(
				m_directoryStr,
				imageFilenames,
				imageVector,
				nameVector,
				dimensionVector,
				filteredSubset,
				64,
				imageSelector);
			
		}
		// The listener is attached before start so that events the thread fires reach this pane.
		imageLoader.addActionListener(this);
		imageLoader.start();
	}

	public void setImageDirectory(String str) {
		m_saveLoadedImagesProperty = false;
		try { stopLoadingImages();}
		catch (SecurityException se) {}
		if (str == null) return;
		m_directoryStr = str;
		
		if (!m_directoryStr.endsWith(File.separator)) m_directoryStr = m_directoryStr + File.separator;
		// Appending "." lists the directory itself. File.list returns null if this is not a
		// readable directory, and the method then stops with the vectors unchanged.
		String[] dirStrs = new File(m_directoryStr + ".").list(new JpegFilenameFilter());
		if (dirStrs == null) return;
		
		synchronized (this) {
			imageLoader = new ImageLoaderThread(
				m_directoryStr,
				dirStrs,
				imageVector,
				nameVector,
				dimensionVector,
				false,
				64,
				imageSelector);
		}
		imageLoader.addActionListener(this);
		imageLoader.start();
	}

	/**
	 * Builds e.g. "/pics/|a.jpg|b.jpg" from the names loaded so far. It hands this to the parent
	 * frame, then saves all of applicationProps to ppcProperties under a PaperPhotoCube folder in
	 * java.home. Write failures are ignored.
	 */
	protected void saveLoadedImagesProperty() {
		if (!m_saveLoadedImagesProperty) return;
		if (m_directoryStr.trim().length() < 1) return;
		//remember the loaded images
		String newDirLoadStr = m_directoryStr;

		if (!newDirLoadStr.endsWith(File.separator)) newDirLoadStr = newDirLoadStr + File.separator;
		for (int i = 0; i < nameVector.size(); i++) {
			newDirLoadStr = newDirLoadStr + "|" + nameVector.elementAt(i); 
		}
		m_parentFrame.updateRecentList(newDirLoadStr);
		
		//now update the properties file.
		String propFilePathStr = 
			System.getProperty("java.home")
			+ File.separator 
			+ "PaperPhotoCube"
			+ File.separator;
		try {
			FileOutputStream fos = new FileOutputStream(propFilePathStr + "ppcProperties");
			applicationProps.save(fos,"PPC Properties");
			fos.close();
		}
		catch (Exception e) {}
	}

	public void actionPerformed(ActionEvent ae) {
		Object source = ae.getSource();

		// An action from the loading dialog means cancel. Images already loaded are kept and
		// saved. The loader is stopped before the dialog closes, so it cannot open a new one.
		if (source.equals(m_loadingDialog)) {
			try {
				// A local copy is kept because stopLoadingImages sets imageLoader to null. Locking
				// that object orders this teardown against the branch below, which creates or
				// updates the dialog under the same lock.
				ImageLoaderThread loader = imageLoader;
				this.stopLoadingImages();
				if (loader != null) { 
					synchronized (loader) {
						if (m_loadingDialog != null) {     
							m_loadingDialog.setVisible(false);
							m_loadingDialog.dispose();
							m_parentFrame.toFront();
							m_loadingDialog.removeActionListener(this);
							m_loadingDialog = null;
						}
					}
				}
				saveLoadedImagesProperty();
			}
			catch (SecurityException se) {}
			return;
		}//end dlgCanceled if clause
		if (source.equals(imageLoader)) {
			String cmd = ae.getActionCommand();
			// The checkbox starts checked and is read right after the MessageDialog is
			// constructed. Leaving it checked stores showFileSizeWarning=false and saves the
			// properties, so the warning is not shown again.
			if (cmd.equals(ImageLoaderThread.MEGAFILE_STRING)) {
				boolean showWarning = Boolean.valueOf(applicationProps.getProperty("showFileSizeWarning", "true")).booleanValue(); 
				if (showWarning) {
					String str = "Note: Processing large images requires a lot of system resources.\n"
					+ "At least 32 MB of RAM is recommended. See the Help files for\n"
					+ "more information.\n \n"; 
					Checkbox cb = new Checkbox("Don't show me this message again", true);
					new MessageDialog(m_parentFrame, str, "OK", cb, GridBagConstraints.WEST, GridBagConstraints.NONE, "Warning", true);
					showWarning = !cb.getState();
					applicationProps.put("showFileSizeWarning", String.valueOf(showWarning));
					
					String propFilePathStr = 
						System.getProperty("java.home")
						+ File.separator 
						+ "PaperPhotoCube"
						+ File.separator;
					try {
						FileOutputStream fos = new FileOutputStream(propFilePathStr + "ppcProperties");
						applicationProps.save(fos,"PPC Properties");
						fos.close();
					}
					catch (Exception e) {}
				}
				return;
			}
		
			// Saving happens first, while nameVector holds the full loaded set. The dialog is then
			// closed, and the loader is detached and cleared under the lock on this.
			if (cmd.equals(ImageLoaderThread.DONE_STRING)) {
				saveLoadedImagesProperty();

				if (imageLoader != null) {
					synchronized(imageLoader) {
						if (m_loadingDialog != null) {  
							m_loadingDialog.setVisible(false);
							m_loadingDialog.dispose();
							m_parentFrame.toFront();
							m_loadingDialog.removeActionListener(this);
							m_loadingDialog = null;
						}
					}
				}
				imageLoader.removeActionListener(this);
				synchronized (this) {
					imageLoader = null;
				}
			}
			else if (imageLoader != null) {
				synchronized (imageLoader) {
					if (m_loadingDialog == null) {
						m_loadingDialog = new LoadingDialog(m_parentFrame, cmd, "Loading", false); 
						m_loadingDialog.addActionListener(this);
						m_loadingDialog.setLocationRelativeTo(this);
						m_loadingDialog.setVisible(true);
					}
					else m_loadingDialog.setMessageString(cmd);
				}
			}
		}
	}
}//end ImageGalleryScrollPane class
