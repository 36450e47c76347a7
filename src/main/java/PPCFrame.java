/*
 * Builds the main window for composing a photo cube: a menu bar and toolbar, a central PPCCanvas
 * that holds the cube, and an east-side image gallery whose thumbnails are added to the cube when
 * clicked. Menu, toolbar and gallery events all reach actionPerformed or itemStateChanged, which
 * ignore them while m_handleActions is false. setEnabled keeps that flag in step with the frame's
 * enabled state. Opening, saving, JPEG export and gallery browsing run on daemon threads while the
 * frame is disabled; each thread shows a file dialog, calls back into PPCFrame and the canvas,
 * then enables the frame again. Settings such as the last open/save directory, warning switches
 * and five recent gallery entries live in applicationProps, loaded from a ppcProperties file at
 * construction and rewritten by writeApplicationProps.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;
import java.util.Vector;

/**
 * The frame is its own window, action and item listener. The menu items and toolbar buttons are
 * static fields, so the static nested thread classes below can read the resolution checkboxes
 * without going through an owner reference.
 */
class PPCFrame extends Frame implements WindowListener, ActionListener, ItemListener {

    /**
     * Runs a save off the event thread. After a successful save it can start a new cube
     * (m_performNew) or quit the program (m_exit). forceDialog is handed to savePPC so the Save
     * dialog always appears, as Save As needs.
     */
    static class SaveThread extends java.lang.Thread {

    	private PPCFrame owner;
    	Frame 				m_dialogParent;
    	boolean 			m_forceDialog;
    	boolean				m_performNew;
    	boolean				m_exit;

		public SaveThread(PPCFrame o, Frame dialogParent, boolean forceDialog, boolean performNew, boolean exit) {
			super();
			owner = o;
	    	m_forceDialog = false;
	    	m_performNew = false;
	    	m_exit = false;
			this.setDaemon(true); // allow Java to exit even if thread is running
			m_dialogParent = dialogParent;
			m_forceDialog = forceDialog;
			m_performNew = performNew;
			m_exit = exit;
		}

		/**
		 * The frame stays disabled for the whole of savePPC, which may show a file dialog, and is
		 * enabled again before any follow-up step runs.
		 */
		public void run() {
	        owner.setEnabled(false);
			boolean saved = owner.savePPC(m_forceDialog);
	        owner.setEnabled(true);
	        if(m_performNew && saved) {
	        	// determine resolution
	        	int resolution;
		        // The new cube takes the resolution of whichever checkbox is set, tested in the
		        // order 400, then 480, with 240 as the fallback; the static checkbox fields are
		        // read directly.
		        if(m_400CheckboxMenuItem.getState()) resolution = PPCCanvas.RES_400;
		        else if(m_480CheckboxMenuItem.getState()) resolution = PPCCanvas.RES_480;
		        else resolution = PPCCanvas.RES_240;
	        	// now call newPPC method
				owner.m_ppcCanvas.newPPC(resolution);
				m_dialogParent.setTitle("PaperPhotoCube(TM)");
	        }
	        // A new cube or the exit follows only a save that was made, so a cancelled Save
	        // dialog or a failed save keeps the changes.
	        if(m_exit && saved) {
	        	// Temporary files are removed and the window disposed before System.exit ends the
	        	// JVM, so nothing after that call runs.
	        	owner.m_ppcCanvas.blankImagesAndDeleteTempFiles();
				m_dialogParent.dispose();
				// end program
				System.exit(0);
	        }
		}

    }

    /**
     * Opens a cube file. It asks about unsaved changes, shows the Open dialog, loads the chosen
     * file into the canvas, records its directory and sets the resolution checkboxes to match the
     * loaded cube. Each early return enables the frame again by itself.
     */
    static class OpenThread extends java.lang.Thread {

    	private PPCFrame owner;
    	Frame 				m_dialogParent;

		public OpenThread(PPCFrame o, Frame dialogParent) {
			super();
			owner = o;
			this.setDaemon(true); // allow Java to exit even if thread is running
			m_dialogParent = dialogParent;
		}

		public void run() {
	        owner.setEnabled(false);
	        // handle unsaved changes
	        if(owner.m_ppcCanvas.modified()) {
	    		// Only the last path segment is shown in the prompt, so "/d/cube.ppc" appears as
	    		// "cube.ppc"; a cube that has no file yet is shown under the generic name.
	    		String ppcFilename = owner.m_ppcCanvas.getPPCFilename();
	    		if(ppcFilename == null) ppcFilename = "PaperPhotoCube";
	    		else {
	        		int index = ppcFilename.lastIndexOf(File.separator);
	        		if(index != -1) ppcFilename = ppcFilename.substring(index+1);
	    		}
	            QuestionDialog qDialog = new QuestionDialog(m_dialogParent, "\nSave changes to " + ppcFilename + "?", "PaperPhotoCube", true, true);
	            qDialog.setVisible(true);
	            int response = qDialog.getResponseInt();
	            // Answer codes: 0 Yes saves first, 1 No opens without saving, and 2 Cancel or -1
	            // invalid stop here and re-enable the frame. A Yes whose save is not made stops too.
	            if(response == 0 && !owner.savePPC(false)) response = 2; // Yes
		        if(response == -1 || response == 2) { // invalid error or Cancel selected
			        owner.setEnabled(true);
			        return;
		        }
	        }
	        // The shared open/save dialog is fully reconfigured each time, because
	        // GetJPGFileThread and savePPC set other filters, extensions and modes on the same
	        // object.
	        owner.m_openAndSaveFileDialog.setFilter("PaperPhotoCube Files (*.ppc)|*.ppc");
	        owner.m_openAndSaveFileDialog.setExt("ppc");
	        owner.m_openAndSaveFileDialog.setMode(WinFileDialog.LOAD);
	        owner.m_openAndSaveFileDialog.setTitle("Open");

	        // set browse path
    		String path = owner.m_ppcCanvas.getPPCFilename();
    		if(path != null) owner.m_openAndSaveFileDialog.setPath(path);
    		else {
	    		String defaultPath = System.getProperty("java.home") + File.separator + "PaperPhotoCube" + File.separator;
	    		defaultPath += "MyPhotoCubes" + File.separator;
	    		path = owner.applicationProps.getProperty("openAndSaveDir", defaultPath); // use previously opened/saved directory
	    		owner.m_openAndSaveFileDialog.setPath(path);
    		}

	        owner.m_openAndSaveFileDialog.showDialog();
	        path = owner.m_openAndSaveFileDialog.getPath();
	        // A null path means the dialog closed without a choice; the frame is then just enabled
	        // again at the end.
	        if(path != null) {
	    		// get filename of selected file (if it has been specified)
	    		String filename = null;
	    		try {
	    			// With no separator, lastIndexOf gives -1, so the whole path becomes the
	    			// filename. A path ending in a separator gives an empty name, and the open is
	    			// dropped.
	    			filename = path.substring(path.lastIndexOf(File.separator) + 1);
	    		}
	    		catch(Exception e) {
	    			filename = null;
	    		}
	    		if(filename == null || filename.length() < 1) {
	    			owner.setEnabled(true);
	    			return;
	    		}
		        owner.setCursor(owner.waitCursor);
		        boolean loaded = owner.m_ppcCanvas.load(path);
				// A failed load resets the title instead of keeping the previous cube's name.
				if(loaded) m_dialogParent.setTitle(filename + " - PaperPhotoCube(TM)");
				else m_dialogParent.setTitle("PaperPhotoCube(TM)");

				// store path for image directory browsing on subsequent opens/saves
    			String dirPath = null;
				try {
					// Keeps everything up to and including the last separator, so "/d/cube.ppc"
					// stores "/d/". A path with no separator stores an empty string. The directory
					// is stored even when the load failed.
					dirPath = path.substring(0, path.lastIndexOf(File.separator) + 1);
				}
				catch(Exception e) {
					dirPath = "";
				}
				owner.applicationProps.put("openAndSaveDir", dirPath);
			    owner.writeApplicationProps();

		        // All three checkboxes are cleared and exactly one is set to match the loaded
		        // cube's quality. Any value other than RES_400 or RES_480 is shown as 240.
		        m_240CheckboxMenuItem.setState(false);
		        m_480CheckboxMenuItem.setState(false);
		        m_400CheckboxMenuItem.setState(false);
		        int loadedQuality = owner.m_ppcCanvas.getQuality();
		        if(loadedQuality == PPCCanvas.RES_400) m_400CheckboxMenuItem.setState(true);
		        else if(loadedQuality == PPCCanvas.RES_480) m_480CheckboxMenuItem.setState(true);
		        else m_240CheckboxMenuItem.setState(true);
		        owner.setCursor(Cursor.getDefaultCursor());
	        }
	        owner.setEnabled(true);
		}

    }

