// Part of the in-memory stand-in for the app's backend "OKSystem": the PNG images it serves
// (plain generated pictures for seeded logos, avatars and news, and users' QR codes), made locally.
package oksystem;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

final class Pics {
	private Pics() {
	}

	/** A plain picture whose colours follow from the name (no text, no fonts needed). */
	static byte[] picture(String name, int w, int h) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		Color c = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.55f, 0.85f);
		g.setColor(c);
		g.fillRect(0, 0, w, h);
		g.setColor(Color.WHITE);
		int d = Math.min(w, h) / 2;
		g.fillOval((w - d) / 2, (h - d) / 2, d, d);
		g.dispose();
		return png(img);
	}

	/** A QR code of the text. */
	static byte[] qr(String text) throws IOException {
		try {
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 256, 256);
			BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
			for (int x = 0; x < m.getWidth(); x++)
				for (int y = 0; y < m.getHeight(); y++)
					img.setRGB(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
			return png(img);
		} catch (WriterException e) {
			throw new IOException(e);
		}
	}

	private static byte[] png(BufferedImage img) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
