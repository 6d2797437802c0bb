/*
 * Runs a 240x320 frog-jumping game as one canvas whose own thread ticks about every 33 ms. Each
 * tick latches the key bits gathered by keyPressed and keyReleased, runs the update for the
 * current screen number, then repaints and waits for paint to finish. The field screen picks both
 * the update branch in run and the draw branch in paint, but the game over, victory, purchase and
 * level-select screens read their input inside their draw methods. Level play shares a static
 * sprite Vector, frog and level map, and the sprites are re-sorted by z on each tick. Paid options
 * send SMS messages on a background thread, and the message counters are saved through
 * Tools.accessRecord together with the highest unlocked level.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.game5u.action.Animation;
import com.game5u.util.Tools;

/**
 * Serves as both the Runnable that drives the game loop and the Canvas that receives keys and
 * paints; init must be called to set it up and start that loop, and instance then points at it.
 */
public final class FrogGameCanvas extends Canvas implements Runnable {

    /**
     * Set by init so other classes can reach the running canvas.
     */
    public static FrogGameCanvas instance;
    /**
     * Incremented once per processed tick in run; the loading text blinks on while frameCount % 16
     * is 9 to 15, and the story scrolls only on even ticks.
     */
    public static long frameCount;
    /**
     * When true, paint writes the last captured errorText at the top-left corner.
     */
    public static boolean debugMode = false;

    /**
     * Setting this ends the run loop, which then calls notifyDestroyed on the MIDlet.
     */
    public boolean exitRequested = false;
    /**
     * False while paint is running; run checks it before each tick, so a tick starts only after
     * the previous paint has returned.
     */
    public boolean paintDone = true;

    /**
     * Holds every object drawn and updated in level play; startLevel clears it and adds the frog
     * first, and sortSprites rebuilds it on each tick in ascending z order.
     */
    public static Vector sprites = new Vector();

    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Row spacing for every wrapped text list: font height plus 2 px.
     */
    public static final int lineHeight = FrogGameCanvas.smallFont.getHeight() + 2;

    /**
     * Selects the device key-code table in keyToMask and which side each label goes on in
     * drawSoftKeys; layout 1 has its own codes and swaps the labels, while layouts 0 and 2 share
     * one table.
     */
    public static int keyLayout = 2;

    /**
     * Key state written by the key callbacks on the UI thread: keysDown holds the keys now down,
     * and pressedBits and releasedBits collect presses and releases since the last tick. All
     * writes happen under the FrogGameCanvas.class lock.
     */
    private static int keysDown = 0;
    private static int pressedBits = 0;
    private static int releasedBits = 0;
    /**
     * Per-tick snapshots copied by latchKeys and read by wasPressed, wasReleased and isHeld, so
     * every check within one tick sees the same keys.
     */
    private static int heldKeys = 0;
    private static int pressedKeys = 0;
    private static int releasedKeys = 0;
    /**
     * The 9x9 corner piece used by drawPanel.
     */
    private Image cornerImage;
    /**
     * Loop index shared by the sprite loops in paint and run; as a static field it is overwritten
     * by whichever of those loops runs.
     */
    public static int spriteIndex = 0;
    // HUD icons and digits
    Image numberImage;
    /**
     * HUD icons, loaded by the first startLevel and kept for later levels.
     */
    Image liveIcon;
    Image timeIcon;
    Image stepIcon;
    Image levelIcon;
    /**
     * Created by the first startLevel; on each game tick it is played or stopped according to
     * soundEnabled.
     */
    public MusicPlayer music;

    // Level map and current level
    protected static LevelMap levelMap;
    /**
     * Current level number, 1 to 10. startLevel reads levelSteps[level - 1], so a value outside
     * that range throws there.
     */
    int level = 2;
    public static Frog frog;
    /**
     * While levelIntro is true the map scrolls right 2 px per tick until it reaches the far edge,
     * then back to 0; scrollingRight holds the direction.
     */
    boolean levelIntro = false;
    boolean scrollingRight = true;

    // Per-level step budgets (index = level - 1)
    int[] levelSteps = { 20, 15, 20, 15, 16, 25, 10, 18, 15, 8 };

    /**
     * Checked first in the game branch of run; while it is set, nothing else in the level updates.
     */
    public boolean paused = false;
    /**
     * When true the run loop does no updates, no key latching and no repaints.
     */
    boolean frozen = false;
    /**
     * Created only on levels 2, 7 and 10; started after the intro scroll returns to the left edge.
     */
    DialogBox dialogBox;

    // Story lines shown on levels 2, 7 and 10
    String[] storyTexts = {
            "啊！可恶的青蛙怎么跳到我身上来了。",
            "大家快看，汽车上居然有只青蛙，快赶走它！",
            "快来人，青蛙跑到我床上了。该死，早知道露营的时候就步抓青蛙玩了"
    };

    /**
     * Backdrop drawn at the bottom edge behind the two-line page text on story levels.
     */
    public Image dialogImage;
    /**
     * Sends one paid message per send call. The first argument is the message id (1, 2, 3 to 5, or
     * 6 to 9 in the purchase threads), and the result is used as the success flag.
     */
    SmsSender smsSender;
    /**
     * For each purchase option, the index of its first wrapped line in optionLines; used to place
     * the option box and the highlight over options that wrap to several lines.
     */
    int[] optionStartIndex = new int[4];

    /**
     * Tutorial hint stage 0 to 3 shown by drawHints; any key press while it is 3 moves it to 4,
     * which hides the hints.
     */
    static int tutorialStep = 0;

    /**
     * Purchase kind chosen in drawPurchaseMenu or in the level-select offer: 1 retry level, 2
     * revive, 3 level saving, 6 full game. The sending thread reads it to pick the message ids and
     * what happens afterwards.
     */
    int pendingAction = 0;
    /**
     * Read by the multi-message loops in the sending threads, which end early when it is true;
     * smsConfirm is passed to every send call.
     */
    boolean stopSending = false;
    boolean smsConfirm = true;
    /**
     * Messages sent so far for the full-game purchase (complete at 4) and for level saving
     * (complete at 3); both are saved by saveSmsCount after each successful send.
     */
    byte smsStageOne;
    byte smsStageTwo;

    Image listBackImage;
    Image selectImage;

    Image levelSelectImage;
    Image pointImage;
    Image levelNumImage;
    int selectedLevel;
    /**
     * Highest level started so far, saved as the third byte of the smscount record; the
     * level-select cursor can reach levels 1 to this value.
     */
    int maxUnlockedLevel = 1;
    /**
     * When true, level select shows the level-saving offer panel and its cursor does not move.
     */
    boolean levelSaveOffer = false;

    /**
     * State of the level-select offer panel: 0 offer text, 1 sending, 2 failed, 3 succeeded.
     */
    int purchaseResult = 0;

    /**
     * Screen to switch to when a message list ends.
     */
    public int nextState;
    /**
     * True when the menu was opened from a running level, so that the continue entry resumes it.
     */
    boolean won;

    /**
     * Logo animation for screen 0; once it finishes it is dropped and evicted from the animation
     * cache.
     */
    Animation logoAnim;
    /**
     * Full-screen picture for the victory or game-over screen, loaded on the first draw and
     * released when that screen is left.
     */
    Image overlayImage;

    Animation menuAnim;
    /**
     * Selected menu entry 0 to 4: 0 shows the controls story and starts level 1, 1 starts or
     * continues, 2 opens settings, 3 opens help, and 4 exits.
     */
    int menuIndex;
    /**
     * Frame set of menuAnim being played; updateMenu shows how entries map to sets.
     */
    int animFrame = 0;
    /**
     * While true, the menu ignores input and drawMenu steps the animation until it finishes.
     */
    boolean animating = false;
    /**
     * Stops a second start during the same menu visit; showMenu and startLevel clear it.
     */
    private boolean actionDone = false;
    /**
     * Working copy of the sound choice on the settings screen; it is copied into soundEnabled only
     * on confirm.
     */
    private boolean musicOn;
    /**
     * Background shared by settings and message lists; loaded on first draw and dropped by
     * updateMenu.
     */
    Image backgroundImage;

    public String titleText;
    String[] menuLines;
    int menuPage = 0;
    /**
     * Index of the last 10-line page of menuLines.
     */
    int lastMenuPage;

    public String errorText;
    boolean showingPage;
    String[] pageLines;
    int textPage = 0;
    int textX = 13;
    /**
     * Places the two-line story text so that its first row sits two lines plus 5 px above the
     * bottom edge.
     */
    int textBaseY = 320 - FrogGameCanvas.lineHeight * 2 - 5;

    /**
     * Loaded from and saved to the sound record as bytes 1 and 0; soundEnabled decides whether the
     * level music plays.
     */
    public boolean effectsEnabled = true;
    public boolean soundEnabled = true;

