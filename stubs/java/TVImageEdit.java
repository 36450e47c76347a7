/*
 * Stand-in for TVImageEdit, the maker's native imaging and image editor library, which is not
 * here. SaveBestFit and Restore hand on to PCEditorBatchPPC, which runs the same work through
 * cropjpeg. The interactive crop editor is a plain modal dialog: the source's size and four
 * number fields for the crop box, in source pixels. It takes no window handle.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.util.StringTokenizer;
import javax.imageio.ImageIO;

public class TVImageEdit
{
	/** A best fit copy of src, side x side, in out; 0 on success. */
	public static int SaveBestFit(String src, String out, int side, int unused1, int unused2, Color background)
	{
		return PCEditorBatchPPC.SaveBestFit(src, out, side);
	}

	/** Applies the edit parameters "-r L R T B -f N" to src, into out; 0 on success. */
	public static int Restore(String src, String out, String params, Color background)
	{
		return PCEditorBatchPPC.Restore(src, out, params + " ");
	}

	/** Opens the editor on src with its best fit square. */
	public static boolean editJPG(int hwnd, int side, int unused1, Color background, int unused2,
								  String src, String out, String paramsFile)
	{
		return edit(side, null, src, out, paramsFile);
	}

	/** Opens the editor on src with the crop box of params. */
	public static boolean editJPGRestore(int hwnd, int side, Color background, String params,
										 String src, String out, String paramsFile)
	{
		return edit(side, params, src, out, paramsFile);
	}

	/**
	 * OK writes the cropped image, side x side, to out and "-r L R T B -f side" as the first line
	 * of paramsFile, and returns true; Cancel writes nothing and returns false.
	 */
	protected static boolean edit(int side, String params, String src, String out, String paramsFile)
	{
		int w, h;
		try
		{
			BufferedImage image = ImageIO.read(new File(src));
			w = image.getWidth();
			h = image.getHeight();
		}
		catch (Exception e)
		{
			return false;
		}
		int[] box = new int[4];
		if (params == null)
		{
			int s = Math.min(w, h);
			box[0] = (w - s) / 2;
			box[1] = box[0] + s;
			box[2] = (h - s) / 2;
			box[3] = box[2] + s;
		}
		else
		{
			StringTokenizer tok = new StringTokenizer(params);
			tok.nextToken();
			for (int i = 0; i < 4; i++) box[i] = Integer.parseInt(tok.nextToken());
		}

		final Dialog dialog = new Dialog((Frame)null, "Edit Image", true);
		final boolean[] ok = new boolean[1];
		dialog.setLayout(new GridLayout(0, 2, 5, 5));
		dialog.add(new Label("Source size:"));
		dialog.add(new Label(w + " x " + h));
		String[] names = { "Left:", "Right:", "Top:", "Bottom:" };
		TextField[] fields = new TextField[4];
		for (int i = 0; i < 4; i++)
		{
			dialog.add(new Label(names[i]));
			fields[i] = new TextField(String.valueOf(box[i]), 6);
			dialog.add(fields[i]);
		}
		Panel buttons = new Panel();
		Button okButton = new Button("OK");
		Button cancelButton = new Button("Cancel");
		buttons.add(okButton);
		buttons.add(cancelButton);
		dialog.add(buttons);
		ActionListener close = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				ok[0] = e.getActionCommand().equals("OK");
				dialog.dispose();
			}
		};
		okButton.addActionListener(close);
		cancelButton.addActionListener(close);
		dialog.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e) { dialog.dispose(); }
		});
		dialog.pack();
		dialog.setLocationRelativeTo(null);
		dialog.setVisible(true);
		if (!ok[0]) return false;

		try
		{
			String line = "-r";
			for (int i = 0; i < 4; i++) line += " " + Integer.parseInt(fields[i].getText().trim());
			line += " -f " + side;
			if (Restore(src, out, line, Color.white) != 0) return false;
			FileWriter writer = new FileWriter(paramsFile);
			writer.write(line + "\n");
			writer.close();
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
