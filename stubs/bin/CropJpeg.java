/*
 * Stand-in for cropjpeg.exe, the maker's native JPEG tool, which is not here: a small working
 * replacement built on javax.imageio. install.sh compiles it into java.home/bin, where the
 * launcher cropjpeg.exe runs it.
 *
 *   cropjpeg -outfile OUT -bestfit N IN          the centre square of IN, scaled to N x N
 *   cropjpeg -outfile OUT -rotate D IN           IN turned D degrees clockwise
 *   cropjpeg -outfile OUT -r L R T B -f N IN     the box from x L to R and y T to B of IN, any
 *                                                part outside the image white, scaled to N x N
 *   cropjpeg -outfile OUT -printcube TEMPLATE IN the cube's net on the template
 *
 * It exits with 0 on success and 1 when it cannot read or write, and prints nothing.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;

public class CropJpeg
{
	public static void main(String[] args)
	{
		try
		{
			System.exit(run(args) ? 0 : 1);
		}
		catch (Exception e)
		{
			System.exit(1);
		}
	}

	static boolean run(String[] args) throws IOException
	{
		String in = args[args.length - 1];
		String out = null;
		BufferedImage result = null;
		for (int i = 0; i < args.length - 1; i++)
		{
			if (args[i].equals("-outfile")) out = args[++i];
			else if (args[i].equals("-bestfit"))
			{
				int side = Integer.parseInt(args[++i]);
				BufferedImage src = read(in);
				int square = Math.min(src.getWidth(), src.getHeight());
				result = scale(src, (src.getWidth() - square) / 2, (src.getHeight() - square) / 2, square, square, side);
			}
			else if (args[i].equals("-rotate")) result = rotate(read(in), Integer.parseInt(args[++i]));
			else if (args[i].equals("-r"))
			{
				int left = Integer.parseInt(args[++i]), right = Integer.parseInt(args[++i]);
				int top = Integer.parseInt(args[++i]), bottom = Integer.parseInt(args[++i]);
				if (!args[++i].equals("-f")) return false;
				int side = Integer.parseInt(args[++i]);
				result = scale(read(in), left, top, right - left, bottom - top, side);
			}
			else if (args[i].equals("-printcube")) result = printCube(read(args[++i]), in);
		}
		return out != null && result != null && ImageIO.write(result, "jpg", new File(out));
	}

	static BufferedImage read(String filename) throws IOException
	{
		BufferedImage image = ImageIO.read(new File(filename));
		if (image == null) throw new IOException("Cannot read " + filename);
		return image;
	}

	static BufferedImage blank(int width, int height)
	{
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, width, height);
		g.dispose();
		return image;
	}

	/** The box x, y, w, h of src scaled to side x side, white where the box leaves the image. */
	static BufferedImage scale(BufferedImage src, int x, int y, int w, int h, int side)
	{
		BufferedImage image = blank(side, side);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(src, 0, 0, side, side, x, y, x + w, y + h, null);
		g.dispose();
		return image;
	}

	/** src turned clockwise by degrees, a multiple of 90. */
	static BufferedImage rotate(BufferedImage src, int degrees)
	{
		int quarters = ((degrees / 90) % 4 + 4) % 4;
		int w = src.getWidth(), h = src.getHeight();
		BufferedImage image = quarters % 2 == 0 ? blank(w, h) : blank(h, w);
		Graphics2D g = image.createGraphics();
		g.translate(image.getWidth() / 2.0, image.getHeight() / 2.0);
		g.rotate(Math.PI / 2 * quarters);
		g.translate(-w / 2.0, -h / 2.0);
		g.drawImage(src, 0, 0, null);
		g.dispose();
		return image;
	}

	/**
	 * The net of the cube, centred on the template. The faces come turned clockwise, in files
	 * named like face0 with the digit before ".tpg" changed; a face without a file stays blank.
	 * Faces 0 to 3 form a column from the top, with face 4 to the right of face 1 and face 5 to
	 * its left.
	 */
	static BufferedImage printCube(BufferedImage template, String face0) throws IOException
	{
		String prefix = face0.substring(0, face0.length() - 5);
		BufferedImage[] faces = new BufferedImage[6];
		int side = 0;
		for (int i = 0; i < 6; i++)
		{
			if (new File(prefix + i + ".tpg").exists())
			{
				faces[i] = read(prefix + i + ".tpg");
				if (side == 0) side = faces[i].getWidth();
			}
		}
		int[][] places = { {1, 0}, {1, 1}, {1, 2}, {1, 3}, {2, 1}, {0, 1} };
		int x = (template.getWidth() - 3 * side) / 2, y = (template.getHeight() - 4 * side) / 2;
		Graphics2D g = template.createGraphics();
		for (int i = 0; i < 6; i++)
			if (faces[i] != null) g.drawImage(faces[i], x + places[i][0] * side, y + places[i][1] * side, null);
		g.dispose();
		return template;
	}
}
