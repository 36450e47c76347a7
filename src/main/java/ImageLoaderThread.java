/*
 * Loads the image files named in a list from one directory on a daemon thread. Any image larger
 * than a square of the thumbnail size is scaled down. Each image, its file name and its original
 * size go into three caller-owned vectors that share indexes. When not appending, the vectors are
 * emptied first; when appending, a file whose name is already recorded replaces the entry at that
 * index. Progress, a one-time large-file notice and completion are sent as action events, and
 * vector updates lock the thread object itself.
 */
import java.awt.AWTEventMulticaster;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

class ImageLoaderThread 
    extends Thread {
    /**
     * Action command of the last event run sends, whether every entry was handled or an interrupt
     * ended the loading.
     */
    public static String DONE_STRING =
        "ImageLoaderThread done";
    /**
     * Action command sent at most once per run, the first time an image over 500000 pixels is
     * scaled down.
     */
    public static String MEGAFILE_STRING =
        "ImageLoaderThread large file loaded";
    protected String m_directory;
    protected String [] m_childList;
    /**
     * Holds the loaded images; entry i belongs with entry i of the name and dimension vectors.
     */
    protected Vector m_imageVector;
    protected Vector m_nameVector;
    /**
     * Original, unscaled width and height of each image, as Dimension objects.
     */
    protected Vector m_dimensionVector;
    /**
     * Longest side, in pixels, that a stored image may have; larger images are scaled down to fit.
     */
    protected int m_thumbnailSize;
    /**
     * When true, existing entries are kept and same-named files replace them; when false,
     * everything is cleared before loading.
     */
    protected boolean m_append;
    protected ImageSelectorCanvas m_imageCanvas;
    /**
     * Multicaster chain of listeners; null until one is added, in which case no events are sent.
     */
    protected ActionListener m_actionListener;
    public ImageLoaderThread (String directory, String [] childList,
                              Vector imageVector, Vector nameVector,
                              Vector dimensionVector,
                              boolean append, 
                              int thumbnailSize,
                              ImageSelectorCanvas imageCanvas) {
        // As a daemon thread it does not keep the JVM running if loading is still in progress when
        // the other threads end.
        setDaemon (true);
        m_directory = directory;
        m_childList = childList;
        m_imageVector = imageVector;
        m_nameVector = nameVector;
        m_dimensionVector = dimensionVector;
        m_imageCanvas = imageCanvas;
        m_thumbnailSize = thumbnailSize;
        m_append = append;
    }
    public void run () {
        if (!m_append) {
            synchronized (this) {
                // Flushing releases each old image's pixel resources before the references are
                // dropped.
                for (int i = 0; i < m_imageVector.size(); i++) {
                    ((Image) m_imageVector.elementAt
                     (i)).flush ();
                }
                m_imageVector.removeAllElements ();
                m_nameVector.removeAllElements ();
                m_dimensionVector.removeAllElements ();
                System.runFinalization ();
                System.gc ();
            }
            // Pushes the now empty vector to the canvas so it stops showing the old images.
            m_imageCanvas.setImageVector (m_imageVector);
        }
        
        // The tracker waits on the toolkit's asynchronous image loading, with ID 0 for originals
        // and ID 1 for scaled copies. Each image is removed after its wait, so the next wait
        // covers only one image.
        MediaTracker tracker = new MediaTracker
            (m_imageCanvas);
        boolean megafile = false;
        for (int i = 0; i < m_childList.length; i++) {
            // The progress command counts from one, e.g. the third of ten entries gives "Loading 3
            // of 10 images.".
            if (m_actionListener != null) {
                synchronized (this) {
                    m_actionListener.actionPerformed
                        (new ActionEvent
                         (this, ActionEvent.ACTION_FIRST,
                          "Loading " + (i+1) + " of " +
                          m_childList.length + " images."));
                }
            }
            File f = new File (m_directory, m_childList [i]);
            // Entries that are not regular files, such as directories or missing names, are
            // skipped without any event.
            if (f.isFile ()) {
                // The trimmed name serves both as the path that is read and as the key searched in
                // the name vector when appending.
                String name = f.getName ().trim ();
                File finalFile = new File
                    (m_directory + File.separator + name);
                try {
                    if (finalFile.canRead ()) {
                        Image image = m_imageCanvas.getToolkit ().getImage
                            (m_directory + File.separator + name);
                        tracker.addImage (image, 0);
                        try {
                            tracker.waitForID (0);
                            // A file that fails to decode is skipped.
                            if (tracker.isErrorID (0)) {
                                tracker.removeImage (image, 0);
                                // continue also skips the collection and yield at the end of the
                                // loop.
                                continue;
                            }
                            tracker.removeImage (image, 0);
                            // An existing entry is looked up only in append mode; -1 means the
                            // image is new.
                            int oldIndex = m_append ?
                                m_nameVector.indexOf (name) : -1;
                            int oldHeight =
                                image.getHeight (null);
                            int oldWidth = 
                                image.getWidth (null);
                            if (oldHeight > m_thumbnailSize ||
                                oldWidth > m_thumbnailSize) {
                                // Dividing by the larger ratio keeps the aspect ratio and fits
                                // both sides, e.g. 800x600 with size 100 gives ratios 6 and 8,
                                // factor 0.125, result 100x75.
                                double scaleFactor = 1 / Math.max
                                    ((double) oldHeight / m_thumbnailSize,
                                     (double) oldWidth / m_thumbnailSize);
                                int newWidth = (int) (oldWidth * scaleFactor);
                                int newHeight = (int) (oldHeight * scaleFactor);
                                // Truncation can reach zero for very thin images, e.g. 5000x1 at
                                // size 100 gives height 0, so both sides are raised to at least 1.
                                if (newWidth < 1) {
                                    newWidth = 1;
                                }
                                if (newHeight < 1) {
                                    newHeight = 1;
                                }
                                Image scaledImage = image.getScaledInstance
                                    (newWidth, newHeight,
                                     Image.SCALE_DEFAULT);
                                tracker.addImage (scaledImage, 1);
                                
                                // delay until the image's bytes are ready
                                try {
                                    // Any exception here, including an interrupt, is swallowed, so
                                    // unlike the first wait it does not stop the loop and the
                                    // scaled image is used as is.
                                    tracker.waitForID (1);
                                    tracker.removeImage (scaledImage, 1);
                                }
                                catch (Exception e) {
                                }
                                
                                // The test uses the original pixel count, e.g. 1000x600 is 600000
                                // and triggers the notice; only images that needed scaling are
                                // checked.
                                if (oldWidth * oldHeight >  500000 &&
                                    m_actionListener != null && megafile == false) {
                                    megafile = true;
                                    m_actionListener.actionPerformed
                                        (new ActionEvent (this,
                                                          ActionEvent.ACTION_FIRST,
                                                          MEGAFILE_STRING));
                                }
                                // The full-size original is flushed once its scaled copy takes its
                                // place.
                                image.flush ();
                                image = scaledImage;
                            }
                            synchronized (this) {
                                // A new image is added to the name and dimension vectors and
                                // handed to the canvas's addImage with -1. A replaced image
                                // overwrites the dimension and image entries at its old index,
                                // keeps its name, and the whole vector is pushed to the canvas
                                // again.
                                if (oldIndex == -1) {
                                    m_nameVector.addElement (name);
                                    m_dimensionVector.addElement
                                        (new Dimension (oldWidth,
                                                        oldHeight));
                                    m_imageCanvas.addImage (image, -1);
                                }
                                else {
                                    m_dimensionVector.setElementAt
                                        (new Dimension (oldWidth,
                                                        oldHeight),
                                         oldIndex);
                                    m_imageVector.setElementAt
                                        (image, oldIndex);
                                    m_imageCanvas.setImageVector
                                        (m_imageVector);
                                }
                            }
                        }
                        catch (InterruptedException e) {
                            // An interrupt cancels the rest of the loading.
                            break;
                        }
                    }
                }
                catch (SecurityException e) {
                }
            }
                        
            // Free memory and let other threads run between images.
            synchronized (this) {
                // Runs after each entry, including those that are not files, but not after a
                // decode error, which used continue.
                System.runFinalization ();
                System.gc ();
            }
            Thread.yield ();
        }
        
        // The event carrying DONE_STRING as its command is sent once, after every entry has been
        // handled or an interrupt has ended the loading.
        if (m_actionListener != null) {
            m_actionListener.actionPerformed
                (new ActionEvent
                 (this, ActionEvent.ACTION_FIRST,
                  DONE_STRING));
        }
    }
    public void addActionListener (ActionListener listener) {
        // AWTEventMulticaster chains listeners, so several can be added and each receives every
        // event.
        m_actionListener = AWTEventMulticaster.add
            (m_actionListener, listener);
    }
    public void removeActionListener (ActionListener listener) {
        m_actionListener = AWTEventMulticaster.remove
            (m_actionListener, listener);
    }
}
