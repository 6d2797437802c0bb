/*
 * Sends one text message per purchase code, optionally after a confirmation Form. send runs off
 * the display's event thread. confirm puts the Form on screen and waits on this object until
 * commandAction, called when a command is chosen, stores the answer and wakes it. Both are
 * synchronized, so the answer passes under one monitor. The canvas is then shown again, and send
 * opens a connection, sends the code and closes it.
 */
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import com.game5u.util.Tools;

/**
 * Pays for purchases with one text message each, carrying the purchase code, to the service
 * number.
 */
public final class SmsSender implements CommandListener {

    static final String SERVICE_NUMBER = "10660000";

    private final MIDlet midlet;
    private final String imagePath;
    final Command okCommand = new Command("确定", Command.OK, 1);
    final Command cancelCommand = new Command("取消", Command.CANCEL, 1);
    /** The player's answer on the confirmation screen: 0 while it is open, 1 OK, 2 Cancel. */
    private int answer;

    public SmsSender(final MIDlet midlet, final String image) {
        this.midlet = midlet;
        this.imagePath = image;
    }

    /**
     * Sends the message for code, after the player confirms it when confirm is true. Returns true
     * when it went; false when the player cancelled or it failed.
     */
    public boolean send(final int code, final boolean confirm) {
        MessageConnection connection = null;
        try {
            // A cancel returns before any connection is opened.
            if (confirm && !this.confirm(code)) {
                return false;
            }
            connection = (MessageConnection) Connector.open("sms://" + SmsSender.SERVICE_NUMBER);
            final TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            // The body is only the code in decimal, for example "7".
            message.setPayloadText(String.valueOf(code));
            connection.send(message);
            return true;
        } catch (Exception e) {
            // The canvas's sending thread counts a thrown exception as sent, so none may leave.
            return false;
        } finally {
            // Closed on every path; an error from close is dropped so it cannot change the result.
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Shows what the message for code buys, with OK and Cancel, and waits for the answer; then
     * shows the game canvas again. Codes 3 to 5 are the level save's three messages, 6 to 9 the
     * full game's four.
     */
    private synchronized boolean confirm(final int code) {
        final String[] options = FrogGameCanvas.instance.purchaseOptions;
        final String text;
        // Code 1 or 2 shows option 0 or 1; code 4 shows option 2 as (2/3), and code 8 shows option
        // 3 as (3/4).
        if (code >= 6) {
            text = options[3] + " (" + (code - 5) + "/4)";
        } else if (code >= 3) {
            text = options[2] + " (" + (code - 2) + "/3)";
        } else {
            text = options[code - 1];
        }
        final Form form = new Form("短信确认");
        form.append(Tools.loadImage(this.imagePath));
        form.append("将发送一条短信: " + text);
        form.addCommand(this.okCommand);
        form.addCommand(this.cancelCommand);
        form.setCommandListener(this);
        // Reset before the Form shows, so an answer left from an earlier confirmation cannot end
        // this wait.
        this.answer = 0;
        final Display display = Display.getDisplay(this.midlet);
        display.setCurrent(form);
        // wait releases the monitor so commandAction can run; the loop also absorbs wakeups and
        // interrupts that leave answer at 0.
        while (this.answer == 0) {
            try {
                this.wait();
            } catch (InterruptedException e) {
            }
        }
        display.setCurrent(FrogGameCanvas.instance);
        return this.answer == 1;
    }

    public synchronized void commandAction(final Command c, final Displayable d) {
        // Any command other than okCommand counts as Cancel.
        this.answer = (c == this.okCommand) ? 1 : 2;
        this.notifyAll();
    }
}
