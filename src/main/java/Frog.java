/*
 * Runs the player's frog once per frame. While standing, it reads the aim and charge keys.
 * Releasing the charge key starts a jump that moves the frog from take-off to target over
 * JUMP_FRAMES frames. A jump spends a step, and time drops every 30 frames. If either is gone
 * after a landing while a Target remains, a life goes and reset restarts the attempt; with no
 * lives left, the canvas opens its purchase screen.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The player's frog. The arrows move the trackball around it, which sets the jump direction;
 * holding fire charges the power and releasing it jumps, the farther the longer it was held.
 */
public final class Frog extends Sprite {

    /**
     * Starting time of each attempt, in units of 30 frames.
     */
    static final int DEFAULT_TIME = 90;
    /** Charge gained per frame held, up to MAX_CHARGE: 1.5 s of holding jump 180 px. */
    static final int MAX_CHARGE = 45;
    static final int PIXELS_PER_CHARGE = 4;
    static final int AIM_RANGE = 3;
    /**
     * jumpFrame runs from 1 to JUMP_FRAMES in the air and is 0 on the ground.
     */
    static final int JUMP_FRAMES = 10;

    public int lives;
    public int time;
    public int steps;

    int x;
    int y;
    /** The trackball, in notches from the frog: -AIM_RANGE to AIM_RANGE each, never both 0. */
    int aimX = 0;
    int aimY = -Frog.AIM_RANGE;
    int charge;
    boolean charging;
    private int jumpFrame;
    private int fromX;
    private int fromY;
    private int toX;
    private int toY;
    private int ticks;

    public Frog() {
        this.z = 1;
    }

    /** Starts the attempt again from the level's start point with the full time and steps. */
    public void reset() {
        this.x = FrogGameCanvas.levelMap.startX;
        this.y = FrogGameCanvas.levelMap.startY;
        this.time = Frog.DEFAULT_TIME;
        this.steps = FrogGameCanvas.instance.levelSteps[FrogGameCanvas.instance.level - 1];
        this.charge = 0;
        this.charging = false;
        this.jumpFrame = 0;
        this.ticks = 0;
    }

    boolean isJumping() {
        return this.jumpFrame > 0;
    }

    public void update() {
        final FrogGameCanvas game = FrogGameCanvas.instance;
        // Right soft pauses; the run loop resumes.
        if (FrogGameCanvas.wasPressed(524288)) {
            game.paused = true;
            return;
        }
        if (game.levelIntro) {
            return;
        }
        // Checked before this frame's move, so that the points the frog landed on last frame have
        // been eaten.
        if (!this.isJumping() && (this.time <= 0 || this.steps <= 0) && Frog.pointsLeft()) {
            // The frame that ends an attempt does nothing else: no move and no clock.
            if (--this.lives > 0) {
                this.reset();
            } else {
                game.startPurchase();
            }
            return;
        }
        if (this.isJumping()) {
            // jumpFrame 1 puts the frog a tenth of the way and 10 puts it on the target; the next
            // step then lands it.
            this.x = this.fromX + (this.toX - this.fromX) * this.jumpFrame / Frog.JUMP_FRAMES;
            this.y = this.fromY + (this.toY - this.fromY) * this.jumpFrame / Frog.JUMP_FRAMES;
            if (++this.jumpFrame > Frog.JUMP_FRAMES) {
                this.jumpFrame = 0;
            }
        } else {
            this.updateAim();
            this.updateCharge();
        }
        if (++this.ticks == 30) {
            this.ticks = 0;
            --this.time;
        }
        final int maxScroll = FrogGameCanvas.levelMap.width - 240;
        // Clamped to the map: width 480 and x 400 give min(240, 280) = 240, and a map narrower
        // than 240 stays at 0.
        FrogGameCanvas.levelMap.scrollX = Math.max(0, Math.min(maxScroll, this.x - 120));
    }

