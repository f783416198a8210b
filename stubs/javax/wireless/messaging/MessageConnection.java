/*
 * Stand-in for the phone's SMS service (WMA, JSR-120), which no served package provides: only the
 * members the app calls. See stubs/org/microemu/cldc/sms/Connection.java.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * A connection opened for an address, here "sms://number", that sends messages to it.
 */
public interface MessageConnection extends Connection {

	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message message) throws IOException;
}
