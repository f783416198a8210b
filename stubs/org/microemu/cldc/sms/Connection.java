/*
 * Stand-in for the phone's SMS service. MicroEmulator's Connector loads this class for "sms://"
 * addresses. Each message sent is written, address and text, to a file in the outbox folder named
 * by the system property sms.outbox (default ~/.microemulator/sms-outbox), where a run can read it.
 */
package org.microemu.cldc.sms;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {

	private static int sentCount = 0;

	private String address;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
			throws IOException {
		if (!name.startsWith("sms://") || name.length() == "sms://".length()) {
			throw new IOException("No SMS address in " + name);
		}
		Connection connection = new Connection();
		connection.address = name.substring("sms://".length());
		return connection;
	}

	public Message newMessage(String type) {
		if (!TEXT_MESSAGE.equals(type)) {
			throw new IllegalArgumentException("Only text messages are sent: " + type);
		}
		return new Text();
	}

	/**
	 * Writes the message as outbox/sms-N.txt: a "To:" line with the address, a blank line, then
	 * the text, in UTF-8.
	 */
	public void send(Message message) throws IOException {
		if (address == null) {
			throw new IOException("Connection is closed");
		}
		File outbox = new File(System.getProperty("sms.outbox",
				System.getProperty("user.home") + File.separator + ".microemulator" + File.separator + "sms-outbox"));
		if (!outbox.isDirectory() && !outbox.mkdirs()) {
			throw new IOException("Cannot create the outbox " + outbox);
		}
		File file;
		synchronized (Connection.class) {
			do {
				file = new File(outbox, "sms-" + (++sentCount) + ".txt");
			} while (file.exists());
		}
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			writer.write("To: " + address + "\n\n" + ((Text) message).text);
		} finally {
			writer.close();
		}
	}

	public void close() {
		address = null;
	}

	private static final class Text implements TextMessage {

		private String text = "";

		public void setPayloadText(String data) {
			text = data;
		}
	}
}