    private void updateAim() {
        int dx = 0;
        int dy = 0;
        if (FrogGameCanvas.wasPressed(8192)) {
            dx = -1;
        } else if (FrogGameCanvas.wasPressed(16384)) {
            dx = 1;
        }
        if (FrogGameCanvas.wasPressed(2048)) {
            dy = -1;
        } else if (FrogGameCanvas.wasPressed(4096)) {
            dy = 1;
        }
        if (dx == 0 && dy == 0) {
            return;
        }
        final int ax = Math.max(-Frog.AIM_RANGE, Math.min(Frog.AIM_RANGE, this.aimX + dx));
        final int ay = Math.max(-Frog.AIM_RANGE, Math.min(Frog.AIM_RANGE, this.aimY + dy));
        // A step onto the frog itself, with both at 0, is dropped, so the direction stays defined
        // for jump's division.
        if (ax != 0 || ay != 0) {
            this.aimX = ax;
            this.aimY = ay;
        }
        // Aiming, charging and jumping take the tutorial from step 0 to 3, each only from the step
        // before.
        if (FrogGameCanvas.tutorialStep == 0) {
            FrogGameCanvas.tutorialStep = 1;
        }
    }

    private void updateCharge() {
        // A press while charging is a key repeat and does not start over.
        if (FrogGameCanvas.wasPressed(32768) && !this.charging) {
            this.charging = true;
            this.charge = 1;
            if (FrogGameCanvas.tutorialStep == 1) {
                FrogGameCanvas.tutorialStep = 2;
            }
        } else if (this.charging) {
            // Releasing jumps with the charge so far; holding adds one a frame up to MAX_CHARGE.
            if (!FrogGameCanvas.isHeld(32768)) {
                this.jump();
            } else if (this.charge < Frog.MAX_CHARGE) {
                ++this.charge;
            }
        }
    }

    private void jump() {
        final double length = Math.sqrt(this.aimX * this.aimX + this.aimY * this.aimY);
        final int distance = this.charge * Frog.PIXELS_PER_CHARGE;
        this.fromX = this.x;
        this.fromY = this.y;
        // The aim is scaled to distance: aim (3, 3) with charge 10 is 40 px, about 28 px on each
        // axis after truncation. The target then stays 8 px inside the map's sides and between y
        // 24 and 296.
        this.toX = Math.max(8, Math.min(FrogGameCanvas.levelMap.width - 8, this.x + (int) (this.aimX * distance / length)));
        this.toY = Math.max(24, Math.min(296, this.y + (int) (this.aimY * distance / length)));
        this.jumpFrame = 1;
        this.charging = false;
        this.charge = 0;
        // The step goes at take-off, but update checks for the loss only after the landing.
        --this.steps;
        if (FrogGameCanvas.tutorialStep == 2) {
            FrogGameCanvas.tutorialStep = 3;
        }
    }

    private static boolean pointsLeft() {
        for (int i = 0; i < FrogGameCanvas.sprites.size(); ++i) {
            if (FrogGameCanvas.sprites.elementAt(i) instanceof Target) {
                return true;
            }
        }
        return false;
    }

    public void paint(final Graphics g) {
        g.setClip(0, 0, 240, 320);
        final int sx = this.x - FrogGameCanvas.levelMap.scrollX;
        // In the air the frog grows from radius 8 to 11 and hides the aim and the charge bar.
        final int r = this.isJumping() ? 11 : 8;
        g.setColor(0x40C040);
        g.fillArc(sx - r, this.y - r, 2 * r, 2 * r, 0, 360);
        if (this.isJumping()) {
            return;
        }
        final int ballX = sx + this.aimX * 10;
        final int ballY = this.y + this.aimY * 10;
        g.setColor(0xFFFFFF);
        g.drawLine(sx, this.y, ballX, ballY);
        g.fillArc(ballX - 3, ballY - 3, 6, 6, 0, 360);
        if (this.charging) {
            g.setColor(0xFF0000);
            // The bar grows to 30 px at full charge; charge 15 draws 10 px.
            g.fillRect(sx - 15, this.y + 12, this.charge * 30 / Frog.MAX_CHARGE, 4);
        }
    }
}
