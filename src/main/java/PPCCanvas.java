import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.StringTokenizer;

class PPCCanvas extends Canvas implements MouseListener, MouseMotionListener, ActionListener
{
	/**
	 * RES_200 appears only when converting older files, where it becomes RES_240.
	 */
	public static int RES_240 = 240, RES_480 = 480, RES_200 = 200, RES_400 = 400;

	/**
	 * Runs the image editor for one slot off the event thread. It is a daemon, so an open editor
	 * doesn't keep the VM alive once the frame exits.
	 */
	public static class EditImageThread extends Thread
	{
		private PPCCanvas canvas;
		protected int m_index;

		/** 
		* Construct thread to edit the image.
		*/
		public EditImageThread(PPCCanvas canvas, int index)
		{
			this.canvas = canvas;
			setDaemon(true);
			m_index = index;
		}

		/**
		* Run the image editing.
		*/
		public void run()
		{
			// Blocks further action handling while the editor is open; every return re-enables it.
			canvas.m_dialogParent.setHandleActions(false);

			// Restore the default cursor.
			canvas.m_dialogParent.setCursor(Cursor.getDefaultCursor());

			String sourceFilename = null, tempFilename;
			int angle, result;

			if(canvas.m_rotateBeforeEditParams[m_index] != null)
				angle = (canvas.m_rotateBeforeEditParams[m_index]).intValue();
			else
				angle = 0;

			// Stored angles can exceed 360 after loading an older file, e.g. 450 becomes 90 here.
			angle = angle % 360;

			// If the image is rotated, it must first be rotated before edited.
			if(angle != 0)
			{
				// The editor works on the image in its before-edit orientation, so the source is
				// rotated into a temp copy first. The source file itself is not written.
				tempFilename = TempFilename.getFilename(canvas.m_tempDirname);
				try
				{
				result = PCEditorBatchPPC.RotateImage(canvas.m_filenames[m_index] , tempFilename, angle, 
													  false);

				if(result != 0)
				{
					new MessageDialog(canvas.m_dialogParent, "An error occured while trying " +
																   "to rotate.\nIf the problem " +
																    "persists please contact " +
																	"the software vendor.",
																    "Error", true);
					// Restore the default cursor and the actions blocked above.
					canvas.m_dialogParent.setCursor(Cursor.getDefaultCursor());
					canvas.m_dialogParent.setHandleActions(true);
					return;
				}
				}
				catch(Exception e)
				{
					new MessageDialog(canvas.m_dialogParent, "An error occured while trying " +
																   "to rotate.\nPlease " +
																    "reinstall PaperPhotoCube",
																    "Error", true);
					// Restore the default cursor and the actions blocked above.
					canvas.m_dialogParent.setCursor(Cursor.getDefaultCursor());
					canvas.m_dialogParent.setHandleActions(true);
					return;
				}
				sourceFilename = tempFilename;
			}
			else
				sourceFilename = canvas.m_filenames[m_index];

			tempFilename = TempFilename.getFilename(canvas.m_tempDirname);

			// Get Parent HWND
			WinFileDialog dialog = new WinFileDialog(canvas.m_dialogParent);
			int HWND = dialog.getHWND(canvas.m_dialogParent);

			// Without saved params the editor starts from a best fit; with them it reopens at the
			// last edit. In both cases the edited image lands in m_tmpFilenames[m_index] and the
			// params in tempFilename.
			boolean modifiedImage;
			// Best fit the image.
			if(canvas.m_editParams[m_index] == null)
				modifiedImage = TVImageEdit.editJPG(
								HWND,
								canvas.m_quality,
								80,
								Color.white,
								85,
								sourceFilename,
								canvas.m_tmpFilenames[m_index],
								tempFilename);
			// Restore the image to last edited position.
			else
				modifiedImage = TVImageEdit.editJPGRestore(
								  HWND,
								  canvas.m_quality,
								  Color.white,
								  canvas.m_editParams[m_index],
								  sourceFilename,
								  canvas.m_tmpFilenames[m_index],
								  tempFilename);

			// Returns focus to the frame once the editor window closes.
			canvas.m_dialogParent.toFront();

			// Remove the temporary rotated file.
			if(angle != 0)
				try
				{
					(new File(sourceFilename)).delete();
				}
				catch(Exception e){}

			// User edited the image.
			if(modifiedImage)
			{
				try
				{
					// The first line of tempFilename becomes the slot's saved edit state, which
					// save() writes out.
					BufferedReader reader = new BufferedReader(new FileReader(tempFilename));
					canvas.m_editParams[m_index] = reader.readLine();
					reader.close();
				}
				catch(Exception e)
				{
					new MessageDialog(canvas.m_dialogParent,
							  	       "An error occured while storing the image edit parameters\n" +
							  		   "If this ImageCube is saved and reloaded, the image edits\n"+
							  		   "May not be reapplied.",
							  		   "3D ImageCube", true);
				}
				try
				{
					(new File(tempFilename)).delete();
				}
				catch(Exception e)
				{
				}
				canvas.m_modified = true;
				// Flush before reloading the same path: Toolkit.getImage may return a cached Image
				// for an unchanged filename, and flushing makes its pixels be read again.
				canvas.m_images[m_index].flush();
				canvas.m_images[m_index] = canvas.getToolkit().getImage(canvas.m_tmpFilenames[m_index]);
				canvas.repaint();
			}

			// Restore the default cursor.
			canvas.m_dialogParent.setCursor(Cursor.getDefaultCursor());
			canvas.m_dialogParent.setHandleActions(true);
		}
	};

	protected String		    m_jarFilename;

	protected boolean		    m_modified = false;
	/**
	 * One of the RES_ values; every thumbnail is best fit at this size.
	 */
	protected int			    m_quality = RES_480;

	/**
	 * The six per-slot arrays share one index: 0 to 3 form the row, 4 sits above slot 1 and 5
	 * below it.
	 */
	protected Rectangle[]		m_rectangles = new Rectangle[6];
	protected Image[]		    m_images = new Image[6];
	protected String[]		    m_filenames = new String[6];
	protected String[]		    m_tmpFilenames = new String[6]; // Compressed filenames
	protected String[]		    m_editParams = new String[6];
	protected Dimension[]       m_originalImageSizes = new Dimension[6];
	/**
	 * rotateSelected() keeps this in 0..359, but older files can load larger sums.
	 */
	protected Integer[]		    m_rotateBeforeEditParams = new Integer[6]; // Rotation angle before last edit

	/** 
	* Selected rectangle.
	*/
	protected int			    m_selectedIndex = -1; // None

	/** ImageCube file name */
	protected String		    m_ppcFilename;

	/** Trash Can icon used in dragging with mouse */
	protected Image			    m_trashIcon;
	protected Image			    m_trashDisabledIcon;

	/** Parent of this canvas */
	protected PPCFrame		    m_dialogParent;

	/** Registration information from parent */
	protected PPCRegInfo		m_reginfo;

	/** Index of unregistered image */
	protected int			    m_unregIndex = 4; // index of unregistered ppcCube image
                                 
	/** Directory where temporary files will be stored */
	protected String		    m_tempDirname = System.getProperty("java.home") +
													File.separator + "PaperPhotoCube" +
													File.separator + "tmp" +
													File.separator;

	/// Data for dragging with the mouse
	/** Used in dragging with the mouse, when adding or replacing images */
	protected Graphics		    m_dragGraphics;
	/** Starting index */
	protected int			    m_dragStartIndex;
	/** Previous drag rectangle, used in XOR dragging the image */
	protected Rectangle		    m_dragPrevRect; 
	/** Grab point of mouse on image, 0, 0 is the upper left corner of the image. */ 
	protected Dimension		    m_dragMouseOffset;
	/** The trash can rectangle */
	protected Rectangle		    m_dragTrashRect;
	/** Index of the rectangle where an image is being dragged over.  -1 if not in rect */
	protected int		        m_dragHighlightedIndex = -1;
	/** Name of file being added to parent form */
	protected String		    m_addingFilename;
	/** Width & Height of original image to be added */
	protected Dimension			m_addingDimension;
	/** Component that started the dragging, may be this canvas.
	* This component will get listeners removed when dropped. */
	protected Component		    m_dragInitiator;

	protected ExportAsJPGThread exportAsJPGThread;
	protected PrintThread 	    printThread;

	/** Double Buffering - BackBuffer Image */
	protected Image				m_backBuffer;
	/** Double Buffering - BackBuffer Graphics */
	protected Graphics			m_backGC;	

