package prilavel.com;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends one part of the SMS text to the number typed in the share screen, then wakes the sender
 * thread waiting for it. A failed send ends the sending after this part.
 */
final class Dialog extends Thread {

	private final MainCanvas owner;
	private final String text;

	Dialog(MainCanvas owner, String text) {
		this.owner = owner;
		this.text = text;
	}

	public final void run() {
		BlinkScreen field = MainCanvas.getMenu(owner);
		MessageConnection connection = null;
		boolean sent = false;
		try {
			connection = (MessageConnection) Connector.open("sms://" + field.valueAt(field.getIndex()));
			TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(text);
			connection.send(message);
			sent = true;
		} catch (Exception e) {
			e.printStackTrace();
			MainCanvas.clearSubScreenActive(owner, false);
		} finally {
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ChunkSenderThread worker = MainCanvas.getWorker(owner);
		if (worker != null) {
			worker.wakeUp();
		}
		if (!sent) {
			MainCanvas.clearWorker(owner, null);
		}
	}
}