    /**
     * Exports the cube as a JPEG. It shows a Save dialog preset to a name derived from the cube
     * file, calls exportAsJPG on the chosen path and remembers the directory. It does not check
     * for unsaved changes.
     */
    static class GetJPGFileThread extends java.lang.Thread {

    	private PPCFrame owner;
    	Frame 				m_dialogParent;

		public GetJPGFileThread(PPCFrame o, Frame dialogParent) {
			super();
			owner = o;
			this.setDaemon(true); // allow Java to exit even if thread is running
			m_dialogParent = dialogParent;
		}

		public void run() {
            owner.setEnabled(false);

	        // set mode
	        owner.m_openAndSaveFileDialog.setFilter("JPG Files (*.jpg;*.jpeg)|*.jpg;*.jpeg");
	        owner.m_openAndSaveFileDialog.setExt("jpg");
	        owner.m_openAndSaveFileDialog.setMode(WinFileDialog.SAVE);
	        owner.m_openAndSaveFileDialog.setTitle("Export JPEG");

	        // set browse path
	        String path;
    		String ppcFilename = owner.m_ppcCanvas.getPPCFilename();
    		if(ppcFilename != null) {
    			// The JPEG name is derived from the cube's filename, so "/d/cube.ppc" becomes
    			// "/d/cube.jpg". Only the suffixes ".ppc" and ".PPC" are searched for; a name
    			// with neither keeps all of it, so "/d/cube.v1" becomes "/d/cube.v1.jpg".
    			int index = ppcFilename.lastIndexOf(".ppc");
    			if(index <= 0) index = ppcFilename.lastIndexOf(".PPC");
    			if(index <= 0) index = ppcFilename.length();
    			String jpgFilename = ppcFilename.substring(0, index);
    			jpgFilename += ".jpg";
    			path = jpgFilename;
    			owner.m_openAndSaveFileDialog.setPath(path);
    		}
    		else {
	    		// With no cube file, the dialog starts at untitled.jpg in the remembered
	    		// directory. That directory normally ends in a separator, as the dirPath code
	    		// stores it; an empty one leaves just "untitled.jpg".
	    		String defaultPath = System.getProperty("java.home") + File.separator + "PaperPhotoCube" + File.separator;
	    		defaultPath += "MyPhotoCubes" + File.separator;
	    		path = owner.applicationProps.getProperty("openAndSaveDir", defaultPath); // use previously opened/saved directory
	    		owner.m_openAndSaveFileDialog.setPath(path + "untitled.jpg");
    		}

        	// show dialog and determine path/filename
	        owner.m_openAndSaveFileDialog.showDialog();

    		path = owner.m_openAndSaveFileDialog.getPath();
    		if(path != null) {
	    		// The export result is not checked; the directory is remembered whatever
	    		// exportAsJPG did.
	    		owner.m_ppcCanvas.exportAsJPG(path);
	    		// store path for image directory browsing on subsequent opens/saves
    			String dirPath = null;
				try {
					dirPath = path.substring(0, path.lastIndexOf(File.separator) + 1);
				}
				catch(Exception e) {
					dirPath = "";
				}
				owner.applicationProps.put("openAndSaveDir", dirPath);
			    owner.writeApplicationProps();
    		}
            owner.setEnabled(true);
		}

    }

		/**
		 * Lets the user pick gallery images in a browse dialog, then records the choice in the
		 * recent list and loads it into the gallery. It ends by enabling the dialog parent, which
		 * actionPerformed passes as this frame, so the overridden setEnabled also restores event
		 * handling.
		 */
		static class BrowseThread extends java.lang.Thread {

    	private PPCFrame owner;
    	Frame 				m_dialogParent;

		public BrowseThread(PPCFrame o, Frame dialogParent) {
			super();
			owner = o;
			this.setDaemon(true); // allow Java to exit even if thread is running
			m_dialogParent = dialogParent;
		}

		public void run() {
	        // A blank gallery directory leaves the browse dialog at the path set earlier, for
	        // example by setVisible.
	        String path = owner.imageGalleryScrollPane.getDirectoryName();
			if(path.trim().length()>0) owner.m_imageGalleryBrowseFileDialog.setPath(path);
			owner.m_imageGalleryBrowseFileDialog.setFilter("JPG Files (*.jpg;*.jpeg)|*.jpg;*.jpeg");
    		owner.m_imageGalleryBrowseFileDialog.setMode(WinFileDialog.BROWSE);
        	// show dialog and determine path/filename
	        owner.m_imageGalleryBrowseFileDialog.showDialog();
    		// The returned string is passed unchanged to updateRecentList and setImages, so recent
    		// entries keep the form the dialog returns.
    		path = owner.m_imageGalleryBrowseFileDialog.getPath();
    		if(path != null) {
    			// put the selection at the top of the recent list
    			owner.updateRecentList(path);
				owner.imageGalleryScrollPane.setImages(path);
    		}
			m_dialogParent.setEnabled(true);
		}

    }

	/**
	 * Shows the recent-directories popup from its own thread, after actionPerformed has refilled
	 * the popup.
	 */
	static class ShowPopupThread extends java.lang.Thread {

    	private PPCFrame owner;

		public ShowPopupThread(PPCFrame o) {
			super();
			owner = o;
			this.setDaemon(true); // allow Java to exit even if thread is running
		}

		public void run() {
			Dimension dim = owner.imageGalleryRecentButton.getSize();
			// open the menu just below the button
			owner.recentPopupMenu.show(owner.imageGalleryRecentButton, 0, dim.height);
		}

    }

    /**
     * Gallery widgets on the east side. The scroll pane owns the ImageSelectorCanvas, and that
     * canvas's events drive both the name field and the adding of images to the cube.
     */
    protected ImageGalleryScrollPane imageGalleryScrollPane;
    protected ImageSelectorCanvas imageGalleryImageSelectorCanvas;
    protected TextField imageGalleryNameTextField;
    protected TriVistaButton imageGalleryRecentButton;
    protected Button imageGalleryBrowseButton;
    protected Button imageGalleryClearButton;
    protected Button imageGalleryKPDButton;
    /**
     * Created on the first click of the recent button and refilled on every later click.
     */
    protected PopupMenu recentPopupMenu;

    /**
     * The cube being edited; every file, edit and resolution action is passed on to it.
     */
    protected PPCCanvas m_ppcCanvas;

    /**
     * One help dialog is reused; showHelp only swaps the document it shows.
     */
    HtmlDialog m_helpDialog;

    // WinFileDialog replacement classes for FileDialog
	protected WinFileDialog m_imageGalleryBrowseFileDialog = new WinFileDialog(this,
												"Select One or More Images (Use Ctrl-A to Select All)");
	/**
	 * One dialog object serves Open, Save, Save As and Export, so each user resets the filter,
	 * extension, mode and title before showing it.
	 */
	protected WinFileDialog m_openAndSaveFileDialog = new WinFileDialog(this);


	protected MenuBar 				mbMain;
	/**
	 * Static so the static nested thread classes can reach these components directly.
	 */
	protected static MenuItem		newMenuItem;
	protected static MenuItem 		openMenuItem;
	protected static MenuItem 		saveMenuItem;
	protected static MenuItem 		saveAsMenuItem;
	protected static MenuItem 		printMenuItem;
	protected static MenuItem 		exportjpgMenuItem;
	protected static MenuItem 		exitMenuItem;
	/**
	 * These three act as a radio group. itemStateChanged keeps exactly one checked, and the
	 * checked one maps to a PPCCanvas resolution constant.
	 */
	protected static CheckboxMenuItem m_240CheckboxMenuItem;
	protected static CheckboxMenuItem m_480CheckboxMenuItem;
	protected static CheckboxMenuItem m_400CheckboxMenuItem;
	protected static 		MenuItem	editMenuItem;
	protected static 		MenuItem	rotateLeftMenuItem;
	protected static 		MenuItem	rotateRightMenuItem;
	protected static 		MenuItem 	aboutMenuItem;
	protected static		MenuItem	helpMenuItem;
	protected static		MenuItem	quickStartMenuItem;