	// Tool Tip
	protected ToolTip		    m_ttip;

	PPCCanvas(PPCFrame dialogParent, PPCRegInfo reginfo, String jarFilename)
	{
		m_dialogParent = dialogParent;
		m_reginfo = reginfo;
		m_jarFilename = jarFilename;
		m_trashIcon = getToolkit().createImage(JarExtractor.getResource(m_jarFilename, "trash.gif"));
		m_trashDisabledIcon = getToolkit().createImage(JarExtractor.getResource(m_jarFilename, "trashDisabled.gif"));

		// Waits for both icons so getWidth/getHeight return real sizes. The trash rectangle and
		// tooltip area are computed from them.
		MediaTracker tracker = new MediaTracker(this);

		tracker.addImage(m_trashIcon, 0);
		tracker.addImage(m_trashDisabledIcon, 1);

		// Wait for the icons to load.
		try
		{
			tracker.waitForAll();
		}
		catch(InterruptedException e)
		{
			new MessageDialog(m_dialogParent, "An error occured while trying " +
														   "to load the Trash Can icon.\nPlease "+
														   "reinstall PaperPhotoCube",
														   "Error", true);
		}

		addMouseListener(this);
		addMouseMotionListener(this);

		// Failure to create the temp directory is ignored here.
		File tempDir = new File(m_tempDirname);
		if(!tempDir.exists())
		{
			try
			{
				tempDir.mkdir();
			}
			catch(SecurityException e)
			{
			}
		}
	}

	/**
	* Set registration info, loads ppc logo, at the 'unregistered' image spot in the cube.
	*/
	public void setRegInfo(PPCRegInfo reginfo)
	{
		m_reginfo = reginfo;

		String path = System.getProperty("java.home") + 
								  File.separator + "PaperPhotoCube" +
								  File.separator;

		// When unregistered, the bundled logo is extracted and placed at m_unregIndex, a slot
		// users can't drag, drop on or edit.
		if(m_reginfo.registered == false)
		{
			try
			{
				JarExtractor.writeResourceToFile(m_jarFilename, "ppc.jpg", path + "ppc.jpg");
				noChecksAdd(
					path + "ppc.jpg", 
					new Dimension(480, 480), 
					m_unregIndex, 
					true);
			}
			catch(Exception e){}
		}
		else
		{
			// If the unregistered image slot is filled with ppc.jpg.
			if(((m_filenames[m_unregIndex]) != null) &&
			    (m_filenames[m_unregIndex].equals(path + "ppc.jpg")))
			{
				// When registered, the slot is cleared only if it still holds the logo path, so a
				// user image placed there is kept.
				if(m_images[m_unregIndex] != null)
					m_images[m_unregIndex].flush();

				if(m_tmpFilenames[m_unregIndex] != null)
				{
					try
					{
						(new File(m_tmpFilenames[m_unregIndex])).delete();
					}
					catch(Exception e)
					{
					}
				}
				m_images[m_unregIndex] = null;
				m_filenames[m_unregIndex] = null;
				m_tmpFilenames[m_unregIndex] = null;
				m_editParams[m_unregIndex] = null;
				m_rotateBeforeEditParams[m_unregIndex] = null;
				m_originalImageSizes[m_unregIndex] = null;
			}
		}
	}

	/** 
	* Set new location and size.  Recalculates rectangle coordinates
	* and creates the double buffer.
	*/
	public synchronized void setBounds(int x, int y, int width, int height)
	{
		super.setBounds(x, y, width, height);

		// The back buffer matches the component size, so it is rebuilt on every resize.
		if(m_backBuffer != null)
		{
			m_backBuffer.flush();
			m_backBuffer = null;
			m_backGC = null;
		}

		// Some resize events are generated before peer is created.
		try
		{
			// createImage returns null before the peer exists. m_backGC then stays null and
			// paint() draws nothing until setBounds() runs again.
			m_backBuffer = createImage(width, height);
			if(m_backBuffer != null)
				m_backGC = m_backBuffer.getGraphics();
		}
		catch(Exception e)
		{
		}

		// Recalculate PPC rectangles
		if((width > 0) && (height > 0))
			calculateRectangles(x + 5, y + 5, width-10, height-10);
	}

	/**
	* Calculate rectangle coordinates.
	* Indexes 0 to 3 form a centered row; 4 lies above 1 and 5 below 1.
	*/
	protected void calculateRectangles(int x, int y, int width, int height)
	{
		// Example: width 433 and height 300 give dim 100. The row then starts at 216 - 200 = 16,
		// with slots at x 16, 116, 216 and 316; slots 4 and 5 share x 116.
		int dim = (int)(width / 4.33);
		dim = Math.min(dim, (height / 3));
		Point center = new Point(width / 2 , height / 2);

		// Row of four rectangles
		int start = center.x - (2 * dim);
		for(int i = 0; i < 4; i++)
			m_rectangles[i] = new Rectangle(start + (i * dim), center.y - (dim / 2), dim, dim);

		// Top rectangle.  The ppcCube index is 4
		m_rectangles[4] = new Rectangle(m_rectangles[1].x, m_rectangles[1].y - dim, dim, dim);

		// Bottom rectangle.  The ppcCube index is 5
		m_rectangles[5] = new Rectangle(m_rectangles[1].x, m_rectangles[1].y + dim, dim, dim);
	}

	/**
	* Draw images, tabs, selected square and the trash can icon.
	*/
	public synchronized void paint(Graphics g)
	{
		// Nothing is drawn until setBounds() has built the back buffer.
		if(m_backGC == null)
			return;

		Dimension d = getSize();
		m_backGC.clearRect(0, 0, d.width, d.height);

		paintImagesAndTabs(m_backGC);
		paintSelectBorder(m_backGC, m_selectedIndex);

		// Draw trashcan icon at right bottom
		Rectangle containerBounds = getBounds();
		// This is the same corner the trash rectangle uses in mousePressed(), addImage() and
		// mouseMoved(); keep them in step.
		m_backGC.drawImage(m_trashIcon, 
						 containerBounds.width - m_trashIcon.getWidth(this) - 3,
						 containerBounds.height - m_trashIcon.getHeight(this) - 3, this);
		g.drawImage(m_backBuffer, 0, 0, this);
	}

	/**
	 * Skips the default background clear, since paint() rebuilds the whole back buffer and copies
	 * it in one step.
	 */
	public void update(Graphics g)
	{
		paint(g);
	}

	/**
	* Draw images and tabs.
	*/
	protected
	void	 paintImagesAndTabs(Graphics gc)
	{
		gc.setColor(Color.black);

		for(int i = 0; i < m_rectangles.length; i++)
		{
			gc.drawRect(m_rectangles[i].x,
						m_rectangles[i].y,
						m_rectangles[i].width,
						m_rectangles[i].height);

			// Images are inset by one pixel so the outline stays visible.
			if(m_images[i] != null)
			{
				gc.drawImage(m_images[i],
							m_rectangles[i].x + 1,
							m_rectangles[i].y + 1,
							m_rectangles[i].width - 1,
							m_rectangles[i].height - 1, 
							this);
			}
		}

		// Top and bottom tabs
		for(int i = 0; i < 4; i++)
		{     
			// Slot 1 gets no tabs because slots 4 and 5 sit above and below it.
			if(i != 1)  // Don't draw for middle
			{
				// Left
				gc.drawLine(m_rectangles[i].x,
							m_rectangles[i].y, 
							m_rectangles[i].x + (m_rectangles[i].width / 6), 
							m_rectangles[i].y - (m_rectangles[i].height / 6));
				// Top
				gc.drawLine(m_rectangles[i].x + (m_rectangles[i].width / 6),
							m_rectangles[i].y - (m_rectangles[i].height / 6),
							m_rectangles[i].x + m_rectangles[i].width - (m_rectangles[i].width / 6),
							m_rectangles[i].y - (m_rectangles[i].height / 6));
							// Right
				gc.drawLine(m_rectangles[i].x + m_rectangles[i].width - (m_rectangles[i].width / 6),
							m_rectangles[i].y - (m_rectangles[i].height / 6),
							m_rectangles[i].x + m_rectangles[i].width,
							m_rectangles[i].y);
				gc.drawLine(m_rectangles[i].x, 
							m_rectangles[i].y + m_rectangles[i].height,
							m_rectangles[i].x + (m_rectangles[i].width / 6),
							m_rectangles[i].y + m_rectangles[i].height + (m_rectangles[i].height / 6));

				// Bottom
				gc.drawLine(m_rectangles[i].x + (m_rectangles[i].width / 6),
							m_rectangles[i].y + m_rectangles[i].height + (m_rectangles[i].height / 6),
							m_rectangles[i].x + m_rectangles[i].width -(m_rectangles[i].width / 6),
							m_rectangles[i].y + m_rectangles[i].height + (m_rectangles[i].height / 6));
				// Right
				gc.drawLine(m_rectangles[i].x + m_rectangles[i].width - (m_rectangles[i].width / 6),
							m_rectangles[i].y + m_rectangles[i].height + (m_rectangles[i].height / 6),
							m_rectangles[i].x + m_rectangles[i].width,
							m_rectangles[i].y + m_rectangles[i].height);
			}
		}

		// Right tab
		// Top
		gc.drawLine(m_rectangles[3].x + m_rectangles[3].width,
					m_rectangles[3].y,
					m_rectangles[3].x + m_rectangles[3].width + (m_rectangles[3].width / 6),
					m_rectangles[3].y + (m_rectangles[3].height / 6));

		// Right
		gc.drawLine(m_rectangles[3].x + m_rectangles[3].width + (m_rectangles[3].width / 6),
					m_rectangles[3].y + (m_rectangles[3].height / 6),
					m_rectangles[3].x + m_rectangles[3].width + (m_rectangles[3].width / 6),
					m_rectangles[3].y + m_rectangles[3].height - (m_rectangles[3].height / 6));

		// Right Bottom
		gc.drawLine(m_rectangles[3].x + m_rectangles[3].width + (m_rectangles[3].width / 6),
					m_rectangles[3].y + m_rectangles[3].height - (m_rectangles[3].height / 6),
					m_rectangles[3].x + m_rectangles[3].width,
					m_rectangles[3].y + m_rectangles[3].height);
	}

