/*
 * Stand-in for the phone's SMS service (WMA, JSR-120), which no served package provides: only the
 * members the app calls. See stubs/org/microemu/cldc/sms/Connection.java.
 */
package javax.wireless.messaging;

/**
 * A message whose payload is text.
 */
public interface TextMessage extends Message {

	void setPayloadText(String data);
}
