import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Supplier;
import javax.imageio.ImageIO;

/**
 * Starts the program once, as its user does, and finds and answers the windows it opens.
 */
class Gui
{
	static final String HOME = System.getProperty("java.home") + File.separator + "PaperPhotoCube" + File.separator;

	/**
	 * The main window, reached through the registration dialog's Lite Version. The settings and
	 * licence files that the tests change are put back as they were when the tests end.
	 */
	static synchronized PPCFrame frame()
	{
		if (PaperPhotoCube.frMain == null)
		{
			keep(HOME + "ppcProperties");
			keep(HOME + "PPCLicense.dat");
			new Thread(PaperPhotoCube::start).start();
			press(dialog("This product is a Lite version."), "Lite Version");
			await(() -> PaperPhotoCube.frMain.isShowing());
		}
		return PaperPhotoCube.frMain;
	}

	static void keep(String file)
	{
		try
		{
			Path path = Paths.get(file);
			byte[] was = Files.exists(path) ? Files.readAllBytes(path) : null;
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				try
				{
					if (was == null) Files.deleteIfExists(path);
					else Files.write(path, was);
				}
				catch (IOException e)
				{
				}
			}));
		}
		catch (IOException e)
		{
			throw new AssertionError(e);
		}
	}

	/** Waits until get gives something other than null or false, and returns it. */
	static <T> T await(Supplier<T> get)
	{
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end)
		{
			T value = get.get();
			if (value != null && !Boolean.FALSE.equals(value)) return value;
			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("Timed out");
	}

	/** The showing dialog with that title or a label holding that text. */
	static Dialog dialog(String text)
	{
		return await(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing() && (text.equals(((Dialog)w).getTitle()) || holds(w, text)))
					return (Dialog)w;
			return null;
		});
	}

	static boolean holds(Container c, String text)
	{
		for (Component k : c.getComponents())
			if (k instanceof Label && ((Label)k).getText().contains(text)
				|| k instanceof Container && holds((Container)k, text)) return true;
		return false;
	}

	/** Clicks the button labelled label in c, on the event thread. */
	static void press(Container c, String label)
	{
		Button b = button(c, label);
		if (b == null) throw new AssertionError("No button " + label);
		EventQueue.invokeLater(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label)));
	}

	static Button button(Container c, String label)
	{
		for (Component k : c.getComponents())
		{
			if (k instanceof Button && ((Button)k).getLabel().trim().equals(label)) return (Button)k;
			Button inner = k instanceof Container ? button((Container)k, label) : null;
			if (inner != null) return inner;
		}
		return null;
	}

	/** Runs r on the event thread and waits for it. */
	static void edt(Runnable r)
	{
		try
		{
			EventQueue.invokeAndWait(r);
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}

	/** Sends a mouse event of the given id to c at x, y; it returns before any modal dialog closes. */
	static void mouse(Component c, int id, int x, int y)
	{
		mouse(c, id, x, y, 1);
	}

	/** The same, as the clicks-th click of a series; 2 is a double click. */
	static void mouse(Component c, int id, int x, int y, int clicks)
	{
		EventQueue.invokeLater(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, clicks,
			false, MouseEvent.BUTTON1)));
		edt(() -> {});
	}

	/** A JPEG of w x h, its left half colour left and its right half colour right. */
	static File jpeg(File dir, String name, int w, int h, Color left, Color right) throws Exception
	{
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++) image.setRGB(x, y, (x < w / 2 ? left : right).getRGB());
		File file = new File(dir, name);
		ImageIO.write(image, "jpg", file);
		return file;
	}

	/** True when the pixel at x, y of the JPEG file is near colour c. */
	static boolean near(String file, int x, int y, Color c) throws Exception
	{
		Color p = new Color(ImageIO.read(new File(file)).getRGB(x, y));
		return Math.abs(p.getRed() - c.getRed()) + Math.abs(p.getGreen() - c.getGreen())
			+ Math.abs(p.getBlue() - c.getBlue()) < 60;
	}

	/** Stands for the user in a file dialog: it shows nothing and answers with the given files. */
	static class Choice extends FileDialog
	{
		File[] m_files;

		Choice(Frame parent, File... files)
		{
			super(parent);
			m_files = files;
		}

		public void setVisible(boolean b) { }

		public File[] getFiles() { return m_files; }
	}
}