	/**
	* Draw '45' degree lines within the specified rectangle.
	*/
	protected
	void	 drawLines(Graphics gc, Rectangle rect)
	{
		int inc = 3;

		int i = 0;

		// Diagonals 3 px apart run width + height far, so they cross every point of the rectangle;
		// the caller's clip limits them to one border strip.
		for(i = 0; i < (rect.height + rect.width); i += inc)
			gc.drawLine(rect.x, rect.y + i, rect.x + i, rect.y);
	}

	/**
	* XOR mode, draw selected border around selectedIndex.
	*/
	protected
	void paintSelectBorder(Graphics gc, int selectedIndex)
	{
		// -1 (no selection) and out-of-range indexes draw nothing.
		if(selectedIndex <= -1 || selectedIndex >= m_rectangles.length)
			return;

		Shape clip = gc.getClip();

		// Under XOR, painting the same index twice restores the pixels. Callers rely on this to
		// erase the old selection before drawing the new one.
		gc.setXORMode(Color.white);

		// Four 5 px strips are hatched in turn, with no two overlapping, so no corner is drawn
		// twice and cancelled by XOR.
		int shrinkSize = 5;
		// Left hash line
		gc.setClip(m_rectangles[selectedIndex].x + 1, 
				   m_rectangles[selectedIndex].y, 
				   shrinkSize,
				   m_rectangles[selectedIndex].width);
		drawLines(gc, m_rectangles[selectedIndex]);
		// Bottom hash line
		gc.setClip(m_rectangles[selectedIndex].x + shrinkSize + 1,
				   m_rectangles[selectedIndex].y + m_rectangles[selectedIndex].height - shrinkSize,
				   m_rectangles[selectedIndex].width - shrinkSize - 1,
				   shrinkSize);
		drawLines(gc, m_rectangles[selectedIndex]);
		// Top hash line
		gc.setClip(m_rectangles[selectedIndex].x + shrinkSize + 1,
				   m_rectangles[selectedIndex].y,
				   m_rectangles[selectedIndex].width - shrinkSize - 1,
				   shrinkSize);
		drawLines(gc, m_rectangles[selectedIndex]);
		// Right hash line
		gc.setClip(m_rectangles[selectedIndex].x + m_rectangles[selectedIndex].width - shrinkSize,
				   m_rectangles[selectedIndex].y + shrinkSize,
				   shrinkSize,
				   m_rectangles[selectedIndex].height - (2 * shrinkSize));
		drawLines(gc, m_rectangles[selectedIndex]);

		// Restore clip and paint mode
		gc.setClip(clip);
		gc.setPaintMode();
	}

	/**
	* Paint "Resizing"
	* Repeatly switches font size until the string fits into the rectangle.
	*/
	protected
	void	 paintResizingImage(Rectangle rect)
	{
		if(rect == null)
		{
			return;
		}
		Graphics gc = getGraphics();
		if(gc == null)
		{
			return;
		}
		Font f = gc.getFont();

		if(f == null)
			f = new Font("Courier", Font.PLAIN, 12);
		FontMetrics fm = getFontMetrics(f);

		String resizing = "Resizing";
		int width = fm.stringWidth(resizing);
		
		// Shrinks the font a point at a time until "Resizing" fits the width, and left-aligns "
		// Image" under it. This draws straight to the screen, so the next paint() replaces it.
		while(width > rect.width)
		{
			f = new Font(f.getName(), f.getStyle(), f.getSize() - 1);
			fm = getFontMetrics(f);
			width = fm.stringWidth(resizing);
		}

		int height = fm.getAscent() + fm.getDescent();

		gc.setFont(f);

		gc.setColor(getBackground());
		gc.fillRect(rect.x + 1,
					rect.y + 1,
					rect.width - 1,
					rect.height - 1);
		gc.setColor(Color.black);
		gc.drawString(resizing, rect.x + (rect.width / 2) - (width / 2), 
					  rect.y + (rect.height / 2));
		gc.drawString(" Image", rect.x + (rect.width / 2) - (width / 2), 
					  rect.y + (rect.height / 2) + height);
		gc.dispose();
	}

	/**
	* Start of adding an image via XOR drag border etc.  If user lets up mouse
	* over a rectangle, the image is added there.
	*
	* @param filename Full path name of the file
	* @param originatingComponent Component that is adding the image
	*/
	public
	void	addImage(Image image, String filename, Dimension originalImageSize, Component originatingComponent)
	{
		// Starts a drag from another component, with m_dragStartIndex -1. The canvas listens on
		// the initiator, coordinates are translated in mouseDragged() and mouseReleased(), and a
		// drop onto a slot goes through noChecksAdd(). mouseReleased() removes the listeners.
		m_addingFilename = filename;
		m_addingDimension = originalImageSize;

		m_dragInitiator = originatingComponent;

		// Begin receiving mouse listener events
		m_dragInitiator.addMouseListener(this);
		m_dragInitiator.addMouseMotionListener(this);

		m_dragInitiator.setCursor(new Cursor(Cursor.MOVE_CURSOR));
		setCursor(new Cursor(Cursor.MOVE_CURSOR));

		// The first outline is placed off screen, so the first XOR erase in mouseDragged() shows
		// nothing.
		m_dragGraphics = getGraphics();

		// Set off screen above left
		m_dragPrevRect = new Rectangle(
			-m_rectangles[0].width - 5,
			-m_rectangles[0].height - 5,
			m_rectangles[0].width,
			m_rectangles[0].height);

		m_dragGraphics.setColor(Color.black);
		m_dragGraphics.setXORMode(Color.white);

		// The grab point is the centre of a slot-sized outline.
		m_dragMouseOffset = new Dimension(m_rectangles[0].width / 2, 
										  m_rectangles[0].height / 2);

		m_dragStartIndex = -1;

		m_dragHighlightedIndex = -1;

		Rectangle containerBounds = getBounds();

		m_dragTrashRect = new Rectangle(containerBounds.width - m_trashIcon.getWidth(null) - 3,
										containerBounds.height - m_trashIcon.getHeight(null) - 3,
										m_trashIcon.getWidth(null),
										m_trashIcon.getHeight(null));
	}