    /**
     * Story scroll state: showSkip lets the left soft key skip, textY is the current top of the
     * text, and textEndY is the value at which scrolling ends.
     */
    public boolean showSkip;
    public int textY;
    public int textEndY;
    public int screen = 0; // 0=logo, 1=face, 2=menu, 3=game, 5=settings, 6=message, 8=game over,
                           // 9=victory, 10=story, 11=purchase, 12=level select, 13=loading

    public static int titleY = 20;

    // Purchase / top-up menu
    boolean purchaseOpen = false;
    /**
     * The animation set and step argument used while purchaseAnimating is true; a
     * purchaseAnimParam of -1 keeps it running until a key is held, otherwise it stops when the
     * set finishes.
     */
    int purchaseAnimId, purchaseAnimParam;
    boolean purchaseAnimating = false;
    String[] purchaseOptions = {
            "只需1元重新挑战本关",
            "1.5元立刻复活并获3条生命",
            "开启关卡保存功能4.5元",
            "购买此游戏全部功能6元",
    };
    Image faceImage;

    /**
     * Highlighted purchase option, and the panel state: 0 choosing, 1 sending, 2 failed.
     */
    int selectedOption = 0;
    int purchaseStatus = 0;

    /**
     * Height of the purchase panel: wrapped option lines times lineHeight plus 30 px, anchored to
     * the bottom edge.
     */
    int purchaseBoxHeight;

    /**
     * Number of purchase options shown (3 or 4), their wrapped lines, and the lines shown while
     * sending.
     */
    int optionCount;
    String[] optionLines;
    String[] resultLines;
    /**
     * Indexed by the number of messages still to send, minus one, when building the sending
     * notice.
     */
    char[] chineseNumerals = new char[] { '一', '二', '三', '四' };

    /**
     * Must run once before play: it loads the SMS counters and settings, sets instance, and shows
     * the face screen for screenId 1 or the logo for any other value, then starts the loop thread
     * on this object.
     */
    protected final void init(final int screenId) {
        this.smsSender = new SmsSender(GameMIDlet.instance, "/game.png");
        this.loadSmsCount();
        this.loadSettings();
        this.cornerImage = Tools.loadImage("/angle");
        this.screen = screenId;
        FrogGameCanvas.instance = this;
        if (screenId == 1) {
            this.loadFaceScreen();
        } else {
            this.showLogo();
        }
        // The loop runs on its own thread while key callbacks arrive on the UI thread, which is
        // why key state is accessed under a lock.
        new Thread(this).start();
    }

    private void showLogo() {
        this.logoAnim = new Animation("/logo.bin");
        this.screen = 0;
    }

    private void loadFaceScreen() {
        this.faceImage = Tools.loadImage("/face.png");
        this.screen = 1;
    }

    /**
     * Called once when the logo animation ends. It shows the face screen, evicts the logo from
     * Animation.cache by its key, and drops the reference so the memory can be reclaimed.
     */
    private void finishLogo() {
        this.loadFaceScreen();
        Animation.cache.remove(this.logoAnim.key);
        this.logoAnim = null;
        System.gc();
    }

