/*
 * Static helpers with no state of their own: image loading that gives null on failure, text
 * wrapping by character width, one saved record per RMS store, and two drawing shortcuts.
 */
package com.game5u.util;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class Tools {

    private Tools() {
    }

    /**
     * Returns the image resource at path, or null when it can't be read.
     */
    public static Image loadImage(final String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Breaks text into lines no wider than width. A line may break between any two characters, as
     * the texts have no spaces; '|' always starts a new line.
     */
    public static String[] wrapText(final Font font, final String text, final int width) {
        final Vector lines = new Vector();
        int start = 0;
        int lineWidth = 0;
        for (int i = 0; i < text.length(); ++i) {
            final char c = text.charAt(i);
            // '|' is not drawn: "ab|cd" gives "ab" and "cd", and "ab||cd" puts an empty line
            // between them.
            if (c == '|') {
                lines.addElement(text.substring(start, i));
                start = i + 1;
                lineWidth = 0;
                continue;
            }
            final int charWidth = font.charWidth(c);
            // With width 200 and 12 px characters, 16 fit in 192 px and the 17th starts a new
            // line. The i > start test lets a character wider than width still have a line of its
            // own.
            if (lineWidth + charWidth > width && i > start) {
                lines.addElement(text.substring(start, i));
                start = i;
                lineWidth = 0;
            }
            lineWidth += charWidth;
        }
        // The rest always becomes the last line, so an empty text gives one empty line, as does a
        // trailing '|'.
        lines.addElement(text.substring(start));
        final String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Reads or writes the single record of the record store name. A read gives the record's bytes,
     * or null when there is none; a write stores data, creating the store when needed.
     */
    public static byte[] accessRecord(final boolean read, final byte[] data, final String name) {
        RecordStore store = null;
        try {
            // Only a write may create the store; reading one that does not exist throws and
            // returns null.
            store = RecordStore.openRecordStore(name, !read);
            if (read) {
                return (store.getNumRecords() > 0) ? store.getRecord(1) : null;
            }
            if (store.getNumRecords() > 0) {
                // Writing over record 1 when it exists keeps the store at one record.
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
        } catch (RecordStoreException e) {
            // A read of a store that does not exist yet finds no record.
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (RecordStoreException e) {
                }
            }
        }
        // A write, and any failure, returns null.
        return null;
    }

    /**
     * Draws text in white, so that it shows on the dark boxes it is drawn on.
     */
    public static void drawText(final Graphics g, final String text, final int x, final int y, final int anchor) {
        g.setColor(0xFFFFFF);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Draws the w x h region of img at (sx, sy) with its top left corner at (x, y), turned by
     * transform, one of javax.microedition.lcdui.game.Sprite's TRANS_ values.
     */
    public static void drawRegion(final Graphics g, final Image img, final int x, final int y, final int sx, final int sy, final int w, final int h, final int transform) {
        // The destination comes before the source region here, the reverse of Graphics.drawRegion,
        // and the anchor is always the top left.
        g.drawRegion(img, sx, sy, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