	/** 
	* Add image with no additional checks such as unregistered etc.
	* This should be called after all of the checks have taken place.
	*
	* @param filename Source file to add.
	* @param index Index to add image to.
	* @param repaint True to call repaint() at the end.
	* @return status.  0 = success; 1 = failure.
	*/
	protected
	int		noChecksAdd(String filename, Dimension originalImageSize, int index, boolean repaint)
	{
		// Show "Resizing Image" in rectangle
		paintResizingImage(m_rectangles[index]);

		String tmpFilename = TempFilename.getFilename(m_tempDirname);
		int result;
		// Save a best fit copy of the source image at the current resolution.
		try
		{
			// These are the same best fit arguments as in load(), so added and reloaded thumbnails
			// match.
			result = TVImageEdit.SaveBestFit( filename,
										tmpFilename, 
										m_quality,
										80,
										85, 
										Color.white);

			if(result != 0)
			{
				String message;
				// The missing-file case gets its own message, since the same failure code covers
				// both cases.
				if((new File(filename)).exists() == false)
					message = "Cannot find the image source file.\nIt may have been deleted or moved.\n" +
										   "Or, a removable media such as a floppy\n" +
										   "disk or CD-ROM cannot be located.";
				else
					message = "An error occured while trying " +
										   "to resize.\nIf the problem " +
										   "persists please contact the " +
										   "software vendor.";
				new MessageDialog(m_dialogParent,	 
						message, "Error", true);
				repaint();

				return 1; // Failure
			}
			// Unload the old image to save memory.
			if(m_images[index] != null)
			{
				// The old thumbnail is released and deleted only once the new one is made, so a
				// failed resize leaves the slot as it was.
				m_images[index].flush();
				try
				{
					(new File(m_tmpFilenames[index])).delete();
				}
				catch(Exception e){}
			}
			// Load lower resolution Image
			m_images[index] = getToolkit().getImage(tmpFilename);
			m_filenames[index] = filename;
			m_tmpFilenames[index] = tmpFilename;
			m_editParams[index] = null;
			m_rotateBeforeEditParams[index] = null;
			m_originalImageSizes[index] = originalImageSize;
		}
		catch(Exception e)
		{
			new MessageDialog(m_dialogParent,	 
					"An error occured while trying " +
						   "to resize.\nPlease " +
						   "reinstall PaperPhotoCube",
						   "Error", true);
			repaint();

			return 1;
		}
		if(repaint)
			repaint();

		return 0;
	}

	/** 
	* Mouse was pressed.  Selects the image under the mouse and starts dragging it.
	*/
	public void mousePressed(MouseEvent e)
	{
		int x = e.getX();
		int y = e.getY();

		for(int i= 0; i < m_rectangles.length; i++)
		{
			if(m_rectangles[i].contains(x, y))
			{
				// If user pressed down on an image,
				// start to drag it to the trash or another image location.
				if((m_images[i] != null) &&
					   (m_reginfo.registered || i != m_unregIndex))
				{
					m_dragGraphics = getGraphics();

					// Pressing the selected slot again turns selection off. Otherwise the old
					// border is erased by XOR before the new one is drawn.
					if(m_selectedIndex == i)
					{
						// Turn off selection
						m_selectedIndex = -1;

						paintSelectBorder(m_dragGraphics, i);
					}
					else
					{
						// Turn on selection 
						paintSelectBorder(m_dragGraphics, m_selectedIndex);
						m_selectedIndex = i;
						paintSelectBorder(m_dragGraphics, m_selectedIndex);
					}

					m_dragGraphics.setColor(Color.black);
					m_dragGraphics.setXORMode(Color.white);

					m_dragGraphics.drawRect(m_rectangles[i].x,
											m_rectangles[i].y, 
											m_rectangles[i].width, 
											m_rectangles[i].height);

					// m_dragPrevRect briefly shares the slot's Rectangle. mouseDragged() replaces
					// it rather than mutating it, so m_rectangles is unchanged.
					m_dragPrevRect = m_rectangles[i];

					// Record grab point of mouse on image, 0, 0 is the upper left
					// corner of the image.  This is used with m_dragPrevRect to
					// determine if the image has been moved into the trash can.
					m_dragMouseOffset = new Dimension(x - m_rectangles[i].x, y - m_rectangles[i].y);
					// A slot index here marks an internal drag: a drop swaps slots, and the trash
					// can empties the slot.
					m_dragStartIndex = i;

					m_dragHighlightedIndex = -1;

					Rectangle containerBounds = getBounds();

					m_dragTrashRect = new Rectangle(containerBounds.width - m_trashIcon.getWidth(null) - 3,
													containerBounds.height - m_trashIcon.getHeight(null) - 3,
													m_trashIcon.getWidth(null),
													m_trashIcon.getHeight(null));
				}
			}
		}
	}

	/** 
	* Mouse was released.  This handles dropping images in a spot after
	* a drag or a double click starting the image edit.
	*/
	public void mouseReleased(MouseEvent e)
	{
		// New source, translate to this
		if(e.getSource().equals(this) == false)
		{
			// Events from an addImage() initiator arrive in its coordinates; the offset between
			// the two screen origins moves them into this canvas's.
			Point fromTopLeft = ((Component)e.getSource()).getLocationOnScreen();
			Point myTopLeft = getLocationOnScreen();
			e.translatePoint(fromTopLeft.x - myTopLeft.x, fromTopLeft.y - myTopLeft.y);
		}

		int x = e.getX();
		int y = e.getY();

		// Erases the last XOR outline drawn by mouseDragged().
		if(m_dragGraphics != null && m_dragPrevRect != null)
			m_dragGraphics.drawRect(
					m_dragPrevRect.x,
					m_dragPrevRect.y, 
					m_dragPrevRect.width,
					m_dragPrevRect.height);

		// Order is important, check double-click event
		if(e.getClickCount() == 2)
		{	
			// A double click opens the editor, ends the drag its second press started and returns
			// before the drop code, so neither this release nor a later one is treated as a drop.
			if(m_dragGraphics != null)
				m_dragGraphics.dispose();
			m_dragGraphics = null;
			for(int i= 0; i < m_rectangles.length; i++)
			{
				// Based on the mouse press information.
				if(m_rectangles[i].contains(x, y))
				{
					// If user double clicked on image.
					if((m_images[i] != null) &&
					   (m_reginfo.registered || i != m_unregIndex))
					{
						Graphics g = getGraphics();

						paintSelectBorder(g, m_selectedIndex);

						m_selectedIndex = i;

						paintSelectBorder(g, m_selectedIndex);
						g.dispose();

						// Prevent multiple edit windows from opening at once.. etc.
						if(m_dialogParent.getHandleActions())
						{
							m_dialogParent.setHandleActions(false);

							// Open window and edit image while thread is running
							new EditImageThread(this, m_selectedIndex).start();
						}
						break;
					}
				}
			}
			return; 
		}	

		// If user let up in rectangle or TrashCan clean.
		// Using m_dragGraphics to test for dragging started.
		if(m_dragGraphics != null)
		{
			setCursor(Cursor.getDefaultCursor());

			// Rebuilds the outline at the release point for the trash test, keeping the grab
			// offset.
			Rectangle tempRect = new Rectangle(
				x - m_dragMouseOffset.width,
				y - m_dragMouseOffset.height,
				m_dragPrevRect.width,
				m_dragPrevRect.height);

			// If image was dropped in trash can.  Trash can is on the bottom right.
			if(tempRect.intersects(m_dragTrashRect) && (m_dragStartIndex != -1))
			{
				// Delete temporary JPG files for this current ppc.
				if(m_images[m_dragStartIndex] != null)
					m_images[m_dragStartIndex].flush();

				if(m_tmpFilenames[m_dragStartIndex] != null)
				{
					try
					{
						(new File(m_tmpFilenames[m_dragStartIndex])).delete();
					}
					catch(Exception e1){}
				}
				// All six per-slot arrays are cleared together; they must stay aligned by index.
				m_images[m_dragStartIndex] = null;
				m_filenames[m_dragStartIndex] = null;
				m_tmpFilenames[m_dragStartIndex] = null;
				m_editParams[m_dragStartIndex] = null;
				m_rotateBeforeEditParams[m_dragStartIndex] = null;
				m_originalImageSizes[m_dragStartIndex] = null;

				if(m_selectedIndex == m_dragStartIndex)
					m_selectedIndex = -1; // So selection handles are not presented.

				m_modified = true;
			}
			else // Set drop position
			{
				// The drop target is chosen by the mouse point, not by the outline.
				for(int i= 0; i < m_rectangles.length; i++)
				{
					if(m_rectangles[i].contains(x, y))
					{
						// Trying to drag or drop on unregistered image
						if((m_reginfo.registered == false) && (i == m_unregIndex))
						{
							// Give a feedback to user
							getToolkit().beep();
							new MessageDialog(m_dialogParent,	 
									"Sorry, you cannot replace or edit this image " +
									"in the Lite version.",
									"Warning", true);

							setCursor(Cursor.getDefaultCursor());

							break;
						}

						// Check for image dragged
						if(m_dragStartIndex != -1 && i != m_dragStartIndex)
						{
							// Swap images
							Image tmpImage = m_images[i];
							// All six per-slot arrays are swapped together, so each slot's image,
							// source, thumbnail, edit params, rotation and size stay matched.
							String tmpFilename = m_filenames[i]; 
							String tmpCompressedFilename = m_tmpFilenames[i];
							String editParams = m_editParams[i];
							Integer rotateBeforeEditParams = m_rotateBeforeEditParams[i];
							Dimension originalImageSize = m_originalImageSizes[i];

							m_images[i] = m_images[m_dragStartIndex];
							m_filenames[i] = m_filenames[m_dragStartIndex];
							m_tmpFilenames[i] = m_tmpFilenames[m_dragStartIndex];
							m_editParams[i] = m_editParams[m_dragStartIndex];
							m_rotateBeforeEditParams[i] = m_rotateBeforeEditParams[m_dragStartIndex];
							m_originalImageSizes[i] = m_originalImageSizes[m_dragStartIndex];

							m_images[m_dragStartIndex] = tmpImage;
							m_filenames[m_dragStartIndex] = tmpFilename;
							m_tmpFilenames[m_dragStartIndex] = tmpCompressedFilename;
							m_editParams[m_dragStartIndex] = editParams;
							m_rotateBeforeEditParams[m_dragStartIndex] = rotateBeforeEditParams;
							m_originalImageSizes[m_dragStartIndex] = originalImageSize;

							m_selectedIndex = i;

							m_modified = true;
						}
						// Replace image
						else if(m_addingFilename != null &&
							noChecksAdd(m_addingFilename, m_addingDimension, i, true) == 0)
						{
							// Selection follows only a successful add.
							m_selectedIndex = i;
							m_modified = true;
						}
					}
				}
			}
			// Clearing m_dragGraphics ends the drag; mouseDragged() draws nothing until the next
			// press or addImage().
			m_dragGraphics.dispose();
			m_dragGraphics = null;
			repaint();
		}

		// Always detaches from the initiator, so a drag from another component ends with this
		// release whether or not it landed on a slot.
		if(m_dragInitiator != null)
		{
			// Stop receiving mouse listener events
			m_dragInitiator.removeMouseListener(this);
			m_dragInitiator.removeMouseMotionListener(this);
			m_dragInitiator.setCursor(Cursor.getDefaultCursor());
		}
		m_dragInitiator = null;
		m_addingFilename = null;
		m_addingDimension = null;
	}

