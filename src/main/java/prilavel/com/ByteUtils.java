package prilavel.com;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Image loading, glyph-code measuring and the byte conversions the screens share.
 */
public final class ByteUtils {

	/** First glyph code of the digits 0..9. */
	static final byte DIGIT_ZERO = -85;

	private final Manasek midlet;
	/** Unicode character of each glyph code, indexed by the unsigned code; read on first use. */
	private char[] charMap = null;

	public ByteUtils(Manasek midlet) {
		this.midlet = midlet;
	}

	/**
	 * Returns null when the resource is missing or unreadable.
	 */
	public final Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * With strip true the n images are equal frames cut side by side from the one image at path;
	 * otherwise they are the files path + "0" to path + (n - 1).
	 */
	public final Image[] loadImages(String path, int n, boolean strip) {
		Image[] images = new Image[n];
		Image whole = strip ? loadImage(path) : null;
		int width = strip ? whole.getWidth() / n : 0;
		for (int i = 0; i < n; i++) {
			if (strip) {
				images[i] = Image.createImage(whole, i * width, 0, width, whole.getHeight(), 0);
			} else {
				images[i] = loadImage(path + i);
			}
		}
		return images;
	}

	/**
	 * Width in pixels of the glyph codes [start, end) in the title font.
	 */
	public final short textWidth(byte[] text, int start, int end) {
		return (short) TitleRenderer.widthOf(midlet.titleFont.charOffsets, text, start, end);
	}

	/**
	 * Scrolls the page layout to the line that holds the given text offset.
	 */
	public final void restorePosition(int offset) {
		NormalFont font = midlet.nFont;
		font.setScrollPosition(font.lineOf(offset));
	}

	/**
	 * Glyph codes to a Unicode string through the font's character map. Both callers pass true;
	 * the flag is not used.
	 */
	public final String decode(byte[] text, boolean flag) {
		if (charMap == null) {
			charMap = new char[256];
			try {
				InputStream stream = getClass().getResourceAsStream("/mth.fo/mth.cm");
				DataInputStream data = new DataInputStream(stream);
				for (int i = 0; i < charMap.length; i++) {
					charMap[i] = data.readChar();
				}
				data.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		StringBuffer sb = new StringBuffer(text.length);
		for (int i = 0; i < text.length; i++) {
			sb.append(charMap[text[i] & 0xFF]);
		}
		return sb.toString();
	}

	/** Big-endian. */
	public static int bytesToInt(byte[] bytes) {
		return (bytes[0] << 24) | ((bytes[1] & 0xFF) << 16) | ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF);
	}

	public static short toShort(byte high, byte low) {
		return (short) ((high << 8) | (low & 0xFF));
	}

	/**
	 * A mutable copy turned by a Sprite transform (5 is TRANS_ROT90).
	 */
	public static Image rotate(Image image, int transform) {
		boolean sideways = (transform & 4) != 0;
		Image turned = Image.createImage(sideways ? image.getHeight() : image.getWidth(),
				sideways ? image.getWidth() : image.getHeight());
		turned.getGraphics().drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, 0, 0,
				Graphics.TOP | Graphics.LEFT);
		return turned;
	}

	/**
	 * The decimal digits of a non-negative number as digit glyph codes, so 604 gives three codes.
	 */
	public static byte[] numberToBytes(int number) {
		String digits = Integer.toString(number);
		byte[] codes = new byte[digits.length()];
		for (int i = 0; i < codes.length; i++) {
			codes[i] = (byte) (DIGIT_ZERO + digits.charAt(i) - '0');
		}
		return codes;
	}
}
