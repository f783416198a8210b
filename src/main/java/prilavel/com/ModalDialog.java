package prilavel.com;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A message box painted over its owner's screen. The message is wrapped into lines of the title
 * font. keys picks the soft-key labels that the owner's keyPressed handles: 1 the left key, 2 the
 * right key, 3 both, 0 none (the owner's bar stays). icon 1 marks an error, 2 a notice, 0 none.
 * A height above 0 leaves that much room under the message for the owner's input field.
 */
public final class ModalDialog {

	private final Manasek midlet;
	private Object owner;
	private byte ownerType;
	private byte[] message = new byte[0];
	private byte icon;
	private byte keys;
	private int width;
	private int height = 0;
	private int padding = 8;
	private Timer timer;

	public ModalDialog(Manasek midlet) {
		this.midlet = midlet;
		width = ScreenConfig.screenWidth - (ScreenConfig.sideMargin << 1);
	}

	public final void setWidth(int width) {
		this.width = width;
	}

	public final void setHeight(int height) {
		this.height = height;
	}

	public final void setPadding(int padding) {
		this.padding = padding;
	}

	/**
	 * With ms above 0 the dialog closes itself after that time through DialogCloseTask.
	 */
	public final void show(Object owner, byte ownerType, byte[] message, byte icon, byte keys, int ms) {
		this.owner = owner;
		this.ownerType = ownerType;
		this.message = message;
		this.icon = icon;
		this.keys = keys;
		if (ms > 0) {
			timer = new Timer();
			timer.schedule(new DialogCloseTask(this), ms);
		}
		((Canvas) owner).repaint();
	}

	public final void paint(Graphics g) {
		TitleRenderer font = midlet.titleFont;
		int iconSpace = icon != 0 ? 16 : 0;
		int textWidth = width - (padding << 1) - iconSpace;
		int[] lines = new int[message.length * 2 + 2];
		int count = 0;
		for (int i = 0; i < message.length; count++) {
			lines[count * 2] = i;
			i = TitleRenderer.lineEnd(font.charOffsets, message, i, message.length, textWidth);
			lines[count * 2 + 1] = i;
			if (i < message.length && message[i] == -32) {
				i++;
			}
		}
		int textHeight = count * font.height;
		int centre = ScreenConfig.screenHeight / 2;
		int top;
		int bottom;
		if (height > 0) {
			// The message ends where the owner's field begins, at centre + height + 5.
			top = centre + height - textHeight - padding;
			bottom = centre + (height << 1) + 5 + padding;
		} else {
			top = centre - textHeight / 2 - padding;
			bottom = centre + (textHeight + 1) / 2 + padding;
		}
		int left = (ScreenConfig.screenWidth - width) / 2;
		g.setColor(0x9FC7FF);
		g.fillRoundRect(left, top, width, bottom - top, 10, 10);
		g.setColor(0x609DF0);
		g.drawRoundRect(left + 2, top + 2, width - 5, bottom - top - 5, 8, 8);
		if (icon != 0) {
			g.setColor(icon == 1 ? 0xD03030 : 0x3060C0);
			g.fillArc(left + width - padding - 12, top + padding, 12, 12, 0, 360);
		}
		font.begin(g);
		font.setMode(1);
		font.setWidth(textWidth);
		for (int line = 0; line < count; line++) {
			font.setText(message, lines[line * 2], lines[line * 2 + 1]);
			font.drawAt(left + padding, top + padding + line * font.height);
			font.draw();
		}
		// The labels the screens use for a left select key and a right cancel key.
		if (keys != 0) {
			midlet.mainMenu.drawSoftKeys(g, (keys & 1) != 0 ? (byte) 5 : 0, (byte) 0,
					(keys & 2) != 0 ? (byte) 2 : 0);
		}
	}

	/**
	 * Stops the timed close, if any, and repaints the owner without the dialog once it has
	 * cleared its own dialog state.
	 */
	public final void close() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		((Canvas) owner).repaint();
	}

	static byte getOwnerType(ModalDialog dialog) {
		return dialog.ownerType;
	}

	static Object getOwner(ModalDialog dialog) {
		return dialog.owner;
	}
}