	protected static TriVistaButton newTbButton;
	protected static TriVistaButton openTbButton;
	protected static TriVistaButton saveTbButton;
	protected static TriVistaButton exportjpgTbButton;
	protected static TriVistaButton printTbButton;
	protected static TriVistaButton editTbButton;
	protected static TriVistaButton rotateLeftTbButton;
	protected static TriVistaButton rotateRightTbButton;
	protected static TriVistaButton helpTbButton;

	protected Image m_icon;
	protected Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
	/**
	 * False while the frame is disabled for a dialog or thread; actionPerformed and
	 * itemStateChanged return early then.
	 */
	protected boolean m_handleActions = true;

	protected PPCRegInfo m_regInfo = new PPCRegInfo();

	protected boolean m_helpNeverShown = true;

	/**
	 * Keys used in this class are openAndSaveDir, showResolutionWarning, showFileSizeWarning and
	 * imageGalleryDirectory1 to imageGalleryDirectory5.
	 */
	protected Properties applicationProps = new Properties();

    /**
     * Builds the whole window in order: properties, menus, toolbar, canvas, gallery panel and help
     * dialog. jarFilename is the archive from which JarExtractor reads the icon images.
     */
    PPCFrame(String title, String jarFilename) {
    	super(title);
    	this.setBackground(Color.lightGray);
        this.addWindowListener(this);
        m_icon = this.getToolkit().createImage(JarExtractor.getResource(jarFilename, "ppcicon32.gif"));
        this.setIconImage(m_icon);

        // load application properties from the "ppcProperties" file, defaults first
        String defaultAppPath = System.getProperty("java.home") + File.separator + "PaperPhotoCube" + File.separator;
        // The defaults are put in before load, so values read from the ppcProperties file replace
        // them. A missing or unreadable file is ignored and the defaults stay.
        applicationProps.put("openAndSaveDir", defaultAppPath + "MyPhotoCubes" + File.separator);
        applicationProps.put("showResolutionWarning", "true");
        applicationProps.put("showFileSizeWarning", "true");
        try {
	        FileInputStream propsFile = new FileInputStream(defaultAppPath + "ppcProperties");
	        applicationProps.load(propsFile);
	        propsFile.close();
        }
        catch(Exception e) {
        }

		// Use previously opened/saved directory for first load.
		String defaultOptionalBrowsePath = defaultAppPath + "MyPhotoCubes" + File.separator;
		String path = applicationProps.getProperty("openAndSaveDir", defaultOptionalBrowsePath);
		m_openAndSaveFileDialog.setPath(path);

    	// Create a menu bar to place into the frame
        mbMain = new MenuBar();

        Menu fileMenu = new Menu("File");
            // Each MenuShortcut pairs the platform's menu shortcut modifier with the given key.
            newMenuItem = new MenuItem("New", new MenuShortcut(KeyEvent.VK_N));
            newMenuItem.addActionListener(this);
            fileMenu.add(newMenuItem);
            openMenuItem = new MenuItem("Open...", new MenuShortcut(KeyEvent.VK_O));
    	    openMenuItem.addActionListener(this);
    	    fileMenu.add(openMenuItem);
    	    // AWT draws a MenuItem labelled "-" as a separator line.
    	    fileMenu.add(new MenuItem("-"));
    	    saveMenuItem = new MenuItem("Save", new MenuShortcut(KeyEvent.VK_S));
    	    saveMenuItem.addActionListener(this);
    	    fileMenu.add(saveMenuItem);
            saveAsMenuItem = new MenuItem("Save As...", new MenuShortcut(KeyEvent.VK_A));
    	    saveAsMenuItem.addActionListener(this);
    	    fileMenu.add(saveAsMenuItem);
            fileMenu.add(new MenuItem("-"));
            exportjpgMenuItem = new MenuItem("Export JPEG...", new MenuShortcut(KeyEvent.VK_J));
    	    exportjpgMenuItem.addActionListener(this);
    	    fileMenu.add(exportjpgMenuItem);
            fileMenu.add(new MenuItem("-"));
            printMenuItem = new MenuItem("Print...", new MenuShortcut(KeyEvent.VK_P));
    	    printMenuItem.addActionListener(this);
    	    fileMenu.add(printMenuItem);
            fileMenu.add(new MenuItem("-"));
            exitMenuItem = new MenuItem("Exit", new MenuShortcut(KeyEvent.VK_Q));
    	    exitMenuItem.addActionListener(this);
    	    fileMenu.add(exitMenuItem);
   		mbMain.add(fileMenu);

        // resolution menu
        Menu resolutionMenu = new Menu("Resolution");
    	    m_240CheckboxMenuItem = new CheckboxMenuItem("Low (240)");
        	m_240CheckboxMenuItem.setState(false);
        	m_240CheckboxMenuItem.addItemListener(this);
    	    resolutionMenu.add(m_240CheckboxMenuItem);
    	    m_480CheckboxMenuItem = new CheckboxMenuItem("Standard (480)");
        	// 480 starts checked, so newPPC picks RES_480 until the user chooses another
        	// resolution.
        	m_480CheckboxMenuItem.setState(true);
        	m_480CheckboxMenuItem.addItemListener(this);
    	    resolutionMenu.add(m_480CheckboxMenuItem);
    	    resolutionMenu.add(new MenuItem("-"));
    	    m_400CheckboxMenuItem = new CheckboxMenuItem("KPD (400)");
        	m_400CheckboxMenuItem.setState(false);
        	m_400CheckboxMenuItem.addItemListener(this);
    	    resolutionMenu.add(m_400CheckboxMenuItem);
        mbMain.add(resolutionMenu);

        // edit menu
        Menu editMenu = new Menu("Edit");
            editMenuItem = new MenuItem("Edit Selected...", new MenuShortcut(KeyEvent.VK_E));
    	    editMenuItem.addActionListener(this);
    	    editMenu.add(editMenuItem);
			rotateLeftMenuItem = new MenuItem("Rotate Left", new MenuShortcut(KeyEvent.VK_L));
    	    rotateLeftMenuItem.addActionListener(this);
    	    editMenu.add(rotateLeftMenuItem);
			rotateRightMenuItem = new MenuItem("Rotate Right", new MenuShortcut(KeyEvent.VK_R));
    	    rotateRightMenuItem.addActionListener(this);
    	    editMenu.add(rotateRightMenuItem);
        mbMain.add(editMenu);

        // help menu
        Menu helpMenu = new Menu("Help");
            helpMenuItem = new MenuItem("Help Manual", new MenuShortcut(KeyEvent.VK_M));
        	helpMenuItem.addActionListener(this);
        	helpMenu.add(helpMenuItem);
            quickStartMenuItem = new MenuItem("Quick Start");
        	quickStartMenuItem.addActionListener(this);
        	helpMenu.add(quickStartMenuItem);
            helpMenu.add(new MenuItem("-"));
            aboutMenuItem = new MenuItem("About...");
    	    aboutMenuItem.addActionListener(this);
    	    helpMenu.add(aboutMenuItem);
        mbMain.add(helpMenu);

        this.setMenuBar(mbMain);

        // Set app and applet Frame layout
        Panel spacePanel = new Panel(new BorderLayout());
		this.add("Center",spacePanel);

		// TOOL-BAR
        Toolkit toolkit = this.getToolkit();
        Image newImageFile = toolkit.createImage(JarExtractor.getResource(jarFilename, "new.gif"));
        Image openImageFile = toolkit.createImage(JarExtractor.getResource(jarFilename, "open.gif"));
        Image saveImageFile = toolkit.createImage(JarExtractor.getResource(jarFilename, "save.gif"));
        Image exportJPGImageFile = toolkit.createImage(JarExtractor.getResource(jarFilename, "savejpg.gif"));
        Image printImageFile = toolkit.createImage(JarExtractor.getResource(jarFilename, "print.gif"));
        Image editImageFile = toolkit.createImage(JarExtractor.getResource(jarFilename, "edit.gif"));
        Image rotateLeftImageFile = toolkit.createImage(JarExtractor.getResource(jarFilename, "rotLeft.gif"));
        Image rotateRightImageFile = toolkit.createImage(JarExtractor.getResource(jarFilename, "rotRight.gif"));
        Image helpImageFile = toolkit.createImage(JarExtractor.getResource(jarFilename, "help.gif"));
        Image downarrowImageFile = toolkit.createImage(JarExtractor.getResource(jarFilename, "downarrow.gif"));
        // The tracker waits for all ten images, so the buttons are built with loaded icons. An
        // interrupt only reports the problem, and construction continues.
        MediaTracker mt = new MediaTracker(this);
        mt.addImage(newImageFile, 0);
        mt.addImage(openImageFile, 1);
        mt.addImage(saveImageFile, 2);
        mt.addImage(exportJPGImageFile, 3);
        mt.addImage(printImageFile, 4);
        mt.addImage(editImageFile, 5);
        mt.addImage(rotateLeftImageFile, 6);
        mt.addImage(rotateRightImageFile, 7);
        mt.addImage(helpImageFile, 8);
        mt.addImage(downarrowImageFile, 9);
        try {
            mt.waitForAll();
        }
        catch(InterruptedException e) {
            new MessageDialog(this, "An error occurred while loading button icons\n"
            		+ "Some of the buttons in the toolbar may not be drawn properly", "PaperPhotoCube", true);
        }

        Panel tbPanel = new Panel(new FlowLayout(FlowLayout.LEFT, 0, 0));

        newTbButton = new TriVistaButton(newImageFile);
		newTbButton.setMargin(0);
        newTbButton.addActionListener(this);
        // One ToolTip instance is created on the first button, and every later component registers
        // with it. Registration errors are ignored, so a tooltip failure cannot stop construction.
        ToolTip toolTip = new ToolTip(newTbButton, "New");
        tbPanel.add(newTbButton);

        openTbButton = new TriVistaButton(openImageFile);
		openTbButton.setMargin(0);
        openTbButton.addActionListener(this);
        try { toolTip.registerComponent(openTbButton, "Open"); } catch(Exception e) {}
        tbPanel.add(openTbButton);

        // Empty labels act as small gaps between toolbar groups.
        tbPanel.add( new Label("") );

        saveTbButton = new TriVistaButton(saveImageFile);
		saveTbButton.setMargin(0);
        saveTbButton.addActionListener(this);
        try { toolTip.registerComponent(saveTbButton, "Save"); } catch(Exception e) {}
        tbPanel.add(saveTbButton);

        tbPanel.add( new Label("") );

        exportjpgTbButton = new TriVistaButton(exportJPGImageFile);
		exportjpgTbButton.setMargin(0);
        exportjpgTbButton.addActionListener(this);
        try { toolTip.registerComponent(exportjpgTbButton, "Export PhotoCube as JPEG Image"); } catch(Exception e) {}
        tbPanel.add(exportjpgTbButton);

        tbPanel.add( new Label("") );

        printTbButton = new TriVistaButton(printImageFile);
		printTbButton.setMargin(0);
        printTbButton.addActionListener(this);
        try { toolTip.registerComponent(printTbButton, "Print"); } catch(Exception e) {}
        tbPanel.add(printTbButton);

        tbPanel.add( new Label("") );

        editTbButton = new TriVistaButton(editImageFile);
		editTbButton.setMargin(0);
        editTbButton.addActionListener(this);
        try { toolTip.registerComponent(editTbButton, "Edit selected image"); } catch(Exception e) {}
        tbPanel.add(editTbButton);

        rotateLeftTbButton = new TriVistaButton(rotateLeftImageFile);
		rotateLeftTbButton.setMargin(0);
        rotateLeftTbButton.addActionListener(this);
        try { toolTip.registerComponent(rotateLeftTbButton, "Rotate Left"); } catch(Exception e) {}
        tbPanel.add(rotateLeftTbButton);

        rotateRightTbButton = new TriVistaButton(rotateRightImageFile);
		rotateRightTbButton.setMargin(0);
        rotateRightTbButton.addActionListener(this);
        try { toolTip.registerComponent(rotateRightTbButton, "Rotate Right"); } catch(Exception e) {}
        tbPanel.add(rotateRightTbButton);

        tbPanel.add( new Label("") );

        helpTbButton = new TriVistaButton(helpImageFile);
		helpTbButton.setMargin(0);
        helpTbButton.addActionListener(this);
        try { toolTip.registerComponent(helpTbButton, "Help Manual"); } catch(Exception e) {}
        tbPanel.add(helpTbButton);

        Panel separatedPanel = new Panel(new BorderLayout());
        // Separator bars above and below frame the toolbar row.
        Separator sep = new Separator(10, 2, Separator.HORIZONTAL);
        separatedPanel.add("North",sep);
        separatedPanel.add("Center",tbPanel);
        sep = new Separator(10, 2, Separator.HORIZONTAL);
        separatedPanel.add("South",sep);
        spacePanel.add("North", separatedPanel);

        // The canvas gets this frame and m_regInfo; setRegInfo later replaces both the frame's and
        // the canvas's copy.
        m_ppcCanvas = new PPCCanvas(this, m_regInfo, jarFilename);
		spacePanel.add("Center", m_ppcCanvas);

		// all control panel stuff
        Panel eastPanel = new Panel();
        eastPanel.setLayout(new BorderLayout());
        this.add("East", eastPanel);

        Panel imageGalleryTopPanel = new Panel();
        separatedPanel = new Panel(new BorderLayout());
        separatedPanel.add("North",new Separator(10, 2, Separator.HORIZONTAL));
        separatedPanel.add("Center",imageGalleryTopPanel);
        eastPanel.add("North", separatedPanel);

		// GRID BAG COMPONENT CONTAINERS
		Panel buttonPanel = imageGalleryTopPanel;
		// One GridBagConstraints object is reused for all four buttons. setConstraints stores a
		// copy, so each button only changes gridx and ipadx. A negative ipadx trims the text
		// buttons, and the arrow button gets none.
		GridBagLayout buttonGBag = new GridBagLayout();
		GridBagConstraints buttonGBC = new GridBagConstraints();
		buttonPanel.setLayout(buttonGBag);
	  	imageGalleryBrowseButton = new Button("Browse...");
	  	imageGalleryBrowseButton.addActionListener(this);
	  	imageGalleryBrowseButton.setBackground(Color.lightGray);
	  	buttonGBC.gridx = 0;
		buttonGBC.gridy = 0;
		buttonGBC.gridwidth = 1;
		buttonGBC.ipadx = -3;
		buttonGBC.anchor  = GridBagConstraints.CENTER;
		buttonGBC.fill    = GridBagConstraints.VERTICAL;
	  	buttonGBag.setConstraints(imageGalleryBrowseButton, buttonGBC);
	  	buttonPanel.add(imageGalleryBrowseButton);
	  	try { toolTip.registerComponent(imageGalleryBrowseButton, "Load images into gallery"); } catch(Exception e) {}
	  	// add recent button
	  	imageGalleryRecentButton = new TriVistaButton(downarrowImageFile);
	  	imageGalleryRecentButton.addActionListener(this);
	  	imageGalleryRecentButton.setBackground(Color.lightGray);
	  	buttonGBC.gridx = 1;
		buttonGBC.ipadx = 0;
	  	buttonGBag.setConstraints(imageGalleryRecentButton, buttonGBC);
	  	buttonPanel.add(imageGalleryRecentButton);
	  	try { toolTip.registerComponent(imageGalleryRecentButton, "Select from recently loaded directories"); } catch(Exception e) {}
		// add clear button
	  	imageGalleryClearButton = new Button("Clear");
	  	imageGalleryClearButton.addActionListener(this);
	  	imageGalleryClearButton.setBackground(Color.lightGray);
		buttonGBC.gridx = 2;
		buttonGBC.ipadx = -3;
	  	buttonGBag.setConstraints(imageGalleryClearButton, buttonGBC);
	  	buttonPanel.add(imageGalleryClearButton);
	  	try { toolTip.registerComponent(imageGalleryClearButton, "Clear Images"); } catch(Exception e) {}
		// add KPD button
	  	imageGalleryKPDButton = new Button("KPD");
	  	imageGalleryKPDButton.addActionListener(this);
	  	imageGalleryKPDButton.setBackground(Color.lightGray);
		buttonGBC.gridx = 3;
	  	buttonGBag.setConstraints(imageGalleryKPDButton, buttonGBC);
	  	buttonPanel.add(imageGalleryKPDButton);
	  	try { toolTip.registerComponent(imageGalleryKPDButton, "Load Kodak Picture Disk Images"); } catch(Exception e) {}

        // create image gallery scroll pane
        imageGalleryScrollPane = new ImageGalleryScrollPane(null, applicationProps, this);
        imageGalleryImageSelectorCanvas = imageGalleryScrollPane.getImageSelectorCanvas();
        // The frame listens on the selector canvas for both hover (MouseOverEvent) and click
        // actions; actionPerformed tells the two apart.
        imageGalleryImageSelectorCanvas.addActionListener(this);
        eastPanel.add("Center", imageGalleryScrollPane);
        // create name display field
        imageGalleryNameTextField = new TextField();
        imageGalleryNameTextField.setEditable(false);
        eastPanel.add("South", imageGalleryNameTextField);

        m_helpDialog = new HtmlDialog(this);
        m_helpDialog.setSize(450, 450);
    }