	/** 
	* Mouse was clicked
	*/
	public void mouseClicked(MouseEvent e){}

	/** 
	* Mouse entered component
	*/
	public void mouseEntered(MouseEvent e){}

	/** 
	* Mouse exited component
	*/
	public void mouseExited(MouseEvent e){}

	/** 
	* Mouse dragged.  Handles dragged images from the spares and PPC.
	*/
	public void mouseDragged(MouseEvent e)
	{
		if(e.getSource().equals(this) == false)
		{
			Point fromTopLeft = ((Component)e.getSource()).getLocationOnScreen();
			Point myTopLeft = getLocationOnScreen();
			e.translatePoint(fromTopLeft.x - myTopLeft.x, fromTopLeft.y - myTopLeft.y);
		}

		if(m_dragGraphics != null)
		{
			// Erases the old outline (XOR) here and draws the new one at the end, so only one
			// outline is ever on screen.
			m_dragGraphics.drawRect(m_dragPrevRect.x,
									m_dragPrevRect.y, 
									m_dragPrevRect.width, 
									m_dragPrevRect.height);

			Rectangle tempRect = new Rectangle(e.getX() - m_dragMouseOffset.width,
											   e.getY() - m_dragMouseOffset.height, 
											   m_dragPrevRect.width, 
											   m_dragPrevRect.height);
			// Entering trash can, show disabled TrashCan icon
			if(tempRect.intersects(m_dragTrashRect) &&
			   !m_dragPrevRect.intersects(m_dragTrashRect))
			{
				// The icon is drawn in paint mode, then XOR is restored for the outlines.
				m_dragGraphics.setPaintMode();
				m_dragGraphics.drawImage(m_trashDisabledIcon, m_dragTrashRect.x, m_dragTrashRect.y, this);
				m_dragGraphics.setXORMode(Color.white);
			}
			// Leaving trash can, restore TrashCan icon   
			else if(m_dragPrevRect.intersects(m_dragTrashRect) &&
				   !tempRect.intersects(m_dragTrashRect))
			{
				m_dragGraphics.setPaintMode();
				m_dragGraphics.drawImage(m_trashIcon, m_dragTrashRect.x, m_dragTrashRect.y, this);
				m_dragGraphics.setXORMode(Color.white);
			}
			else // Over a neutral area
			{
				// This is the grab point at the previous position; comparing it with the current
				// one detects crossing into or out of a slot.
				int grabPointX = m_dragPrevRect.x + m_dragMouseOffset.width;
				int grabPointY = m_dragPrevRect.y + m_dragMouseOffset.height;

				// If we drew a highlight on the last mouse move
				// check if we are still in the same rect
				if(m_dragHighlightedIndex != -1)
				{
					for(int i = 0; i < m_rectangles.length; i++)
					{
						// Drawing the same three rectangles again under XOR erases the highlight.
						if(m_rectangles[i].contains(grabPointX, grabPointY) &&
						   !m_rectangles[i].contains(e.getX(), e.getY()))
						{   
							// Erase old highlighted rect
							m_dragGraphics.drawRect(m_rectangles[i].x + 1, 
													m_rectangles[i].y + 1, 
													m_rectangles[i].width - 2, 
													m_rectangles[i].height - 2);
							m_dragGraphics.drawRect(m_rectangles[i].x + 2, 
													m_rectangles[i].y + 2, 
													m_rectangles[i].width - 4, 
													m_rectangles[i].height - 4);
							m_dragGraphics.drawRect(m_rectangles[i].x + 3, 
													m_rectangles[i].y + 3, 
													m_rectangles[i].width - 6, 
													m_rectangles[i].height - 6);

							m_dragHighlightedIndex = -1;

							break;
						}
					}
				}

				// Highlight new rectangle, if necessary
				for(int i = 0; i < m_rectangles.length; i++)
				{
					// Highlights only on entry into a slot, so each highlight is drawn once.
					if(m_rectangles[i].contains(e.getX(),  e.getY()) &&
					   !m_rectangles[i].contains(grabPointX, grabPointY))
					{   
						// Draw new highlighted rect
						m_dragGraphics.drawRect(m_rectangles[i].x + 1,
												m_rectangles[i].y + 1,
												m_rectangles[i].width - 2,
												m_rectangles[i].height - 2);
						m_dragGraphics.drawRect(m_rectangles[i].x + 2,
												m_rectangles[i].y + 2,
												m_rectangles[i].width - 4,
												m_rectangles[i].height - 4);
						m_dragGraphics.drawRect(m_rectangles[i].x + 3,
												m_rectangles[i].y + 3, 
												m_rectangles[i].width - 6, 
												m_rectangles[i].height - 6);

						m_dragHighlightedIndex = i;					

						break;
					}
				}
			}

			m_dragGraphics.drawRect(tempRect.x, 
									tempRect.y, 
									tempRect.width, 
									tempRect.height);
			m_dragPrevRect = tempRect;
		}
	}

	/**
	* Mouse moved.  Used to display tool tips.
	*/
	public void mouseMoved(MouseEvent e)
	{
		int curX, curY;
		curX = e.getX();
		curY = e.getY();

		Dimension size = this.getSize();

		// The tooltip area is the trash icon plus a 5 px margin. Any exception here is ignored.
		try
		{
		// Inside trash icon
		if((curX > size.width - m_trashIcon.getWidth(null) - 5) && (curX < size.width) &&
		   (curY > size.height - m_trashIcon.getHeight(null) - 5) && (curY < size.height))
		{
			if(m_ttip == null)
				m_ttip = new ToolTip(this, "Drag Here to Remove Image from Cube");
			else
				m_ttip.registerComponent(this, "Drag Here to Remove Image from Cube");
		}
		else
		{
			if(m_ttip == null)
				return;
			m_ttip.unregisterComponent(this);
		}
		}
		catch(Exception ee)
		{
		}
	}