    private void drawFace(final Graphics g, final int cx, final int cy) {
        g.drawImage(this.faceImage, cx, cy, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Draws two soft-key labels, each a String or an Image (null and other types are skipped), in
     * the bottom corners: one right-aligned to end at x 231, the other starting at x 9. Layout 1
     * puts leftLabel in the right corner; other layouts put it in the left corner. A 30 px wide
     * label right-aligned starts at x 201.
     */
    private static void drawSoftKeys(final Graphics g, final Object leftLabel, final Object rightLabel) {
        // Resets the clip so the labels still draw after a caller has narrowed it.
        g.setClip(0, 0, 240, 320);
        if (FrogGameCanvas.keyLayout == 1) {
            if (leftLabel != null) {
                if (leftLabel instanceof String) {
                    final String str = leftLabel.toString();
                    g.drawString(str, 231 - FrogGameCanvas.smallFont.stringWidth(str), 320 - FrogGameCanvas.lineHeight, 0);
                } else if (leftLabel instanceof Image) {
                    final Image img = (Image) leftLabel;
                    g.drawImage(img, 231 - img.getWidth(), 320 - img.getHeight(), 0);
                }
            }
            if (rightLabel != null) {
                if (rightLabel instanceof String) {
                    g.drawString(rightLabel.toString(), 9, 320 - FrogGameCanvas.lineHeight, 0);
                } else if (rightLabel instanceof Image) {
                    final Image img = (Image) rightLabel;
                    g.drawImage(img, 9, 320 - img.getHeight(), 0);
                }
            }
        } else {
            if (rightLabel != null) {
                if (rightLabel instanceof String) {
                    final String str = rightLabel.toString();
                    g.drawString(str, 231 - FrogGameCanvas.smallFont.stringWidth(str), 320 - FrogGameCanvas.lineHeight, 0);
                } else if (rightLabel instanceof Image) {
                    final Image img = (Image) rightLabel;
                    g.drawImage(img, 231 - img.getWidth(), 320 - img.getHeight(), 0);
                }
            }
            if (leftLabel != null) {
                if (leftLabel instanceof String) {
                    g.drawString(leftLabel.toString(), 9, 320 - FrogGameCanvas.lineHeight, 0);
                } else if (leftLabel instanceof Image) {
                    final Image img = (Image) leftLabel;
                    g.drawImage(img, 9, 320 - img.getHeight(), 0);
                }
            }
        }
    }

    /**
     * Wraps the text to 210 px and starts it at y 300, near the bottom. textEndY is reached when
     * the last line has risen just above the clip top at y 20. With 12 lines and a lineHeight of
     * 16, textEndY is -172; the 472 one-pixel steps at one step per two ticks take about 944
     * ticks, roughly 31 seconds.
     */
    private void showStory(final String storyText, final int nextState, final boolean showSkip) {
        this.nextState = nextState;
        this.showSkip = showSkip;
        this.menuLines = Tools.wrapText(FrogGameCanvas.smallFont, storyText, 210);
        this.textY = 300;
        this.textEndY = -(this.menuLines.length * FrogGameCanvas.lineHeight) + 20;
        this.setState(10);
    }

    /**
     * The clip from y 20 to 300 keeps the scrolling text out of the top strip and the soft-key
     * strip; the skip label gets its own 20 px strip.
     */
    private void drawStory(final Graphics g) {
        fillBackground(0, g);
        g.setColor(0xFFFFFF);
        g.setClip(0, 20, 240, 280);
        for (int i = 0; i < this.menuLines.length; ++i) {
            g.drawString(this.menuLines[i], 15, this.textY + i * FrogGameCanvas.lineHeight, 0);
        }
        if (this.showSkip) {
            g.setClip(0, 300, 240, 20);
            drawSoftKeys(g, "跳过", "");
        }
    }

    private void updateStory() {
        // The decrement happens only on even ticks because && skips the right side otherwise, so
        // the text moves 1 px every two ticks. Either reaching textEndY or a skip press starts the
        // level held in this.level.
        if (FrogGameCanvas.frameCount % 2L == 0L && this.textY-- <= this.textEndY || (this.showSkip && wasPressed(262144))) {
            this.startLevel();
        }
    }

    /**
     * Runs on the UI thread and marks the key both as newly pressed and as down. A press while
     * tutorialStep is 3 dismisses the last hint.
     */
    protected final void keyPressed(final int keyCode) {
        if (FrogGameCanvas.tutorialStep == 3) {
            FrogGameCanvas.tutorialStep = 4;
        }
        final int mask = keyToMask(keyCode);
        synchronized (FrogGameCanvas.class) {
            FrogGameCanvas.pressedBits |= mask;
            FrogGameCanvas.keysDown |= mask;
        }
    }

    /**
     * Records the release edge and removes the key from the held set.
     */
    protected final void keyReleased(final int keyCode) {
        final int mask = keyToMask(keyCode);
        synchronized (FrogGameCanvas.class) {
            FrogGameCanvas.releasedBits |= mask;
            FrogGameCanvas.keysDown &= ~mask;
        }
    }

    /**
     * True only during the tick after a press, because latchKeys clears pressedBits on each tick.
     */
    public static final boolean wasPressed(final int mask) {
        return (FrogGameCanvas.pressedKeys & mask) != 0;
    }

    public static final boolean wasReleased(final int mask) {
        return (FrogGameCanvas.releasedKeys & mask) != 0;
    }

    public static final boolean isHeld(final int mask) {
        return (FrogGameCanvas.heldKeys & mask) != 0;
    }

    /**
     * Reads the live keysDown bits, not the tick snapshot.
     */
    private static boolean anyKeyHeld() {
        return FrogGameCanvas.keysDown != 0;
    }

    /**
     * Called at the start of each tick. It copies the collected edges and the held set, then
     * clears the edges, so one press counts for a single tick.
     */
    private static synchronized void latchKeys() {
        FrogGameCanvas.pressedKeys = FrogGameCanvas.pressedBits;
        FrogGameCanvas.releasedKeys = FrogGameCanvas.releasedBits;
        FrogGameCanvas.heldKeys = FrogGameCanvas.keysDown;
        FrogGameCanvas.pressedBits = 0;
        FrogGameCanvas.releasedBits = 0;
    }

    /**
     * Each screen change made through here clears all key state, so the key that caused the change
     * is not also seen by the next screen.
     */
    private void setState(final int newState) {
        this.screen = newState;
        clearKeys();
    }

    public static final synchronized void clearKeys() {
        FrogGameCanvas.keysDown = 0;
        FrogGameCanvas.pressedBits = 0;
        FrogGameCanvas.releasedBits = 0;
        FrogGameCanvas.heldKeys = 0;
        FrogGameCanvas.pressedKeys = 0;
        FrogGameCanvas.releasedKeys = 0;
    }

    // Maps a key code (digit keys first, then device-specific soft/navigation keys) to a key bit
    private static int keyToMask(final int keyCode) {
        // Negative device codes are made positive before lookup. Digit keys 2, 8, 4, 6 and 5 share
        // the bits for up (2048), down (4096), left (8192), right (16384) and fire (32768); star
        // and pound get 65536 and 131072. Other digits use 1 << (code - 47), so KEY_NUM0 (48)
        // gives 2 and KEY_NUM9 (57) gives 1024. Unknown codes give 0.
        final int rawCode = (keyCode < 0) ? (-keyCode) : keyCode;
        int bit = 0;
        if (rawCode == Canvas.KEY_POUND) {
            bit = 131072;
        } else if (rawCode == Canvas.KEY_STAR) {
            bit = 65536;
        } else if (rawCode == Canvas.KEY_NUM5) {
            bit = 32768;
        } else if (rawCode == Canvas.KEY_NUM2) {
            bit = 2048;
        } else if (rawCode == Canvas.KEY_NUM8) {
            bit = 4096;
        } else if (rawCode == Canvas.KEY_NUM4) {
            bit = 8192;
        } else if (rawCode == Canvas.KEY_NUM6) {
            bit = 16384;
        } else if (rawCode >= Canvas.KEY_NUM0 && rawCode <= Canvas.KEY_NUM9) {
            bit = 1 << rawCode - 47;
        } else {
            // Non-digit codes depend on the layout. Layouts 0 and 2 map codes 1 to 4 to up, down,
            // left and right, 5 to fire, 6 to the left soft bit 262144 and 7 to the right soft bit
            // 524288. Layout 1 uses 1, 6, 2 and 5 for the directions, and 20, 22 and 21 for fire,
            // left soft and right soft.
            switch (FrogGameCanvas.keyLayout) {
                case 0:
                case 2: {
                    if (rawCode == 5) {
                        bit = 32768;
                        break;
                    }
                    if (rawCode == 6) {
                        bit = 262144;
                        break;
                    }
                    if (rawCode == 7) {
                        bit = 524288;
                        break;
                    }
                    if (rawCode == 1) {
                        bit = 2048;
                        break;
                    }
                    if (rawCode == 2) {
                        bit = 4096;
                        break;
                    }
                    if (rawCode == 3) {
                        bit = 8192;
                        break;
                    }
                    if (rawCode == 4) {
                        bit = 16384;
                        break;
                    }
                    break;
                }
                case 1: {
                    if (rawCode == 20) {
                        bit = 32768;
                        break;
                    }
                    if (rawCode == 22) {
                        bit = 262144;
                        break;
                    }
                    if (rawCode == 21) {
                        bit = 524288;
                        break;
                    }
                    if (rawCode == 1) {
                        bit = 2048;
                        break;
                    }
                    if (rawCode == 6) {
                        bit = 4096;
                        break;
                    }
                    if (rawCode == 2) {
                        bit = 8192;
                        break;
                    }
                    if (rawCode == 5) {
                        bit = 16384;
                        break;
                    }
                    break;
                }
            }
        }
        return bit;
    }

    /**
     * Returns to the main menu: stops the music, frees the face image, reloads the menu animation
     * and the SMS counters. With won true the cursor starts on entry 1, and choosing it resumes
     * the current level rather than restarting it.
     */
    protected final void showMenu(final boolean won) {
        if (this.music != null) {
            this.music.stop();
        }
        this.faceImage = null;
        this.won = won;
        // The entry and the animation set start equal, and that set plays through before any input
        // is accepted.
        this.animFrame = this.menuIndex = this.won ? 1 : 0;
        this.animating = true;
        this.loadMenuAnim();
        this.screen = 2;
        this.actionDone = false;
        this.loadSmsCount();
    }

    private void loadMenuAnim() {
        this.menuAnim = new Animation("/menu.bin");
    }

    private static void fillBackground(final int color, final Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(color);
        g.fillRect(0, 0, 240, 320);
    }

    /**
     * Advances the menu animation one step per paint while animating and clears the flag when the
     * set ends; updateMenu only waits on that flag.
     */
    private void drawMenu(final Graphics g) {
        fillBackground(0, g);
        if (this.animating) {
            this.menuAnim.update(this.animFrame, 1);
            if (this.menuAnim.isFinished(this.animFrame)) {
                this.animating = false;
            }
        }
        this.menuAnim.paint(this.animFrame, g, 120, 160);
    }

    /**
     * Down or right moves to the next entry and plays set menuIndex. Up or left moves back and
     * plays set 8 - menuIndex, so going back to entries 3, 2, 1 and 0 plays sets 5, 6, 7 and 8.
     * Moving back onto entry 4, by wrapping from 0, shows set 4 without animating.
     */
    private void updateMenu() {
        if (this.animating) {
            return;
        }
        // Drops the shared background so settings and help reload it the next time they are drawn.
        this.backgroundImage = null;
        if (wasPressed(4096) || wasPressed(16384)) {
            // Entry 4 wraps round to 0.
            ++this.menuIndex;
            if (this.menuIndex == 5) {
                this.menuIndex = 0;
            }
            this.animating = true;
            this.animFrame = this.menuIndex;
        } else if (wasPressed(2048) || wasPressed(8192)) {
            --this.menuIndex;
            if (this.menuIndex < 0) {
                this.menuIndex = 4;
            }
            if (this.menuIndex == 4) {
                this.animFrame = 4;
            } else {
                this.animating = true;
                this.animFrame = 8 - this.menuIndex;
            }
        } else if (wasPressed(32768) || wasPressed(262144)) {
            // Fire or the left soft key activates the current entry.
            switch (this.menuIndex) {
                case 0: {
                    // Entry 0 resets the tutorial hints and shows the controls text; when the
                    // story ends or is skipped, level 1 starts.
                    if (!this.actionDone) {
                        FrogGameCanvas.tutorialStep = 0;
                        this.level = 1;
                        this.actionDone = true;
                        this.showStory("               操作指南|   使用2、8、4、6，或导航键调节轨迹球的位置，确认青蛙跳出的方向，5键或导航中键控制力度。|使青蛙跳向目标位置，在规定步数和时间内完成所有目标即可过关。", 0, true);
                        collectGarbage();
                    }
                    break;
                }
                case 1: {
                    collectGarbage();
                    // When the menu was opened from a level, entry 1 returns to it unchanged.
                    if (this.won) {
                        this.setState(3);
                        break;
                    }
                    if (!this.actionDone) {
                        this.actionDone = true;
                        // With neither purchase complete it starts level 1 directly; once the full
                        // game (4 messages) or level saving (3 messages) is complete, it opens
                        // level select instead.
                        if (this.smsStageOne < 4 && this.smsStageTwo < 3) {
                            this.level = 1;
                            this.startLevel();
                            collectGarbage();
                            break;
                        }
                        this.setState(12);
                        break;
                    }
                    break;
                }
                case 2: {
                    // Settings works on a copy of the current sound setting.
                    this.musicOn = this.soundEnabled;
                    this.setState(5);
                    break;
                }
                case 3: {
                    // The help text is one UTF string read from the resource. If reading fails,
                    // nothing is shown and the menu stays; the stream is closed in both cases.
                    final DataInputStream dis = new DataInputStream(this.getClass().getResourceAsStream("/help.bin"));
                    try {
                        this.showMessage(dis.readUTF(), 2, "帮助");
                    } catch (IOException e) {
                    } finally {
                        try {
                            dis.close();
                        } catch (IOException e) {
                        }
                    }
                    break;
                }
                case 4: {
                    // The run loop exits at its next check and destroys the MIDlet.
                    this.exitRequested = true;
                    break;
                }
            }
        }
    }

    /**
     * Wraps the text to 210 px and shows it as a paged list that returns to nextState.
     */
    private void showMessage(final String text, final int nextState, final String title) {
        this.menuLines = Tools.wrapText(FrogGameCanvas.smallFont, text, 210);
        this.showMessagePages(this.menuLines, nextState, title);
    }

    private void showMessagePages(final String[] pages, final int nextState, final String title) {
        this.nextState = nextState;
        this.titleText = title;
        this.menuLines = pages;
        // lastMenuPage is the index of the last page of 10 lines. For example, 25 lines give 2,
        // and the footer then reads 1/3 to 3/3.
        this.lastMenuPage = (this.menuLines.length - 1) / 10;
        this.menuPage = 0;
        this.setState(6);
    }

    /**
     * Draws up to two lines of pageLines starting at textPage. The loop counter only limits how
     * many lines are drawn; the line actually drawn is textPage + row.
     */
    private final void drawPageText(final Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setGrayScale(0);
        if (this.pageLines != null) {
            int row = 0;
            for (int i = this.textPage; i < this.textPage + 2 && i < this.pageLines.length; ++i) {
                g.drawString(this.pageLines[this.textPage + row], this.textX, this.textBaseY + row * FrogGameCanvas.lineHeight, 0);
                ++row;
            }
        }
    }

    /**
     * The settings background is loaded once and kept until the menu drops it.
     */
    private void drawSettings(final Graphics g) {
        if (this.backgroundImage == null) {
            this.backgroundImage = Tools.loadImage("/helpback.png");
        }
        g.drawImage(this.backgroundImage, 0, 0, 0);
        g.setColor(0);
        g.drawString("设置", 120, FrogGameCanvas.titleY, Graphics.HCENTER | Graphics.BASELINE);
        g.setColor(0, 0, 255);
        g.drawString("背景音乐:" + (this.musicOn ? "开" : "关"), 120, 150, Graphics.HCENTER | Graphics.TOP);
        g.setColor(0);
        drawSoftKeys(g, "确定", "返回");
    }

    /**
     * Any direction flips the working copy; confirm commits it and saves it, and the right soft
     * key leaves without saving.
     */
    private void updateSettings() {
        if (wasPressed(8192) || wasPressed(16384) || wasPressed(2048) || wasPressed(4096)) {
            this.musicOn = !this.musicOn;
        } else if (wasPressed(32768) || wasPressed(262144)) {
            this.soundEnabled = this.musicOn;
            this.saveSettings();
            this.setState(2);
        } else if (wasPressed(524288)) {
            this.setState(2);
        }
    }

    /**
     * The sound record holds two bytes, where 1 means on. If the record is missing or shorter than
     * two bytes, both options are turned on.
     */
    private void loadSettings() {
        final byte[] data = Tools.accessRecord(true, null, "sound");
        if (data != null && data.length > 1) {
            this.soundEnabled = (data[0] == 1);
            this.effectsEnabled = (data[1] == 1);
        } else {
            this.soundEnabled = true;
            this.effectsEnabled = true;
        }
    }

    /**
     * Writes the same two-byte layout that loadSettings reads.
     */
    private void saveSettings() {
        final byte[] settings = { (byte) (this.soundEnabled ? 1 : 0), (byte) (this.effectsEnabled ? 1 : 0) };
        Tools.accessRecord(false, settings, "sound");
    }

    /**
     * Clears the screen to black, then draws the current screen. paintDone stays false during the
     * call, so the loop does not start a tick in the middle of a paint. Any exception is caught
     * and kept in errorText, so one failed frame does not stop later painting.
     */
    protected final synchronized void paint(final Graphics g) {
        this.paintDone = false;
        g.setFont(FrogGameCanvas.smallFont);
        fillBackground(0, g);
        try {
            switch (this.screen) {
                case 0: {
                    this.logoAnim.paint(0, g, 120, 160);
                    break;
                }
                case 1: {
                    this.drawFace(g, 120, 160);
                    break;
                }
                case 2: {
                    this.drawMenu(g);
                    break;
                }
                case 3: {
                    // Game screen: the map, then the sprites in list order (ascending z after
                    // sortSprites), then either the purchase panel, the story page, or the HUD
                    // with an optional pause box; the tutorial hints go on top of all of them.
                    FrogGameCanvas.levelMap.paint(g);
                    FrogGameCanvas.spriteIndex = 0;
                    while (FrogGameCanvas.spriteIndex < FrogGameCanvas.sprites.size()) {
                        final Sprite sprite = (Sprite) FrogGameCanvas.sprites.elementAt(FrogGameCanvas.spriteIndex);
                        sprite.paint(g);
                        ++FrogGameCanvas.spriteIndex;
                    }
                    if (this.purchaseOpen) {
                        this.drawPurchaseMenu(g);
                    } else if (this.showingPage) {
                        g.drawImage(this.dialogImage, 0, 320 - this.dialogImage.getHeight(), 0);
                        this.drawPageText(g);
                    } else {
                        if (this.dialogBox != null) {
                            this.dialogBox.paint(g);
                        }
                        // HUD layout: lives top-left, time top-right, steps bottom-left and level
                        // bottom-right, each drawn as a digit strip.
                        g.drawImage(this.liveIcon, 10, 2, 0);
                        this.drawNumber(FrogGameCanvas.frog.lives, 25, 4, g);
                        g.drawImage(this.timeIcon, 190, 0, 0);
                        this.drawNumber(FrogGameCanvas.frog.time, 210, 4, g);
                        g.drawImage(this.stepIcon, 5, 320 - this.stepIcon.getHeight() - 2, 0);
                        this.drawNumber(FrogGameCanvas.frog.steps, 40, 308, g);
                        g.drawImage(this.levelIcon, 180, 320 - this.levelIcon.getHeight() - 2, 0);
                        this.drawNumber(this.level, 210, 308, g);
                        if (this.paused) {
                            g.setColor(0);
                            g.setClip(0, 0, 240, 320);
                            g.fillRect(100, 148, 40, 24);
                            Tools.drawText(g, "暂停", 120, 164, Graphics.HCENTER | Graphics.BASELINE);
                            g.setColor(0);
                            g.fillRect(0, 320 - FrogGameCanvas.lineHeight - 2, 240, FrogGameCanvas.lineHeight + 2);
                            g.setColor(0xFFFFFF);
                            drawSoftKeys(g, "主菜单", "继续");
                        }
                    }
                    this.drawHints(g);
                    break;
                }
                case 5: {
                    this.drawSettings(g);
                    break;
                }
                case 6: {
                    this.drawMessageList(g);
                    break;
                }
                case 8: {
                    this.drawGameOver(g);
                    break;
                }
                case 9: {
                    this.drawVictory(g);
                    break;
                }
                case 10: {
                    this.drawStory(g);
                    break;
                }
                case 11: {
                    this.drawPurchaseMenu(g);
                    break;
                }
                case 12: {
                    this.drawLevelSelect(g);
                    break;
                }
                case 13: {
                    g.setColor(0xFFFFFF);
                    if (FrogGameCanvas.frameCount % 16L > 8L) {
                        g.drawString("载入中...", 120, 160, Graphics.HCENTER | Graphics.BASELINE);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // The stored text holds the screen number and the exception text; it is drawn only
            // when debugMode is set.
            this.errorText = "draw:" + this.screen + e.toString();
            e.printStackTrace();
        }
        if (FrogGameCanvas.debugMode && this.errorText != null) {
            g.setClip(0, 0, 240, 320);
            g.setGrayScale(255);
            g.drawString(this.errorText, 0, 0, 0);
        }
        // The purchase animation is drawn over whatever screen was painted.
        if (this.purchaseAnimating) {
            this.drawPurchaseAnim(g);
        }
        this.paintDone = true;
    }

    /**
     * Wraps the text at 200 px and rewinds to the first two lines.
     */
    private void splitPage(final String text) {
        this.textPage = 0;
        this.pageLines = Tools.wrapText(FrogGameCanvas.smallFont, text, 200);
    }

    /**
     * Shows the hint for tutorialStep 0 to 3 at fixed positions; stage 4 and above draw nothing.
     */
    private void drawHints(final Graphics g) {
        if (FrogGameCanvas.tutorialStep >= 4) {
            return;
        }
        g.setColor(0xFFFF00);
        switch (FrogGameCanvas.tutorialStep) {
            case 0: {
                drawOutlinedText(g, "按4,6键选方向", 12, 160, 0, 0xFFFFFF, 0);
                break;
            }
            case 1: {
                drawOutlinedText(g, "长按5或中键蓄力", 12, 170, 0, 0xFFFF00, 0);
                break;
            }
            case 2: {
                drawOutlinedText(g, "抬起5或中键跳起", 12, 180, 0, 0xFF0000, 0xFFFF00);
                break;
            }
            case 3: {
                drawOutlinedText(g, "你可以附着和跳到", 120, 30, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0);
                drawOutlinedText(g, "任意一处，在规定", 120, 50, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0);
                drawOutlinedText(g, "的时间和步数内吃", 120, 70, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0);
                drawOutlinedText(g, "掉所有的闪烁点过", 120, 90, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0);
                drawOutlinedText(g, "关!", 120, 110, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0);
                break;
            }
        }
    }

    /**
     * Draws an outline by painting the text four times at one-pixel offsets in outlineColor, then
     * once on top in textColor.
     */
    private static void drawOutlinedText(final Graphics g, final String text, final int x, final int y, final int anchor, final int outlineColor, final int textColor) {
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(textColor);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Also handles the victory screen's input: fire goes to the next level, or after level 10 back
     * to the menu with won set, and the picture is then released.
     */
    private void drawVictory(final Graphics g) {
        if (this.overlayImage == null) {
            this.overlayImage = Tools.loadImage("/vec.png");
        }
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(this.overlayImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        g.setColor(0xFFFFFF);
        g.drawString("胜利", 120, 320 - FrogGameCanvas.lineHeight, Graphics.HCENTER | Graphics.BASELINE);
        if (wasPressed(32768)) {
            if (this.level < 10) {
                ++this.level;
                this.startLevel();
            } else {
                this.showMenu(true);
            }
            this.overlayImage = null;
            System.gc();
        }
    }

    /**
     * One tick latches the keys, updates the purchase animation or the current screen, repaints
     * and waits for the paint, then sleeps for the rest of 33 ms, which gives about 30 ticks per
     * second. A tick that takes longer than 33 ms is followed by the next one at once.
     */
    public final void run() {
        while (!this.exitRequested) {
            final long loopStart = System.currentTimeMillis();
            // Ticks run only while the loop is not frozen and the previous paint has finished.
            if (!this.frozen && this.paintDone) {
                ++FrogGameCanvas.frameCount;
                latchKeys();
                if (this.purchaseAnimating) {
                    this.updatePurchaseAnim();
                } else {
                    try {
                        switch (this.screen) {
                            case 0: {
                                this.logoAnim.update(0, 1);
                                if (this.logoAnim.isFinished(0)) {
                                    this.finishLogo();
                                }
                                break;
                            }
                            case 1: {
                                if (anyKeyHeld()) {
                                    this.showMenu(false);
                                }
                                break;
                            }
                            case 2: {
                                this.updateMenu();
                                break;
                            }
                            case 3: {
                                // While paused, music is stopped every frame. Right soft resumes;
                                // left soft returns to the menu through showMenu(true), which puts
                                // the cursor on continue.
                                if (this.paused) {
                                    if (this.music != null) {
                                        this.music.stop();
                                    }
                                    if (wasPressed(524288)) {
                                        this.paused = false;
                                    } else if (wasPressed(262144)) {
                                        this.showMenu(true);
                                        this.paused = false;
                                    }
                                    break;
                                }
                                // A story page blocks play: any direction or fire shows the next
                                // two lines, and a press after the last pair closes the page.
                                if (this.showingPage) {
                                    if (wasPressed(4096) || wasPressed(8192) || wasPressed(2048) || wasPressed(16384) || wasPressed(32768)) {
                                        if (this.textPage + 2 < this.pageLines.length) {
                                            this.textPage += 2;
                                        } else {
                                            this.showingPage = false;
                                            this.pageLines = null;
                                        }
                                    }
                                    break;
                                }
                                // While the purchase panel is open, play is halted; the panel's
                                // input is read in drawPurchaseMenu.
                                if (this.purchaseOpen) {
                                    break;
                                }
                                // The music follows soundEnabled on every tick.
                                if (this.soundEnabled) {
                                    this.music.play();
                                } else {
                                    this.music.stop();
                                }
                                // Sorting first means the sprites update, and later paint, in
                                // ascending z order.
                                this.sortSprites();
                                // Counts Target sprites after each update; when none remain the
                                // victory screen follows.
                                int targetCount = 0;
                                FrogGameCanvas.spriteIndex = 0;
                                while (FrogGameCanvas.spriteIndex < FrogGameCanvas.sprites.size()) {
                                    final Sprite sprite = (Sprite) FrogGameCanvas.sprites.elementAt(FrogGameCanvas.spriteIndex);
                                    sprite.update();
                                    if (sprite instanceof Target) {
                                        ++targetCount;
                                    }
                                    ++FrogGameCanvas.spriteIndex;
                                }
                                if (targetCount == 0) {
                                    this.setState(9);
                                }
                                // The intro scroll runs after the sprite updates. The dialog box
                                // starts only when the scroll is back at 0, and it updates on each
                                // tick after that. Starting from scrollX 0, a 480 px wide map
                                // takes 120 ticks to scroll right and 120 to scroll back, about 8
                                // seconds.
                                if (this.levelIntro) {
                                    if (this.scrollingRight) {
                                        FrogGameCanvas.levelMap.scrollX += 2;
                                        if (FrogGameCanvas.levelMap.scrollX >= FrogGameCanvas.levelMap.width - 240) {
                                            this.scrollingRight = false;
                                        }
                                    } else {
                                        FrogGameCanvas.levelMap.scrollX -= 2;
                                        if (FrogGameCanvas.levelMap.scrollX <= 0) {
                                            this.levelIntro = false;
                                            if (this.dialogBox != null) {
                                                this.dialogBox.start();
                                            }
                                        }
                                    }
                                } else if (this.dialogBox != null) {
                                    this.dialogBox.update();
                                }
                                break;
                            }
                            case 5: {
                                this.updateSettings();
                                break;
                            }
                            case 6: {
                                this.updateMessageList();
                                break;
                            }
                            case 10: {
                                this.updateStory();
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // serviceRepaints blocks until paint returns, so the frame time measured below
                // includes drawing.
                this.repaint();
                this.serviceRepaints();
                final long elapsed = System.currentTimeMillis() - loopStart;
                if (elapsed < 33L) {
                    sleep(33L - elapsed);
                }
            }
        }
        GameMIDlet.instance.notifyDestroyed();
    }

    /**
     * Interruptions are ignored; the tick simply runs early.
     */
    private static void sleep(final long millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception ex) {
        }
    }

    /**
     * Loads and enters the level in this.level. The loading screen is set and painted first so
     * that it shows while resources load. HUD images, music, frog and map are created on first use
     * and reused after that; each start resets lives to 3, sets steps from levelSteps, and leaves
     * only the frog in the sprite list.
     */
    public final void startLevel() {
        this.setState(13);
        this.repaint();
        this.serviceRepaints();
        if (this.music == null) {
            this.music = new MusicPlayer("0");
        }
        FrogGameCanvas.sprites.removeAllElements();
        if (this.numberImage == null) {
            this.numberImage = Tools.loadImage("/number.png");
        }
        if (this.liveIcon == null) {
            this.liveIcon = Tools.loadImage("/live.png");
            this.timeIcon = Tools.loadImage("/time.png");
            this.stepIcon = Tools.loadImage("/step.png");
            this.levelIcon = Tools.loadImage("/levelp.png");
        }
        if (FrogGameCanvas.frog == null) {
            FrogGameCanvas.frog = new Frog();
        }
        FrogGameCanvas.sprites.addElement(FrogGameCanvas.frog);
        if (FrogGameCanvas.levelMap == null) {
            FrogGameCanvas.levelMap = new LevelMap();
        }
        FrogGameCanvas.frog.lives = 3;
        // The index is level - 1, so level 6 gets 25 steps; a level outside 1 to 10 throws here.
        FrogGameCanvas.frog.steps = this.levelSteps[this.level - 1];
        FrogGameCanvas.levelMap.load(this.level);
        this.dialogBox = null;
        this.dialogImage = null;
        this.showingPage = false;
        // Levels 2, 7 and 10 open with a dialog box and a paged story line that blocks play until
        // it has been read.
        if (this.level == 2 || this.level == 7 || this.level == 10) {
            this.dialogBox = new DialogBox();
            this.dialogImage = Tools.loadImage("/dia");
            this.showingPage = true;
            String storyLine = null;
            if (this.level == 2) {
                storyLine = this.storyTexts[0];
            } else if (this.level == 7) {
                storyLine = this.storyTexts[1];
            } else if (this.level == 10) {
                storyLine = this.storyTexts[2];
            }
            this.splitPage(storyLine);
        }
        FrogGameCanvas.frog.reset();
        // Level 1 gets 120 time units. This is set after frog.reset() so it stays the final value.
        if (this.level == 1) {
            FrogGameCanvas.frog.time = 120;
        }
        this.actionDone = false;
        this.levelIntro = true;
        this.scrollingRight = true;
        // Starting a level unlocks it for level select, and the new maximum is saved together with
        // the SMS counters.
        if (this.maxUnlockedLevel < this.level) {
            this.maxUnlockedLevel = this.level;
        }
        this.saveSmsCount();
        this.purchaseOpen = false;
        // Going through setState clears any keys still held from the previous screen.
        this.setState(3);
    }

    private static void collectGarbage() {
        System.gc();
    }

    /**
     * Paged list of menuLines with the title at titleY and ten lines per page starting at y 35;
     * the page number n/m goes in the right soft-key slot.
     */
    private void drawMessageList(final Graphics g) {
        if (this.backgroundImage == null) {
            this.backgroundImage = Tools.loadImage("/helpback.png");
        }
        g.drawImage(this.backgroundImage, 0, 0, 0);
        g.setColor(0);
        if (this.titleText != null) {
            g.drawString(this.titleText, 120, FrogGameCanvas.titleY, Graphics.HCENTER | Graphics.BASELINE);
        }
        // Page p shows lines p*10 to p*10+9, fewer on the last page.
        final int startIndex = this.menuPage * 10;
        int row = 0;
        for (int i = 0; i < 10 && startIndex + i < this.menuLines.length; ++i) {
            g.drawString(this.menuLines[i + startIndex], 15, 35 + FrogGameCanvas.lineHeight * row, 0);
            ++row;
        }
        drawSoftKeys(g, "确定", (this.menuPage + 1) + "/" + (this.lastMenuPage + 1));
    }

    private void updateMessageList() {
        if (wasPressed(4096)) {
            ++this.menuPage;
            // Paging is clamped to pages 0 through lastMenuPage, with no wrap-around.
            if (this.menuPage >= this.lastMenuPage + 1) {
                this.menuPage = this.lastMenuPage;
            }
        } else if (wasPressed(2048)) {
            // Paging back stops at page 0.
            --this.menuPage;
            if (this.menuPage <= 0) {
                this.menuPage = 0;
            }
        } else if (wasPressed(32768) || wasPressed(262144)) {
            // Fire or the left soft key goes to nextState and frees the lines.
            this.setState(this.nextState);
            this.menuLines = null;
            this.menuPage = 0;
            System.gc();
        }
    }

    /**
     * Scratch array used only while sortSprites runs.
     */
    Sprite[] sortBuffer;

    // Sorts sprites by z and rebuilds the list in reverse order of the sort
    private void sortSprites() {
        // Copies the list, sorts the copy by descending z, then adds it back from last to first,
        // so the list ends in ascending z and higher z paints later, on top. For example, z values
        // 3, 1, 2 sort to 3, 2, 1 and are stored as 1, 2, 3.
        final int spriteCount = FrogGameCanvas.sprites.size();
        if (spriteCount == 0) {
            return;
        }
        this.sortBuffer = new Sprite[spriteCount];
        FrogGameCanvas.sprites.copyInto(this.sortBuffer);
        this.quickSortSprites(0, spriteCount - 1);
        FrogGameCanvas.sprites.removeAllElements();
        for (int i = this.sortBuffer.length - 1; i >= 0; --i) {
            FrogGameCanvas.sprites.addElement(this.sortBuffer[i]);
        }
        this.sortBuffer = null;
    }

    /**
     * Hoare-style quicksort of sortBuffer[left..right] by descending z, using the z of the first
     * element as the pivot; after each partition, each side that has more than one element is
     * sorted recursively.
     */
    private void quickSortSprites(final int left, final int right) {
        int i = left;
        int j = right;
        final int z = this.sortBuffer[i].z;
        while (i < j) {
            // The scans skip elements already on the correct side: larger z stays to the left and
            // smaller z to the right.
            while (this.sortBuffer[i].z > z) {
                ++i;
            }
            while (this.sortBuffer[j].z < z) {
                --j;
            }
            if (i <= j) {
                final Sprite tmp = this.sortBuffer[i];
                this.sortBuffer[i] = this.sortBuffer[j];
                this.sortBuffer[j] = tmp;
                ++i;
                --j;
            }
        }
        if (j > left) {
            this.quickSortSprites(left, j);
        }
        if (i < right) {
            this.quickSortSprites(i, right);
        }
    }

    /**
     * Draws a framed dark panel: three nested border lines in orange, brown and black, an interior
     * filled 4 px in from the edge, and the corner image at each corner.
     */
    private void drawPanel(final Graphics g, final int x, final int y, final int width, final int height) {
        g.setColor(248, 188, 64);
        g.drawLine(x + 9, y, x + width - 9, y);
        g.drawLine(x, y + 9, x, y + height - 9);
        g.drawLine(x + width - 1, y + 9, x + width - 1, y + height - 9);
        g.drawLine(x + 9, y + height - 1, x + width - 9, y + height - 1);
        g.setColor(152, 112, 0);
        g.drawRect(x + 9, y + 1, width - 18, 1);
        g.drawRect(x + 1, y + 9, 1, height - 18);
        g.drawRect(x + width - 3, y + 9, 1, height - 18);
        g.drawRect(x + 9, y + height - 3, width - 18, 1);
        g.setColor(0, 0, 0);
        g.drawLine(x + 9, y + 3, x + width - 9, y + 3);
        g.drawLine(x + 3, y + 9, x + 3, y + height - 9);
        g.drawLine(x + width - 4, y + 9, x + width - 4, y + height - 9);
        g.drawLine(x + 9, y + height - 4, x + width - 9, y + height - 4);
        g.setColor(56, 40, 56);
        g.fillRect(x + 4, y + 4, width - 8, height - 8);
        // One 9x9 corner piece is drawn at all four corners turned or mirrored to fit. The
        // border lines above stop 9 px short of each end to leave room for it.
        Tools.drawRegion(g, this.cornerImage, x, y, 0, 0, 9, 9, javax.microedition.lcdui.game.Sprite.TRANS_NONE);
        Tools.drawRegion(g, this.cornerImage, x + width - 9, y, 0, 0, 9, 9, javax.microedition.lcdui.game.Sprite.TRANS_ROT90);
        Tools.drawRegion(g, this.cornerImage, x, y + height - 9, 0, 0, 9, 9, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180);
        Tools.drawRegion(g, this.cornerImage, x + width - 9, y + height - 9, 0, 0, 9, 9, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT90);
    }

    /**
     * Overlay animation played while purchaseAnimating is set; when purchaseAnimPhase is 0 the
     * screen is cleared behind it.
     */
    Animation purchaseAnim;
    int purchaseAnimPhase = 1;

    private void drawPurchaseAnim(final Graphics g) {
        if (this.purchaseAnimPhase == 0) {
            fillBackground(0, g);
        }
        this.purchaseAnim.paint(this.purchaseAnimId, g, 120, 160);
    }

    /**
     * Steps frame set purchaseAnimId using purchaseAnimParam. With a param of -1 it ends when any
     * key is held; otherwise it ends when the set finishes.
     */
    private void updatePurchaseAnim() {
        this.purchaseAnim.update(this.purchaseAnimId, this.purchaseAnimParam);
        if ((this.purchaseAnimParam == -1 && anyKeyHeld()) || (this.purchaseAnimParam != -1 && this.purchaseAnim.isFinished(this.purchaseAnimId))) {
            this.purchaseAnimating = false;
        }
    }

    /**
     * Game-over screen: the music is stopped on every frame, and fire returns to the menu with no
     * level to continue, releasing the picture.
     */
    private void drawGameOver(final Graphics g) {
        if (this.music != null) {
            this.music.stop();
        }
        if (this.overlayImage == null) {
            this.overlayImage = Tools.loadImage("/gameover.png");
        }
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(this.overlayImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        if (wasPressed(32768)) {
            this.showMenu(false);
            this.overlayImage = null;
            System.gc();
        }
    }

    /**
     * Draws the decimal digits of value from a strip of 8 px wide glyphs for 0 to 9. Each digit is
     * clipped to its 8x10 cell and the strip is shifted left by digit*8 so only that glyph shows.
     * For 25 at x 25, the digit 2 uses a clip at x 25 with the strip at x 9, and the digit 5 uses
     * a clip at x 33 with the strip at x -7.
     */
    private void drawNumber(final int value, final int x, final int y, final Graphics g) {
        final String digits = String.valueOf(value);
        for (int pos = 0; pos < digits.length(); ++pos) {
            final int digit = digits.charAt(pos) - '0';
            g.setClip(x + pos * 8, y, 8, 10);
            g.drawImage(this.numberImage, x + 8 * pos - digit * 8, y, 0);
        }
        // Restores the full clip for later drawing.
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Opens the purchase panel over the level; if smsStageOne has already reached 4, it goes
     * straight to game over instead. Otherwise it wraps each option to 210 px, notes where each
     * one starts, sizes the panel and opens it.
     */
    public final void startPurchase() {
        if (this.smsStageOne >= 4) {
            this.setState(8);
            return;
        }
        this.listBackImage = Tools.loadImage("/rect.png");
        this.selectImage = Tools.loadImage("/selectbutton.png");
        this.selectedOption = 0;
        this.purchaseStatus = 0;
        final Vector lines = new Vector();
        // Once level saving is complete (3 messages), that option is left out, so display
        // positions 0, 1 and 2 map to purchaseOptions 0, 1 and 3.
        this.optionCount = (this.smsStageTwo >= 3) ? 3 : 4;
        final int[] optionMap = (this.optionCount == 3) ? new int[] { 0, 1, 3 } : new int[] { 0, 1, 2, 3 };
        for (int i = 0; i < this.optionCount; ++i) {
            this.optionStartIndex[i] = lines.size();
            final String[] split = Tools.wrapText(FrogGameCanvas.smallFont, this.purchaseOptions[optionMap[i]], 210);
            for (int j = 0; j < split.length; ++j) {
                lines.addElement(split[j]);
            }
        }
        this.optionLines = new String[lines.size()];
        lines.copyInto(this.optionLines);
        // For example, 6 wrapped lines with a lineHeight of 16 give a 126 px panel whose top is at
        // y 194.
        this.purchaseBoxHeight = this.optionLines.length * FrogGameCanvas.lineHeight + 30;
        this.purchaseOpen = true;
        // The default highlight is the last option; this overrides the 0 set earlier.
        this.selectedOption = this.optionCount - 1;
    }

    /**
     * Draws the purchase panel and also handles its input. Status 0 lists the options, with a box
     * on each option and the selection image on the chosen one; status 1 shows the sending notice;
     * status 2 shows a failure message that the left soft key dismisses back to the list.
     */
    private void drawPurchaseMenu(final Graphics g) {
        this.drawPanel(g, 0, 320 - this.purchaseBoxHeight, 240, this.purchaseBoxHeight);
        g.setClip(0, 0, 240, 320);
        g.setColor(0xFFFFFF);
        if (this.purchaseStatus == 0) {
            for (int i = 0; i < this.optionLines.length; ++i) {
                g.drawString(this.optionLines[i], 27, 320 - this.purchaseBoxHeight + 8 + i * FrogGameCanvas.lineHeight, 0);
            }
            for (int i = 0; i < this.optionCount; ++i) {
                g.drawImage(this.listBackImage, 8, 320 - this.purchaseBoxHeight + 8 + this.optionStartIndex[i] * FrogGameCanvas.lineHeight, 0);
            }
            g.drawImage(this.selectImage, 8, 320 - this.purchaseBoxHeight + 8 + this.optionStartIndex[this.selectedOption] * FrogGameCanvas.lineHeight, 0);
            drawSoftKeys(g, "确定", null);
            // Left or up moves back and right or down moves forward, both wrapping round.
            if (wasPressed(8192) || wasPressed(2048)) {
                --this.selectedOption;
                if (this.selectedOption < 0) {
                    this.selectedOption = this.optionCount - 1;
                }
            } else if (wasPressed(16384) || wasPressed(4096)) {
                ++this.selectedOption;
                if (this.selectedOption >= this.optionCount) {
                    this.selectedOption = 0;
                }
            } else if (wasPressed(262144) || wasPressed(32768) || wasPressed(64)) {
                // Maps the highlighted position to an action; when only three options are shown,
                // position 2 is the full-game purchase.
                if (this.selectedOption == 0) {
                    this.pendingAction = 1;
                } else if (this.selectedOption == 1) {
                    this.pendingAction = 2;
                } else if (this.selectedOption == 2) {
                    if (this.optionCount == 3) {
                        this.pendingAction = 6;
                        // The count word depends on how many messages are still to send: with
                        // smsStageOne at 1, the index is 4 - 1 - 1 = 2, the third word, meaning
                        // three messages.
                        this.resultLines = Tools.wrapText(FrogGameCanvas.smallFont, "系统将" + this.chineseNumerals[4 - this.smsStageOne - 1] + "次发送短信，请连续按确定键，即可开始精彩游戏", 200);
                    } else {
                        this.pendingAction = 3;
                        // Level saving needs 3 messages, so with smsStageTwo at 0 the index is 3 -
                        // 0 - 1 = 2.
                        this.resultLines = Tools.wrapText(FrogGameCanvas.smallFont, "系统将" + this.chineseNumerals[3 - this.smsStageTwo - 1] + "次发送短信，请连续按确定键，即可开始精彩游戏", 200);
                    }
                } else if (this.selectedOption == 3) {
                    this.pendingAction = 6;
                    this.resultLines = Tools.wrapText(FrogGameCanvas.smallFont, "系统将" + this.chineseNumerals[4 - this.smsStageOne - 1] + "次发送短信，请连续按确定键，即可开始精彩游戏", 200);
                }
                // Switches to the sending view and paints it at once, before the sending thread
                // starts.
                this.purchaseStatus = 1;
                this.repaint();
                this.serviceRepaints();
                // Sending runs on its own thread so the loop keeps ticking; the thread reads
                // pendingAction and the counters from this canvas.
                new Thread() {
                    boolean success;
                    private final FrogGameCanvas outer;

                    {
                        this.outer = FrogGameCanvas.this;
                        this.success = true;
                    }

                    public final synchronized void run() {
                        try {
                            if (this.outer.pendingAction == 6) {
                                // Sends the remaining full-game messages, with ids 6 to 9 taken
                                // from the current count, and saves the counter after each success
                                // so an interrupted purchase continues where it stopped. A failed
                                // send throws to leave the loop with success false.
                                while (this.outer.smsStageOne < 4 && !this.outer.stopSending) {
                                    this.success = this.outer.smsSender.send(this.outer.smsStageOne + 6, this.outer.smsConfirm);
                                    if (!this.success) {
                                        throw new Exception();
                                    }
                                    ++this.outer.smsStageOne;
                                    this.outer.saveSmsCount();
                                }
                            } else if (this.outer.pendingAction == 3) {
                                // Does the same for level saving, with ids 3 to 5.
                                while (this.outer.smsStageTwo < 3 && !this.outer.stopSending) {
                                    this.success = this.outer.smsSender.send(this.outer.smsStageTwo + 3, this.outer.smsConfirm);
                                    if (!this.success) {
                                        throw new Exception();
                                    }
                                    ++this.outer.smsStageTwo;
                                    this.outer.saveSmsCount();
                                }
                            } else {
                                // Retry and revive are one message each, using the action number
                                // as the id.
                                this.success = this.outer.smsSender.send(this.outer.pendingAction, this.outer.smsConfirm);
                            }
                        } catch (Exception ex) {
                        }
                        // On success, retry restarts the level, revive restores 3 lives and resets
                        // the frog, level saving either marks the offer panel as succeeded or
                        // returns to the menu, and the full game returns to the menu.
                        if (this.success) {
                            if (this.outer.pendingAction == 1) {
                                this.outer.startLevel();
                                this.outer.purchaseOpen = false;
                            } else if (this.outer.pendingAction == 2) {
                                FrogGameCanvas.frog.lives = 3;
                                FrogGameCanvas.frog.reset();
                                this.outer.purchaseOpen = false;
                            } else if (this.outer.pendingAction == 3) {
                                if (this.outer.levelSaveOffer) {
                                    this.outer.purchaseResult = 3;
                                } else {
                                    this.outer.purchaseOpen = false;
                                    this.outer.showMenu(false);
                                }
                            } else if (this.outer.pendingAction == 6) {
                                this.outer.purchaseOpen = false;
                                this.outer.showMenu(false);
                            }
                        } else if (12 == this.outer.screen) {
                            // A failure is shown on the level-select offer when that screen is up,
                            // and in the panel's failure view otherwise.
                            this.outer.purchaseResult = 2;
                        } else {
                            this.outer.purchaseStatus = 2;
                        }
                    }
                }.start();
            } else if (wasPressed(524288)) {
                // Declining the purchase ends the level with game over.
                this.setState(8);
            }
        } else if (this.purchaseStatus == 1) {
            // The sending notice uses 4 px of extra line spacing.
            for (int i = 0; i < this.resultLines.length; ++i) {
                g.drawString(this.resultLines[i], 20, 320 - this.purchaseBoxHeight + 8 + i * (FrogGameCanvas.lineHeight + 4), 0);
            }
        } else if (this.purchaseStatus == 2) {
            // The left soft key returns to the option list for another try.
            g.drawString("发送失败!", 120, 320 - this.purchaseBoxHeight + 30, Graphics.HCENTER | Graphics.BASELINE);
            drawSoftKeys(g, "确定", null);
            if (wasPressed(262144)) {
                this.purchaseStatus = 0;
            }
        }
    }

    /**
     * The smscount record: byte 0 is the full-game count, byte 1 the level-saving count and byte 2
     * the highest unlocked level.
     */
    public final void saveSmsCount() {
        final byte[] smsStatus = { this.smsStageOne, this.smsStageTwo, (byte) this.maxUnlockedLevel };
        Tools.accessRecord(false, smsStatus, "smscount");
    }

    /**
     * Reads the same three bytes; if there is no record, the current values are kept.
     */
    private void loadSmsCount() {
        final byte[] smsStatus = Tools.accessRecord(true, null, "smscount");
        if (smsStatus != null) {
            this.smsStageOne = smsStatus[0];
            this.smsStageTwo = smsStatus[1];
            this.maxUnlockedLevel = smsStatus[2];
        }
    }

    /**
     * Level select, drawing and input in one method. Ten rows are placed 15 px apart from y 90,
     * each built from clipped pieces of the level and digit images, and the pointer sits beside
     * the selected row.
     */
    private void drawLevelSelect(final Graphics g) {
        g.setColor(255, 255, 255);
        g.drawString("请选择关卡", 120, FrogGameCanvas.titleY, Graphics.HCENTER | Graphics.BASELINE);
        if (this.levelNumImage == null) {
            this.levelNumImage = Tools.loadImage("/levelnum.png");
        }
        if (this.levelSelectImage == null) {
            this.levelSelectImage = Tools.loadImage("/level.png");
        }
        if (this.pointImage == null) {
            this.pointImage = Tools.loadImage("/point.png");
        }
        for (int i = 0; i < 10; ++i) {
            // The level image is shown twice through 13x13 clips: its first 13 columns at x 95,
            // and its columns 14 to 26 (drawn from x 121) at x 135.
            g.setClip(95, 15 * i + 90, 13, 13);
            g.drawImage(this.levelSelectImage, 95, 15 * i + 90, 0);
            g.setClip(135, 90 + 15 * i, 13, 13);
            g.drawImage(this.levelSelectImage, 121, 90 + 15 * i, 0);
            // The digit strip has 10 px glyphs. Rows 0 to 8 clip a 10 px cell at x 114 and shift
            // the strip left by 10*i, which shows glyph i; row 9 clips 20 px from x 109, which
            // shows strip columns 90 to 109.
            g.setClip(109 + ((i != 9) ? 5 : 0), 15 * i + 90, (i != 9) ? 10 : 20, 10);
            g.drawImage(this.levelNumImage, 109 - 10 * i + ((i != 9) ? 5 : 0), 15 * i + 90, 0);
        }
        g.setClip(0, 0, 240, 320);
        // The pointer's y is 4 px above the top of the selected row.
        g.drawImage(this.pointImage, 145, 15 * this.selectedLevel + 90 - 4, 0);
        // While the offer panel is up, it takes all input and the cursor does not move.
        if (this.levelSaveOffer) {
            this.drawPanel(g, 0, 270, 240, 50);
            g.setClip(0, 0, 240, 320);
            g.setColor(0xFFFFFF);
            if (this.purchaseResult == 2) {
                g.drawString("发送失败!", 120, 287, Graphics.HCENTER | Graphics.BASELINE);
                if (wasPressed(262144)) {
                    this.purchaseResult = 0;
                }
                drawSoftKeys(g, "确定", null);
            } else if (this.purchaseResult == 1) {
                g.drawString("正在发送!", 120, 287, Graphics.HCENTER | Graphics.BASELINE);
            } else if (this.purchaseResult == 3) {
                g.drawString("发送成功!", 120, 287, Graphics.HCENTER | Graphics.BASELINE);
                if (wasPressed(262144)) {
                    this.purchaseResult = 0;
                    this.levelSaveOffer = false;
                }
                drawSoftKeys(g, "确定", null);
            } else {
                g.drawString("您还未开启关卡保存功能", 120, 287, Graphics.HCENTER | Graphics.BASELINE);
                g.drawString("只需4.5元即刻开启", 120, 287 + FrogGameCanvas.lineHeight, Graphics.HCENTER | Graphics.BASELINE);
                // Accepting starts the level-saving send on a thread with the same body as the
                // purchase panel's, with pendingAction fixed at 3; the result then sets
                // purchaseResult to 3 or 2.
                if (wasPressed(32768) || wasPressed(262144)) {
                    this.pendingAction = 3;
                    new Thread() {
                        boolean success;
                        private final FrogGameCanvas outer;

                        {
                            this.outer = FrogGameCanvas.this;
                            this.success = true;
                        }

                        public final synchronized void run() {
                            try {
                                if (this.outer.pendingAction == 6) {
                                    while (this.outer.smsStageOne < 4 && !this.outer.stopSending) {
                                        this.success = this.outer.smsSender.send(this.outer.smsStageOne + 6, this.outer.smsConfirm);
                                        if (!this.success) {
                                            throw new Exception();
                                        }
                                        ++this.outer.smsStageOne;
                                        this.outer.saveSmsCount();
                                    }
                                } else if (this.outer.pendingAction == 3) {
                                    while (this.outer.smsStageTwo < 3 && !this.outer.stopSending) {
                                        this.success = this.outer.smsSender.send(this.outer.smsStageTwo + 3, this.outer.smsConfirm);
                                        if (!this.success) {
                                            throw new Exception();
                                        }
                                        ++this.outer.smsStageTwo;
                                        this.outer.saveSmsCount();
                                    }
                                } else {
                                    this.success = this.outer.smsSender.send(this.outer.pendingAction, this.outer.smsConfirm);
                                }
                            } catch (Exception ex) {
                            }
                            if (this.success) {
                                if (this.outer.pendingAction == 1) {
                                    this.outer.startLevel();
                                    this.outer.purchaseOpen = false;
                                } else if (this.outer.pendingAction == 2) {
                                    FrogGameCanvas.frog.lives = 3;
                                    FrogGameCanvas.frog.reset();
                                    this.outer.purchaseOpen = false;
                                } else if (this.outer.pendingAction == 3) {
                                    if (this.outer.levelSaveOffer) {
                                        this.outer.purchaseResult = 3;
                                    } else {
                                        this.outer.purchaseOpen = false;
                                        this.outer.showMenu(false);
                                    }
                                } else if (this.outer.pendingAction == 6) {
                                    this.outer.purchaseOpen = false;
                                    this.outer.showMenu(false);
                                }
                            } else if (12 == this.outer.screen) {
                                this.outer.purchaseResult = 2;
                            } else {
                                this.outer.purchaseStatus = 2;
                            }
                        }
                    }.start();
                } else if (wasPressed(524288)) {
                    // The right soft key closes the offer.
                    this.levelSaveOffer = false;
                }
                drawSoftKeys(g, "确定", "返回");
            }
            // The level list's own input is skipped while the offer is up.
            return;
        }
        // Movement uses held keys, so the cursor moves one row per tick while a direction is down;
        // it stays between 0 and maxUnlockedLevel - 1.
        if (isHeld(2048) || isHeld(8192)) {
            if (this.selectedLevel > 0) {
                --this.selectedLevel;
            }
        } else if (isHeld(4096) || isHeld(16384)) {
            if (this.selectedLevel < this.maxUnlockedLevel - 1) {
                ++this.selectedLevel;
            }
        } else if (wasPressed(32768) || wasPressed(262144)) {
            // Starts level selectedLevel + 1 only when a purchase is complete. With the full game
            // it starts normally; with only level saving, any level after 1 starts with a single
            // life. With neither purchase, nothing starts.
            if (this.selectedLevel <= this.maxUnlockedLevel) {
                this.level = this.selectedLevel + 1;
                if (this.smsStageOne >= 4) {
                    collectGarbage();
                    this.startLevel();
                } else if (this.smsStageTwo >= 3) {
                    collectGarbage();
                    this.startLevel();
                    if (this.level != 1) {
                        FrogGameCanvas.frog.lives = 1;
                    }
                }
            }
            // The images are dropped whether or not a level started; if the screen stays, the next
            // paint reloads them.
            this.backgroundImage = null;
            this.levelSelectImage = this.pointImage = null;
        } else if (wasPressed(524288)) {
            // The right soft key goes back to the menu.
            this.showMenu(false);
            this.levelSelectImage = this.pointImage = null;
        }
        drawSoftKeys(g, "确定", "返回");
    }
}
