/*
 * Stand-in for the Wireless Messaging API (JSR 120), which no registry serves: only what SmsSender
 * uses. A message carrying text.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

    /**
     * JSR 120's TextMessage also declares getPayloadText; this stub can only set the text.
     */
    void setPayloadText(String data);
}