    protected void showHelp(String url) {
    	URL helpURL = null;
    	try {
	    	helpURL = new URL("file:///" + url);
    	}
    	catch(MalformedURLException e) {
            new MessageDialog(this,
                              "Unable to access Help page.\n"
                              + "You can get online help from our Web site:\n"
        					  + "http://www.vendor.example/products/paperphotocube",
                              "PaperPhotoCube", true);
            return;
    	}
        // The dialog is made visible before its document changes, and it stays open between calls.
        if(!m_helpDialog.isShowing()) m_helpDialog.setVisible(true);
    	try {
	    	m_helpDialog.changeDocument(helpURL);
    	}
    	catch(Exception e) {
    		m_helpDialog.setVisible(false);
            new MessageDialog(this,
                              "Unable to access Help page.\n"
                              + "You can get online help from our Web site:\n"
        					  + "http://www.vendor.example/products/paperphotocube",
                              "PaperPhotoCube", true);
            return;
    	}
    }

	/**
	 * Loads a picture-disk folder into the gallery. It returns false, changing nothing, if path
	 * does not exist or holds no files that JpegFilenameFilter accepts. Otherwise it first offers
	 * to switch to RES_400, then returns true whether or not the user agrees.
	 */
	protected boolean loadKPD(String path) {

        File f = new File(path);
        if(f.exists() == false || f.list(new JpegFilenameFilter()).length == 0) return false;
        else {
        	// ensure 400x400 resolution
        	if(!m_400CheckboxMenuItem.getState()) {
				// The extra note is added only when the cube already holds images, since those are
				// refitted when the resolution changes.
				String temp = "\nWould you like to change to the\nKODAK Picture Disk resolution?";
				if(m_ppcCanvas.containsImages()) temp += "\n\nPlease note that images already dropped\n"
	        											+ "onto the PaperPhotoCube will be resized\n"
	        											+ "to the auto fit for the new resolution.\n"
	        											+ "Any user edits will be lost.";
				QuestionDialog questionDialog = new QuestionDialog(this, temp, "PaperPhotoCube", true);
				questionDialog.setVisible(true);
				if(questionDialog.getResponse()) {
					if(Boolean.valueOf(applicationProps.getProperty("showResolutionWarning", "true")).booleanValue()) { // only show if user wants it
		        		temp = "Note: The resolution setting of 400x400 pixels per face requires\na lot of system resources because of the large size of the\n"
		        				+ "composite image.  At least 32 MB of RAM is recommended.\n"
		        				+ "See the Help files for more information.\n  \n";
				        // The checkbox starts checked, so closing the warning without touching it
				        // stores showResolutionWarning as "false", and the warning does not appear
				        // again.
				        Checkbox resolutionWarningCheckbox = new Checkbox("Don't show me this message again", true);
				        new MessageDialog(this,
				            temp,
				            "OK",
				            resolutionWarningCheckbox,
				            GridBagConstraints.WEST,
				            GridBagConstraints.NONE,
				            "Warning",
				            true);
						// now store it for safe keeping
						applicationProps.put("showResolutionWarning", String.valueOf(!resolutionWarningCheckbox.getState()));
			    		writeApplicationProps();
					}
					// The checkboxes are set directly and setQuality is called here, instead of
					// going through itemStateChanged and its confirmation steps.
					m_240CheckboxMenuItem.setState(false);
					m_480CheckboxMenuItem.setState(false);
					m_400CheckboxMenuItem.setState(false);
					m_400CheckboxMenuItem.setState(true);
					m_ppcCanvas.setQuality(PPCCanvas.RES_400);
				}
        	}
        	// The gallery is loaded from the folder even when the resolution switch is declined.
        	imageGalleryScrollPane.setImageDirectory(path);
			return true;
        }
    }

