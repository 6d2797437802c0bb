/*
 * Plays frame animations cut from one image, advanced by the caller once per update. Instances
 * made from the same path share one image and frame table through the static cache. Each instance
 * keeps its own play state: action, frame, ticks in the frame, finished plays and loop limit.
 * update moves that state on for the action passed, and paint draws the frame it points to.
 */
package com.game5u.action;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.game5u.util.Tools;

/**
 * An animation read from a data file, written with DataOutputStream: the image path (UTF), the
 * number of actions (byte), then for each action its number of frames (byte) and for each frame
 * five shorts: the image region x, y, width and height, and how many updates the frame lasts.
 */
public class Animation {

    /** Parsed data files, keyed by path: { Image, short[action][frame][5] }. */
    public static Hashtable cache = new Hashtable();

    public String key;
    private final Image image;
    private final short[][][] frames;

    private int action = -1;
    private int frame;
    private int ticks;
    private int played;
    private int loops;

    public Animation(final String path) {
        this.key = path;
        // Nothing here removes entries, so each path is parsed on its first use only.
        Object[] data = (Object[]) Animation.cache.get(path);
        if (data == null) {
            data = Animation.load(path);
            Animation.cache.put(path, data);
        }
        this.image = (Image) data[0];
        this.frames = (short[][][]) data[1];
    }

    private static Object[] load(final String path) {
        final DataInputStream dis = new DataInputStream(Animation.class.getResourceAsStream(path));
        try {
            final Image image = Tools.loadImage(dis.readUTF());
            final short[][][] frames = new short[dis.readByte()][][];
            for (int a = 0; a < frames.length; ++a) {
                // Each frame is { x, y, width, height, duration }; update reads the duration at
                // index 4.
                frames[a] = new short[dis.readByte()][5];
                for (int f = 0; f < frames[a].length; ++f) {
                    for (int i = 0; i < 5; ++i) {
                        frames[a][f][i] = dis.readShort();
                    }
                }
            }
            dis.close();
            return new Object[] { image, frames };
        } catch (IOException e) {
            throw new RuntimeException(path + ": " + e.toString());
        }
    }

    /**
     * Moves action on by one update, starting it over when another action ran before. loops is how
     * often the action plays, -1 for ever; once played, it stays on its last frame.
     */
    public void update(final int action, final int loops) {
        if (action != this.action) {
            this.action = action;
            this.frame = 0;
            this.ticks = 0;
            this.played = 0;
        }
        // Taken on every call, so the caller can change the limit of a running action.
        this.loops = loops;
        if (this.isFinished(action)) {
            return;
        }
        final short[][] actionFrames = this.frames[action];
        // A frame with duration d lasts d updates; durations 0 and 1 both last one.
        if (++this.ticks >= actionFrames[this.frame][4]) {
            this.ticks = 0;
            if (++this.frame == actionFrames.length) {
                ++this.played;
                // With loops 2 the action wraps to frame 0 once, then holds its last frame.
                this.frame = this.isFinished(action) ? actionFrames.length - 1 : 0;
            }
        }
    }

    public boolean isFinished(final int action) {
        // loops 0 is finished before any update moves it, so the action stays on frame 0.
        return action == this.action && this.loops != -1 && this.played >= this.loops;
    }

    /**
     * Draws the current frame of action centred on (x, y); an action that is not running shows its
     * last frame, where it ends.
     */
    public void paint(final int action, final Graphics g, final int x, final int y) {
        final short[][] actionFrames = this.frames[action];
        // Painting changes no state, so any action can be drawn without disturbing the one
        // running.
        final short[] f = actionFrames[(action == this.action) ? this.frame : actionFrames.length - 1];
        g.drawRegion(this.image, f[0], f[1], f[2], f[3], 0, x, y, Graphics.HCENTER | Graphics.VCENTER);
    }
}