	/** 
	* Cancel Button been pressed.  Cancel any file writes.
	*/
	public void actionPerformed(ActionEvent e) 
	{
		m_dialogParent.toFront();

		// Cancel from the progress dialog stops each running thread and calls its cleanup(). The
		// frame is re-enabled because jpegPrint() disabled it.
		if(exportAsJPGThread != null)
		{
			if(exportAsJPGThread.isAlive())
			{
				exportAsJPGThread.stop();
				exportAsJPGThread.cleanup();
				exportAsJPGThread = null;
			}
		}

		if(printThread != null)
		{
			if(printThread.isAlive())
			{
				printThread.stop();
				printThread.cleanup();
				printThread = null;
			}
		}
		m_dialogParent.setEnabled(true);
		m_dialogParent.setCursor(Cursor.getDefaultCursor());
	}

	/** 
	* Start a new PPC.
	*
	* @param quality Initial resolution for temporary JPG
	*/
	public void newPPC(int quality)
	{
		m_ppcFilename = null;
		// m_quality is set before the logo's thumbnail is built, since noChecksAdd() resizes at
		// m_quality.
		m_quality = quality;
		blankImagesAndDeleteTempFiles();
		if(m_reginfo.registered == false)
		{
			// Set the unreg image
			String path = System.getProperty("java.home") +
										  File.separator + "PaperPhotoCube" +
										  File.separator;
			try
			{
				JarExtractor.writeResourceToFile(m_jarFilename, "ppc.jpg", path + "ppc.jpg");
				noChecksAdd(
					path + "ppc.jpg", 
					new Dimension(480, 480),
					m_unregIndex, 
					true);
			}
			catch(Exception e){}
		}
		// Set after the logo is added, so a new cube starts unmodified.
		m_modified = false;

		repaint();
	}

	/**
	* Set images to null and delete temporary JPG files.  Remove stale temporary files.
	*/
	public void blankImagesAndDeleteTempFiles()
	{
		// Remove images and files.
		for(int i = 0; i < m_images.length; i++)
		{
			if(m_images[i] != null)
				m_images[i].flush();

			if(m_tmpFilenames[i] != null)
			{
				try
				{
					(new File(m_tmpFilenames[i])).delete();
				}
				catch (Exception e)
				{
				}
			}
			m_images[i] = null;
			m_filenames[i] = null;
			m_tmpFilenames[i] = null;
			m_editParams[i] = null;
			m_rotateBeforeEditParams[i] = null;
			m_originalImageSizes[i] = null;
		}

		m_selectedIndex = -1;

		long currentTime = System.currentTimeMillis();

		// If temp files are lying around, remove them.
		// File.list() may throw a SecurityException.
		try
		{
			File dir = new File(m_tempDirname);
			// list() returns null if the directory is missing. The NullPointerException is caught
			// below, and only the sweep is skipped.
			String list[] = dir.list();

			// Removes any temp file older than 1000 * 60 * 60 * 24 = 86,400,000 ms, including
			// leftovers from earlier runs.
			for(int i = 0; i < list.length; i++)
			{
				// Get file and lastModified date.
				File file = new File(m_tempDirname + list[i]);
				// If tmp file was modified more than 1 day ago, remove it.
				if(currentTime - file.lastModified() > 1000 /*milliseconds*/ * 60 /*seconds*/* 60 /*minutes*/ * 24 /*hours*/)
					// delete() may throw a SecurityException.
					try
					{
						file.delete();
					}
					catch(SecurityException e)
					{
					}
			}
		}
		catch(Exception e){}
	}

	/** 
	* @return Full path name to .ppc file.  
	*/
	public String getPPCFilename()
	{
		return m_ppcFilename;
	}

	/** 
	* @param filename Full path name to new PPC file.
	*/
	public void setPPCFilename(String filename)
	{
		m_ppcFilename = filename;
	}

	/** 
	* Save Image Cube.
	*
	* @param filename File name of the save
	* @return true for success.
	*/
	public boolean save(String filename)
	{
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(filename);
           	ObjectOutputStream oos = new ObjectOutputStream(fos);
			// The write order is the file format. load() reads these back in exactly this order,
			// so any change here needs matching changes in both readers there. Only source paths
			// and edit state are stored; thumbnails are rebuilt from the sources on load.
			oos.writeInt(m_quality); 
			oos.writeObject(m_filenames);
			oos.writeObject(m_originalImageSizes);
			oos.writeObject(m_editParams);
			oos.writeObject(m_rotateBeforeEditParams);
			oos.flush();
			fos.close();
			m_modified = false;
		}
		catch(Exception e)
		{
			try { fos.close(); } catch(Exception e1) {}
			new MessageDialog(m_dialogParent,
							 "Error occured while trying to save",
							 "Error", true);
			// A failed save leaves the cube with no associated file.
			m_ppcFilename = null;
			return false;
		}

		m_ppcFilename = filename;