    /**
     * Every disable also blocks event handling and every enable restores it, so background work
     * can be wrapped in setEnabled(false) and setEnabled(true).
     */
    public void setEnabled(boolean enabled) {
    	m_handleActions = enabled;
    	super.setEnabled(enabled);
    }

	/**
	 * Changes only the event flag and leaves the frame's enabled state alone.
	 */
	public void setHandleActions(boolean handleActions) {
		m_handleActions = handleActions;
	}

	public boolean getHandleActions() {
		return m_handleActions;
	}

	/**
	 * Keeps the three resolution checkboxes behaving as a radio group, and applies a chosen
	 * resolution to the cube after an optional warning and confirmation. The three branches differ
	 * only in the target constant.
	 */
	public void itemStateChanged(ItemEvent e) {

		ItemSelectable eventItemSelectable = e.getItemSelectable();

        // Clicking the checked item again would uncheck it, so the item is rechecked at once and
        // one item always stays checked. This runs before the m_handleActions test, so it holds
        // even while actions are blocked.
        if(e.getStateChange() == ItemEvent.DESELECTED) { // CheckboxMenuItems only
        	((CheckboxMenuItem)eventItemSelectable).setState(true);
       		return;
        }

		if( !m_handleActions ) return;

		// Any source other than the 400 and 480 items falls through to the 240 branch.
		if( eventItemSelectable == m_400CheckboxMenuItem ) {
			int newQuality = PPCCanvas.RES_400;
        	m_240CheckboxMenuItem.setState(false);
        	m_480CheckboxMenuItem.setState(false);
        	int currentQuality = m_ppcCanvas.getQuality();
        	// confirm resolution change upon user request
        	if(currentQuality != newQuality) {
				String temp = "";
        		// The memory warning appears only for targets at or above RES_400, and only while
        		// showResolutionWarning is "true"; a missing key counts as true.
        		if(newQuality >= PPCCanvas.RES_400 && Boolean.valueOf(applicationProps.getProperty("showResolutionWarning", "true")).booleanValue()) { // only show if user wants it
	        		temp += "Note: The resolution setting of " + newQuality + "x" + newQuality + " pixels per face requires\na lot of system resources because of the large size of the\n"
	        				+ "composite image.  At least 32 MB of RAM is recommended.\n"
	        				+ "See the Help files for more information.\n  \n";
			        Checkbox resolutionWarningCheckbox = new Checkbox("Don't show me this message again", true);
			        new MessageDialog(this,
			            temp,
			            "OK",
			            resolutionWarningCheckbox,
			            GridBagConstraints.WEST,
			            GridBagConstraints.NONE,
			            "Warning",
			            true);
					// now store it for safe keeping
					applicationProps.put("showResolutionWarning", String.valueOf(!resolutionWarningCheckbox.getState()));
		    		writeApplicationProps();
        		}
				boolean confirmed = true;
				// Confirmation is asked only when the cube holds images, since an empty cube loses
				// nothing on a change.
				if(m_ppcCanvas.containsImages()) {
					QuestionDialog qDialog = new QuestionDialog(this,
											 "\nImages already dropped onto the PaperPhotoCube will\n"
		        							+ "be resized to the auto fit for the new resolution.\n"
		        							+ "Any user edits will be lost.\n"
		        							+ "\nDo you really want to change the resolution?",
											 "Select an Option",
											 true);
					qDialog.setVisible(true);
					confirmed = qDialog.getResponse();
				}
				if(confirmed) {
					m_ppcCanvas.setQuality(newQuality);
		    	}
		    	else {
			  		// On a declined change, all three are cleared and the one matching the
			  		// canvas's current quality is rechecked, undoing the user's click.
			  		m_240CheckboxMenuItem.setState(false);
					m_480CheckboxMenuItem.setState(false);
					m_400CheckboxMenuItem.setState(false);
		        	int iCurrentQuality = m_ppcCanvas.getQuality();
		        	// restore the selection of the current resolution
		        	if(iCurrentQuality == PPCCanvas.RES_400) m_400CheckboxMenuItem.setState(true);
		        	else if(iCurrentQuality == PPCCanvas.RES_480) m_480CheckboxMenuItem.setState(true);
		        	else m_240CheckboxMenuItem.setState(true);
		    	}
        	}
		}
		else if( eventItemSelectable == m_480CheckboxMenuItem ) {
			// Same steps as the 400 branch, with RES_480 as the target.
			int newQuality = PPCCanvas.RES_480;
			m_240CheckboxMenuItem.setState(false);
			m_400CheckboxMenuItem.setState(false);
        	int currentQuality = m_ppcCanvas.getQuality();
        	// confirm resolution change upon user request
        	if(currentQuality != newQuality) {
				String temp = "";
        		if(newQuality >= PPCCanvas.RES_400 && Boolean.valueOf(applicationProps.getProperty("showResolutionWarning", "true")).booleanValue()) { // only show if user wants it
	        		temp += "Note: The resolution setting of " + newQuality + "x" + newQuality + " pixels per face requires\na lot of system resources because of the large size of the\n"
	        				+ "composite image.  At least 32 MB of RAM is recommended.\n"
	        				+ "See the Help files for more information.\n  \n";
			        Checkbox resolutionWarningCheckbox = new Checkbox("Don't show me this message again", true);
			        new MessageDialog(this,
			            temp,
			            "OK",
			            resolutionWarningCheckbox,
			            GridBagConstraints.WEST,
			            GridBagConstraints.NONE,
			            "Warning",
			            true);
					// now store it for safe keeping
					applicationProps.put("showResolutionWarning", String.valueOf(!resolutionWarningCheckbox.getState()));
		    		writeApplicationProps();
        		}
				boolean confirmed = true;
				if(m_ppcCanvas.containsImages()) {
					QuestionDialog qDialog = new QuestionDialog(this,
											 "\nImages already dropped onto the PaperPhotoCube will\n"
		        							+ "be resized to the auto fit for the new resolution.\n"
		        							+ "Any user edits will be lost.\n"
		        							+ "\nDo you really want to change the resolution?",
											 "Select an Option",
											 true);
					qDialog.setVisible(true);
					confirmed = qDialog.getResponse();
				}
				if(confirmed) {
					m_ppcCanvas.setQuality(newQuality);
		    	}
		    	else {
			  		m_240CheckboxMenuItem.setState(false);
					m_480CheckboxMenuItem.setState(false);
					m_400CheckboxMenuItem.setState(false);
		        	int iCurrentQuality = m_ppcCanvas.getQuality();
		        	// restore the selection of the current resolution
		        	if(iCurrentQuality == PPCCanvas.RES_400) m_400CheckboxMenuItem.setState(true);
		        	else if(iCurrentQuality == PPCCanvas.RES_480) m_480CheckboxMenuItem.setState(true);
		        	else m_240CheckboxMenuItem.setState(true);
		    	}
        	}
		}
		else { // RES_240
			// Same steps, with RES_240 as the target.
			int newQuality = PPCCanvas.RES_240;
			m_480CheckboxMenuItem.setState(false);
			m_400CheckboxMenuItem.setState(false);
        	int currentQuality = m_ppcCanvas.getQuality();
        	// confirm resolution change upon user request
        	if(currentQuality != newQuality) {
				String temp = "";
        		if(newQuality >= PPCCanvas.RES_400 && Boolean.valueOf(applicationProps.getProperty("showResolutionWarning", "true")).booleanValue()) { // only show if user wants it
	        		temp += "Note: The resolution setting of " + newQuality + "x" + newQuality + " pixels per face requires\na lot of system resources because of the large size of the\n"
	        				+ "composite image.  At least 32 MB of RAM is recommended.\n"
	        				+ "See the Help files for more information.\n  \n";
			        Checkbox resolutionWarningCheckbox = new Checkbox("Don't show me this message again", true);
			        new MessageDialog(this,
			            temp,
			            "OK",
			            resolutionWarningCheckbox,
			            GridBagConstraints.WEST,
			            GridBagConstraints.NONE,
			            "Warning",
			            true);
					// now store it for safe keeping
					applicationProps.put("showResolutionWarning", String.valueOf(!resolutionWarningCheckbox.getState()));
		    		writeApplicationProps();
        		}
				boolean confirmed = true;
				if(m_ppcCanvas.containsImages()) {
					QuestionDialog qDialog = new QuestionDialog(this,
											 "\nImages already dropped onto the PaperPhotoCube will\n"
		        							+ "be resized to the auto fit for the new resolution.\n"
		        							+ "Any user edits will be lost.\n"
		        							+ "\nDo you really want to change the resolution?",
											 "Select an Option",
											 true);
					qDialog.setVisible(true);
					confirmed = qDialog.getResponse();
				}
				if(confirmed) {
					m_ppcCanvas.setQuality(newQuality);
		    	}
		    	else {
			  		m_240CheckboxMenuItem.setState(false);
					m_480CheckboxMenuItem.setState(false);
					m_400CheckboxMenuItem.setState(false);
		        	int iCurrentQuality = m_ppcCanvas.getQuality();
		        	// restore the selection of the current resolution
		        	if(iCurrentQuality == PPCCanvas.RES_400) m_400CheckboxMenuItem.setState(true);
		        	else if(iCurrentQuality == PPCCanvas.RES_480) m_480CheckboxMenuItem.setState(true);
		        	else m_240CheckboxMenuItem.setState(true);
		    	}
        	}
		}

	}

