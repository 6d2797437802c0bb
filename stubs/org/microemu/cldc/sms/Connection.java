/*
 * Stand-in for the carrier's premium SMS, a billing service: MicroEmulator's Connector loads
 * org.microemu.cldc.<protocol>.Connection for "sms:" addresses. It answers unpaid: every send fails
 * with an IOException, unless a test's own code lets sends through with paidSends.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {

    /** How many more sends go through; only tests set it. */
    public static int paidSends = 0;
    /** What went through: the address, a space and the text of each message. */
    public static final Vector delivered = new Vector();

    private String address;

    public javax.microedition.io.Connection openConnection(final String name, final int mode, final boolean timeouts) {
        final Connection connection = new Connection();
        connection.address = name;
        return connection;
    }

    /**
     * The type is ignored and a text message always comes back, where JSR 120 throws
     * IllegalArgumentException for an unknown type.
     */
    public Message newMessage(final String type) {
        return new Text();
    }

    public void send(final Message msg) throws IOException {
        if (Connection.paidSends <= 0) {
            throw new IOException("not paid");
        }
        --Connection.paidSends;
        Connection.delivered.addElement(this.address + " " + ((Text) msg).payload);
    }

    public void close() {
    }

    private static final class Text implements TextMessage {

        private String payload;

        public void setPayloadText(final String data) {
            this.payload = data;
        }
    }
}