		return true;
	}

	/**
	* Open an object stream that only resolves the classes stored in a .ppc file.
	*/
	private static ObjectInputStream openPPCStream(FileInputStream fis) throws IOException
	{
		return new ObjectInputStream(fis)
		{
			// Only the types that save() writes may be resolved; the int needs no class. Anything
			// else throws InvalidClassException before an object is built, and load() reports that
			// as a failed load. java.lang.Number is listed because deserializing an Integer also
			// resolves its serializable superclass.
			protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
			{
				String name = desc.getName();
				String[] allowed = { "[Ljava.lang.String;", "[Ljava.awt.Dimension;", "[Ljava.lang.Integer;",
									 "java.lang.String", "java.awt.Dimension", "java.lang.Integer",
									 "java.lang.Number" };
				for(int i = 0; i < allowed.length; i++)
				{
					if(allowed[i].equals(name))
						return super.resolveClass(desc);
				}
				throw new InvalidClassException(name, "Unexpected class in .ppc file");
			}
		};
	}

	/**
	* Load PPC file.
	*
	* @return true if loaded ok, false if not loaded ok.
	*/
	public boolean load(String filename)
	{
		String errorFilenames = "";
		Integer[] oldRotations;
		// All slots and their thumbnails are cleared first, so nothing from the previous cube
		// survives, even on a failed load.
		blankImagesAndDeleteTempFiles();
		FileInputStream fis = null;
		try
		{
			// This is the newer layout, in the order save() writes it: int quality, filenames,
			// original sizes, edit params, rotations. A stream in the older layout fails the
			// Dimension[] cast on the second object and falls through to the older reader below.
			fis = new FileInputStream(filename);
           	ObjectInputStream ois = openPPCStream(fis);
			m_quality = ois.readInt(); 
			m_filenames = (String[])ois.readObject();
			m_originalImageSizes = (Dimension[])ois.readObject();
			m_editParams = (String[])ois.readObject();
			m_rotateBeforeEditParams = (Integer[])ois.readObject();
			fis.close();

			m_modified = false;
		}
		catch(Exception e)
		{
			// Older file format without original image sizes.
			try { fis.close(); } catch(Exception e1) {}
			try
			{
				// This is the older layout: quality, filenames, edit params, rotations, then a
				// second rotation array. m_originalImageSizes stays the array of nulls left by
				// blankImagesAndDeleteTempFiles(), so sizes are filled lazily in the loop below.
				fis = new FileInputStream(filename);
	           	ObjectInputStream ois = openPPCStream(fis);
				m_quality = ois.readInt(); 
				m_filenames = (String[])ois.readObject();
				m_editParams = (String[])ois.readObject();
				m_rotateBeforeEditParams = (Integer[])ois.readObject();
				oldRotations = (Integer[])ois.readObject();
				fis.close();

				// RES_200 is replaced before any thumbnail is built, since m_quality feeds every
				// SaveBestFit call below.
				if(m_quality == RES_200)
				{
					m_modified = true;
					m_quality = RES_240;
					repaint(); // Show file unloaded state
					new MessageDialog(m_dialogParent, 
							"This older .ppc file has a resolution setting of " + RES_200 + ".\n" +
							"Since this is no longer supported, it has been reset to " + RES_240 + ".",
							"Warning", true);
					// Pause briefly, then sync the display.
					Thread.sleep(100); 
					getToolkit().sync();
				}
				boolean removeParams = false;
				for(int i = 0; i < m_editParams.length; i++)
				{
					// The two rotation arrays are summed per slot, so the stored angle can exceed
					// 360 (270 + 180 = 450). EditImageThread reduces it modulo 360.
					if(oldRotations[i] != null)
					{
						if(m_rotateBeforeEditParams[i] != null)
							m_rotateBeforeEditParams[i] = new Integer(
											m_rotateBeforeEditParams[i].intValue() + 
											oldRotations[i].intValue());
						else
							m_rotateBeforeEditParams[i] = oldRotations[i];
					}

					// Older edit params are discarded, not converted. Each such slot then takes
					// the best fit path below, and the cube is marked modified.
					if(m_editParams[i] != null)
					{
						removeParams = true;
						m_modified = true;
						m_editParams[i] = null;
					}
				}
				if(removeParams)
				{
					repaint(); // Show file unloaded state
					new MessageDialog(m_dialogParent, 
							"This older .ppc file contains user image edit parameters.\n" +
							"Individual image edits will be lost and a best fit auto crop\n" +
							"will be applied to each image.",
							"Warning", true);
					// Pause briefly, then sync the display.
					Thread.sleep(100); 
					getToolkit().sync();
				}

			}
			catch(Exception e2)
			{
				try { fis.close(); } catch(Exception e3) {}
				new MessageDialog(m_dialogParent,
								 "An error occured while trying to load",
								 "Error", true);
				m_ppcFilename = null;
				repaint();
				return false;
			}
		}

		// Show "Resizing Image" in all rectangles before loadings
		for(int i = 0; i < m_filenames.length; i++)
		{
			if(m_filenames[i] != null)
				paintResizingImage(m_rectangles[i]);
		}

		Toolkit tk = getToolkit();

		// Init JPEGs
		for(int i = 0; i < m_filenames.length; i++)
		{
			if(m_filenames[i] == null)
				continue;

			File sourceFile = new File(m_filenames[i]);
			if(sourceFile.canRead() == true)
			{
				// Lazy init the original image size for files saved without sizes
				if(m_originalImageSizes[i] == null)
				{
					MediaTracker tracker = new MediaTracker(this);
					// Load full res Image
					Image originalImage = getToolkit().getImage(m_filenames[i]);
					tracker.addImage(originalImage, 0);

					// Wait for the image to load.
					try
					{
						tracker.waitForAll();
						m_originalImageSizes[i] = new Dimension(originalImage.getWidth(null),
																originalImage.getHeight(null));
						originalImage.flush();
					}
					catch(InterruptedException e)
					{
						new MessageDialog(m_dialogParent,
										 "An error occured while trying to load one "+
										 "of the original images.\nPlease try loading "+
										 "the .ppc file again",
										 "Error", true);
					}
				}

				// There are no previous edits.  Best fit the source image.
				if(m_editParams[i] == null)
				{
					String tmpFilename = TempFilename.getFilename(m_tempDirname);
					int result;
					// Save a best fit copy of the source image at the current resolution.
					try
					{
						result = TVImageEdit.SaveBestFit( m_filenames[i],
													tmpFilename, 
													m_quality,
													80,
													85, 
													Color.white);

						if(result != 0)
						{
							new MessageDialog(m_dialogParent,	 
									"An error occured while trying " +
										   "to resize.\nIf the problem " +
										   "persists please contact the " +
										   "software vendor.",
										   "Error", true);
							repaint();	
							m_ppcFilename = null;

							return false;
						}
					}
					catch(Exception e)
					{
						new MessageDialog(m_dialogParent,	 
								"An error occured while trying " +
									   "to resize.\nPlease " +
									   "reinstall PaperPhotoCube",
									   "Error", true);
						repaint();	
						m_ppcFilename = null;

						return false;
					}
					m_tmpFilenames[i] = tmpFilename;
				}
				// Rotation runs after the best fit copy and before Restore. Edit params were
				// recorded against the image already turned by the before-edit angle (see
				// EditImageThread), so they must be restored onto the rotated copy.
				if(m_rotateBeforeEditParams[i] != null)
				{
					try
					{
						if(rotateImage(i, m_rotateBeforeEditParams[i].intValue()) != 0)
						{
							new MessageDialog(m_dialogParent,	 
									"An error occured while trying " +
										   "to rotate.\nIf the problem " +
										   "persists please contact the " +
										   "software vendor.",
										   "Error", true);
							repaint();	
							m_ppcFilename = null;

							return false;
						}
					}
					catch(Exception e)
					{
						new MessageDialog(m_dialogParent,	 
								"An error occured while trying " +
									   "to rotate.\nPlease " +
									   "reinstall PaperPhotoCube",
									   "Error", true);
						repaint();	
						m_ppcFilename = null;

						return false;
					}
				}
				if(m_editParams[i] != null)
				{
					String tmpFilename = TempFilename.getFilename(m_tempDirname);

					// Edit params is the save state; restore the edited image from them.
					try
					{
						int result; 

						// With edit params there is no best fit copy. m_tmpFilenames[i] then holds
						// rotateImage()'s output if a rotation was stored; otherwise it is null
						// and the source itself is restored.
						if(m_tmpFilenames[i] == null)
									result = TVImageEdit.Restore(
														m_filenames[i],
														tmpFilename,
														m_editParams[i], Color.white);
						else
									result = TVImageEdit.Restore(
														m_tmpFilenames[i],
														tmpFilename,
														m_editParams[i], Color.white);

						if(result != 0)
						{
							new MessageDialog(m_dialogParent,	 
									"An error occured while trying " +
										   "to resize.\nIf the problem " +
										   "persists please contact the " +
										   "software vendor.",
										   "Error", true);
							repaint();	
							m_ppcFilename = null;

							return false;
						}
					}
					catch(Exception e)
					{
						new MessageDialog(m_dialogParent,	 
								"An error occured while trying " +
									   "to apply edits.\nPlease " +
									   "reinstall PaperPhotoCube",
									   "Error", true);
						repaint();	
						m_ppcFilename = null;

						return false;
					}
					m_tmpFilenames[i] = tmpFilename;
				}
				// Load lower resolution Image
				m_images[i] = tk.getImage(m_tmpFilenames[i]);
			}
			else    // Cannot find original file
			{
				// The filename is kept so the user can retry loading it.
				errorFilenames += m_filenames[i] + " does not exist or is unreadable\n";
			}
		}
		repaint();

		// Any unreadable source makes the load return false and clears m_ppcFilename. Readable
		// slots stay loaded, and the missing filenames stay in m_filenames.
		if(errorFilenames.length() > 0)
		{
			String message;
			message = "Cannot locate one or more of the source images for\n" +
					   filename + ".\n\n" +
					   errorFilenames +
					   "\n\nThese images may have been moved or deleted.\n" +
					   "Or, they reference a removable media such as a\n" +
					   "floppy disk or CD-ROM which cannot be located.";

			new MessageDialog(m_dialogParent, message, "Warning", true);
			m_ppcFilename = null;
			return false;
		}

		m_ppcFilename = filename;

		return true;
	}

	/** 
	* Modifed status.
	*
	* @return true if the ImageSet has been modified
	*/
	public boolean modified()
	{
		return m_modified;
	}
	
	/** 
	* Contains images.
	*
	* @return true if the ImageSet has 1 or more images
	*/
	public boolean containsImages()
	{
		for(int i = 0; i < m_filenames.length; i++)
			if(m_filenames[i] != null)
				return true;

		return false;
	}

	/** 
	* @return Resolution, 240, 480, ...
	*/
	public int getQuality()
	{
		return m_quality;
	}

	/**
	* Spawn thread to change image rez.
	*
	* @param quality New resolution of the images
	*/
	public void setQuality(int quality)
	{
		// An unchanged resolution rebuilds nothing.
		if(quality == m_quality)
			return;

		m_dialogParent.setEnabled(false);

		// The per-slot arrays are passed by reference, and m_quality is handed over before it is
		// replaced. The frame is disabled while the thread runs.
		new ChangeResolutionThread(m_filenames, m_tmpFilenames, m_originalImageSizes,
								   m_rotateBeforeEditParams, m_editParams,
								   m_images, m_quality, m_dialogParent, this, true).start();

		m_quality = quality;
		m_modified = true;
	}

	/**
	* Export set as JPG to path
	*/
	public
	void	exportAsJPG(String filename)
	{
		ProgressDialog pdialog = new ProgressDialog(m_dialogParent,
													"Writing " + filename,
													"Processing");
		pdialog.addActionListener(this);

		exportAsJPGThread = new ExportAsJPGThread(filename,
												  m_tmpFilenames,
												  m_tempDirname,
												  m_quality,
												  m_dialogParent, pdialog);
		exportAsJPGThread.start();
	}

	/**
	* Edit selected
	*/
	public
	void	editSelected()
	{
		if(m_selectedIndex == -1)
		{
			new MessageDialog(m_dialogParent, "No image is selected", " ", true);
			m_dialogParent.setHandleActions(true);
		}
		else
		{
			// Prevent multiple edit windows from opening at once; EditImageThread re-enables
			// actions when the editor closes.
			m_dialogParent.setHandleActions(false);
			new EditImageThread(this, m_selectedIndex).start();
		}
	}

	/** 
	* Rotate selected.
	*
	* @param degrees Degrees, 90, 180 or 270 degrees
	*/
	public
	void	rotateSelected(int degrees)
	{
		int newAngle;
		if(m_selectedIndex == -1)
		{
			new MessageDialog(m_dialogParent, "No image is selected", " ", true);
			return ;
		}
		if(m_rotateBeforeEditParams[m_selectedIndex] == null)
			newAngle = degrees;
		else
			newAngle = (m_rotateBeforeEditParams[m_selectedIndex]).intValue() + degrees;

		// This keeps the stored angle in 0..359: 270 then 180 gives 450, stored as 90. It is
		// stored only if rotateImage() succeeds.
		int normalizedNewAngle = newAngle % 360;

		// rotateImage() leaves m_images[index] null on success, so the image is reloaded here.
		if(rotateImage(m_selectedIndex, degrees) == 0)
		{
			m_images[m_selectedIndex] = getToolkit().getImage(m_tmpFilenames[m_selectedIndex]);

			if(m_editParams[m_selectedIndex] != null)
			{
				StringTokenizer tok = new StringTokenizer(m_editParams[m_selectedIndex]);

				try
				{
					// Edit params begin "-r x1 x2 y1 y2", with a "-f" part later. Only the crop
					// box is remapped, and everything from "-f" on is kept. Params that don't
					// parse this way throw, are caught, and stay as they were.
					if((tok.nextToken()).equals("-r"))
					{
						// The image is updated by rotateImage().  Now update the edit params
						// "-r x1 x2 y1 y2" to match the rotated image.
						int x1 = Integer.parseInt(tok.nextToken());
						int x2 = Integer.parseInt(tok.nextToken());
						int y1 = Integer.parseInt(tok.nextToken());
						int y2 = Integer.parseInt(tok.nextToken());

						// Calculate the width and height of the image before it is rotated
						int w = x2 - x1;
						int h = y2 - y1;

						// Be aware of rotate before edit orientation.
						int origW = m_originalImageSizes[m_selectedIndex].width;
						int origH = m_originalImageSizes[m_selectedIndex].height;
						int oldRotate; // Facing now

						// The stored angle is read before it is updated at the end, so origW and
						// origH describe the image the crop was taken from.
						if(m_rotateBeforeEditParams[m_selectedIndex] == null)
							oldRotate = 0;
						else
							oldRotate = m_rotateBeforeEditParams[m_selectedIndex].intValue();

						// At 90 or 270 the width and height of the original swap.
						if(oldRotate == 0 || oldRotate == 180)
						{
							origW = m_originalImageSizes[m_selectedIndex].width;
							origH = m_originalImageSizes[m_selectedIndex].height;
						}
						else
						{
							origW = m_originalImageSizes[m_selectedIndex].height;
							origH = m_originalImageSizes[m_selectedIndex].width;
						}

						int topY = 0;
						int leftX = 0;
						switch(degrees)
						{
							// Example, clockwise with origW 400, origH 300, crop x 50..150 and y
							// 20..80 (w 100, h 60): topY = 300 - 20 - 60 = 220 and leftX = 50,
							// giving "-r 220 280 50 150". The new x range has the old height and
							// the new y range the old width.
							case 90: // Clockwise rotate
								topY = origH - y1 - h; // x2 = x1 + w;  y2 = y1 + h
								leftX = x1;
								break;
							case 270: // Counter clockwise rotate
								topY = y1;
								leftX = origW - x1 - w; // x2 = x1 + w;  y2 = y1 + h
								break;
							// Upside down the box keeps its width and height, so w and h trade
							// places here to undo the swap below.
							case 180:
								topY = origW - x1 - w;
								leftX = origH - y1 - h;
								w = h;
								h = x2 - x1;
								break;
						}


						// Create new params
						m_editParams[m_selectedIndex] = "-r " + topY + " " +
														(topY + h) + 
														" " + leftX + " " + 
														(leftX + w) + " " +
														(m_editParams[m_selectedIndex]).substring((m_editParams[m_selectedIndex]).indexOf("-f"));
					}
				}
				catch(Exception e){}
			}
			m_rotateBeforeEditParams[m_selectedIndex] = new Integer(normalizedNewAngle); 
		}	
		m_modified = true;
		repaint();
	}

	/**
	* Rotate the temporary compressed image and update the view.
	*
	* @return 0 success, non-zero on failure.
	*/
	protected
	int	rotateImage(int index, int degrees)
	{
		int result = 0;

		// 0 degrees leaves the files and the image untouched.
		if(degrees == 0)
			return 0;

		String tempFilename = TempFilename.getFilename(m_tempDirname);

		try
		{
			// The thumbnail is rotated when present; otherwise the source is read. Either way the
			// output becomes the slot's new thumbnail, so the source file is never written. The
			// last argument differs between the two cases.
			if(m_tmpFilenames[index] == null)
				// Rotate the source image.
				result = PCEditorBatchPPC.RotateImage( m_filenames[index],
													   tempFilename, 
													   degrees,
													   false);
			else
				result = PCEditorBatchPPC.RotateImage( m_tmpFilenames[index],
													   tempFilename, 
													   degrees,
													   true);

			if(result != 0)
			{
				new MessageDialog(m_dialogParent,	 
							"An error occured while trying " +
								   "to rotate.\nIf the problem " +
								   "persists please contact the " +
								   "software vendor.",
								   "Error", true);
			}
			else
			{
				// Delete the old image.
				if(m_images[index] != null)
				{
					// On success the old thumbnail is deleted and m_images[index] is left null.
					// Callers must reload it from m_tmpFilenames[index].
					m_images[index].flush();
					m_images[index] = null;
				}
				if(m_tmpFilenames[index] != null)
				{
					try
					{
						(new File(m_tmpFilenames[index])).delete();
					}
					catch(Exception e){}
				}
				m_tmpFilenames[index] = tempFilename;
			}
		}
		catch(Exception e)
		{
			new MessageDialog(m_dialogParent,	 
					"An error occured while trying " +
						   "to rotate.\nPlease " +
						   "reinstall PaperPhotoCube",
						   "Error", true);
			result = 1; // error
		}
		return result;
	}

	/**
	* Print jpegs 
	*/
	public
	void	jpegPrint()
	{
		// actionPerformed() re-enables the frame on cancel.
		m_dialogParent.setEnabled(false);

		ProgressDialog pdialog = new ProgressDialog(m_dialogParent,
													"Preparing images for printing",
													"Processing");
		pdialog.addActionListener(this);

		printThread = new PrintThread(m_tmpFilenames,
								 	  m_tempDirname,
								 	  m_quality,
								 	  m_dialogParent, pdialog);
		printThread.start();
	}

	/** 
	* Print Image Cube.
	*/
	public
	void	print()
	{
		PrintJob job = getToolkit().getPrintJob(m_dialogParent, "Alex Testing", null);
		if(job != null)
		{
			m_dialogParent.setCursor(new Cursor(Cursor.WAIT_CURSOR));

			Dimension pageDim = job.getPageDimension();

			Graphics gc = job.getGraphics();

			// Rectangles are recomputed for the page, then restored from getBounds() with the same
			// 5 px margin as setBounds(), since paint() reuses them.
			calculateRectangles(30, 10, pageDim.width - 60, pageDim.height - 20);

			paintImagesAndTabs(gc);

			gc.setFont(new Font("Courier", Font.PLAIN, 6));

			gc.drawString("PaperPhotoCube by Example Imaging Co.", 5, 10);

			// The Graphics is disposed before end(), so the page is complete when the job ends.
			gc.dispose();

			// This call frees up the printing resource so other jobs can print.
			job.end();

			// Restore rectangles calculated for visual size
			Rectangle containerBounds = getBounds();

			calculateRectangles(containerBounds.x + 5, containerBounds.y + 5, 
								containerBounds.width - 10, containerBounds.height - 10);

			m_dialogParent.setCursor(Cursor.getDefaultCursor());
		}
	}
}