	/**
	 * Dispatches every menu, toolbar, popup and gallery action by comparing the event source with
	 * the stored components, and the first match wins. File work is handed to threads, and
	 * everything is skipped while m_handleActions is false.
	 */
	public void actionPerformed(ActionEvent e) {

		if( !m_handleActions ) return;

		Object eventSource = e.getSource();
        if (eventSource == aboutMenuItem) {
        	// bring up about dialog
        	showAboutDialog();
        	return;
        }
        else if (eventSource == helpMenuItem ||eventSource == helpTbButton) {
			// help manual
        	setCursor(waitCursor);
            setEnabled(false);
        	// The page path is built under java.home, as PaperPhotoCube/help/help.htm, and made
        	// absolute before showHelp turns it into a URL.
        	String helpFile = System.getProperty("java.home") + File.separator + "PaperPhotoCube" + File.separator;
        	helpFile += "help" + File.separator;
        	helpFile += "help.htm";
        	File inputFile = new File(helpFile);
            helpFile = inputFile.getAbsolutePath();
        	showHelp(helpFile);
            setEnabled(true);
       		setCursor(Cursor.getDefaultCursor());
        }
        else if (eventSource == quickStartMenuItem) {
			// quick start guide
        	setCursor(waitCursor);
            setEnabled(false);
        	String helpFile = System.getProperty("java.home") + File.separator + "PaperPhotoCube" + File.separator;
        	helpFile += "help" + File.separator;
        	helpFile += "quikstart.htm";
        	File inputFile = new File(helpFile);
            helpFile = inputFile.getAbsolutePath();
        	showHelp(helpFile);
            setEnabled(true);
       		setCursor(Cursor.getDefaultCursor());
        }
         else if (eventSource == exitMenuItem) {
        	 // If verifyAndExit returns instead of ending the program, the frame is enabled again
        	 // here.
        	 setEnabled(false);
             verifyAndExit();
             setEnabled(true);
        }
        else if (eventSource == newMenuItem || eventSource == newTbButton) {
        	newPPC();
        	this.setTitle("PaperPhotoCube(TM)");
        }
        else if (eventSource == openMenuItem || eventSource == openTbButton) {
            setEnabled(false);
        	// the thread handles unsaved changes and re-enables the frame
        	OpenThread ot = new OpenThread(this, this);
        	ot.start();
        }
        else if (eventSource == saveMenuItem || eventSource == saveTbButton) {
            setEnabled(false);
        	// Save shows the dialog only for a cube without a file; Save As passes forceDialog as
        	// true, so it always shows the dialog.
        	new SaveThread(this, this, false, false, false).start();
        }
        else if (eventSource == saveAsMenuItem) {
            setEnabled(false);
        	new SaveThread(this, this, true, false, false).start();
        }
        else if (eventSource == exportjpgMenuItem || eventSource == exportjpgTbButton) {
            setEnabled(false);
        	new GetJPGFileThread(this, this).start();
        }
        else if (eventSource == printMenuItem || eventSource == printTbButton) {
            setEnabled(false);
			m_ppcCanvas.jpegPrint();
        }
        else if (eventSource == editMenuItem || eventSource == editTbButton) {
			m_ppcCanvas.editSelected();
        }
        else if (eventSource == rotateLeftMenuItem || eventSource == rotateLeftTbButton) {
        	setCursor(waitCursor);
            setEnabled(false);
			m_ppcCanvas.rotateSelected(270); // this is CCW... potentially confusing to the user
			// re-enable
            setEnabled(true);
            setCursor(Cursor.getDefaultCursor());
        }
        else if (eventSource == rotateRightMenuItem || eventSource == rotateRightTbButton) {
        	// rotate clockwise 90 degrees
        	setCursor(waitCursor);
            setEnabled(false);
			m_ppcCanvas.rotateSelected(90); // this is CW... potentially confusing to the user
			// re-enable
            setEnabled(true);
            setCursor(Cursor.getDefaultCursor());
        }
        else if (eventSource == imageGalleryBrowseButton) {
			setEnabled(false);
			BrowseThread bt = new BrowseThread(this, this);
        	bt.start();
        }
        else if (eventSource == imageGalleryRecentButton) {
			// The popup is created and attached to the frame once; later clicks clear it and
			// refill it from the current recent keys.
			if(recentPopupMenu == null) {
				recentPopupMenu = new PopupMenu();
				recentPopupMenu.addActionListener(this);
				add(recentPopupMenu);
			}
			else recentPopupMenu.removeAll();
			// list the directories of the recent entries
			for(int i = 1; i <= 5; i++) {
				String currPath = applicationProps.getProperty("imageGalleryDirectory" + i, "");
				if(currPath.length() > 0) {
	        		currPath = WinFileDialogTools.getFilesDirectory(currPath);
		        	// Each label is the entry's directory with a trailing separator. The
		        	// recentPopupMenu branch rebuilds the same string to find which entry was
		        	// chosen.
		        	if(!currPath.endsWith(File.separator)) currPath += File.separator;
					recentPopupMenu.add(currPath);
				}
			}
			new ShowPopupThread(this).start();
        }
        else if (eventSource == recentPopupMenu) {
    		// find the recent entry that was picked
    		String commandText = e.getActionCommand();
    		// A MenuItem's action command defaults to its label, so it is compared with each
    		// rebuilt directory string in order 1 to 5, and the first match wins. An exception on
    		// one entry just moves on to the next.
    		for(int i = 1; i < 6; i++) {
	    		try {
	    			String savedPath = applicationProps.getProperty("imageGalleryDirectory" + i, "");
	    			String currPath = WinFileDialogTools.getFilesDirectory(savedPath);
		        	if(!currPath.endsWith(File.separator)) currPath += File.separator;
		        	if( commandText.equals(currPath) ) {
						// move the picked entry to the top of the recent list
						updateRecentList(savedPath);
				        // The full saved entry is loaded, not the label, so a stored list of files
				        // is kept.
				        imageGalleryScrollPane.setImages(savedPath);
				        return;
		        	}
	    		}
	    		catch(Exception ex) { }
    		}
        }
		else if (eventSource == imageGalleryClearButton) {
	        imageGalleryScrollPane.clear();
		}
		else if (eventSource == imageGalleryKPDButton) {
			// Tries a: and then b:; a drive that loads ends the loop at once. When neither loads,
			// Retry repeats the search and Cancel ends the loop.
			boolean doneButton = false;
			setEnabled(false);
			while(!doneButton) {
	        	if( loadKPD("a:\\") ) doneButton = true;
	        	else if( loadKPD("b:\\") ) doneButton = true;
	        	else {
		        	QuestionDialog noDiskDialog = new QuestionDialog(this,
		        			"\nNeither drive A: nor B: contains\na KODAK Picture Disk.",
		        			"No Kodak Picture Disk Found", true );
		        	noDiskDialog.setYesButtonLabel("Retry");
		        	noDiskDialog.setNoButtonLabel("Cancel");
		        	noDiskDialog.setVisible(true);
		        	// keep trying only when Retry was chosen
		        	doneButton = !noDiskDialog.getResponse();
	        	}
			}
			setEnabled(true);
		}
		else if (eventSource == imageGalleryImageSelectorCanvas) {
			// Hover events carry the image index directly; a negative index clears the name field.
			if(e instanceof MouseOverEvent) {
				// show name and size of the image under the mouse
				int index = ((MouseOverEvent) e).getIndex();
				if(index >= 0) {
		    		Dimension dim = imageGalleryScrollPane.dimensionAt(index);
		    		// The image is shown as its name plus size, for example "beach.jpg (640x480)".
		    		imageGalleryNameTextField.setText(imageGalleryScrollPane.filenameAt(index) + " ("
		        							+dim.width+"x"+dim.height+")" );
				}
				else imageGalleryNameTextField.setText("");
			}
			else {
				int index;
				try {
					// Click actions carry the image index as their command text; a command that is
					// not a number, or is negative, is ignored.
					index = Integer.parseInt(e.getActionCommand());
				}
				catch (NumberFormatException ex) {
					return;
				}
				if(index < 0) return;
				// get image and filename at selected location
				Image currImage = imageGalleryScrollPane.imageAt(index);
				String imagePath = imageGalleryScrollPane.pathAt(index); // full paths to image
	            Dimension dim = imageGalleryScrollPane.dimensionAt(index);
				m_ppcCanvas.addImage(currImage, imagePath, dim, imageGalleryImageSelectorCanvas);
			}
		}

    }

