package softlenz.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

	public static String loadTextFile(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	public static void saveTextFile(File f, String text) throws IOException {
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	public static void saveTextFile(String path, String text) throws IOException {
		saveTextFile(new File(path), text);
	}

	public static byte[] loadBinFile(File f) throws IOException {
		return Files.readAllBytes(f.toPath());
	}

	public static void saveBinFile(String path, byte[] bytes) throws IOException {
		Files.write(new File(path).toPath(), bytes);
	}

	public static byte[] loadBinInputStream(InputStream is) throws IOException {
		return is.readAllBytes();
	}

	public static String loadStringInputStream(InputStream is, String charset) throws IOException {
		return new String(is.readAllBytes(), charset);
	}

	/**
	 * Creates the folder and its parents when missing.
	 */
	public static void ensureDir(String path) {
		new File(path).mkdirs();
	}

	/**
	 * The names of the files in the working directory whose whole name matches regex.
	 */
	public static List<String> list(String regex) {
		List<String> nomes = new ArrayList<>();
		File[] ff = new File(".").listFiles();
		if (ff == null) return nomes;
		for (File f : ff) {
			if (f.isFile() && f.getName().matches(regex)) nomes.add(f.getName());
		}
		nomes.sort(null);
		return nomes;
	}

	/**
	 * Draws text at the bottom-right corner of img: its baseline a pixels above the bottom edge,
	 * its right end b pixels left of the right edge.
	 */
	public static void waterMark(BufferedImage img, String text, Font font, Color color, int a, int b) {
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(font);
		g.setColor(color);
		int largura = g.getFontMetrics().stringWidth(text);
		g.drawString(text, img.getWidth() - b - largura, img.getHeight() - a);
		g.dispose();
	}
}