	public void windowClosed(WindowEvent e) { }

	public void windowOpened(WindowEvent e) { }

	public void windowActivated(WindowEvent e) { }

    /**
     * Closing the window goes through the same unsaved-changes check as File > Exit.
     */
    public void windowClosing(WindowEvent e) {
        if (e.getWindow() == this) verifyAndExit();
    }

	public void windowDeactivated(WindowEvent e) { }

	public void windowDeiconified(WindowEvent e) { }

	public void windowIconified(WindowEvent e) {}

	/**
	 * Keeps the frame's and the canvas's registration info the same.
	 */
	public void setRegInfo(PPCRegInfo regInfo) {
		m_regInfo = regInfo;
		m_ppcCanvas.setRegInfo(m_regInfo);
	}

	/**
	 * Ends the program unless the user cancels. An unmodified cube exits at once; a modified one
	 * is asked about first.
	 */
	public void verifyAndExit() {
        if(m_ppcCanvas.modified()) {
    		String ppcFilename = m_ppcCanvas.getPPCFilename();
    		if(ppcFilename == null) ppcFilename = "PaperPhotoCube";
    		else {
        		int index = ppcFilename.lastIndexOf(File.separator);
        		if(index != -1) ppcFilename = ppcFilename.substring(index+1);
    		}
            QuestionDialog qDialog = new QuestionDialog(this, "\nSave changes to " + ppcFilename + "?", "PaperPhotoCube", true, true);
            qDialog.setVisible(true);
            int response = qDialog.getResponseInt();
            // A Yes answer saves on SaveThread, which exits the program once saved. A No answer (1)
            // falls through to exit without saving. Cancel (2) or an invalid answer (-1) keeps the
            // program running.
            if(response == 0) {
				// the thread saves and then exits
				SaveThread st = new SaveThread(this, this, false, false, true);
	        	st.start();
	        	return;
            }
            else if(response == -1 || response == 2) return;
        }
		// Reached for an unmodified cube or after a No answer: temporary files are removed, the
		// window is disposed and the JVM ends.
		m_ppcCanvas.blankImagesAndDeleteTempFiles();
	    dispose();
	    System.exit(0);
    }

    /**
     * Starts an empty cube at the checked resolution, asking about unsaved changes first. The
     * frame stays disabled throughout, and each path out enables it again, except the Yes path,
     * where SaveThread does so.
     */
    protected void newPPC() {
    	setEnabled(false);
        if(m_ppcCanvas.modified()) {
    		String ppcFilename = m_ppcCanvas.getPPCFilename();
    		if(ppcFilename == null) ppcFilename = "PaperPhotoCube";
    		else {
        		int index = ppcFilename.lastIndexOf(File.separator);
        		if(index != -1) ppcFilename = ppcFilename.substring(index+1);
    		}
            QuestionDialog qDialog = new QuestionDialog(this, "\nSave changes to " + ppcFilename + "?", "PaperPhotoCube", true, true);
            qDialog.setVisible(true);
            int response = qDialog.getResponseInt();
            // A Yes answer moves the rest of the work onto SaveThread, which saves and then, once
            // saved, creates the new cube. A No answer (1) discards the changes and continues below.
            // Cancel (2) or an invalid answer (-1) aborts.
            if(response == 0) {
            	SaveThread st = new SaveThread(this, this, false, true, false);
	        	st.start();
	        	return; // the thread creates the new PPC and re-enables the frame
            }
            else if(response == -1 || response == 2) {
            	setEnabled(true);
            	return;
            }
        }
        // determine resolution
        int resolution;
        // Uses the same order as SaveThread: 400, then 480, else 240.
        if(m_400CheckboxMenuItem.getState()) resolution = PPCCanvas.RES_400;
        else if(m_480CheckboxMenuItem.getState()) resolution = PPCCanvas.RES_480;
        else resolution = PPCCanvas.RES_240;
    	// now call newPPC method
		m_ppcCanvas.newPPC(resolution);
    	setTitle("PaperPhotoCube(TM)");
    	setEnabled(true);
    }

    public void showAboutDialog() {
        new AboutDialog(this, m_icon, m_regInfo);
    }

    /**
     * When the frame is shown, the gallery is loaded from the most recent entry, or from the
     * SampleImages folder under java.home when there is none. The browse dialog is then pointed at
     * that entry's directory.
     */
    public void setVisible(boolean b) {
		super.setVisible(b);
		if(b) {
			// load initial browse recent records
			String defaultPath = System.getProperty("java.home") + File.separator + "SampleImages" + File.separator;
			String path = applicationProps.getProperty("imageGalleryDirectory1", null);
			if(path == null) { // no recent entry yet, so use the sample images
	    		try {
	    			// The canonical form is used when it can be obtained; on an IOException the
	    			// raw path is kept.
	    			defaultPath = new File(defaultPath).getCanonicalPath();
	    		} catch(IOException e) { }
	    		if(!defaultPath.endsWith(File.separator)) defaultPath += File.separator;
				File file = new File(defaultPath);
				JpegFilenameFilter filter = new JpegFilenameFilter();
				// list returns null for a missing folder, leaving just the directory in the entry.
				String fileNames[] = file.list(filter);
				// The entry is the directory followed by "|"-separated names; a folder holding
				// a.jpg and b.jpg gives "<dir>/|a.jpg|b.jpg".
				String currPath = defaultPath;

				// directory followed by "|"-separated file names
				if(fileNames != null)
					for(int index=0; index<fileNames.length; index++)
						currPath = currPath + "|" + fileNames[index];
				path = currPath;
			}
        	// updateRecentList moves this entry to the top, and it also runs when the entry
        	// already is imageGalleryDirectory1.
        	updateRecentList(path);
			imageGalleryScrollPane.setImages(path);
			// init browse dialog's directory
			String pathName;
				try {
					// For a file-list entry, the browse directory is the part before the first
					// '|'; otherwise it is everything up to the last separator. A trailing
					// separator is added if missing, and any exception gives an empty path.
					if(path.indexOf('|') != -1) pathName = path.substring(0, path.indexOf('|'));
					else pathName = path.substring(0, path.lastIndexOf(File.separator) + 1);
					if(!pathName.endsWith(File.separator)) pathName += File.separator;
				}
				catch(Exception e) {
					pathName = "";
				}
			m_imageGalleryBrowseFileDialog.setPath(pathName);
		}
	}

    /**
     * Writes the whole property set to ppcProperties under java.home/PaperPhotoCube, replacing the
     * file. Any failure is ignored, and the settings then stay only in memory.
     */
    protected void writeApplicationProps() {
    	FileOutputStream propsFile;
    	String defaultAppPath = System.getProperty("java.home") + File.separator + "PaperPhotoCube" + File.separator;
    	try {
	        propsFile = new FileOutputStream(defaultAppPath + "ppcProperties");
	        applicationProps.save(propsFile, "PPC Properties");
	        propsFile.close();
    	}
    	catch(Exception e) {}
    }

	/**
	 * Saves the cube and returns true only when PPCCanvas.save reports success. The Save dialog
	 * appears when forceDialog is set or the cube has no file yet; otherwise the cube is saved
	 * straight to its file.
	 */
	protected boolean savePPC(boolean forceDialog) {
    	// if there is already a filename associated with the PPC, then we
    	//    do not give the user a save dialog (this is NOT a "Save As...")
    	// Returns true only when the cube was saved.
		String path = m_ppcCanvas.getPPCFilename();
		if(forceDialog || path == null) {
            // set ppc file dialog filters and default
	        m_openAndSaveFileDialog.setFilter("PaperPhotoCube Files (*.ppc)|*.ppc");
	        m_openAndSaveFileDialog.setExt("ppc");
	        m_openAndSaveFileDialog.setMode(WinFileDialog.SAVE);
	        m_openAndSaveFileDialog.setTitle("Save");
	        if(path != null) m_openAndSaveFileDialog.setPath(path);
	        else {
	    		String defaultPath = System.getProperty("java.home") + File.separator + "PaperPhotoCube" + File.separator;
	    		defaultPath += "MyPhotoCubes" + File.separator;
	    		String lastDir = applicationProps.getProperty("openAndSaveDir", defaultPath); // use previously opened/saved directory
	    		m_openAndSaveFileDialog.setPath(lastDir + "untitled.ppc");
	        }
	        m_openAndSaveFileDialog.showDialog();
	        // The dialog's result replaces path only when it is not null. For a cube with no file,
	        // a closed dialog leaves path null, and the method returns false.
	        if( m_openAndSaveFileDialog.getPath() != null ) path = m_openAndSaveFileDialog.getPath();
		}

		if(path != null) {
    		// get filename of selected file (if it has been specified)
    		String filename;
    		try {
    			// A path ending in a separator gives an empty filename, which ends the save with
    			// false before anything is written.
    			filename = path.substring(path.lastIndexOf(File.separator) + 1);
    		}
    		catch(Exception e) {
    			filename = null;
    		}
    		if(filename == null || filename.length() < 1) {
    			return false;
    		}

            // get cursor for save duration
            setCursor(waitCursor);

	        // The title shows the filename only after a successful save.
	        boolean saved = m_ppcCanvas.save(path);
			if(saved) setTitle(filename + " - PaperPhotoCube(TM)");
			else setTitle("PaperPhotoCube(TM)");

			// store path for image directory browsing on subsequent opens/saves
			String dirPath = null;
			try {
				// The directory is remembered even after a failed save; "/d/cube.ppc" stores
				// "/d/".
				dirPath = path.substring(0, path.lastIndexOf(File.separator) + 1);
			}
			catch(Exception e) {
				dirPath = "";
			}
			applicationProps.put("openAndSaveDir", dirPath);
		    writeApplicationProps();

            // set cursor back
            setCursor(Cursor.getDefaultCursor());
            return saved;
		}
		return false;
    }

    /**
     * Entries are compared by their directory, as WinFileDialogTools.getFilesDirectory gives it,
     * minus any trailing separator, so two entries in the same folder count as one. Only
     * applicationProps is updated; the list reaches the file on the next writeApplicationProps
     * call.
     */
    public void updateRecentList(String newPath) {
    	// put newPath first, followed by the other recent entries whose directories differ
        Vector pathVec = new Vector();
		Vector stripVec = new Vector();
		String strippedPath = WinFileDialogTools.getFilesDirectory(newPath);
		if(strippedPath.endsWith(File.separator)) strippedPath = strippedPath.substring(0, strippedPath.length() - 1);
		pathVec.addElement(newPath);
		stripVec.addElement(strippedPath);
		String currPath;
    	for(int i = 1; i <= 5; i++) {
    			currPath = applicationProps.getProperty("imageGalleryDirectory"+i, "");
    			strippedPath = WinFileDialogTools.getFilesDirectory(currPath);
    			if(strippedPath.endsWith(File.separator)) strippedPath = strippedPath.substring(0, strippedPath.length() - 1);
    			// Example: stored entries [A, B, C, empty, empty] and a new entry in B's folder
    			// give [new, A, C, empty]. B and the second empty entry are dropped as duplicates.
    			if(stripVec.indexOf(strippedPath) == -1) {
    				pathVec.addElement(currPath);
					stripVec.addElement(strippedPath);
				}
    	}
        // remove everything!
        for(int i = 1; i <= 5; i++) {
        	// All five keys are blanked first, so slots beyond the new list's length end up empty
        	// instead of keeping old entries.
        	applicationProps.put("imageGalleryDirectory"+i, "");
        }
        // now add everything!
        for(int i=0; i<pathVec.size(); i++) {
        	// Only the first five are kept. pathVec holds six when the new entry's folder matches
        	// none of the five stored ones, and the sixth is dropped.
        	if(i < 5) applicationProps.put("imageGalleryDirectory"+(i+  1), (String) pathVec.elementAt(i));
        }
    }
}
