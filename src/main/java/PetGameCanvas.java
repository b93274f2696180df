/*
 * Runs a virtual-pet game on a MIDP full-screen Canvas whose own thread, started by the
 * constructor, loops in run. Each pass advances the logic for the current value of the static
 * state byte, then repaints and waits for paint, which draws that same state and also steps a few
 * counters. keyPressed either acts on the state directly or forwards keys to a ListMenu, whose
 * selections come back through onMenuSelect. Scene changes such as enterHome, enterScene and
 * enterMenu follow one order: showLoading shows the loading screen and sets busy, releaseImages
 * drops the previous images, the new images load, hideLoading clears busy, and state is written
 * last. Pet stats, clock, money and sickness live in fields that saveGame and loadGame move to and
 * from a record store as one comma-separated string, and the high-score table goes to a second
 * store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Serves as both the screen and the body of the game thread, so run, paint and the key callbacks
 * all work on the same fields. Most game state is static, so values such as state, busy and the
 * loaded images outlive any single screen.
 */
public final class PetGameCanvas extends Canvas implements Runnable {

    /**
     * Two pages for the scrolling text view in state 103. Entry 0 opens from title-menu item 4 and
     * system-menu item 3, and entry 1 from title-menu item 5. wrapText breaks each page at every
     * '\n' and wherever a line reaches screenWidth - 30 pixels.
     */
    public static final String[] introText = {
        "\n"
        + "- 游戏简介 -\n"
        + "圣诞夜是每个孩子都期盼的，因为在那时，他们总会得到惊喜。圣诞老人在这次圣诞之夜送来了一只顽皮可爱的狗狗，今后将负责照料它的一切,加油吧！\n"
        + "- 按键帮助 -\n"
        + "2键/上方向键：上\n"
        + "8键/下方向键：下\n"
        + "4键/左方向键：左\n"
        + "6键/右方向键：右\n"
        + "5键/确认键：确认/调出菜单\n"
        + "左软键/*键：打开系统菜单\n"
        + "右软键/#键：暂停游戏", "- 游戏名称 - \n"
        + " 天使乐园-宠物版 \n"
        + " - 发行商 - \n"
        + " 示例娱乐\n工作室  \n"
        + " - 客服热线 -\n"
        + "  000-00000000     \n"
        + "- 客服邮箱 -\n"
        + "  support@publisher.example    \n\n"};

    /**
     * Shop item names, parallel with shopPrices and shopImgs and indexed by the shopMenu
     * selection, so all three must keep five entries in the same order.
     */
    public static final String[] itemNames = {"狗粮", "骨头", "皮球", "飞盘", "药"};
    /**
     * One row per bar-menu column. enterSubMenu builds the sub-menu from the row of the chosen
     * column, and onMenuSelect switches first on the bar column and then on the sub-menu index, so
     * reordering a row means reordering the matching case blocks there.
     */
    public static final String[][] menuOptions = {
        {"指令", "爱抚", "斥责", "状态"},
        {"喂食", "喂水"},
        {"清扫", "清洁", "洗澡", "吃药"},
        {"球", "骨头", "飞盘", "跳栏"},
        {"商店", "外出", "睡觉", "医院"}
    };
    /**
     * Messages picked by showMessage's index: 0 when there is no food, 1 when medicine is needed
     * but none is held, 2 for an unowned sport tool, 3 when there is no stool to clean, 4 when
     * medicine or the hospital is chosen without sickness, 5 when a sick pet is sent out, and 6
     * when hunger is 0.
     */
    public static final String[] statusTexts = {"您已经没有食物了！", "您还没有药呢！", "无道具！", "干净着呢",
        "没病，没病！", "头昏脑胀，浑身乏力", "饥肠辘辘，四肢无力"};
    /**
     * Current screen or mode. run, paint and keyPressed each switch on it, and the enter and leave
     * methods finish by writing it, so a new mode needs a case in each switch that should react to
     * it.
     */
    public static byte state;
    /**
     * Sub-phase of the throwing game in state 51: 10 while the confirm key charges the throw, 11
     * while the item flies and the pet chases it, and 12 while the pet's last animation plays
     * before the game goes home.
     */
    public static byte sportPhase;
    /**
     * Set by pauseGame to the state being paused and written back by resumeGame, which then sets
     * it to -1.
     */
    public byte prevState;
    /**
     * State to return to from a modal screen. The text view (103) goes back to the system menu
     * when this is 18 and to the title menu otherwise, and the return-to-title prompt (113)
     * restores it on -7.
     */
    public byte pendingState;
    /**
     * While true, keyPressed drops every key except -7 on the pause screen. showLoading sets it
     * and hideLoading clears it, and animations set it until their end handler in run or paint
     * clears it, so any path that sets it must reach one of those handlers.
     */
    public static boolean busy;
    /**
     * Set by the confirm key in the sport states and cleared by keyReleased on any key; run reads
     * it each frame to charge the throw meter or to trigger the hurdle jump.
     */
    public static boolean keyHeld;
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static final Font plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font bigFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    private Thread gameThread;
    /**
     * Target frame time in milliseconds; run sleeps for whatever part of it the frame did not use.
     */
    public static int frameDelay;
    /**
     * Fixed at 240 by the constructor instead of being read from the canvas. Every layout position
     * in paint assumes this width together with screenHeight 320.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Shared generator. nextInt() can be negative and Java's % keeps the sign of the dividend, so
     * nextInt() % 3 lies in -2..2; callers that need 0..n-1 wrap the result in Math.abs.
     */
    public static Random random = new Random();
    /**
     * Images are loaded by the enter method of the screen that needs them and dropped by
     * releaseImages or the matching leave method, so paint may only draw the images of the state
     * it is in.
     */
    public static Image[] splashLogos;
    public static Image titleImg;
    public static Image menuBgImg;
    public static Image soundImg;
    public static Image pointImg;
    public static Image nextIcon;
    public static Image loadingImg;
    public static Image[] barImgs;
    public static Image panelBg;
    public static Image letterFont;
    public static Image[] charImgs;
    public static Image overImg;
    public static Image splashImg;
    public static Image textImg;
    public static Image[] mapTiles;
    public static Image[] iconImgs;
    public static Image[] numImgs;
    public static Image shopBg;
    public static Image[] shopImgs;
    public static Image moneyImg;
    public static Image stateBg;
    public static Image stateText;
    public static Image stoolImg;
    public static Image shovelImg;
    public static Image[] stateNumImgs;
    public static Image[] tiaoImgs;
    public static Image subBarImg;
    public static Image soundIconImg;
    public static Image pauseImg;
    public static Image upBg;
    public static Image bgImg;
    public static Image sportImg;
    public static Image buyImg;
    public static Image noMoneyImg;
    public static Image goumaiImg;
    public static Image recordImg;
    public static Image[] balkImgs;
    public static Image uiImg;
    public static Image[] splashFrames;
    public Image doorImg;
    public Image brandImg;
    public Image cribImg;
    public Image houseImg;
    public Image treeImg;
    /**
     * 0 or 1, set only by setSound. paint also uses it as a cell offset into two-cell icon strips
     * (soundOn × 13 and soundOn × 28), so other values would point outside the strip.
     */
    public static byte soundOn;
    /**
     * Created by enterHome and kept by releaseImages, so the outdoor scenes and the game-over
     * screen draw the same sprite. It must exist before enterScene, enterHurdleScene or
     * enterGameOver run.
     */
    public static MovingSprite petSprite;
    public AnimatedSprite foodAnim;
    public AnimatedSprite handAnim;
    public AnimatedSprite clearAnim;
    public AnimatedSprite pointAnim;
    /**
     * Tile values read by loadMap and decoded by drawTile; drawMap skips cells that hold -1. The
     * grid is parsed once and survives releaseImages.
     */
    public static short[][] mapGrid;
    /**
     * Walkability of each diamond block, read by canMovePet: 0 is free and any other value blocks
     * the pet.
     */
    public static byte[][] blockGrid;
    /**
     * Screen position of the map origin in pixels. scrollMapX keeps mapOffsetX between -144 and 0,
     * and every map-anchored drawing in paint adds these offsets to its map coordinates.
     */
    public static int mapOffsetX;
    public static int mapOffsetY;
    public int mapCols;
    public int mapRows;
    public int tileW;
    public int tileH;
    public int blockCols;
    public int blockRows;
    public int blockW;
    public int blockH;
    /**
     * Incremented once per loop in run. paint uses it for blinking; for example frameCounter % 15
     * < 12 shows an icon on 12 of every 15 frames.
     */
    public int frameCounter;
    /**
     * Shared by two screens. State 24 counts it up to lift the effect numbers and to end that
     * display after 21 frames, and the shop paint cycles it through 1, 2, 3, 0 to bob the item
     * picture.
     */
    public int animTick;
    /**
     * How many pixels of the action bar have risen from the bottom edge; paint grows it by 13 per
     * frame while busy. subBarScroll does the same for the sub-menu panel.
     */
    public int barScroll;
    public int subBarScroll;
    /**
     * Game clock. getClockText adds one minute every five real seconds and carries minutes into
     * hours; reaching 22 sets nightFlag, and the night and hospital transitions set hours back to
     * 8.
     */
    public int hours;
    public int minutes;
    public int day;
    /**
     * 0 while healthy and 1 while sick. maybeGetSick sets it and medicine or the hospital clears
     * it; the status panel uses it to pick a 25-pixel cell of stateText.
     */
    public int sickFlag;
    /**
     * affectionExp[0] is current experience and affectionExp[1] the level-up threshold. The level
     * stops at 9. The obedience fields follow the same rules.
     */
    public int affectionLevel = 1;
    public int[] affectionExp = new int[2];
    public int obedienceLevel = 1;
    public int[] obedienceExp = new int[2];
    /**
     * Kept in 0..100 by changeHunger. Time and actions lower it and food raises it; 20 or less
     * blinks the hunger icon, and 0 blocks outings and starts the neglect clock in run.
     */
    public int hunger = 80;
    /**
     * Same 0..100 range through changeClean; 0 also starts the neglect clock, and 20 or less
     * blinks the washing icon.
     */
    public int cleanliness = 80;
    /**
     * Food units. Each shop purchase adds one up to a cap of 9 and each feeding uses one; medCount
     * follows the same cap for medicine.
     */
    public int foodCount;
    public int medCount;
    /**
     * The 1000 here is replaced by 300 in resetGame and by the saved value in loadGame.
     * addMoneyAmount caps it at 99999, the largest value the five-digit display fills.
     */
    public int money = 1000;
    /**
     * Last experience changes made by applyEffects, index 0 for affection and 1 for obedience;
     * paint prints them in state 24.
     */
    public int[] effectDelta = new int[2];
    /**
     * Map pixel position where the pet left the stool. stoolDx and stoolDy are extra offsets that
     * state 50 grows to slide the stool away while it is cleaned.
     */
    public int stoolX;
    public int stoolY;
    public int stoolDx;
    public int stoolDy;
    /**
     * Camera pan target set by startCameraPan; panCamera compares mapOffsetX against targetX.
     */
    public int targetX;
    public int targetY;
    /**
     * Index into statusTexts and the frame counter for the message display; run closes the message
     * after 21 frames.
     */
    public int msgIndex;
    public int msgTimer;
    /**
     * Index into sweepX and sweepY for the sweep animation; state 50 raises it each time clearAnim
     * finishes.
     */
    public int sweepSpot;
    /**
     * Countdown shared by several screens: the night screen counts it up to 50, the shop notices
     * count it down from 20, and the hospital counts it down from 30. Each screen sets it before
     * use.
     */
    public int timer;
    /**
     * Frames left for the saving notice; paint counts it down in state 20 and then returns to
     * state 11.
     */
    public int saveTimer;
    /**
     * Hour and day at which the neglect or sickness clock started; maybeGetSick measures the hours
     * elapsed from these two.
     */
    public int sickHours;
    public int sickDay;
    /**
     * Horizontal offset of the scrolling backgrounds in the outdoor scenes. It falls by 4 per
     * frame and jumps back to 0 once it passes minus the width of upBg; paint draws two copies
     * side by side so the jump is not visible.
     */
    public int scrollX;
    /**
     * Multi-use counter for the outdoor scenes: the charge meter (0..52) in sport phase 10, the
     * hang time of the thrown item in phase 11, and the frames before the hurdle arrives in state
     * 53.
     */
    public int progressBar = 0;
    /**
     * Position of the thrown item in state 51, or of the hurdle relative to the right screen edge
     * in state 53.
     */
    public int slideX;
    public int slideY;
    /**
     * Horizontal pixel position where the pet is drawn in the outdoor scenes; groundY holds its
     * vertical position.
     */
    public int walkX;
    public int groundY;
    /**
     * Which outing the home view charges for when sceneStarted is set: 0 to 2 for the throwing
     * items, 3 for the hurdles and 4 for the street walk.
     */
    public int sceneIndex;
    /**
     * True while the pet may choose its own random action. Commands set it false so
     * petRandomAction leaves the sprite alone, and updatePetState sets it back when the commanded
     * action ends.
     */
    public boolean petIdle = true;
    public boolean handActive = false;
    public boolean foodActive = false;
    /**
     * Chosen food for the feeding animation: true for food, which refills hunger to 100, and false
     * for water, which adds 10.
     */
    public boolean foodGood;
    /**
     * Whether state 24 shows the affection number (A) and the obedience number (B).
     */
    public boolean showEffectA;
    public boolean showEffectB;
    /**
     * A stool lies on the lawn until cleaned. While true, paint draws it, the clean icon blinks,
     * and the stool-cleaning command is allowed.
     */
    public boolean stoolActive;
    /**
     * Sweeping in progress. While true, paint hides the pet and draws clearAnim at the current
     * sweep spot.
     */
    public boolean clearActive;
    /**
     * Sickness needs treating. maybeGetSick sets it and medicine or the hospital clears it; it
     * blinks the cure icon and gates both treatments.
     */
    public boolean cureNeeded;
    public boolean cameraPanning;
    /**
     * Set by getClockText from 22:00 on. The home state then sends the game to night once nothing
     * holds busy, and the next morning clears it.
     */
    public boolean nightFlag;
    /**
     * Ownership of the three throwing tools, indexed like the sport sub-menu items. Shop item 2
     * sets index 0, item 1 sets index 1 and item 3 sets index 2.
     */
    public boolean[] toolOwned = new boolean[3];
    /**
     * Shop notices shown until the timer in state 22 runs out; busy blocks keys while either is
     * true.
     */
    public boolean showNoMoney = false;
    public boolean showBought = false;
    /**
     * Outing cost pending. enterScene and enterHurdleScene set it, and the first home frame
     * charges the outing's time and stats. Leaving the throwing game early with -7 still goes home
     * with it set, so the cost is charged then too.
     */
    public boolean sceneStarted;
    /**
     * No-save notice on the title menu. loadGame sets it with hintTimer 20, and state 102 clears
     * it once the timer passes below 0.
     */
    public boolean showContinueHint = false;
    public int hintTimer;
    /**
     * Whether the hurdle scene scrolls its background; it stops once the pet starts walking to the
     * right edge.
     */
    public boolean bgScrolling;
    /**
     * Separates the throwing games (state 51) from the street walk (state 52) while enterScene
     * loads.
     */
    public boolean isSport;
    /**
     * Allows one jump per hurdle run; enterHurdleScene sets it and the first confirm press in
     * state 53 clears it.
     */
    public boolean jumpReady;
    /**
     * Neglect clock running. run starts it when hunger or cleanliness reaches 0 and stops it only
     * when the pet is healthy and both are above 0.
     */
    public boolean sickActive;
    /**
     * Answer to the sound question. soundChoice says whether sound was wanted, and firstSoundAsk
     * lets enterMenu apply it only once.
     */
    public boolean soundChoice;
    public boolean firstSoundAsk = true;
    /**
     * Set when pauseGame had to stop the music, so resumeGame restarts it only in that case.
     */
    public boolean pausedWithSound = false;
    /**
     * Real time of the last game-minute tick. getClockText compares against it, and scene changes
     * reset it so time spent loading or away from home is not counted.
     */
    public long lastTickMs;
    public long elapsedMs;
    /**
     * Menus exist only while their screen is open; the leave methods and onMenuSelect set them to
     * null.
     */
    public ListMenu systemMenu;
    public ListMenu textMenu;
    public ListMenu titleMenu;
    public ListMenu barMenu;
    public ListMenu subMenu;
    public ListMenu shopMenu;
    public ListMenu shopBuyMenu;
    /**
     * Prices parallel with itemNames and shopImgs. onMenuSelect checks money against them when an
     * item is picked and again when the purchase is confirmed.
     */
    public int[] shopPrices = {100, 1500, 1000, 1500, 300};
    /**
     * Five sweep spots indexed by sweepSpot. paint reads them only while clearActive, which ends
     * before sweepSpot reaches 5.
     */
    public int[] sweepX = {160, 192, 240, 112, 192};
    public int[] sweepY = {144, 144, 176, 176, 192};
    /**
     * Background music, played or stopped by setSound and stopped while paused. sound1 is played
     * only by tickIntro and dropped by enterMenu.
     */
    public SoundPlayer bgSound = new SoundPlayer("bgsound.mid", "audio/midi", true, 1);
    public SoundPlayer sound1 = new SoundPlayer("sound1.mid", "audio/midi", true, 2);
    /**
     * Score waiting for a name on the high-score screen; every way out of that screen resets it to
     * 0.
     */
    public int newScore;
    /**
     * Five entries each, parallel. Names must use only A..Z, because drawHighScores indexes charImgs
     * by char - 'A'.
     */
    public static int[] recordScores = {5000, 4000, 3000, 2000, 1000};
    public static String[] recordNames = {"FAN", "FAN", "FAN", "FAN", "FAN"};
    /**
     * Three letters being edited for a new high-score name; up and down step the letter under
     * nameCursor through A..Z with wraparound.
     */
    public static char[] nameChars = {'A', 'A', 'A'};
    /**
     * Cursor over nameChars (0..2); nameSlot is the high-score row being replaced.
     */
    public int nameCursor;
    public int nameSlot;
    public boolean nameEditing = false;
    /**
     * Offscreen image holding 17 by 19 tiles of the map around the view. drawMap creates it on
     * first use and afterwards redraws only the tiles that scroll in; lastMapX and lastMapY record
     * the tile at its top-left.
     */
    public static Image mapCache;
    public int lastMapX = 0;
    public int lastMapY = 0;
    /**
     * Frame count for the story splash. Image splashTick / 30 is drawn, so images 0, 1 and 2 show
     * for 30 frames each, and the new game starts after frame 89.
     */
    public int splashTick;
    /**
     * Time at the start of the previous loop. A gap above four seconds means the thread was held
     * up, and run then pauses through hideNotify.
     */
    public long lastRunMs;
    /**
     * Row of 25 tile values drawn along the bottom of the home view at y 304, one per tile width
     * and shifted by mapOffsetX only. They use the drawTile encoding, and values of 0 or below are
     * not drawn.
     */
    public short[] sceneTiles = {18, 18, 18, 18, 4102, 4110, 4107, 4108, 4107, 4100, 4099, 18, 18, 18, 3, 4, 11, 12, 13, 5, 6,
        18, 18, 18, 18};
    public static final Font logoFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public Image gameLogo;
    public Image soundAskImg;
    public Image[] logoFrames;
    public Image lastImg;
    /**
     * Frames spent on the logo; tickLogo moves to the sound question after 20.
     */
    public byte introTick;
    /**
     * Current row of introScript; introSubTick is the frame counter that tickIntro uses to advance
     * it.
     */
    public int introScene;
    public int introSubTick;
    /**
     * Vertical value written into the intro rows built in the constructor.
     */
    public int introY = 40;
    /**
     * X position of each of the three intro slots, relative to the left edge of the intro area.
     */
    public int[] introPosX = {35, 88, 140};
    /**
     * Vertical offsets used in intro rows. drawIntroFrame draws a frame at value + 100 pixels
     * below the top of the intro area, so 16 puts it at 116.
     */
    public int[] introOffsets = {16, 14, 5, 1, -3, -2, 2};
    /**
     * Selectors for frame code 5 in introScript. drawIntroFrame picks the picture by comparing a
     * row's value with introIdx[0], [1] or [2]; any other value, such as introIdx[3], leaves that
     * slot empty.
     */
    public int[] introIdx;
    public int[][] introScript;

    /**
     * Builds the intro data, loads the first images, sets state 70 and starts the game thread
     * last, so run sees a fully set-up canvas.
     */
    public PetGameCanvas() {
        this.introIdx = new int[]{18, 15, -2, 0};
        // Each row is one step of the intro animation, advanced by tickIntro. drawIntroFrame reads
        // the first six values as three (frame, value) pairs, one for each slot in introPosX:
        // frame -1 leaves the slot empty, 5 selects a picture through introIdx, and other frames
        // are drawn value + 100 pixels down.
        this.introScript = new int[][]{
            {2, introOffsets[6], 0, introOffsets[6], 1, introOffsets[6], 500},
            {2, introOffsets[2], 0, introOffsets[2], 1, introOffsets[2], introY},
            {2, introOffsets[1], 0, introOffsets[1], 1, introOffsets[1], introY},
            {2, introOffsets[0], 0, introOffsets[0], 1, introOffsets[0], introY, 2},
            {-1, introIdx[0], -1, introIdx[0], -1, introIdx[0], introY},
            {-1, introIdx[0], 5, introIdx[0], -1, introIdx[0], introY},
            {-1, introIdx[0], 5, introIdx[1], -1, introIdx[0], introY},
            {-1, introIdx[0], 5, introIdx[2], -1, introIdx[0], introY},
            {-1, introIdx[0], 5, introIdx[3], -1, introIdx[0], introY},
            {-1, introIdx[0], 5, introIdx[0], -1, introIdx[0], introY},
            {-1, introIdx[0], 5, introIdx[1], 5, introIdx[0], introY, 1},
            {-1, introIdx[0], 5, introIdx[2], 5, introIdx[1], introY},
            {5, introIdx[0], 5, introIdx[3], 5, introIdx[2], introY},
            {5, introIdx[1], 5, introIdx[0], 5, introIdx[3], introY},
            {5, introIdx[2], 5, introIdx[1], 5, introIdx[0], introY},
            {5, introIdx[3], 5, introIdx[2], 5, introIdx[1], introY},
            {5, introIdx[0], 5, introIdx[3], 5, introIdx[2], introY},
            {5, introIdx[1], 5, introIdx[0], 5, introIdx[3], introY},
            {5, introIdx[2], 2, introOffsets[0], 5, introIdx[0], introY},
            {5, introIdx[3], 2, introOffsets[1], 5, introIdx[1], introY},
            {5, introIdx[0], 2, introOffsets[2], 5, introIdx[2], introY},
            {5, introIdx[1], 2, introOffsets[3], 5, introIdx[3], introY},
            {5, introIdx[2], 2, introOffsets[4], 5, introIdx[0], introY},
            {5, introIdx[3], 2, introOffsets[5], 5, introIdx[1], introY},
            {3, introOffsets[0], 2, introOffsets[6], 5, introIdx[2], introY},
            {3, introOffsets[1], 2, introOffsets[6], 5, introIdx[3], introY},
            {3, introOffsets[2], 2, introOffsets[6], 5, introIdx[0], introY},
            {3, introOffsets[3], 2, introOffsets[6], 5, introIdx[1], introY},
            {3, introOffsets[4], 2, introOffsets[6], 5, introIdx[2], introY},
            {3, introOffsets[5], 2, introOffsets[6], 5, introIdx[3], introY},
            {4, introOffsets[0], 2, introOffsets[6], 3, introOffsets[6], introY},
            {4, introOffsets[1], 2, introOffsets[6], 3, introOffsets[6], introY},
            {4, introOffsets[2], 2, introOffsets[6], 3, introOffsets[6], introY},
            {4, introOffsets[6], 2, introOffsets[6], 3, introOffsets[6], 1000}
        };
        // Fixed 240 by 320 layout; all drawing below uses these two values, not getWidth and
        // getHeight.
        this.setFullScreenMode(true);
        PetGameCanvas.screenWidth = 240;
        PetGameCanvas.screenHeight = 320;
        PetGameCanvas.splashLogos = new Image[2];
        PetGameCanvas.splashLogos[0] = loadImage("/logo0.png");
        PetGameCanvas.splashLogos[1] = loadImage("/logo1.png");
        // ListMenu reports selections through this static listener, which is how onMenuSelect gets
        // called.
        ListMenu.listener = this;
        if (PetGameCanvas.nextIcon == null) {
            PetGameCanvas.nextIcon = loadImage("/Image/main/1.png");
        }
        loadImage("/Image/main/openSound.png");
        this.loadLogo();
        // State 70 shows the logo; tickLogo then moves on to the sound question.
        PetGameCanvas.state = 70;
        PetGameCanvas.frameDelay = 40;
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    /**
     * Starts or stops bgSound and records the choice in soundOn. Playback errors are swallowed, so
     * soundOn can read 1 even when nothing plays.
     */
    private void setSound(boolean enable) {
        if (enable) {
            try {
                // play runs only when playState is not 0, and stop below runs only when playState
                // is not 1 and a player exists.
                if (this.bgSound.playState != 0) {
                    this.bgSound.play();
                }
            } catch (Exception ex) {
            }
            PetGameCanvas.soundOn = 1;
            return;
        }
        try {
            if (this.bgSound.playState != 1 && this.bgSound.player != null) {
                this.bgSound.stop();
            }
        } catch (Exception ex2) {
        }
        PetGameCanvas.soundOn = 0;
    }

    /**
     * Leaves the intro for the title picture (state 101), where any key opens the main menu. The
     * loading screen shows while older images are released and the title image loads.
     */
    private void enterTitle() {
        this.frameCounter = 0;
        this.showLoading();
        this.releaseImages();
        PetGameCanvas.splashLogos = null;
        System.gc();
        PetGameCanvas.titleImg = loadImage("/Image/main/mainbg_title.png");
        hideLoading();
        PetGameCanvas.state = 101;
    }

    /**
     * Builds the main menu (state 102) from scratch; it is also where game over, the title picture
     * and returnToMain lead. titleMenu's seven items match the keyPressed cases 0 to 6 for state
     * 102.
     */
    private void enterMenu() {
        if (this.sound1 != null) {
            this.sound1 = null;
        }
        this.frameCounter = 0;
        this.showLoading();
        this.releaseImages();
        PetGameCanvas.splashLogos = null;
        System.gc();
        PetGameCanvas.recordImg = loadImage("/jilu.png");
        PetGameCanvas.menuBgImg = loadImage("/Image/main/menuBg.png");
        PetGameCanvas.pointImg = loadImage("/Image/main/mainPoint.png");
        PetGameCanvas.soundImg = loadImage("/Image/main/mainSound.png");
        this.titleMenu = new ListMenu(new Image[7], 4, 4, 7, 1);
        this.titleMenu.resetSelection();
        this.titleMenu.focus();
        hideLoading();
        // Applies the sound answer only on the first visit. handleSoundChoice sets firstSoundAsk
        // only for -6, so music starts here only when sound was accepted.
        if (this.firstSoundAsk) {
            this.setSound(this.soundChoice);
            this.firstSoundAsk = false;
        }
        PetGameCanvas.state = 102;
    }

    /**
     * First step of a new game: three story images for 30 frames each in state 110, after which
     * paint calls resetGame.
     */
    private void enterSplash() {
        this.showLoading();
        this.releaseImages();
        this.splashTick = 0;
        PetGameCanvas.uiImg = loadImage("/Image/main/ui.png");
        PetGameCanvas.splashFrames = new Image[3];
        for (int i = 0; i < 3; ++i) {
            PetGameCanvas.splashFrames[i] = loadImage("/Image/main/0" + i + ".png");
        }
        hideLoading();
        PetGameCanvas.state = 110;
    }

    /**
     * Switches to the game-over screen from maybeGetSick; the next key press goes to enterMenu. It
     * changes state in the middle of a frame in run, so callers check for state 44 before setting
     * another state.
     */
    private static void enterGameOver() {
        PetGameCanvas.overImg = loadImage("/Image/main/over.png");
        PetGameCanvas.petSprite.setSequence(20, true);
        PetGameCanvas.state = 44;
    }

    /**
     * Game loop on its own thread. It runs the per-frame logic for the current state, then repaint
     * and serviceRepaints so that paint runs once per frame; paint also advances several counters.
     * An exception ends only its own frame and is printed; an interrupt ends the loop.
     */
    @Override
    public final void run() {
        while (true) {
            try {
                final long currentTimeMillis = System.currentTimeMillis();
                // hideNotify pauses the game unless it is already paused.
                if (this.lastRunMs > 0L && currentTimeMillis - this.lastRunMs > 4000L) {
                    this.hideNotify();
                }
                this.lastRunMs = currentTimeMillis;
                ++this.frameCounter;
                switch (PetGameCanvas.state) {
                    // Night screen: after 50 frames, about two seconds at the 40 ms frame delay,
                    // the next morning begins with hunger -10, cleanliness -5 and 200 more money,
                    // and the pet back at its home tile.
                    case 45: {
                        ++this.timer;
                        if (this.timer > 50) {
                            this.changeHunger(-10);
                            this.changeClean(-5);
                            this.addMoneyAmount(200);
                            PetGameCanvas.petSprite.x = 13 * this.tileW;
                            PetGameCanvas.petSprite.y = 11 * this.tileH;
                            // Centres the view on the pet; with 16-pixel tiles x is 208 and
                            // mapOffsetX becomes 120 - 208 = -88.
                            PetGameCanvas.mapOffsetX = -PetGameCanvas.petSprite.x + PetGameCanvas.screenWidth / 2;
                            ++this.day;
                            this.hours = 8;
                            this.minutes = 0;
                            // maybeGetSick can end the game here, so the check below keeps the
                            // game-over screen.
                            this.maybeGetSick();
                            this.nightFlag = false;
                            // Restarting the minute clock stops the real time spent on the night
                            // screen from advancing the morning clock.
                            this.lastTickMs = System.currentTimeMillis();
                            if (PetGameCanvas.state != 44) {
                                PetGameCanvas.state = 11;
                            }
                        }
                        break;
                    }
                    // sceneStarted is set by enterScene and enterHurdleScene. It is consumed here
                    // on the first home frame after an outing, so the outing's time and stat costs
                    // are charged once. Scenes 0 and 1 are the first two sport items, 2 and 3 are
                    // the third item and the hurdles, and anything else is the street walk.
                    case 11: {
                        if (this.sceneStarted) {
                            this.sceneStarted = false;
                            if (this.sceneIndex == 0 || this.sceneIndex == 1) {
                                this.addTime(2, 10);
                                this.changeHunger(-30);
                                this.changeClean(-40);
                                this.applyEffects(true, 13, true, -5);
                            } else if (this.sceneIndex == 2 || this.sceneIndex == 3) {
                                this.addTime(2, 45);
                                this.changeHunger(-30);
                                this.changeClean(-40);
                                if (this.affectionLevel < 5) {
                                    this.applyEffects(true, -10, true, 10);
                                } else {
                                    this.applyEffects(true, 10, true, 15);
                                }
                            } else {
                                this.addTime(3, 15);
                                this.changeHunger(-30);
                                this.changeClean(-40);
                                this.applyEffects(true, 15, true, -10);
                            }
                        }
                        // petRandomAction may start a new action when the last one ended and the
                        // pet is idle; updatePetState then moves the pet or handles a commanded
                        // action that has finished.
                        this.petRandomAction();
                        this.updatePetState();
                        // Night waits until nothing holds busy and until the calls above have not
                        // moved to another state.
                        if (this.nightFlag && PetGameCanvas.state == 11 && !PetGameCanvas.busy) {
                            this.enterNight();
                        }
                        // Starts the neglect clock from the current hour when hunger or
                        // cleanliness hits 0. Once sickFlag is 1 the block below no longer stops
                        // it, so it keeps counting toward game over until treatment.
                        if (!this.sickActive && (this.cleanliness <= 0 || this.hunger <= 0)) {
                            this.sickHours = this.hours;
                            this.sickDay = this.day;
                            this.sickActive = true;
                        }
                        if (this.sickFlag == 0 && this.cleanliness > 0 && this.hunger > 0) {
                            this.sickHours = 0;
                            this.sickDay = 0;
                            this.sickActive = false;
                        }
                        break;
                    }
                    // Effect display: paint lifts the numbers one pixel per frame, and after 21
                    // frames keys work again and the home view resumes.
                    case 24: {
                        if (this.animTick++ <= 20) {
                            break;
                        }
                        PetGameCanvas.busy = false;
                        PetGameCanvas.state = 11;
                        break;
                    }
                    // Message display: 21 frames, then keys work again and the home view resumes.
                    case 25: {
                        if (this.msgTimer++ <= 20) {
                            break;
                        }
                        PetGameCanvas.busy = false;
                        PetGameCanvas.state = 11;
                        break;
                    }
                    // Pans toward the stool before the cleaning animation of state 50 starts.
                    case 99: {
                        if (!this.panCamera(this.targetX)) {
                            break;
                        }
                        PetGameCanvas.state = 50;
                        break;
                    }
                    // Two jobs share this state. With clearActive, the sweep animation steps
                    // through the five sweepX/sweepY spots and pays out after the fifth.
                    // Otherwise the stool image slides 8 right and 4 up per finished animation, so
                    // it is gone after three steps (stoolDx 24). applyEffects leaves this state, so
                    // each payout runs once.
                    case 50: {
                        if (this.clearActive) {
                            if (this.clearAnim.animationEnded) {
                                ++this.sweepSpot;
                            }
                            if (this.sweepSpot > 4) {
                                this.clearActive = false;
                                this.changeClean(30);
                                this.changeHunger(-5);
                                this.addTime(1, 40);
                                this.applyEffects(true, 5, true, 5);
                            }
                            break;
                        }
                        if (this.clearAnim.animationEnded) {
                            this.stoolDx += 8;
                            this.stoolDy -= 4;
                        }
                        if (this.stoolDx >= 24) {
                            this.stoolActive = false;
                            // Re-centres the view on the pet after the pan moved it to the stool.
                            PetGameCanvas.mapOffsetX = -PetGameCanvas.petSprite.x + PetGameCanvas.screenWidth / 2;
                            this.changeClean(30);
                            this.changeHunger(-5);
                            this.addTime(1, 0);
                            this.applyEffects(true, 8, true, 3);
                        }
                        break;
                    }
                    case 70: {
                        this.tickLogo();
                        break;
                    }
                    // Shop notices. onMenuSelect sets timer 20 and busy; with the post-decrement
                    // the notice lasts until the timer passes below 0, 22 frames, and then keys
                    // work again.
                    case 22: {
                        if (this.showNoMoney && this.timer-- < 0) {
                            PetGameCanvas.busy = false;
                            this.showNoMoney = false;
                        }
                        if (this.showBought && this.timer-- < 0) {
                            PetGameCanvas.busy = false;
                            this.showBought = false;
                        }
                        break;
                    }
                    // Hurdle run. progressBar starts at 40 and counts down, and below 15 the
                    // hurdle slides in 4 pixels per frame. At 0 the pet walks right until 20
                    // pixels from the edge, then plays action 18; when that ends, the game returns
                    // home. jumpReady allows one jump (action 17) per run, triggered by the confirm
                    // key.
                    case 53: {
                        if (this.bgScrolling) {
                            this.scrollX -= 4;
                            if (this.scrollX < -PetGameCanvas.upBg.getWidth()) {
                                this.scrollX = 0;
                            }
                        }
                        if (PetGameCanvas.petSprite.sequenceIndex == 17 && PetGameCanvas.petSprite.animationEnded) {
                            PetGameCanvas.petSprite.setAction((byte) 15);
                        }
                        if (PetGameCanvas.petSprite.sequenceIndex == 18 && PetGameCanvas.petSprite.animationEnded) {
                            this.enterHome();
                        }
                        if (this.progressBar > 0) {
                            this.progressBar--;
                            if (this.progressBar < 15) {
                                this.slideX -= 4;
                            }
                        } else if (this.walkX < PetGameCanvas.screenWidth - 20) {
                            this.walkX += 4;
                            this.bgScrolling = false;
                        } else if (PetGameCanvas.petSprite.sequenceIndex != 18) {
                            PetGameCanvas.petSprite.setAction((byte) 18);
                        }
                        if (PetGameCanvas.keyHeld && this.jumpReady) {
                            this.jumpReady = false;
                            PetGameCanvas.petSprite.setAction((byte) 17);
                            PetGameCanvas.keyHeld = false;
                        }
                        break;
                    }
                    case 51: {
                        switch (PetGameCanvas.sportPhase) {
                            // Charge phase. Each frame the key is held adds 1 to progressBar,
                            // which paint draws as a meter up to 52 pixels. Releasing with any
                            // charge, or reaching 52, throws the item; with no charge nothing
                            // happens. The charge becomes the hang time in phase 11, so holding
                            // for 30 frames keeps the item up for about 30 frames.
                            case 10: {
                                if (PetGameCanvas.keyHeld) {
                                    this.progressBar++;
                                    if (this.progressBar >= 52) {
                                        this.progressBar = 52;
                                        this.bgScrolling = true;
                                        PetGameCanvas.petSprite.setAction((byte) 16);
                                        PetGameCanvas.sportPhase = 11;
                                    }
                                } else if (this.progressBar != 0) {
                                    this.bgScrolling = true;
                                    PetGameCanvas.petSprite.setAction((byte) 16);
                                    PetGameCanvas.sportPhase = 11;
                                }
                                break;
                            }
                            // Flight phase. The item flies 8 pixels per frame to screen centre
                            // while rising to y 155, hangs while progressBar counts down, then
                            // falls 2 pixels per frame. From y 185 the pet runs 3 pixels per frame
                            // from x 30. The equality tests with 72 and 90 work only because 30 +
                            // 3k hits them at k = 14 and k = 20, so changing the start or the step
                            // means changing these values too. obedienceLevel 3 or more makes the
                            // catch point further out.
                            case 11: {
                                // When the catch animation ends, the pet switches to action 18 and
                                // phase 12, and the item is placed at y 255.
                                if (PetGameCanvas.petSprite.sequenceIndex == 17 && PetGameCanvas.petSprite.animationEnded) {
                                    PetGameCanvas.petSprite.setAction((byte) 18);
                                    this.slideY = 255;
                                    PetGameCanvas.sportPhase = 12;
                                }
                                this.scrollX -= 4;
                                if (this.scrollX < -PetGameCanvas.upBg.getWidth()) {
                                    this.scrollX = 0;
                                }
                                if (this.slideX < PetGameCanvas.screenWidth / 2) {
                                    this.slideX += 8;
                                    if (this.slideY > 155) {
                                        this.slideY -= 4;
                                    }
                                    break;
                                }
                                this.slideX = PetGameCanvas.screenWidth / 2;
                                if (this.progressBar-- <= 0) {
                                    this.slideY += 2;
                                    if (this.slideY >= 185) {
                                        if (this.obedienceLevel >= 3) {
                                            this.walkX += 3;
                                            if (this.walkX == 90) {
                                                PetGameCanvas.petSprite.setAction((byte) 17);
                                            }
                                        } else {
                                            this.walkX += 3;
                                            if (this.walkX == 72) {
                                                PetGameCanvas.petSprite.setAction((byte) 17);
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                            // Phase 12 waits for action 18 to finish and then goes home, where
                            // sceneStarted charges the outing.
                            case 12: {
                                if (PetGameCanvas.petSprite.animationEnded) {
                                    this.enterHome();
                                }
                                break;
                            }
                        }
                        break;
                    }
                    // Street walk: the pet walks one pixel per frame from x 0, and the game
                    // returns home once it passes screenWidth + 20, after 261 frames or about ten
                    // seconds at 40 ms per frame.
                    case 52: {
                        this.scrollX -= 4;
                        if (this.scrollX < -PetGameCanvas.upBg.getWidth()) {
                            this.scrollX = 0;
                        }
                        ++this.walkX;
                        if (this.walkX > PetGameCanvas.screenWidth + 20) {
                            this.enterHome();
                        }
                        break;
                    }
                    // Hospital: 30 frames, then two days pass, hunger and cleanliness refill, and
                    // all five sickness fields are cleared.
                    case 54: {
                        --this.timer;
                        if (this.timer <= 0) {
                            this.day += 2;
                            this.hours = 8;
                            this.minutes = 0;
                            this.changeHunger(100);
                            this.changeClean(100);
                            this.nightFlag = false;
                            this.sickHours = 0;
                            this.sickDay = 0;
                            this.sickActive = false;
                            this.cureNeeded = false;
                            this.sickFlag = 0;
                            this.lastTickMs = System.currentTimeMillis();
                            PetGameCanvas.state = 11;
                        }
                        break;
                    }
                    case 72: {
                        this.tickIntro();
                        break;
                    }
                    // Hides the no-save notice once its timer passes below 0, about 22 frames
                    // after loadGame set it.
                    case 102: {
                        if (this.hintTimer-- < 0) {
                            this.showContinueHint = false;
                        }
                        break;
                    }
                }
                // serviceRepaints waits until the requested paint has run, so the counters that
                // paint advances step once per loop.
                if (PetGameCanvas.state != -1) {
                    this.repaint();
                }
                this.serviceRepaints();
                long currentTimeMillis2;
                // Sleeps only what is left of frameDelay: a frame that took 15 ms sleeps 25, and
                // one that took longer does not sleep.
                if ((currentTimeMillis2 = System.currentTimeMillis() - currentTimeMillis) < PetGameCanvas.frameDelay) {
                    Thread.sleep(PetGameCanvas.frameDelay - currentTimeMillis2);
                }
            } catch (InterruptedException ex) {
                // An interrupt is the only way out of the loop; any other exception is printed and
                // the next frame starts.
                return;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Builds the home view (state 11). The map file is parsed only while mapGrid is null, but
     * tiles, furniture, bar images and a new pet sprite load every time, so the pet always starts
     * at tile (13, 11) facing direction 1 with action 0.
     */
    private void enterHome() {
        this.showLoading();
        this.releaseImages();
        if (PetGameCanvas.mapGrid == null) {
            this.loadMap("/Image/map/map.bin");
        }
        PetGameCanvas.mapTiles = splitImage(loadImage("/Image/map/map.png"), 16, 16);
        this.doorImg = loadImage("/Image/goods/door.png");
        this.brandImg = loadImage("/Image/goods/brand.png");
        this.cribImg = loadImage("/Image/goods/crib.png");
        this.houseImg = loadImage("/Image/goods/house.png");
        this.treeImg = loadImage("/Image/goods/tree.png");
        this.foodAnim = new AnimatedSprite("/Image/goods/food.png", "/Image/goods/food.bin");
        this.handAnim = new AnimatedSprite("/Image/bar/hand.png", "/Image/bar/hand.bin");
        this.clearAnim = new AnimatedSprite("/Image/goods/clear.png", "/Image/goods/clear.bin");
        PetGameCanvas.stoolImg = loadImage("/Image/goods/stool.png");
        PetGameCanvas.shovelImg = loadImage("/Image/goods/shovel.png");
        PetGameCanvas.iconImgs = new Image[10];
        PetGameCanvas.iconImgs[0] = loadImage("/Image/bar/moneyIcon.png");
        PetGameCanvas.iconImgs[1] = loadImage("/Image/bar/foodIcon.png");
        PetGameCanvas.iconImgs[2] = loadImage("/Image/bar/clearIcon.png");
        PetGameCanvas.iconImgs[3] = loadImage("/Image/bar/eatIcon.png");
        PetGameCanvas.iconImgs[4] = loadImage("/Image/bar/cureIcon.png");
        PetGameCanvas.iconImgs[5] = loadImage("/Image/bar/iconNum.png");
        PetGameCanvas.iconImgs[6] = loadImage("/Image/bar/washIcon.png");
        PetGameCanvas.iconImgs[7] = loadImage("/Image/bar/dayIcon.png");
        PetGameCanvas.iconImgs[8] = loadImage("/Image/bar/dayNum.png");
        PetGameCanvas.iconImgs[9] = loadImage("/Image/bar/dayBg.png");
        PetGameCanvas.numImgs = new Image[2];
        PetGameCanvas.numImgs[0] = loadImage("/Image/bar/addNum0.png");
        PetGameCanvas.numImgs[1] = loadImage("/Image/bar/addNum1.png");
        PetGameCanvas.barImgs = new Image[10];
        for (int i = 0; i < PetGameCanvas.barImgs.length; ++i) {
            PetGameCanvas.barImgs[i] = loadImage("/Image/bar/bar" + i + ".png");
        }
        PetGameCanvas.petSprite = new MovingSprite("/Image/person/pet.png", "/Image/person/pet.bin");
        PetGameCanvas.petSprite.speed = 2;
        PetGameCanvas.petSprite.direction = 1;
        PetGameCanvas.petSprite.setAction((byte) 0);
        PetGameCanvas.petSprite.x = 13 * this.tileW;
        PetGameCanvas.petSprite.y = 11 * this.tileH;
        PetGameCanvas.mapOffsetX = -PetGameCanvas.petSprite.x + PetGameCanvas.screenWidth / 2;
        PetGameCanvas.mapOffsetY = 0;
        // Restarting the minute clock keeps the time spent loading, or away in a scene, from
        // counting as game time.
        this.lastTickMs = System.currentTimeMillis();
        hideLoading();
        PetGameCanvas.state = 11;
    }

    /**
     * Loads an outing. With sport true it starts the throwing game for item sceneIndex (state 51,
     * phase 10), and with false the street walk (state 52). It reuses the pet sprite of the home
     * view, so enterHome must have run first.
     */
    private void enterScene(final int sceneIndex, final boolean sport) {
        this.showLoading();
        this.releaseImages();
        this.sceneStarted = true;
        this.scrollX = 0;
        this.sceneIndex = sceneIndex;
        this.isSport = sport;
        PetGameCanvas.upBg = loadImage("/Image/map/upBg.png");
        if (this.isSport) {
            PetGameCanvas.bgImg = loadImage("/Image/map/sportBg.png");
            PetGameCanvas.sportImg = loadImage("/Image/goods/sport" + sceneIndex + ".png");
            PetGameCanvas.petSprite.setAction((byte) 18);
            this.walkX = 30;
            this.groundY = 275;
            this.slideY = 195;
            this.slideX = 30;
            this.progressBar = 0;
            hideLoading();
            PetGameCanvas.sportPhase = 10;
            PetGameCanvas.state = 51;
        } else {
            this.walkX = 0;
            PetGameCanvas.bgImg = loadImage("/Image/map/streetBg.png");
            PetGameCanvas.petSprite.setAction((byte) 15);
            hideLoading();
            PetGameCanvas.state = 52;
        }
    }

    /**
     * Hurdle run (state 53). sceneIndex 3 puts it in the same cost group as the third throwing
     * item when the home view charges the outing.
     */
    private void enterHurdleScene() {
        this.showLoading();
        this.releaseImages();
        PetGameCanvas.balkImgs = new Image[2];
        for (int i = 0; i < 2; ++i) {
            PetGameCanvas.balkImgs[i] = loadImage("/Image/map/balk" + i + ".png");
        }
        PetGameCanvas.upBg = loadImage("/Image/map/upBg.png");
        PetGameCanvas.bgImg = loadImage("/Image/map/sportBg.png");
        this.walkX = 30;
        this.groundY = 275;
        this.scrollX = 0;
        this.slideX = 0;
        this.slideY = 253;
        this.progressBar = 40;
        this.bgScrolling = true;
        this.sceneStarted = true;
        this.sceneIndex = 3;
        this.jumpReady = true;
        PetGameCanvas.petSprite.setAction((byte) 15);
        hideLoading();
        PetGameCanvas.state = 53;
    }

    /**
     * Advances and formats the game clock. paint calls it every frame of the home view and addTime
     * calls it after adding time, so the clock does not tick otherwise. At most one minute and one
     * hour are carried per call. Returns HH:MM with zero padding, so 8 hours and 5 minutes give
     * 08:05.
     */
    private String getClockText() {
        this.elapsedMs = System.currentTimeMillis() - this.lastTickMs;
        // one game minute passes every five real seconds
        if (this.elapsedMs >= 5000L) {
            this.minutes++;
            this.changeHunger(-2);
            this.changeClean(-1);
            this.lastTickMs = System.currentTimeMillis();
        }
        // The hour change is where maybeGetSick re-checks the neglect clock.
        if (this.minutes >= 60) {
            this.minutes = 0;
            this.hours++;
            this.maybeGetSick();
        }
        if (this.hours >= 22) {
            this.nightFlag = true;
        }
        String str = String.valueOf(this.minutes);
        if (this.minutes < 10) {
            str = "0" + str;
        }
        String str2 = String.valueOf(this.hours);
        if (this.hours < 10) {
            str2 = "0" + str2;
        }
        return str2 + ":" + str;
    }

    /**
     * Left-pads with zeros to five digits for the number strip: 42 becomes 00042 and 1234 becomes
     * 01234, while values of 10000 or more come back unchanged.
     */
    private static String padNumber(final int n) {
        StringBuffer buffer;
        String s2 = String.valueOf(n);
        if (n < 10) {
            buffer = new StringBuffer("0000");
        } else if (n < 100) {
            buffer = new StringBuffer("000");
        } else if (n < 1000) {
            buffer = new StringBuffer("00");
        } else {
            if (n >= 10000) {
                return s2;
            }
            buffer = new StringBuffer("0");
        }
        return buffer.append(s2).toString();
    }

    /**
     * Sums the font's charWidth for each character of the text.
     */
    public static int stringWidth(final String text, final Font font) {
        int width = 0;
        for (int i = 0; i < text.length(); ++i) {
            width += font.charWidth(text.charAt(i));
        }
        return width;
    }

    /**
     * Draws the five high-score rows. Row n is the one being edited: it shows nameChars instead of
     * its stored name, and the letter at n2 blinks, visible when frameCounter % 6 is 3, 4 or 5. On
     * the 240 by 320 screen rows start at y 60 and are 48 pixels apart, names start at x 30 with
     * letters 14 pixels apart, and scores start at x 153.
     */
    private void drawHighScores(final Graphics graphics, final int n, final int n2, final int color) {
        graphics.setFont(PetGameCanvas.smallFont);
        graphics.drawImage(PetGameCanvas.panelBg, 0, 0, 20);
        graphics.setColor(color);
        final int n4 = PetGameCanvas.screenWidth / 4 - 10 * PetGameCanvas.nameChars.length;
        final int n5 = (PetGameCanvas.screenHeight - 80) / PetGameCanvas.recordNames.length;
        final int n6 = PetGameCanvas.screenWidth / 4 * 3 - 27;
        for (byte b = 0; b < PetGameCanvas.recordNames.length; ++b) {
            if (b == n) {
                for (byte b2 = 0; b2 < PetGameCanvas.recordNames[b].length(); ++b2) {
                    // the letter under the cursor blinks
                    if (b2 != n2 || this.frameCounter % 6 > 2) {
                        graphics.drawImage(PetGameCanvas.charImgs[PetGameCanvas.nameChars[b2] - 'A'], n4 + b2 * 7 * 2, 60 + n5 * b, 20);
                    }
                }
            } else {
                for (byte b3 = 0; b3 < PetGameCanvas.recordNames[b].length(); ++b3) {
                    graphics.drawImage(PetGameCanvas.charImgs[PetGameCanvas.recordNames[b].charAt(b3) - 'A'], n4 + b3 * 7 * 2, 60 + n5 * b, 20);
                }
            }
            drawNumber(graphics, PetGameCanvas.letterFont, String.valueOf(PetGameCanvas.recordScores[b]), n6, 60 + n5 * b, 8, 0);
        }
    }

    /**
     * Cuts an image into n by n2 cells in row-major order by drawing the whole image into each
     * cell with a negative translation; partial cells at the right and bottom edges are dropped.
     * For a 160 by 32 image and 16 by 16 cells there are 10 cells per row and 20 in all, and cell
     * 13 is drawn with translate(-48, -16). A null image gives null.
     */
    private static Image[] splitImage(final Image image, final int n, final int n2) {
        if (image == null) {
            return null;
        }
        final int n3 = image.getWidth() / n;
        final Image[] array = new Image[n3 * (image.getHeight() / n2)];
        for (int i = 0; i < array.length; ++i) {
            array[i] = Image.createImage(n, n2);
            final Graphics graphics = array[i].getGraphics();
            graphics.translate(-i % n3 * n, -i / n3 * n2);
            graphics.drawImage(image, 0, 0, 20);
        }
        return array;
    }

    /**
     * Splits text into lines for smallFont, breaking at each '\n' and at the character that brings
     * the running width to n or more; that character starts the next line. The added '\n' flushes
     * the last line, so an empty string gives one empty line, and two newlines in a row give an
     * empty line between them.
     */
    private static String[] wrapText(final String s, final int n) {
        int n2 = 0;
        int n3 = 0;
        final Vector vector = new Vector();
        final String string = s + '\n';
        for (int i = 0; i < string.length(); ++i) {
            if ((n3 += PetGameCanvas.smallFont.charWidth(string.charAt(i))) >= n || string.charAt(i) == '\n') {
                vector.addElement(string.substring(n2, i));
                n2 = i;
                if (string.charAt(i) == '\n') {
                    ++n2;
                }
                n3 = 0;
            }
        }
        final String[] array = new String[vector.size()];
        for (int j = 0; j < vector.size(); ++j) {
            array[j] = (String) vector.elementAt(j);
        }
        return array;
    }

    /**
     * Starts a new game: both levels at 1 with 100-point thresholds, 300 money, one food, day 1 at
     * 12:00, hunger and cleanliness 80, and no sickness, stool or sweeping; then it loads the home
     * view.
     */
    private void resetGame() {
        this.showLoading();
        this.releaseImages();
        this.affectionLevel = 1;
        this.affectionExp[0] = 0;
        this.affectionExp[1] = 100;
        this.obedienceLevel = 1;
        this.money = 300;
        this.obedienceExp[0] = 0;
        this.obedienceExp[1] = 100;
        this.sickFlag = 0;
        this.hunger = 80;
        this.cleanliness = 80;
        this.sickFlag = 0;
        this.foodCount = 1;
        this.day = 1;
        this.handActive = false;
        this.hours = 12;
        this.minutes = 0;
        this.sickActive = false;
        this.clearActive = false;
        this.stoolActive = false;
        this.cureNeeded = false;
        this.lastTickMs = System.currentTimeMillis();
        this.enterHome();
    }

    /**
     * Writes the whole game as one comma-separated string to record 1 of the dog store, with
     * booleans as 0 or 1. loadGame reads the 24 fields back by position, so both lists must change
     * together.
     */
    private void saveGame() {
        try {
            final int[] array = new int[3];
            array[0] = this.toolOwned[0] ? 1 : 0;
            array[1] = this.toolOwned[1] ? 1 : 0;
            array[2] = this.toolOwned[2] ? 1 : 0;
            final int n = this.cureNeeded ? 1 : 0;
            final int n2 = this.sickActive ? 1 : 0;
            saveRecord("dog", 1, this.money + "," + this.hours + "," + this.minutes + "," + this.sickFlag + "," + this.affectionLevel + "," + this.affectionExp[0] + "," + this.affectionExp[1] + "," + this.obedienceLevel + "," + this.obedienceExp[0] + "," + this.obedienceExp[1] + "," + this.hunger + "," + this.cleanliness + "," + this.foodCount + "," + this.medCount + "," + this.stoolX + "," + this.stoolY + "," + array[0] + "," + array[1] + "," + array[2] + "," + this.day + "," + n + "," + this.sickDay + "," + this.sickHours + "," + n2);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns record 1 of the named store as a string when the store holds at least minRecords
     * records, otherwise null. Opening with true creates an empty store, so a first run also
     * returns null; errors are printed and give null.
     */
    private static String loadRecord(final String name, final int minRecords) {
        String text = null;
        try {
            final RecordStore store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() >= minRecords) {
                text = bytesToString(store.getRecord(1));
            }
            store.closeRecordStore();
            System.gc();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return text;
    }

    /**
     * Replaces record recordId when the store has that many records, otherwise adds a new one.
     * RecordStore IDs start at 1, so on an empty store the added record is record 1. The store is
     * closed even if the write fails.
     */
    private static void saveRecord(final String name, final int recordId, final String text) {
        try {
            final RecordStore store = RecordStore.openRecordStore(name, true);
            final byte[] bytes = stringToBytes(text);
            try {
                if (store.getNumRecords() >= recordId) {
                    store.setRecord(recordId, bytes, 0, bytes.length);
                } else {
                    store.addRecord(bytes, 0, bytes.length);
                }
            } finally {
                store.closeRecordStore();
            }
            System.gc();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Counts the separators first to size the array, then parses each piece with Integer.parseInt,
     * so 300,12,0 gives {300, 12, 0}. A piece that is not a plain integer, including an empty one
     * from two commas in a row, throws NumberFormatException to the caller.
     */
    private static int[] splitInts(final String text, final String s) {
        text.trim();
        int n = 0;
        int index;
        for (int from = 0; (index = text.indexOf(s, from)) != -1; from = index + 1) {
            ++n;
        }
        ++n;
        final int[] array = new int[n];
        int n3 = 0;
        int i = 0;
        int index2;
        for (; (index2 = text.indexOf(s, n3)) != -1; n3 = index2 + 1) {
            array[i] = Integer.parseInt(text.substring(n3, index2));
            ++i;
        }
        array[i] = Integer.parseInt(text.substring(n3, text.length()));
        return array;
    }

    /**
     * Reads the string in DataInputStream.readUTF format, a two-byte length followed by modified
     * UTF-8; bad data is printed and gives null.
     */
    private static String bytesToString(final byte[] array) {
        String utf = null;
        try {
            utf = new DataInputStream(new ByteArrayInputStream(array)).readUTF();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return utf;
    }

    /**
     * Encodes with writeUTF, the format bytesToString reads back.
     */
    private static byte[] stringToBytes(final String s) {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            dataOutputStream.writeUTF(s);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Restores the 24 fields in the order saveGame writes them and opens the home view. With no
     * save it stays on the title menu and shows the no-save notice for hintTimer frames.
     */
    private void loadGame() {
        try {
            final String loadRecord = loadRecord("dog", 1);
            if (loadRecord == null) {
                this.showContinueHint = true;
                this.hintTimer = 20;
                return;
            }
            final int[] splitInts = splitInts(loadRecord, ",");
            this.money = splitInts[0];
            this.hours = splitInts[1];
            this.minutes = splitInts[2];
            this.sickFlag = splitInts[3];
            this.affectionLevel = splitInts[4];
            this.affectionExp[0] = splitInts[5];
            this.affectionExp[1] = splitInts[6];
            this.obedienceLevel = splitInts[7];
            this.obedienceExp[0] = splitInts[8];
            this.obedienceExp[1] = splitInts[9];
            this.hunger = splitInts[10];
            this.cleanliness = splitInts[11];
            this.foodCount = splitInts[12];
            this.medCount = splitInts[13];
            this.stoolX = splitInts[14];
            this.stoolY = splitInts[15];
            this.toolOwned[0] = (splitInts[16] == 1);
            this.toolOwned[1] = (splitInts[17] == 1);
            this.toolOwned[2] = (splitInts[18] == 1);
            this.day = splitInts[19];
            this.cureNeeded = (splitInts[20] == 1);
            this.sickDay = splitInts[21];
            this.sickHours = splitInts[22];
            this.sickActive = (splitInts[23] == 1);
            this.enterHome();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores all five scores as ints, followed by all five names as writeUTF strings, in record 1
     * of the RLS store, so a reader must use the same order. Failures are ignored.
     */
    private static void saveHighScores() {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            final RecordStore store = RecordStore.openRecordStore("RLS", true);
            for (int i = 0; i < PetGameCanvas.recordScores.length; ++i) {
                dataOutputStream.writeInt(PetGameCanvas.recordScores[i]);
            }
            for (int j = 0; j < PetGameCanvas.recordNames.length; ++j) {
                dataOutputStream.writeUTF(PetGameCanvas.recordNames[j]);
            }
            try {
                if (store.getNumRecords() > 0) {
                    store.setRecord(1, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
                } else {
                    store.addRecord(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Drops per-scene images. mapGrid, blockGrid, mapCache, petSprite, nextIcon and the loading
     * image survive. That lets enterScene reuse the pet built at home, and the map file is parsed
     * only once.
     */
    private void releaseImages() {
        PetGameCanvas.mapTiles = null;
        this.doorImg = null;
        this.brandImg = null;
        this.cribImg = null;
        PetGameCanvas.menuBgImg = null;
        this.houseImg = null;
        this.treeImg = null;
        this.foodAnim = null;
        this.handAnim = null;
        PetGameCanvas.subBarImg = null;
        this.clearAnim = null;
        PetGameCanvas.uiImg = null;
        PetGameCanvas.splashFrames = null;
        PetGameCanvas.stoolImg = null;
        PetGameCanvas.shovelImg = null;
        PetGameCanvas.iconImgs = null;
        PetGameCanvas.numImgs = null;
        PetGameCanvas.barImgs = null;
        PetGameCanvas.barImgs = null;
        PetGameCanvas.titleImg = null;
        PetGameCanvas.pointImg = null;
        PetGameCanvas.soundImg = null;
        PetGameCanvas.overImg = null;
        PetGameCanvas.balkImgs = null;
        PetGameCanvas.upBg = null;
        PetGameCanvas.bgImg = null;
        PetGameCanvas.sportImg = null;
        System.gc();
    }

    /**
     * Whole tiles scrolled horizontally, which drawMap uses to find the cached region: mapOffsetX
     * -88 with 16-pixel tiles gives 5. Returns 0 before loadMap has set tileW.
     */
    private int getMapX() {
        if (this.tileW <= 0) {
            return 0;
        }
        return Math.abs(PetGameCanvas.mapOffsetX) / this.tileW;
    }

    /**
     * Vertical counterpart of getMapX, based on mapOffsetY and tileH.
     */
    private int getMapY() {
        if (this.tileH <= 0) {
            return 0;
        }
        return Math.abs(PetGameCanvas.mapOffsetY) / this.tileH;
    }

    /**
     * -5 and -6 are the fire and left soft keys, matching the '*' remap in keyPressed.
     */
    public static boolean isConfirmKey(final int keyCode) {
        return keyCode == -6 || keyCode == KEY_NUM5 || keyCode == -5;
    }

    @Override
    public final void keyPressed(int keyCode) {
        // '*' acts as the left soft key, '#' as the right soft key
        if (keyCode == KEY_STAR) {
            keyCode = -6;
        } else if (keyCode == KEY_POUND) {
            keyCode = -7;
        }
        // Checked before busy, so the pause screen can always be left with -7.
        if (PetGameCanvas.state == 19 && keyCode == -7) {
            this.resumeGame();
            return;
        }
        if (PetGameCanvas.busy) {
            return;
        }
        switch (PetGameCanvas.state) {
            // Home view: -7 pauses, -6 opens the system menu, and confirm opens the action bar.
            case 11: {
                switch (keyCode) {
                    case -7: {
                        this.pauseGame();
                        break;
                    }
                    case -6: {
                        this.enterSystemMenu();
                        break;
                    }
                    case -5:
                    case KEY_NUM5: {
                        this.enterPetSelect();
                        break;
                    }
                }
                return;
            }
            // Action bar: keys go to the ListMenu first, which calls onMenuSelect on confirm; -7
            // then closes the bar.
            case 15: {
                this.barMenu.handleKey(keyCode);
                if (keyCode == -7) {
                    this.leavePetSelect();
                }
                return;
            }
            case 16: {
                this.subMenu.handleKey(keyCode);
                if (keyCode == -7) {
                    this.leaveSubMenu();
                }
                return;
            }
            case 18: {
                this.systemMenu.handleKey(keyCode);
                if (keyCode == -7) {
                    this.leaveSystemMenu();
                }
                return;
            }
            // High-score screen. While nameEditing, -7 discards the new score, confirm stores
            // nameChars and newScore into row nameSlot and saves the table, left and right move
            // the cursor, and up and down cycle the letter.
            case 21: {
                if (this.nameEditing) {
                    switch (keyCode) {
                        case -7: {
                            PetGameCanvas.panelBg = null;
                            PetGameCanvas.charImgs = null;
                            PetGameCanvas.letterFont = null;
                            this.nameEditing = false;
                            this.newScore = 0;
                            this.returnToMain();
                            return;
                        }
                        case -6:
                        case -5:
                        case KEY_NUM5: {
                            PetGameCanvas.panelBg = null;
                            PetGameCanvas.charImgs = null;
                            PetGameCanvas.letterFont = null;
                            // Builds the three-letter name; the letter cycling below keeps every
                            // letter in A..Z, as drawHighScores needs.
                            final StringBuffer sb = new StringBuffer();
                            for (int i = 0; i < PetGameCanvas.nameChars.length; ++i) {
                                sb.append(PetGameCanvas.nameChars[i]);
                            }
                            PetGameCanvas.recordNames[this.nameSlot] = new String(sb);
                            PetGameCanvas.recordScores[this.nameSlot] = this.newScore;
                            this.newScore = 0;
                            saveHighScores();
                            this.nameEditing = false;
                            this.returnToMain();
                            return;
                        }
                        case -4:
                        case KEY_NUM6: {
                            if (this.nameCursor < PetGameCanvas.nameChars.length - 1) {
                                this.nameCursor++;
                            }
                            return;
                        }
                        case -3:
                        case KEY_NUM4: {
                            if (this.nameCursor > 0) {
                                this.nameCursor--;
                            }
                            return;
                        }
                        case -2:
                        case KEY_NUM8: {
                            if (PetGameCanvas.nameChars[this.nameCursor] == 'Z') {
                                PetGameCanvas.nameChars[this.nameCursor] = 'A';
                                return;
                            }
                            ++PetGameCanvas.nameChars[this.nameCursor];
                            break;
                        }
                        case -1:
                        case KEY_NUM2: {
                            if (PetGameCanvas.nameChars[this.nameCursor] == 'A') {
                                PetGameCanvas.nameChars[this.nameCursor] = 'Z';
                                return;
                            }
                            --PetGameCanvas.nameChars[this.nameCursor];
                            return;
                        }
                    }
                    return;
                }
                // Not editing, so the table was only being viewed. With pendingState 102 it
                // returns straight to the title menu without reloading; otherwise it goes through
                // returnToMain.
                if (this.pendingState == 102) {
                    PetGameCanvas.panelBg = null;
                    PetGameCanvas.charImgs = null;
                    PetGameCanvas.letterFont = null;
                    this.newScore = 0;
                    this.pendingState = -1;
                    PetGameCanvas.state = 102;
                    return;
                }
                this.newScore = 0;
                this.returnToMain();
                return;
            }
            case 22: {
                this.shopMenu.handleKey(keyCode);
                if (keyCode == -7) {
                    this.leaveShop();
                }
                return;
            }
            case 23: {
                if (keyCode == -7) {
                    leaveStatus();
                }
                return;
            }
            case 43: {
                return;
            }
            // Game over: any key leads to the main menu.
            case 44: {
                this.enterMenu();
                return;
            }
            // Purchase confirmation: -7 returns to the item list without buying.
            case 46: {
                this.shopBuyMenu.handleKey(keyCode);
                if (keyCode == -7) {
                    this.shopMenu.focus();
                    PetGameCanvas.state = 22;
                }
                return;
            }
            // Throwing game: -7 abandons it and goes home, where the still-set sceneStarted
            // charges the outing. Confirm starts charging only in phase 10.
            case 51: {
                switch (keyCode) {
                    case -7: {
                        this.enterHome();
                        break;
                    }
                    case -5:
                    case KEY_NUM5: {
                        if (PetGameCanvas.sportPhase == 10) {
                            PetGameCanvas.keyHeld = true;
                        }
                        break;
                    }
                }
                return;
            }
            // Hurdles: only confirm is handled, so the run cannot be left early.
            case 53: {
                switch (keyCode) {
                    case -5:
                    case KEY_NUM5: {
                        PetGameCanvas.keyHeld = true;
                        break;
                    }
                }
                return;
            }
            case 71: {
                this.handleSoundChoice(keyCode);
                return;
            }
            case 74: {
                this.handleLastKey(keyCode);
                return;
            }
            case 101: {
                this.enterMenu();
                return;
            }
            // Title menu: the ListMenu moves the selection on every key, but an item acts only on
            // a confirm key.
            case 102: {
                this.titleMenu.handleKey(keyCode);
                final int selectedIndex = this.titleMenu.getSelectedIndex();
                if (keyCode != -5 && keyCode != KEY_NUM5 && keyCode != -6) {
                    return;
                }
                switch (selectedIndex) {
                    case 0: {
                        this.enterSplash();
                        return;
                    }
                    case 1: {
                        this.loadGame();
                        return;
                    }
                    // Runs the platform request on a separate thread and then quits the MIDlet
                    // whether or not the request succeeded.
                    case 2: {
                        new Thread() {
                            @Override
                            public final void run() {
                                try {
                                    MainMidlet.instance.platformRequest("http://games.example/more");
                                } catch (ConnectionNotFoundException ex) {
                                    ex.printStackTrace();
                                }
                                MainMidlet.quit();
                            }
                        }.start();
                        return;
                    }
                    // Toggles music and soundOn; paint shows the new setting through the sound
                    // icon.
                    case 3: {
                        if (PetGameCanvas.soundOn == 1) {
                            this.setSound(false);
                            return;
                        }
                        this.setSound(true);
                        return;
                    }
                    // Items 4 and 5 open introText page 0 or 1 in the text view, wrapped to
                    // screenWidth - 30 pixels; pendingState records the title menu as the way
                    // back.
                    case 4:
                    case 5: {
                        this.textMenu = new ListMenu(wrapText(PetGameCanvas.introText[this.titleMenu.getSelectedIndex() - 4], PetGameCanvas.screenWidth - 30), 15, 20, 10, 1, PetGameCanvas.screenWidth);
                        this.textMenu.enabled = false;
                        this.textMenu.clipEnabled = false;
                        this.textMenu.clip = false;
                        this.pendingState = PetGameCanvas.state;
                        PetGameCanvas.state = 103;
                        return;
                    }
                    case 6: {
                        PetGameCanvas.state = 112;
                        break;
                    }
                }
                return;
            }
            // Text view: up and down scroll one row, kept between 0 and totalRows - visibleRows,
            // and -7 closes it and returns to the screen saved in pendingState.
            case 103: {
                if ((keyCode == -1 || keyCode == KEY_NUM2) && this.textMenu.scrollRow > 0) {
                    this.textMenu.scrollRow--;
                }
                if ((keyCode == -2 || keyCode == KEY_NUM8) && this.textMenu.scrollRow < this.textMenu.totalRows - this.textMenu.visibleRows) {
                    this.textMenu.scrollRow++;
                }
                if (keyCode == -7) {
                    this.textMenu = null;
                    byte returnState;
                    if (this.pendingState == 18) {
                        this.systemMenu.focus();
                        returnState = 18;
                    } else {
                        this.titleMenu.focus();
                        returnState = 102;
                    }
                    PetGameCanvas.state = returnState;
                    this.pendingState = -1;
                }
                this.repaint();
                return;
            }
            // Exit prompt: -7 cancels, and -6 shows the last page (state 74), where -6 makes the
            // platform request and quits and -7 quits.
            case 112: {
                if (keyCode == -7) {
                    this.titleMenu.focus();
                    PetGameCanvas.state = 102;
                    return;
                }
                if (keyCode == -6) {
                    this.pendingState = PetGameCanvas.state;
                    this.loadLastImage();
                    PetGameCanvas.state = 74;
                }
                return;
            }
            // Return-to-title prompt from the system menu: -6 confirms and -7 goes back to the
            // menu.
            case 113: {
                if (keyCode == -6) {
                    this.returnToMain();
                    return;
                }
                if (keyCode == -7) {
                    PetGameCanvas.state = this.pendingState;
                }
                return;
            }
            default:
                return;
        }
    }

    @Override
    public final void keyReleased(final int keyCode) {
        PetGameCanvas.keyHeld = false;
    }

    /**
     * Callback from ListMenu; menus are told apart by reference. The sub-menu branch reads
     * barMenu's selection, so barMenu must still be set when a sub-menu item fires. The
     * branches null it only after reading it.
     */
    public final void onMenuSelect(final ListMenu menu, final int index) {
        if (menu == this.systemMenu) {
            switch (index) {
                case 0: {
                    // Saves at once, then shows the saving notice for 20 frames in state 20;
                    // leaveSystemMenu sets state 11, which is replaced right after.
                    this.saveGame();
                    this.saveTimer = 20;
                    this.leaveSystemMenu();
                    PetGameCanvas.state = 20;
                    return;
                }
                case 1: {
                    this.leaveSystemMenu();
                    return;
                }
                case 2: {
                    if (PetGameCanvas.soundOn == 1) {
                        this.setSound(false);
                        return;
                    }
                    this.setSound(true);
                    return;
                }
                case 3: {
                    // Help page from the system menu; pendingState 18 tells the text view to
                    // return to this menu.
                    this.textMenu = new ListMenu(wrapText(PetGameCanvas.introText[0], PetGameCanvas.screenWidth - 30), 15, 20, 10, 1, PetGameCanvas.screenWidth);
                    this.textMenu.enabled = false;
                    this.textMenu.clipEnabled = false;
                    this.textMenu.clip = false;
                    this.pendingState = PetGameCanvas.state;
                    PetGameCanvas.state = 103;
                    return;
                }
                case 4: {
                    this.pendingState = PetGameCanvas.state;
                    PetGameCanvas.state = 113;
                    return;
                }
                default:
                    return;
            }
        }
        if (menu == this.barMenu) {
            this.enterSubMenu(this.barMenu.getSelectedIndex());
            return;
        }
        if (menu == this.subMenu) {
            switch (this.barMenu.getSelectedIndex()) {
                case 0: {
                    switch (this.subMenu.getSelectedIndex()) {
                        // Command: action 4 with petIdle false. When it ends, updatePetState
                        // chains to action 0 if obedienceExp is above 100 and from 0 to action 13
                        // if it is above 500; the last action in the chain applies the effects,
                        // and state 24 later clears busy.
                        case 0: {
                            PetGameCanvas.petSprite.setAction((byte) 4);
                            PetGameCanvas.subBarImg = null;
                            this.subMenu = null;
                            this.barMenu = null;
                            System.gc();
                            PetGameCanvas.busy = true;
                            this.petIdle = false;
                            PetGameCanvas.state = 11;
                            return;
                        }
                        // Petting: action 14 with the hand overlay; updatePetState ends it with
                        // affection base 10 and obedience base -3.
                        case 1: {
                            this.handActive = true;
                            PetGameCanvas.petSprite.setAction((byte) 14);
                            this.handAnim.setSequence(0, true);
                            PetGameCanvas.subBarImg = null;
                            this.subMenu = null;
                            this.barMenu = null;
                            System.gc();
                            PetGameCanvas.busy = true;
                            this.petIdle = false;
                            PetGameCanvas.state = 11;
                            return;
                        }
                        // Scolding: action 12; when it ends, affection base -8 and obedience base
                        // 12 are applied.
                        case 2: {
                            PetGameCanvas.petSprite.setAction((byte) 12);
                            PetGameCanvas.subBarImg = null;
                            this.subMenu = null;
                            this.barMenu = null;
                            this.petIdle = false;
                            System.gc();
                            PetGameCanvas.busy = true;
                            PetGameCanvas.state = 11;
                            return;
                        }
                        case 3: {
                            this.enterStatus();
                            break;
                        }
                    }
                    return;
                }
                case 1: {
                    switch (this.subMenu.getSelectedIndex()) {
                        case 0: {
                            // Feeding uses one food. busy and foodActive stay set until foodAnim
                            // finishes, when updatePetState sets hunger to 100 and lowers
                            // cleanliness by 10.
                            if (this.foodCount > 0) {
                                --this.foodCount;
                                PetGameCanvas.petSprite.direction = 1;
                                this.foodActive = true;
                                PetGameCanvas.busy = true;
                                this.foodGood = true;
                                this.petIdle = false;
                                PetGameCanvas.petSprite.setAction((byte) 11);
                                this.foodAnim.setSequence(0, true);
                                PetGameCanvas.state = 11;
                                return;
                            }
                            this.showMessage(0);
                            return;
                        }
                        // Water costs nothing and adds 10 hunger when foodAnim ends; it plays
                        // foodAnim's sequence 1.
                        case 1: {
                            PetGameCanvas.petSprite.direction = 1;
                            this.foodActive = true;
                            PetGameCanvas.busy = true;
                            this.foodGood = false;
                            this.petIdle = false;
                            PetGameCanvas.petSprite.setAction((byte) 11);
                            this.foodAnim.setSequence(1, true);
                            PetGameCanvas.state = 11;
                            break;
                        }
                    }
                    return;
                }
                case 2: {
                    switch (this.subMenu.getSelectedIndex()) {
                        // Sweeping: state 50 plays clearAnim at the five sweep spots and then adds
                        // 30 cleanliness.
                        case 0: {
                            this.clearActive = true;
                            PetGameCanvas.busy = true;
                            this.sweepSpot = 0;
                            this.clearAnim.setSequence(0, true);
                            PetGameCanvas.state = 50;
                            return;
                        }
                        case 1: {
                            // stoolActive marks the stool spot at block (7, 9). Cleaning it pans
                            // the view there first.
                            if (this.stoolActive) {
                                PetGameCanvas.busy = true;
                                this.clearAnim.setSequence(1, true);
                                this.startCameraPan(48, 64);
                                return;
                            }
                            this.showMessage(3);
                            return;
                        }
                        case 2: {
                            // Bath: action 19 with the hand overlay; when it ends cleanliness
                            // refills and the affection change depends on affectionLevel.
                            this.handActive = true;
                            PetGameCanvas.petSprite.direction = 1;
                            PetGameCanvas.petSprite.setAction((byte) 19);
                            this.handAnim.setSequence(1, true);
                            PetGameCanvas.subBarImg = null;
                            this.subMenu = null;
                            this.barMenu = null;
                            System.gc();
                            PetGameCanvas.busy = true;
                            this.petIdle = false;
                            PetGameCanvas.state = 11;
                            return;
                        }
                        // cureNeeded is set when the pet falls sick. Medicine needs it plus a
                        // medicine count, uses one medicine, and clears all sickness state.
                        case 3: {
                            if (this.cureNeeded) {
                                if (this.medCount > 0) {
                                    this.medCount--;
                                    this.cureNeeded = false;
                                    this.sickHours = 0;
                                    this.sickDay = 0;
                                    this.sickActive = false;
                                    this.sickFlag = 0;
                                    PetGameCanvas.subBarImg = null;
                                    this.subMenu = null;
                                    this.barMenu = null;
                                    System.gc();
                                    PetGameCanvas.state = 11;
                                    return;
                                }
                                PetGameCanvas.subBarImg = null;
                                this.subMenu = null;
                                this.barMenu = null;
                                System.gc();
                                PetGameCanvas.busy = true;
                                this.showMessage(1);
                                return;
                            }
                            this.showMessage(4);
                            break;
                        }
                    }
                    return;
                }
                case 3: {
                    // Sport needs hunger above 0 and no sickness; the three throwing items also
                    // need their tool, while the hurdles need none.
                    if (this.hunger <= 0) {
                        this.showMessage(6);
                        return;
                    }
                    if (this.sickFlag == 1) {
                        this.showMessage(5);
                        return;
                    }
                    switch (this.subMenu.getSelectedIndex()) {
                        case 0: {
                            if (this.toolOwned[0]) {
                                this.enterScene(0, true);
                                return;
                            }
                            this.showMessage(2);
                            return;
                        }
                        case 1: {
                            if (this.toolOwned[1]) {
                                this.enterScene(1, true);
                                return;
                            }
                            this.showMessage(2);
                            return;
                        }
                        case 2: {
                            if (this.toolOwned[2]) {
                                this.enterScene(2, true);
                                return;
                            }
                            this.showMessage(2);
                            return;
                        }
                        case 3: {
                            this.enterHurdleScene();
                            break;
                        }
                    }
                    return;
                }
                case 4: {
                    switch (this.subMenu.getSelectedIndex()) {
                        case 0: {
                            this.enterShop();
                            return;
                        }
                        case 1: {
                            if (this.hunger <= 0) {
                                this.showMessage(6);
                                return;
                            }
                            if (this.sickFlag == 1) {
                                this.showMessage(5);
                                return;
                            }
                            this.enterScene(4, false);
                            return;
                        }
                        case 2: {
                            // Sleep goes straight to the night screen whatever the hour.
                            this.enterNight();
                            return;
                        }
                        case 3: {
                            // Hospital costs 400 and needs cureNeeded; with less money nothing
                            // happens and the sub-menu stays open.
                            if (this.cureNeeded) {
                                if (this.money >= 400) {
                                    this.money -= 400;
                                    this.timer = 30;
                                    PetGameCanvas.state = 54;
                                }
                                return;
                            }
                            this.showMessage(4);
                            return;
                        }
                        default:
                            return;
                    }
                }
            }
            return;
        }
        if (menu == this.shopMenu) {
            // Picking an item checks the price first: enough money opens the confirmation dialog
            // (state 46), otherwise the no-money notice shows while busy blocks keys.
            if (this.money >= this.shopPrices[this.shopMenu.getSelectedIndex()]) {
                this.shopBuyMenu.resetSelection();
                PetGameCanvas.state = 46;
                this.timer = 20;
                return;
            }
            this.timer = 20;
            PetGameCanvas.busy = true;
            this.showNoMoney = true;
            return;
        }
        if (menu != this.shopBuyMenu) {
            return;
        }
        // Index 0 of the dialog confirms, and any other choice just returns to the list. Each
        // purchase re-checks the price, takes the money and shows the bought notice.
        if (this.shopBuyMenu.getSelectedIndex() == 0) {
            switch (this.shopMenu.getSelectedIndex()) {
                case 0: {
                    if (this.money >= this.shopPrices[0]) {
                        this.foodCount++;
                        if (this.foodCount > 9) {
                            this.foodCount = 9;
                        }
                        this.money -= this.shopPrices[0];
                        this.timer = 20;
                        PetGameCanvas.busy = true;
                        this.showBought = true;
                    }
                    break;
                }
                case 1: {
                    if (this.money >= this.shopPrices[1]) {
                        this.toolOwned[1] = true;
                        this.money -= this.shopPrices[1];
                        this.timer = 20;
                        PetGameCanvas.busy = true;
                        this.showBought = true;
                    }
                    break;
                }
                case 2: {
                    if (this.money >= this.shopPrices[2]) {
                        this.toolOwned[0] = true;
                        this.money -= this.shopPrices[2];
                        this.timer = 20;
                        PetGameCanvas.busy = true;
                        this.showBought = true;
                    }
                    break;
                }
                case 3: {
                    if (this.money >= this.shopPrices[3]) {
                        this.toolOwned[2] = true;
                        this.money -= this.shopPrices[3];
                        this.timer = 20;
                        PetGameCanvas.busy = true;
                        this.showBought = true;
                    }
                    break;
                }
                case 4: {
                    if (this.money >= this.shopPrices[4]) {
                        this.medCount++;
                        if (this.medCount > 9) {
                            this.medCount = 9;
                        }
                        this.money -= this.shopPrices[4];
                        this.timer = 20;
                        PetGameCanvas.busy = true;
                        this.showBought = true;
                    }
                    break;
                }
            }
        }
        this.shopMenu.focus();
        PetGameCanvas.state = 22;
    }

    /**
     * Adds game time for an action. maybeGetSick runs before the clock is normalised, and
     * getClockText then carries the minutes into the hour and may set nightFlag: 21:50 plus 1 h 10
     * min gives 22:60, which becomes 23:00 with nightFlag set.
     */
    private void addTime(final int hours, final int minutes) {
        this.hours += hours;
        this.minutes += minutes;
        this.maybeGetSick();
        this.getClockText();
    }

    /**
     * Adds a randomised amount to affection and obedience experience and shows both in state 24.
     * The random part, nextInt() % 3, lies in -2..2, so a base of 13 gives 11 to 15. Setting state
     * 24 ends the caller's state; run returns to 11 after 21 frames and clears busy.
     */
    private void applyEffects(final boolean showEffectA, final int affectionBase, final boolean showEffectB, final int obedienceBase) {
        if (showEffectA) {
            final int delta = affectionBase + PetGameCanvas.random.nextInt() % 3;
            this.addAffectionExp(delta);
            this.effectDelta[0] = delta;
            this.showEffectA = true;
        } else {
            this.showEffectA = false;
        }
        if (showEffectB) {
            final int delta = obedienceBase + PetGameCanvas.random.nextInt() % 3;
            this.addObedienceExp(delta);
            this.effectDelta[1] = delta;
            this.showEffectB = true;
        } else {
            this.showEffectB = false;
        }
        this.animTick = 0;
        PetGameCanvas.petSprite.setSequence(1, true);
        PetGameCanvas.state = 24;
    }

    /**
     * Adds experience, floored at 0, and levels up only when it is strictly above the threshold.
     * At level 1 with threshold 100, 95 + 10 = 105 goes to level 2, the threshold becomes 100 + 2
     * × 20 + 100 = 240, and experience restarts at 0, so the 5 extra points are not kept. At most
     * one level is gained per call.
     */
    private void addAffectionExp(final int amount) {
        this.affectionExp[0] += amount;
        if (this.affectionExp[0] < 0) {
            this.affectionExp[0] = 0;
        }
        if (this.affectionLevel < 9 && this.affectionExp[0] > this.affectionExp[1]) {
            ++this.affectionLevel;
            this.affectionExp[1] += this.affectionLevel * 20 + 100;
            this.affectionExp[0] = 0;
        }
    }

    /**
     * Same rules as addAffectionExp, applied to obedience.
     */
    private void addObedienceExp(final int amount) {
        this.obedienceExp[0] += amount;
        if (this.obedienceExp[0] < 0) {
            this.obedienceExp[0] = 0;
        }
        if (this.obedienceLevel < 9 && this.obedienceExp[0] > this.obedienceExp[1]) {
            ++this.obedienceLevel;
            this.obedienceExp[1] += this.obedienceLevel * 20 + 100;
            this.obedienceExp[0] = 0;
        }
    }

    /**
     * Adds to hunger and clamps to 0..100; callers pass 100 to refill completely.
     */
    private void changeHunger(final int amount) {
        this.hunger += amount;
        if (this.hunger > 100) {
            this.hunger = 100;
        }
        if (this.hunger < 0) {
            this.hunger = 0;
        }
    }

    /**
     * Adds to cleanliness with the same 0..100 clamp.
     */
    private void changeClean(final int amount) {
        this.cleanliness += amount;
        if (this.cleanliness > 100) {
            this.cleanliness = 100;
        }
        if (this.cleanliness < 0) {
            this.cleanliness = 0;
        }
    }

    /**
     * Adds money and clamps the total to 0..99999.
     */
    private void addMoneyAmount(final int num) {
        this.money += num;
        if (this.money > 99999) {
            this.money = 99999;
        }
        if (this.money < 0) {
            this.money = 0;
        }
    }

    /**
     * Repaints synchronously: serviceRepaints waits until paint has run, so the loading screen
     * from showLoading is on display before the slow loading that follows on the same thread.
     */
    private void refresh() {
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * Works only while the neglect clock runs (sickActive) and is called on every game-hour change
     * and every addTime. hoursPassed counts from the stored day and hour. Above 24, a random
     * roll of 0..9 can make the pet sick; this restarts the clock from now and sets cureNeeded,
     * which blinks the cure icon. Once sick, above 36 the same kind of roll can end the game.
     */
    private void maybeGetSick() {
        if (this.sickActive) {
            // Example: the clock started on day 3 at 19:00; on day 4 at 20:00 hoursPassed is 25
            // and hoursPassed - hours is 5, so rolls 0..4 make the pet sick, half the time. At
            // 12:00 with 26 hours passed the margin is 14 and every roll succeeds.
            final int hoursPassed = (this.day - this.sickDay) * 24 + this.hours - this.sickHours;
            final int roll = Math.abs(PetGameCanvas.random.nextInt()) % 10;
            if (this.sickFlag == 1 && hoursPassed > 36 && roll < hoursPassed - this.hours) {
                enterGameOver();
            }
            if (this.sickFlag == 0 && hoursPassed > 24 && roll < hoursPassed - this.hours) {
                this.sickFlag = 1;
                this.sickDay = this.day;
                this.sickHours = this.hours;
                this.cureNeeded = true;
                PetGameCanvas.petSprite.setAction((byte) 9);
            }
        }
    }

    /**
     * Chooses an idle behaviour when the last animation has ended and no command is running. A
     * sick pet repeats action 9. Otherwise Math.abs(nextInt() % 50) picks walking (action 2) for
     * values 0..43, 44 chances in 50, and each of actions 0, 6, 4, 7, 8 and 10 for one value each;
     * walking also gets about a 1 in 9 chance to turn.
     */
    private void petRandomAction() {
        if (PetGameCanvas.petSprite.animationEnded && this.petIdle) {
            if (this.sickFlag == 1) {
                PetGameCanvas.petSprite.setAction((byte) 9);
                return;
            }
            if (this.sickFlag == 0) {
                final int abs;
                if ((abs = Math.abs(PetGameCanvas.random.nextInt() % 50)) < 44) {
                    if (PetGameCanvas.petSprite.sequenceIndex != 2) {
                        PetGameCanvas.petSprite.setAction((byte) 2);
                    }
                    setPetRandomDir(9);
                } else if (abs < 45) {
                    if (PetGameCanvas.petSprite.sequenceIndex != 0) {
                        PetGameCanvas.petSprite.setAction((byte) 0);
                    }
                } else if (abs < 46) {
                    if (PetGameCanvas.petSprite.sequenceIndex != 6) {
                        PetGameCanvas.petSprite.setAction((byte) 6);
                    }
                } else if (abs < 47) {
                    if (PetGameCanvas.petSprite.sequenceIndex != 4) {
                        PetGameCanvas.petSprite.setAction((byte) 4);
                    }
                } else if (abs < 48) {
                    if (PetGameCanvas.petSprite.sequenceIndex != 7) {
                        PetGameCanvas.petSprite.setAction((byte) 7);
                    }
                } else if (abs < 49) {
                    if (PetGameCanvas.petSprite.sequenceIndex != 8) {
                        PetGameCanvas.petSprite.setAction((byte) 8);
                    }
                } else if (abs < 50 && PetGameCanvas.petSprite.sequenceIndex != 10) {
                    PetGameCanvas.petSprite.setAction((byte) 10);
                }
            }
        }
    }

    /**
     * Turns the pet to a random new direction and restarts the walk when nextInt() % n is 0: with
     * n 9 about one call in nine, with n 1 every time. The loop draws again until the direction
     * differs from the current one.
     */
    private static void setPetRandomDir(final int n) {
        if (PetGameCanvas.random.nextInt() % n == 0) {
            boolean b = true;
            int n2 = 4;
            // pick a direction different from the current one
            while (b) {
                n2 = Math.abs(PetGameCanvas.random.nextInt() % 4);
                if (n2 != PetGameCanvas.petSprite.direction) {
                    b = false;
                }
            }
            switch (n2) {
                case 0: {
                    PetGameCanvas.petSprite.direction = 0;
                    break;
                }
                case 1: {
                    PetGameCanvas.petSprite.direction = 1;
                    break;
                }
                case 2: {
                    PetGameCanvas.petSprite.direction = 2;
                    break;
                }
                case 3: {
                    PetGameCanvas.petSprite.direction = 3;
                    break;
                }
            }
            PetGameCanvas.petSprite.setAction((byte) 2);
        }
    }

    /**
     * Handles the end of each pet action: returns to idle, advances time and applies stat changes.
     * It also chains actions 0 to 13 and 4 to 0 while obedienceExp is high.
     */
    private void updatePetState() {
        switch (PetGameCanvas.petSprite.sequenceIndex) {
            case 0: {
                if (PetGameCanvas.petSprite.animationEnded && !this.petIdle) {
                    if (this.obedienceExp[0] > 500) {
                        PetGameCanvas.petSprite.setAction((byte) 13);
                        return;
                    }
                    this.petIdle = true;
                    this.addTime(1, 10);
                    this.changeHunger(-5);
                    this.changeClean(-5);
                    this.applyEffects(true, -3, true, 10);
                }
                return;
            }
            // Walking: moves one step when the next position is free, otherwise turns to a
            // different direction at once.
            case 2: {
                if (canMovePet()) {
                    movePet(PetGameCanvas.petSprite.direction);
                    return;
                }
                setPetRandomDir(1);
                return;
            }
            case 4: {
                if (PetGameCanvas.petSprite.animationEnded) {
                    if (!this.petIdle) {
                        if (this.obedienceExp[0] > 100) {
                            PetGameCanvas.petSprite.setAction((byte) 0);
                            return;
                        }
                        this.petIdle = true;
                        this.addTime(1, 10);
                        this.changeHunger(-5);
                        this.changeClean(-5);
                        this.applyEffects(true, -3, true, 10);
                        return;
                    }
                    // the pet relieved itself on the lawn spot that must be cleaned
                    final int n = PetGameCanvas.petSprite.x / 16;
                    // Pixel to cell with 16-pixel columns and 25-pixel rows: x 120 and y 230 give
                    // (7, 9), the spot that creates a stool.
                    final int n2 = PetGameCanvas.petSprite.y / 25;
                    if (n == 7 && n2 == 9) {
                        this.stoolActive = true;
                        this.stoolX = PetGameCanvas.petSprite.x;
                        this.stoolY = PetGameCanvas.petSprite.y;
                        this.stoolDx = 0;
                        this.stoolDy = 0;
                    }
                }
                return;
            }
            // Feeding ends on foodAnim, not on the pet's animation, and busy is released here for
            // both food and water without an effect display.
            case 11: {
                if (this.foodAnim.animationEnded) {
                    PetGameCanvas.busy = false;
                    this.petIdle = true;
                    PetGameCanvas.petSprite.setAction((byte) 0);
                    this.addTime(1, 0);
                    this.foodActive = false;
                    if (this.foodGood) {
                        this.changeHunger(100);
                        this.changeClean(-10);
                        return;
                    }
                    this.changeHunger(10);
                }
                return;
            }
            case 12: {
                if (PetGameCanvas.petSprite.animationEnded) {
                    this.petIdle = true;
                    this.addTime(1, 5);
                    this.changeHunger(-5);
                    this.changeClean(-5);
                    this.applyEffects(true, -8, true, 12);
                }
                return;
            }
            case 13: {
                if (PetGameCanvas.petSprite.animationEnded) {
                    this.petIdle = true;
                    this.addTime(1, 10);
                    this.changeHunger(-5);
                    this.changeClean(-5);
                    this.applyEffects(true, -3, true, 10);
                }
                return;
            }
            case 14: {
                if (PetGameCanvas.petSprite.animationEnded) {
                    this.handActive = false;
                    this.petIdle = true;
                    this.addTime(1, 30);
                    this.changeHunger(-5);
                    this.changeClean(-5);
                    this.applyEffects(true, 10, true, -3);
                }
                return;
            }
            case 19: {
                // Bath end: busy is cleared here, before applyEffects sets state 24. Below
                // affection level 4 the bath costs affection (base -5); from level 4 it adds some
                // (base 5).
                if (PetGameCanvas.petSprite.animationEnded) {
                    this.petIdle = true;
                    PetGameCanvas.busy = false;
                    this.addTime(1, 30);
                    this.handActive = false;
                    this.changeHunger(-10);
                    this.changeClean(100);
                    final int n4;
                    if (this.affectionLevel < 4) {
                        n4 = -5;
                    } else {
                        n4 = 5;
                    }
                    this.applyEffects(true, n4, true, 5);
                }
                return;
            }
            default:
                return;
        }
    }

    /**
     * State 45 counts timer up to 50 before the next morning.
     */
    private void enterNight() {
        this.timer = 0;
        PetGameCanvas.state = 45;
    }

    /**
     * Called by the platform when the canvas is hidden, and by run after a long stall. It pauses
     * only when not already paused, so prevState is never overwritten with the pause state itself.
     */
    @Override
    public final void hideNotify() {
        if (PetGameCanvas.state != 19) {
            this.pauseGame();
        }
    }

    /**
     * Resuming is left to the -7 key on the pause screen.
     */
    @Override
    public final void showNotify() {
    }

    /**
     * Draws the home map through mapCache. mapX and mapY are the whole tiles scrolled; when they
     * differ from the cached ones, the still-valid part of the cache is shifted with copyArea and
     * only the uncovered tiles are redrawn. Copy distances use 16 pixels per tile (<< 4), while
     * tile positions use tileW and tileH.
     */
    private void drawMap(final Graphics graphics) {
        final int width = 17 * this.tileW;
        final int height = 19 * this.tileH;
        final int mapX = this.getMapX();
        final int mapY = this.getMapY();
        final int n = mapX - this.lastMapX;
        final int n2 = mapY - this.lastMapY;
        // scroll the cached map image and redraw only the tiles that came into view
        if ((n != 0) | (n2 != 0)) {
            int n3;
            int abs;
            int n4;
            int n5;
            // Moved back (n < 0): the old content shifts right or down by the difference and the
            // new tiles appear on the left or top; moved forward, the content shifts the other
            // way. n5 and n8 are the first map column and row the copied block covers, and n9 and
            // n10 its size in tiles. With 16-pixel tiles, one tile forward copies 256 pixels from
            // x 16 to x 0 and redraws only columns where j - mapX is 16 or more.
            if (n < 0) {
                n3 = 0;
                abs = -n << 4;
                n4 = width - abs;
                n5 = this.lastMapX;
            } else {
                n3 = n << 4;
                abs = 0;
                n4 = width - n3;
                n5 = mapX;
            }
            int n6;
            int abs2;
            int n7;
            int n8;
            if (n2 < 0) {
                n6 = 0;
                abs2 = -n2 << 4;
                n7 = height - abs2;
                n8 = this.lastMapY;
            } else {
                n6 = n2 << 4;
                abs2 = 0;
                n7 = height - n6;
                n8 = mapY;
            }
            int n9 = n4 >> 4;
            int n10 = n7 >> 4;
            // On first use n9 and n10 are -1, which makes the redraw test true for every tile and
            // fills the whole cache.
            if (PetGameCanvas.mapCache == null) {
                PetGameCanvas.mapCache = Image.createImage(width, height);
                n9 = -1;
                n10 = -1;
            }
            final Graphics graphics2 = PetGameCanvas.mapCache.getGraphics();
            graphics2.copyArea(n3, n6, n4, n7, abs, abs2, 20);
            for (int i = mapY; i < mapY + 19 + 1 && i < PetGameCanvas.mapGrid.length; ++i) {
                for (int j = mapX; j < mapX + 17 + 1 && j < PetGameCanvas.mapGrid[i].length; ++j) {
                    // A tile is redrawn when it lies outside the copied block on either axis;
                    // cells holding -1 are left as they are.
                    if ((j - n5 >= n9 | j < n5 | i - n8 >= n10 | i < n8) && PetGameCanvas.mapGrid[i][j] != -1) {
                        drawTile(graphics2, PetGameCanvas.mapTiles, (j - mapX) * this.tileW, (i - mapY) * this.tileH, PetGameCanvas.mapGrid[i][j]);
                    }
                }
            }
            this.lastMapX = mapX;
            this.lastMapY = mapY;
        }
        // The cache's top-left is tile (mapX, mapY), so drawing it at mapX × tileW + mapOffsetX
        // leaves only the sub-tile remainder: offset -88 with 16-pixel tiles draws it at 80 - 88 =
        // -8.
        graphics.drawImage(PetGameCanvas.mapCache, mapX * this.tileW + PetGameCanvas.mapOffsetX, mapY * this.tileH + PetGameCanvas.mapOffsetY, 20);
        for (int k = 0; k < this.sceneTiles.length; ++k) {
            if (this.sceneTiles[k] > 0) {
                drawTile(graphics, PetGameCanvas.mapTiles, k * this.tileW + PetGameCanvas.mapOffsetX, 304, this.sceneTiles[k]);
            }
        }
    }

    /**
     * Draws the screen for the current state. Some branches also change state or counters, such as
     * the bar slides, the saving notice, the splash and the shop bob, and run calls paint once per
     * loop through serviceRepaints, so those counters run at the frame rate.
     */
    @Override
    public final void paint(final Graphics graphics) {
        graphics.setFont(PetGameCanvas.plainFont);
        switch (PetGameCanvas.state) {
            case 11://游戏进入
            case 15://点击完指定宠物，可以显示比如吃喝拉撒
            case 16:
            case 18:
            case 20:
            case 23:
            case 24:
            case 25:
            case 50:
            case 99: {
                if (PetGameCanvas.state == -1) {
                    return;
                }
                graphics.setColor(0);
                graphics.fillRect(0, 0, PetGameCanvas.screenWidth, PetGameCanvas.screenHeight);
                // Map data and tiles are loaded here when still null, before drawMap reads them.
                if (PetGameCanvas.mapGrid == null) {
                    this.loadMap("/Image/map/map.bin");
                }
                if (PetGameCanvas.mapTiles == null) {
                    PetGameCanvas.mapTiles = splitImage(loadImage("/Image/map/map.png"), 16, 16);
                }
                this.drawMap(graphics);
                graphics.setClip(0, 0, PetGameCanvas.screenWidth, PetGameCanvas.screenHeight);
                // Draw order sets the depth: map, back furniture, stool and shovel, food, the pet,
                // the hand overlay, and then the front cribs, sign and trees over the pet. Anchor
                // 36 is BOTTOM | LEFT, so each object stands on its map point.
                drawTransformed(graphics, this.cribImg, 209 + PetGameCanvas.mapOffsetX, 108 + PetGameCanvas.mapOffsetY, 0, 36);
                drawTransformed(graphics, this.cribImg, 100 + PetGameCanvas.mapOffsetX, 112 + PetGameCanvas.mapOffsetY, 2, 36);
                drawTransformed(graphics, this.houseImg, 177 + PetGameCanvas.mapOffsetX, 101 + PetGameCanvas.mapOffsetY, 0, 36);
                drawTransformed(graphics, this.doorImg, 309 + PetGameCanvas.mapOffsetX, 141 + PetGameCanvas.mapOffsetY, 0, 36);
                if (PetGameCanvas.state == 50 && this.stoolActive) {
                    graphics.drawImage(PetGameCanvas.shovelImg, this.stoolX + PetGameCanvas.mapOffsetX, this.stoolY + PetGameCanvas.mapOffsetY - 48, 20);
                }
                if (this.stoolActive) {
                    graphics.drawImage(PetGameCanvas.stoolImg, this.stoolX + PetGameCanvas.mapOffsetX + this.stoolDx, this.stoolY + PetGameCanvas.mapOffsetY - 20 + this.stoolDy, 20);
                }
                if (PetGameCanvas.state == 50 && this.stoolActive) {
                    this.clearAnim.paint(graphics, this.stoolX + PetGameCanvas.mapOffsetX - 15, this.stoolY + PetGameCanvas.mapOffsetY - 8, (byte) 0);
                }
                if (this.foodActive) {
                    this.foodAnim.paint(graphics, PetGameCanvas.petSprite.x + PetGameCanvas.mapOffsetX - 28, PetGameCanvas.petSprite.y + PetGameCanvas.mapOffsetY + 15, (byte) 0);
                }
                // While sweeping, the pet is hidden and clearAnim is drawn at the sweep spot
                // further down.
                if (!this.clearActive) {
                    PetGameCanvas.petSprite.drawSprite(graphics, PetGameCanvas.petSprite.x + PetGameCanvas.mapOffsetX, PetGameCanvas.petSprite.y + PetGameCanvas.mapOffsetY);
                }
                if (this.handActive) {
                    this.handAnim.paint(graphics, PetGameCanvas.petSprite.x + PetGameCanvas.mapOffsetX, PetGameCanvas.petSprite.y + PetGameCanvas.mapOffsetY, (byte) 0);
                }
                drawTransformed(graphics, this.cribImg, 372 + PetGameCanvas.mapOffsetX, 189 + PetGameCanvas.mapOffsetY, 0, 36);
                drawTransformed(graphics, this.cribImg, 107 + PetGameCanvas.mapOffsetX, 273 + PetGameCanvas.mapOffsetY, 0, 36);
                drawTransformed(graphics, this.cribImg, 7 + PetGameCanvas.mapOffsetX, 223 + PetGameCanvas.mapOffsetY, 0, 36);
                drawTransformed(graphics, this.cribImg, 0 + PetGameCanvas.mapOffsetX, 162 + PetGameCanvas.mapOffsetY, 2, 36);
                drawTransformed(graphics, this.cribImg, 207 + PetGameCanvas.mapOffsetX, 273 + PetGameCanvas.mapOffsetY, 2, 36);
                drawTransformed(graphics, this.cribImg, 307 + PetGameCanvas.mapOffsetX, 223 + PetGameCanvas.mapOffsetY, 2, 36);
                drawTransformed(graphics, this.brandImg, 189 + PetGameCanvas.mapOffsetX, 290 + PetGameCanvas.mapOffsetY, 0, 36);
                drawTransformed(graphics, this.treeImg, -4 + PetGameCanvas.mapOffsetX, 93 + PetGameCanvas.mapOffsetY, 0, 36);
                drawTransformed(graphics, this.treeImg, 77 + PetGameCanvas.mapOffsetX, 53 + PetGameCanvas.mapOffsetY, 0, 36);
                drawTransformed(graphics, this.treeImg, 318 + PetGameCanvas.mapOffsetX, 76 + PetGameCanvas.mapOffsetY, 0, 36);
                drawTransformed(graphics, this.treeImg, -8 + PetGameCanvas.mapOffsetX, 221 + PetGameCanvas.mapOffsetY, 0, 36);
                drawTransformed(graphics, this.treeImg, 79 + PetGameCanvas.mapOffsetX, 268 + PetGameCanvas.mapOffsetY, 0, 36);
                drawTransformed(graphics, this.treeImg, 233 + PetGameCanvas.mapOffsetX, 276 + PetGameCanvas.mapOffsetY, 0, 36);
                drawTransformed(graphics, this.treeImg, 322 + PetGameCanvas.mapOffsetX, 236 + PetGameCanvas.mapOffsetY, 0, 36);
                graphics.drawImage(PetGameCanvas.iconImgs[9], 4, 7, 20);
                graphics.drawImage(PetGameCanvas.iconImgs[7], 34, 11, 20);
                drawNumber(graphics, PetGameCanvas.iconImgs[8], String.valueOf(this.day), 10, 11, 9, 1);
                graphics.drawImage(PetGameCanvas.iconImgs[1], 168, 8, 20);
                drawNumber(graphics, PetGameCanvas.iconImgs[5], "*" + this.foodCount, 187, 15, 8, 0);
                // getClockText also advances the clock, so game time passes only while one of
                // these states is painted.
                drawNumber(graphics, PetGameCanvas.iconImgs[5], this.getClockText(), 60, 15, 8, 0);
                if (PetGameCanvas.state == 11) {
                    graphics.drawImage(PetGameCanvas.iconImgs[0], 100, PetGameCanvas.screenHeight - 23, 20);
                    drawNumber(graphics, PetGameCanvas.iconImgs[5], padNumber(this.money), 123, PetGameCanvas.screenHeight - 23, 8, 0);
                    graphics.drawString("菜单", 2, PetGameCanvas.screenHeight - 2, 36);
                    graphics.drawString("暂停", PetGameCanvas.screenWidth - 2, PetGameCanvas.screenHeight - 2, 40);
                }
                // Only one alert icon shows, in the priority cure, stool, hunger of 20 or less,
                // cleanliness of 20 or less; it blinks on 12 of every 15 frames.
                if (this.cureNeeded) {
                    if (this.frameCounter % 15 < 12) {
                        graphics.drawImage(PetGameCanvas.iconImgs[4], 147, 5, 20);
                    }
                } else if (this.stoolActive) {
                    if (this.frameCounter % 15 < 12) {
                        graphics.drawImage(PetGameCanvas.iconImgs[2], 147, 5, 20);
                    }
                } else if (this.hunger <= 20) {
                    if (this.frameCounter % 15 < 12) {
                        graphics.drawImage(PetGameCanvas.iconImgs[3], 147, 5, 20);
                    }
                } else if (this.cleanliness <= 20 && this.frameCounter % 15 < 12) {
                    graphics.drawImage(PetGameCanvas.iconImgs[6], 147, 5, 20);
                }
                // Action bar: five columns 34 pixels apart, each with a normal image at
                // barImgs[2i] and a selected one at barImgs[2i + 1]. While busy it rises 13 pixels
                // per frame, and once fully shown busy is cleared so keys start working;
                // enterPetSelect and leaveSubMenu set busy to start this slide.
                if (PetGameCanvas.state == 15) {
                    for (int i = 0; i < this.barMenu.columns; ++i) {
                        if (i == this.barMenu.getSelectedIndex()) {
                            graphics.drawImage(PetGameCanvas.barImgs[i * 2 + 1], 3 + i * 34, PetGameCanvas.screenHeight - this.barScroll, 0);
                        } else {
                            graphics.drawImage(PetGameCanvas.barImgs[i * 2], 3 + i * 34, PetGameCanvas.screenHeight - this.barScroll, 0);
                        }
                    }
                    if (PetGameCanvas.busy) {
                        this.barScroll += 13;
                        if (this.barScroll > PetGameCanvas.barImgs[0].getHeight()) {
                            this.barScroll = PetGameCanvas.barImgs[0].getHeight();
                            PetGameCanvas.busy = false;
                        }
                    }
                }
                // Sub-menu panel: slides up the same way, and the ListMenu's originY follows it so
                // the items move with the panel.
                if (PetGameCanvas.state == 16) {
                    graphics.drawImage(PetGameCanvas.subBarImg, 0, PetGameCanvas.screenHeight - this.subBarScroll, 20);
                    graphics.drawImage(PetGameCanvas.barImgs[this.barMenu.getSelectedIndex() * 2], 2, PetGameCanvas.screenHeight - this.subBarScroll + 2, 20);
                    this.subMenu.paint(graphics);
                    if (PetGameCanvas.busy) {
                        this.subBarScroll += 13;
                        if (this.subBarScroll > PetGameCanvas.subBarImg.getHeight()) {
                            this.subBarScroll = PetGameCanvas.subBarImg.getHeight();
                            PetGameCanvas.busy = false;
                        }
                        this.subMenu.originY = PetGameCanvas.screenHeight - this.subBarScroll;
                    }
                }
                // Status panel, centred. Each meter is a clipped window over its bar image: the
                // 38-pixel hunger window starts at x + 74 at hunger 100 and moves left by 38 ×
                // (100 - hunger) / 100, so hunger 50 starts it at x + 55; the 24-pixel cleanliness
                // window moves the same way from x + 156.
                if (PetGameCanvas.state == 23) {
                    final int n = PetGameCanvas.screenWidth - PetGameCanvas.stateBg.getWidth() >> 1;
                    final int n2 = PetGameCanvas.screenHeight - PetGameCanvas.stateBg.getHeight() >> 1;
                    graphics.drawImage(PetGameCanvas.stateBg, n, n2, 20);
                    graphics.drawImage(PetGameCanvas.barImgs[0], n - 5 + 12, n2 - 25 + 12, 20);
                    drawImageRegion(graphics, PetGameCanvas.stateText, 85, 134, this.sickFlag * 25, 0, 25, 13);
                    drawNumber(graphics, PetGameCanvas.stateNumImgs[1], String.valueOf(this.affectionLevel), 80, 155, 17, 0);
                    drawNumber(graphics, PetGameCanvas.stateNumImgs[3], this.affectionExp[0] + "/" + this.affectionExp[1], 105, 158, 9, 0);
                    drawNumber(graphics, PetGameCanvas.stateNumImgs[0], String.valueOf(this.obedienceLevel), 80, 175, 17, 0);
                    drawNumber(graphics, PetGameCanvas.stateNumImgs[2], this.obedienceExp[0] + "/" + this.obedienceExp[1], 105, 178, 9, 0);
                    graphics.setClip(n + (74 - 38 * (100 - this.hunger) / 100), 100 + n2, 38, 7);
                    graphics.drawImage(PetGameCanvas.tiaoImgs[0], 36 + n, 100 + n2, 20);
                    graphics.setClip(n + (156 - 24 * (100 - this.cleanliness) / 100), 100 + n2, 24, 7);
                    graphics.drawImage(PetGameCanvas.tiaoImgs[1], 132 + n, 100 + n2, 20);
                    graphics.setClip(0, 0, PetGameCanvas.screenWidth, PetGameCanvas.screenHeight);
                }
                if (PetGameCanvas.state == 50 && this.clearActive) {
                    this.clearAnim.paint(graphics, this.sweepX[this.sweepSpot] + PetGameCanvas.mapOffsetX, this.sweepY[this.sweepSpot] + PetGameCanvas.mapOffsetY, (byte) 0);
                }
                // Effect numbers rise one pixel per frame as animTick counts. Positive values get
                // a '+', and negative values keep their own '-'.
                if (PetGameCanvas.state == 24) {
                    final int n3 = PetGameCanvas.screenWidth / 2 - 20;
                    final int n4 = PetGameCanvas.screenHeight / 2 - 30 - this.animTick;
                    if (this.showEffectA) {
                        final String str = (this.effectDelta[0] > 0) ? "+" : "";
                        drawNumber(graphics, PetGameCanvas.numImgs[1], str + this.effectDelta[0], n3, n4, 15, 0);
                    }
                    if (this.showEffectB) {
                        final String str2 = (this.effectDelta[1] > 0) ? "+" : "";
                        drawNumber(graphics, PetGameCanvas.numImgs[0], str2 + this.effectDelta[1], n3, n4 + 25, 15, 0);
                    }
                }
                if (PetGameCanvas.state == 25) {
                    graphics.setColor(0);
                    graphics.fillRect(0, PetGameCanvas.screenHeight / 2 - 20, PetGameCanvas.screenWidth, 40);
                    graphics.setColor(16777215);
                    final String text = PetGameCanvas.statusTexts[this.msgIndex];
                    graphics.drawString(text, (PetGameCanvas.screenWidth - PetGameCanvas.smallFont.stringWidth(text)) / 2, PetGameCanvas.screenHeight / 2 - 10, 20);
                }
                if (PetGameCanvas.state == 18) {
                    final int n5 = (PetGameCanvas.screenWidth - PetGameCanvas.textImg.getWidth()) / 2;
                    final int n6 = (PetGameCanvas.screenHeight - PetGameCanvas.textImg.getHeight()) / 2;
                    graphics.drawImage(PetGameCanvas.textImg, n5, n6, 20);
                    drawImageRegion(graphics, PetGameCanvas.soundIconImg, n5 + 70, n6 + 51, PetGameCanvas.soundOn * 13, 0, 13, 13);
                    this.pointAnim.paint(graphics, n5 + 15, n6 + 22 + 21 * this.systemMenu.getSelectedIndex(), (byte) 0);
                }
                // Saving notice: 20 frames in the large font, after which paint itself switches
                // back to the home view.
                if (PetGameCanvas.state == 20) {
                    if (this.saveTimer > 0) {
                        graphics.setFont(PetGameCanvas.bigFont);
                        graphics.drawString("正在保存中...", 40, 100, 20);
                        graphics.setFont(PetGameCanvas.smallFont);
                        --this.saveTimer;
                        return;
                    }
                    PetGameCanvas.state = 11;
                }
                return;
            }
            // Loading screen, drawn through the synchronous repaint in showLoading.
            case 13: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, PetGameCanvas.screenWidth, PetGameCanvas.screenHeight);
                graphics.drawImage(PetGameCanvas.loadingImg, (PetGameCanvas.screenWidth - PetGameCanvas.loadingImg.getWidth()) / 2, PetGameCanvas.screenHeight - PetGameCanvas.loadingImg.getHeight() - 10, 20);
                return;
            }
            case 19: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, PetGameCanvas.screenWidth, PetGameCanvas.screenHeight);
                graphics.drawImage(PetGameCanvas.pauseImg, (PetGameCanvas.screenWidth - PetGameCanvas.pauseImg.getWidth()) / 2, (PetGameCanvas.screenHeight - PetGameCanvas.pauseImg.getHeight()) / 2, 20);
                drawImageRegion(graphics, PetGameCanvas.nextIcon, PetGameCanvas.screenWidth - 26, PetGameCanvas.screenHeight - PetGameCanvas.nextIcon.getHeight() - 4, 46, 0, 23, 23);
                return;
            }
            // High-score table with both soft-key icons; keyPressed handles the editing.
            case 21: {
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, PetGameCanvas.screenWidth, PetGameCanvas.screenHeight);
                graphics.drawImage(PetGameCanvas.panelBg, 0, 0, 20);
                this.drawHighScores(graphics, this.nameSlot, this.nameCursor, 0);
                drawImageRegion(graphics, PetGameCanvas.nextIcon, 4, PetGameCanvas.screenHeight - PetGameCanvas.nextIcon.getHeight(), 0, 0, 23, 23);
                drawImageRegion(graphics, PetGameCanvas.nextIcon, PetGameCanvas.screenWidth - 23 - 4, PetGameCanvas.screenHeight - PetGameCanvas.nextIcon.getHeight(), 46, 0, 23, 23);
                return;
            }
            // Shop and purchase dialog share this drawing; the item picture bobs through y
            // 105..108 as animTick cycles.
            case 22:
            case 46: {
                graphics.drawImage(PetGameCanvas.shopBg, 0, 0, 20);
                graphics.setClip(PetGameCanvas.screenWidth - PetGameCanvas.nextIcon.getWidth() + 46, PetGameCanvas.screenHeight - PetGameCanvas.nextIcon.getHeight(), 23, 23);
                graphics.drawImage(PetGameCanvas.nextIcon, PetGameCanvas.screenWidth - PetGameCanvas.nextIcon.getWidth(), PetGameCanvas.screenHeight - PetGameCanvas.nextIcon.getHeight(), 0);
                graphics.setClip(0, 0, PetGameCanvas.screenWidth, PetGameCanvas.screenHeight);
                final int selectedIndex = this.shopMenu.getSelectedIndex();
                if (this.animTick++ > 2) {
                    this.animTick = 0;
                }
                drawNumber(graphics, PetGameCanvas.moneyImg, padNumber(this.money), 179, 20, 7, 1);
                graphics.drawImage(PetGameCanvas.shopImgs[selectedIndex], PetGameCanvas.screenWidth - PetGameCanvas.shopImgs[selectedIndex].getWidth() >> 1, 55 + this.animTick + 50, 20);
                graphics.setColor(16777215);
                graphics.setFont(PetGameCanvas.smallFont);
                graphics.drawString(PetGameCanvas.itemNames[selectedIndex], 70, 225, 20);
                graphics.setColor(16776960);
                graphics.drawString(this.shopPrices[selectedIndex] + "$", 121, 226, 20);
                if (this.showNoMoney) {
                    graphics.drawImage(PetGameCanvas.noMoneyImg, (PetGameCanvas.screenWidth - PetGameCanvas.noMoneyImg.getWidth()) / 2, (PetGameCanvas.screenHeight - PetGameCanvas.noMoneyImg.getHeight()) / 2, 20);
                }
                if (this.showBought) {
                    if (PetGameCanvas.goumaiImg == null) {
                        PetGameCanvas.goumaiImg = loadImage("/Image/bar/goumai.png");
                    }
                    graphics.drawImage(PetGameCanvas.goumaiImg, (PetGameCanvas.screenWidth - PetGameCanvas.noMoneyImg.getWidth()) / 2, (PetGameCanvas.screenHeight - PetGameCanvas.noMoneyImg.getHeight()) / 2, 20);
                }
                if (PetGameCanvas.state == 46) {
                    final int n7 = (PetGameCanvas.screenWidth - PetGameCanvas.buyImg.getWidth()) / 2;
                    final int n8 = (PetGameCanvas.screenHeight - PetGameCanvas.buyImg.getHeight()) / 2;
                    graphics.drawImage(PetGameCanvas.buyImg, n7, n8, 20);
                    graphics.setColor(16711680);
                    // Red dot marking the dialog choice, 70 pixels per option.
                    graphics.fillArc(n7 + 25 + this.shopBuyMenu.getSelectedIndex() * 70, n8 + 30, 5, 5, 0, 360);
                }
                return;
            }
            case 43: {
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, PetGameCanvas.screenWidth, PetGameCanvas.screenHeight);
                graphics.setColor(0);
                graphics.fillRect(0, 0, PetGameCanvas.screenWidth, 40);
                graphics.fillRect(0, PetGameCanvas.screenHeight - 40, PetGameCanvas.screenWidth, 40);
                graphics.drawImage(PetGameCanvas.splashImg, (PetGameCanvas.screenWidth - PetGameCanvas.splashImg.getWidth()) / 2, (PetGameCanvas.screenHeight - PetGameCanvas.splashImg.getHeight()) / 2, 20);
                return;
            }
            case 44: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, PetGameCanvas.screenWidth, PetGameCanvas.screenHeight);
                graphics.drawImage(PetGameCanvas.overImg, (PetGameCanvas.screenWidth - PetGameCanvas.overImg.getWidth()) / 2, 40, 20);
                PetGameCanvas.petSprite.paint(graphics, PetGameCanvas.screenWidth / 2, PetGameCanvas.screenHeight / 2 + 20, (byte) 0);
                return;
            }
            case 45: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, PetGameCanvas.screenWidth, PetGameCanvas.screenHeight);
                graphics.setColor(16777215);
                graphics.setFont(PetGameCanvas.bigFont);
                graphics.drawString("夜深了...", (PetGameCanvas.screenWidth - stringWidth("夜深了...", PetGameCanvas.bigFont)) / 2, 60, 20);
                return;
            }
            case 51: {
                // Two copies of each background, one image width apart from scrollX, cover the
                // screen while scrollX wraps.
                for (int j = 0; j <= 1; ++j) {
                    graphics.drawImage(PetGameCanvas.upBg, this.scrollX + j * PetGameCanvas.upBg.getWidth(), 0, 20);
                    graphics.drawImage(PetGameCanvas.bgImg, this.scrollX + j * PetGameCanvas.upBg.getWidth(), PetGameCanvas.upBg.getHeight(), 20);
                }
                // Charge meter: a 55 by 10 frame with a red bar progressBar pixels wide, up to 52.
                if (PetGameCanvas.sportPhase == 10) {
                    graphics.setColor(16777215);
                    graphics.drawRect(PetGameCanvas.screenWidth - 60, PetGameCanvas.screenHeight - 15, 55, 10);
                    graphics.drawRect(PetGameCanvas.screenWidth - 59, PetGameCanvas.screenHeight - 14, 53, 8);
                    graphics.setColor(16711680);
                    graphics.fillRect(PetGameCanvas.screenWidth - 58, PetGameCanvas.screenHeight - 13, this.progressBar, 7);
                }
                if (PetGameCanvas.sportPhase != 10) {
                    graphics.drawImage(PetGameCanvas.sportImg, this.slideX, this.slideY, 20);
                }
                // groundY is the pet's vertical position, the ground line at 275.
                PetGameCanvas.petSprite.paint(graphics, this.walkX, this.groundY, (byte) 0);
                return;
            }
            case 52: {
                for (int l = 0; l <= 1; ++l) {
                    graphics.drawImage(PetGameCanvas.upBg, this.scrollX + l * PetGameCanvas.upBg.getWidth(), 0, 20);
                    graphics.drawImage(PetGameCanvas.bgImg, this.scrollX + l * PetGameCanvas.upBg.getWidth(), PetGameCanvas.upBg.getHeight(), 20);
                }
                PetGameCanvas.petSprite.paint(graphics, this.walkX, 275, (byte) 0);
                return;
            }
            case 53: {
                for (int k = 0; k <= 1; ++k) {
                    graphics.drawImage(PetGameCanvas.upBg, this.scrollX + k * PetGameCanvas.upBg.getWidth(), 0, 20);
                    graphics.drawImage(PetGameCanvas.bgImg, this.scrollX + k * PetGameCanvas.upBg.getWidth(), PetGameCanvas.upBg.getHeight(), 20);
                }
                // The hurdle is drawn in two parts around the pet, so the pet appears between
                // them.
                graphics.drawImage(PetGameCanvas.balkImgs[0], PetGameCanvas.screenWidth + this.slideX, this.slideY - 13 - 20, 20);
                PetGameCanvas.petSprite.paint(graphics, this.walkX, this.groundY, (byte) 0);
                graphics.drawImage(PetGameCanvas.balkImgs[1], PetGameCanvas.screenWidth + this.slideX, this.slideY - 20, 20);
                return;
            }
            case 54: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, PetGameCanvas.screenWidth, PetGameCanvas.screenHeight);
                graphics.setColor(16777215);
                graphics.drawString("治疗中...", 50, 80, 20);
                return;
            }
            case 70: {
                this.drawLogo(graphics);
                return;
            }
            case 71: {
                this.drawLogoSound(graphics);
                return;
            }
            case 72: {
                this.drawIntro(graphics);
                return;
            }
            case 74: {
                this.drawLastPage(graphics);
                return;
            }
            case 101: {
                graphics.drawImage(PetGameCanvas.titleImg, 0, 0, 20);
                return;
            }
            case 102: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, PetGameCanvas.screenWidth, PetGameCanvas.screenHeight);
                graphics.drawImage(PetGameCanvas.menuBgImg, 0, 0, 20);
                graphics.drawImage(PetGameCanvas.pointImg, 65, 51 + this.titleMenu.getSelectedIndex() * 32, 20);
                drawImageRegion(graphics, PetGameCanvas.soundImg, 172, 143, PetGameCanvas.soundOn * 28, 0, 28, 26);
                if (this.showContinueHint) {
                    graphics.setClip((PetGameCanvas.screenWidth - PetGameCanvas.recordImg.getWidth()) / 2, (PetGameCanvas.screenHeight - PetGameCanvas.recordImg.getHeight()) / 2, PetGameCanvas.recordImg.getWidth(), PetGameCanvas.recordImg.getHeight());
                    graphics.drawImage(PetGameCanvas.recordImg, (PetGameCanvas.screenWidth - PetGameCanvas.recordImg.getWidth()) / 2, (PetGameCanvas.screenHeight - PetGameCanvas.recordImg.getHeight()) / 2, 0);
                }
                return;
            }
            case 103: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, PetGameCanvas.screenWidth, PetGameCanvas.screenHeight);
                this.textMenu.paint(graphics);
                graphics.setColor(29372);
                graphics.drawString("上翻/下翻", PetGameCanvas.screenWidth / 2, PetGameCanvas.screenHeight - 25, 17);
                drawImageRegion(graphics, PetGameCanvas.nextIcon, PetGameCanvas.screenWidth - 23, PetGameCanvas.screenHeight - PetGameCanvas.nextIcon.getHeight(), 46, 0, 23, 23);
                return;
            }
            // Splash: image splashTick / 30 is 0, 1 or 2 for ticks 0..89, and after drawing tick
            // 89 resetGame starts the game.
            case 110: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, PetGameCanvas.screenWidth, PetGameCanvas.screenHeight);
                graphics.drawImage(PetGameCanvas.uiImg, 0, 0, 20);
                graphics.drawImage(PetGameCanvas.uiImg, 0, PetGameCanvas.screenHeight - PetGameCanvas.uiImg.getHeight(), 20);
                graphics.drawImage(PetGameCanvas.splashFrames[this.splashTick / 30], 0, PetGameCanvas.uiImg.getHeight(), 20);
                if (this.splashTick++ >= 89) {
                    this.resetGame();
                }
                return;
            }
            // Exit prompt; keyPressed handles -6 and -7 for it.
            case 112:
                graphics.setColor(0);
                graphics.fillRect(0, 0, PetGameCanvas.screenWidth, PetGameCanvas.screenHeight);
                graphics.setColor(16777215);
                graphics.setFont(PetGameCanvas.smallFont);
                graphics.drawString(" 是否退出游戏？", PetGameCanvas.screenWidth >> 1, (PetGameCanvas.screenHeight >> 1) - 20, 17);
                graphics.drawString("确定", 5, PetGameCanvas.screenHeight - 5, 36);
                graphics.drawString("返回", PetGameCanvas.screenWidth - 5, PetGameCanvas.screenHeight - 5, 40);
                return;
            case 113:
                graphics.setColor(0);
                graphics.fillRect(0, 0, PetGameCanvas.screenWidth, PetGameCanvas.screenHeight);
                graphics.setColor(16777215);
                graphics.setFont(PetGameCanvas.smallFont);
                graphics.drawString(" 是否返回主菜单？", PetGameCanvas.screenWidth >> 1, (PetGameCanvas.screenHeight >> 1) - 20, 17);
                graphics.drawString("确定", 5, PetGameCanvas.screenHeight - 5, 36);
                graphics.drawString("返回", PetGameCanvas.screenWidth - 5, PetGameCanvas.screenHeight - 5, 40);
                return;
            default:
                return;
        }
    }

    /**
     * Moves the view with the pet. Directions 0 and 1 step the pet left in canMovePet, so the map
     * moves right by 2 × speed and stops at 0; directions 2 and 3 move it left and stop at -144.
     * With speed 2 each step is 4 pixels.
     */
    private static void scrollMapX(final int direction) {
        if (direction != 0 && direction != 1) {
            PetGameCanvas.mapOffsetX -= PetGameCanvas.petSprite.speed * 2;
            if (PetGameCanvas.mapOffsetX >= -144) {
                return;
            }
            PetGameCanvas.mapOffsetX = -144;
            return;
        }
        PetGameCanvas.mapOffsetX += PetGameCanvas.petSprite.speed * 2;
        if (PetGameCanvas.mapOffsetX <= 0) {
            return;
        }
        PetGameCanvas.mapOffsetX = 0;
    }

    /**
     * Moves the pet and scrolls the view by 2 × speed, the horizontal step canMovePet checks.
     */
    private void movePet(final int direction) {
        PetGameCanvas.petSprite.move(direction);
        scrollMapX(direction);
    }

    /**
     * Stores the target and enters state 99, where run calls panCamera each frame.
     */
    private void startCameraPan(final int targetX, final int targetY) {
        this.targetX = targetX;
        this.targetY = targetY;
        this.cameraPanning = true;
        PetGameCanvas.state = 99;
    }

    /**
     * Moves mapOffsetX 4 pixels per frame until mapOffsetX plus half of screenHeight (160) equals
     * the target, then returns true. For the stool target 48 that means stopping at -112, reached
     * from -88 after six frames.
     */
    private boolean panCamera(final int targetX) {
        if (this.cameraPanning) {
            if (PetGameCanvas.mapOffsetX + PetGameCanvas.screenHeight / 2 < targetX) {
                PetGameCanvas.mapOffsetX += 4;
            } else if (PetGameCanvas.mapOffsetX + PetGameCanvas.screenHeight / 2 > targetX) {
                PetGameCanvas.mapOffsetX -= 4;
            } else {
                this.cameraPanning = false;
            }
        }
        return !this.cameraPanning;
    }

    /**
     * Tests the next step before it is taken. Directions move 2 × speed horizontally and speed
     * vertically, a 2:1 slope: 0 is up-left, 1 down-left, 2 up-right and 3 down-right. The step is
     * allowed only when tileIndex finds a block and its blockGrid entry is 0.
     */
    private boolean canMovePet() {
        int d = PetGameCanvas.petSprite.x;
        int n = PetGameCanvas.petSprite.y;
        final int speed = PetGameCanvas.petSprite.speed;
        switch (PetGameCanvas.petSprite.direction) {
            case 0: {
                d -= speed * 2;
                n -= speed;
                break;
            }
            case 1: {
                n += speed;
                d -= speed * 2;
                break;
            }
            case 2: {
                n -= speed;
                d += speed * 2;
                break;
            }
            case 3: {
                d += speed * 2;
                n += speed;
                break;
            }
        }
        final int tileIndex = this.tileIndex(d, n);
        // ~tileIndex is 0 only for -1, so off-map points are refused before the array is indexed.
        return ~tileIndex != 0 && PetGameCanvas.blockGrid[tileIndex & 0xFFFF][tileIndex >> 16] == 0;
    }

    // Maps a pixel position to a diamond-shaped block cell; column in the high 16 bits, row in the low bits, -1 if outside
    private int tileIndex(final int n, final int n2) {
        final int blockW = this.blockW;
        final int blockH = this.blockH;
        final int n3 = this.blockCols >> 1;
        final int n4 = this.blockRows >> 1;
        final int n5 = n3 * blockW;
        final int n6 = n4 * blockH;
        // Points beyond half the block counts times the block size are off the map.
        if (n < 0 || n > n5 || n2 < 0 || n2 > n6) {
            return -1;
        }
        final int n7 = n + (blockW >> 1);
        final int n8 = n2 + (blockH >> 1);
        final int n9 = n7 / blockW * blockW + (blockW >> 1);
        final int n10 = n8 / blockH * blockH + (blockH >> 1);
        // Example with blockW 32 and blockH 16, point (40, 20): shifted to (56, 28), the nearest
        // even-cell centre is (48, 24), and 8 + 2 × 4 = 16 is within 16, so the result is column
        // 2, row 2. A point outside that diamond falls in the odd cell, whose column and row are 1
        // + 2 × the shifted-back position divided by the block size.
        if (Math.abs(n7 - n9) + Math.abs(n8 - n10 << 1) <= blockW / 2) {
            return (n7 / blockW << 1 << 16) + (n8 / blockH << 1);
        }
        final int n11 = n7 - (blockW >> 1);
        final int n12 = n8 - (blockH >> 1);
        if (n11 < 0 || n12 < 0) {
            return -1;
        }
        return (1 + (n11 / blockW << 1) << 16) + (1 + (n12 / blockH << 1));
    }

    /**
     * Back to the main menu from inside the game, dropping scene images and the system menu on the
     * way.
     */
    private void returnToMain() {
        this.showLoading();
        PetGameCanvas.splashImg = null;
        this.releaseImages();
        this.systemMenu = null;
        System.gc();
        this.newScore = 0;
        this.enterMenu();
    }

    /**
     * Shows the loading picture at once and sets busy so keys are ignored while images load; state
     * stays 13 until the caller sets the next one.
     */
    private void showLoading() {
        if (PetGameCanvas.loadingImg == null) {
            PetGameCanvas.loadingImg = loadImage("/Image/main/loading.png");
        }
        PetGameCanvas.state = 13;
        PetGameCanvas.busy = true;
        this.refresh();
    }

    /**
     * Clears busy and drops the loading picture without changing state, so callers set the next
     * state right after.
     */
    private static void hideLoading() {
        PetGameCanvas.busy = false;
        PetGameCanvas.loadingImg = null;
    }

    /**
     * Draws the whole image with a Sprite transform code; null images are skipped, so a missing
     * furniture image simply does not appear.
     */
    private static void drawTransformed(final Graphics graphics, final Image image, final int x, final int y, final int transform, final int anchor) {
        if (image != null) {
            graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
        }
    }

    // Draws each character as a cell of a digit strip; '/', ':' and '+' use cell 10, '*' and '-' use cell 11
    private static void drawNumber(final Graphics graphics, final Image image, final String text, final int x, final int y, final int cellW, final int gap) {
        // Each character picks a cell of width cellW in the strip by its char code, so '0'..'9'
        // map to cells 0..9. gap is an extra gap between characters.
        // Example: "12:05" with cellW 8 and gap 0 places characters 8 pixels apart, and ':' uses
        // the cell 80 pixels into the strip. The caller's clip is saved here and restored at the end.
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int width = graphics.getClipWidth();
        final int height = graphics.getClipHeight();
        for (int i = 0; i < text.length(); ++i) {
            int ch = text.charAt(i);
            final int charX = i * (cellW + gap) + x;
            if (ch != '/' && ch != ':' && ch != '+') {
                if (ch == '*' || ch == '-') {
                    ch = ';';
                }
            } else {
                ch = ':';
            }
            final int cell = ch - '0';
            graphics.setClip(charX, y, cellW, image.getHeight());
            graphics.drawImage(image, charX - cell * cellW, y, 20);
        }
        graphics.setClip(clipX, clipY, width, height);
    }

    /**
     * Shows statusTexts[index] in state 25; run returns to the home view after 21 frames.
     */
    private void showMessage(final int index) {
        this.msgIndex = index;
        this.msgTimer = 0;
        PetGameCanvas.state = 25;
    }

    /**
     * Opens the action bar (state 15). It turns the pet to a downward direction (0 to 1, 2 to 3),
     * plays action 6 and sets busy so paint slides the bar in before keys work.
     */
    private void enterPetSelect() {
        this.barScroll = 0;
        PetGameCanvas.busy = true;
        if (PetGameCanvas.petSprite.direction == 0) {
            PetGameCanvas.petSprite.direction = 1;
        } else if (PetGameCanvas.petSprite.direction == 2) {
            PetGameCanvas.petSprite.direction = 3;
        }
        PetGameCanvas.petSprite.setAction((byte) 6);
        this.barMenu = new ListMenu(new Image[5], 0, 0, 1, 5);
        this.barMenu.resetSelection();
        PetGameCanvas.state = 15;
    }

    /**
     * Closes the action bar and returns to the home view.
     */
    private void leavePetSelect() {
        this.barMenu = null;
        PetGameCanvas.state = 11;
    }

    /**
     * Opens the sub-menu for a bar column in state 16; rows with more than two options pass 2
     * instead of 1 to ListMenu. busy stays set until paint has slid the panel in.
     */
    private void enterSubMenu(final int column) {
        this.subBarScroll = 0;
        int columns = 1;
        if (PetGameCanvas.menuOptions[column].length > 2) {
            columns = 2;
        }
        PetGameCanvas.subBarImg = loadImage("/Image/bar/subBarBg.png");
        (this.subMenu = new ListMenu(PetGameCanvas.menuOptions[column], 50, PetGameCanvas.screenHeight - 3, columns, 2, 50)).resetSelection();
        PetGameCanvas.busy = true;
        PetGameCanvas.state = 16;
    }

    /**
     * Back to the action bar: busy together with barScroll 0 makes paint slide the bar in again.
     */
    private void leaveSubMenu() {
        PetGameCanvas.busy = true;
        this.barScroll = 0;
        PetGameCanvas.subBarImg = null;
        this.subMenu = null;
        PetGameCanvas.state = 15;
    }

    /**
     * Opens the system menu in state 18 with five items; its images and pointer animation live
     * until leaveSystemMenu.
     */
    private void enterSystemMenu() {
        PetGameCanvas.textImg = loadImage("/Image/system/text.png");
        PetGameCanvas.soundIconImg = loadImage("/Image/system/sound.png");
        (this.pointAnim = new AnimatedSprite("/Image/system/point.png", "/Image/system/point.bin")).setSequence(0, true);
        this.systemMenu = new ListMenu(new Image[5], 0, 0, 5, 1);
        this.systemMenu.resetSelection();
        PetGameCanvas.state = 18;
    }

    private void leaveSystemMenu() {
        PetGameCanvas.textImg = null;
        PetGameCanvas.soundIconImg = null;
        this.systemMenu = null;
        this.pointAnim = null;
        System.gc();
        PetGameCanvas.state = 11;
    }

    /**
     * Saves the state for resumeGame, stops the music if it was on and remembers that it did, and
     * shows the pause picture in state 19.
     */
    private void pauseGame() {
        PetGameCanvas.busy = false;
        this.prevState = PetGameCanvas.state;
        if (PetGameCanvas.soundOn == 1) {
            this.setSound(false);
            this.pausedWithSound = true;
        }
        PetGameCanvas.pauseImg = loadImage("/Image/system/pause.png");
        PetGameCanvas.state = 19;
    }

    /**
     * Returns to the saved state and restarts the music only if pauseGame stopped it.
     */
    private void resumeGame() {
        if (this.pendingState == 101) {
            PetGameCanvas.busy = true;
        }
        if (this.pausedWithSound) {
            this.setSound(true);
            this.pausedWithSound = false;
        }
        PetGameCanvas.pauseImg = null;
        System.gc();
        PetGameCanvas.state = this.prevState;
        this.prevState = -1;
    }

    /**
     * Loads the status-panel images and shows state 23, which -7 leaves through leaveStatus.
     */
    private void enterStatus() {
        this.barMenu = null;
        PetGameCanvas.stateBg = loadImage("/Image/bar/stateBg.png");
        PetGameCanvas.stateText = loadImage("/Image/bar/stateText.png");
        PetGameCanvas.stateNumImgs = new Image[4];
        for (int i = 0; i < PetGameCanvas.stateNumImgs.length; ++i) {
            PetGameCanvas.stateNumImgs[i] = loadImage("/Image/bar/stateNum" + i + ".png");
        }
        PetGameCanvas.tiaoImgs = new Image[2];
        for (int j = 0; j < PetGameCanvas.tiaoImgs.length; ++j) {
            PetGameCanvas.tiaoImgs[j] = loadImage("/Image/bar/tiao" + j + ".png");
        }
        PetGameCanvas.state = 23;
    }

    private static void leaveStatus() {
        PetGameCanvas.stateBg = null;
        PetGameCanvas.stateText = null;
        PetGameCanvas.stateNumImgs = null;
        PetGameCanvas.tiaoImgs = null;
        System.gc();
        PetGameCanvas.state = 11;
    }

    /**
     * Loads the shop images and both menus: shopMenu lists the five items and shopBuyMenu is the
     * two-choice confirmation. leaveShop drops the item list and the main shop images.
     */
    private void enterShop() {
        this.barMenu = null;
        PetGameCanvas.nextIcon = loadImage("/Image/main/1.png");
        PetGameCanvas.shopBg = loadImage("/Image/goods/shopBg.png");
        PetGameCanvas.moneyImg = loadImage("/Image/goods/money.png");
        PetGameCanvas.buyImg = loadImage("/Image/bar/buy.png");
        PetGameCanvas.noMoneyImg = loadImage("/Image/bar/noMoney.png");
        PetGameCanvas.shopImgs = new Image[5];
        for (int i = 0; i < PetGameCanvas.shopImgs.length; ++i) {
            PetGameCanvas.shopImgs[i] = loadImage("/Image/goods/shopGoods" + i + ".png");
        }
        this.shopMenu = new ListMenu(PetGameCanvas.shopImgs, 0, 0, 1, 5);
        this.shopMenu.resetSelection();
        this.shopBuyMenu = new ListMenu(new Image[2], 0, 0, 1, 2);
        PetGameCanvas.state = 22;
    }

    private void leaveShop() {
        this.shopMenu = null;
        PetGameCanvas.shopBg = null;
        PetGameCanvas.shopImgs = null;
        PetGameCanvas.moneyImg = null;
        PetGameCanvas.state = 11;
    }

    /**
     * Returns null and prints the path when the resource cannot be loaded, instead of throwing.
     */
    private static Image loadImage(final String path) {
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (Exception ex) {
            System.out.println("fileName " + path);
        }
        return image;
    }

    /**
     * Draws the width by height part of image starting at (srcX, srcY) by clipping to the
     * destination and offsetting the image; soundOn 1 with 28-pixel cells shows the second cell.
     * The clip is then reset to the full screen, not to the caller's clip.
     */
    private static void drawImageRegion(final Graphics graphics, final Image image, final int x, final int y, final int srcX, final int srcY, final int width, final int height) {
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - srcX, y - srcY, 20);
        graphics.setClip(0, 0, PetGameCanvas.screenWidth, PetGameCanvas.screenHeight);
    }

    /**
     * Reads the map file: one skipped byte, column and row counts as unsigned shorts, tile width
     * and height as unsigned bytes, then columns × rows signed shorts of tile values, then the
     * same header followed by signed bytes for the block grid. DataInputStream reads big-endian.
     * Errors are printed and leave the fields as far as they were read.
     */
    private void loadMap(final String name) {
        try {
            // The absolute resource path is resolved through the String class's loader.
            final DataInputStream dataInputStream = new DataInputStream("".getClass().getResourceAsStream(name));
            dataInputStream.readUnsignedByte();
            this.tileW = 0;
            this.tileH = 0;
            this.mapCols = dataInputStream.readUnsignedShort();
            this.mapRows = dataInputStream.readUnsignedShort();
            this.tileW = dataInputStream.readUnsignedByte();
            this.tileH = dataInputStream.readUnsignedByte();
            PetGameCanvas.mapGrid = null;
            PetGameCanvas.mapGrid = new short[this.mapCols][this.mapRows];
            for (int i = 0; i < this.mapCols; ++i) {
                for (int j = 0; j < this.mapRows; ++j) {
                    PetGameCanvas.mapGrid[i][j] = dataInputStream.readShort();
                }
            }
            this.blockCols = dataInputStream.readUnsignedShort();
            this.blockRows = dataInputStream.readUnsignedShort();
            this.blockW = dataInputStream.readUnsignedByte();
            this.blockH = dataInputStream.readUnsignedByte();
            PetGameCanvas.blockGrid = null;
            PetGameCanvas.blockGrid = new byte[this.blockCols][this.blockRows];
            for (int k = 0; k < this.blockCols; ++k) {
                for (int l = 0; l < this.blockRows; ++l) {
                    PetGameCanvas.blockGrid[k][l] = dataInputStream.readByte();
                }
            }
            dataInputStream.close();
            System.gc();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Tile value: bits 12 and up select the transform, low byte the tile image
    private void drawTile(final Graphics graphics, final Image[] tiles, final int x, final int y, final short tile) {
        // Transforms 1 and 3 go through drawRegion: Sprite.TRANS_MIRROR and TRANS_ROT180.
        // Transform 2 goes through transformImage to flip vertically. Any other value draws
        // nothing, including negative shorts, whose shift stays negative. Bits 8 to 11 are ignored.
        if (tiles == null) {
            return;
        }
        final int transform = tile >> 12;
        final int index = tile & 0xFF;
        if (transform == 0) {
            graphics.drawImage(tiles[index], x, y, 20);
        } else if (transform == 1) {
            drawTransformed(graphics, tiles[index], x, y, 2, 20);
        } else if (transform == 2) {
            graphics.drawImage(this.transformImage(tiles[index], 2), x, y, 20);
        } else if (transform == 3) {
            drawTransformed(graphics, tiles[index], x, y, 3, 20);
        }
    }

    /**
     * Reverses each row of an n-wide, n2-high pixel buffer, a left-right mirror: row [a, b, c]
     * becomes [c, b, a].
     */
    private static int[] mirrorRows(final int[] array, final int n, final int n2) {
        final int[] array2 = new int[n * n2];
        for (int i = 0; i < n2; ++i) {
            for (int j = 0; j < n; ++j) {
                array2[i * n + j] = array[i * n + (n - j - 1)];
            }
        }
        return array2;
    }

    /**
     * Returns a new image with the pixels rearranged by code n, the source itself for 0, and null
     * for any code without a case. Pixels are read with getRGB and rebuilt with createRGBImage
     * with alpha kept.
     */
    private Image transformImage(final Image sourceImage, final int n) {
        int width = sourceImage.getWidth();
        int height = sourceImage.getHeight();
        final int[] array = new int[width * height];
        final int[] array2 = new int[width * height];
        sourceImage.getRGB(array, 0, width, 0, 0, width, height);
        Image image;
        switch (n) {
            // Transpose: width and height swap, and pixel (x, y) comes from source pixel (y, x).
            case -270: {
                width = sourceImage.getHeight();
                height = sourceImage.getWidth();
                for (int i = 0; i < height; ++i) {
                    for (int j = 0; j < width; ++j) {
                        array2[i * width + j] = array[j * height + i];
                    }
                }
                image = Image.createRGBImage(array2, width, height, true);
                break;
            }
            case 0: {
                image = sourceImage;
                break;
            }
            // Left-right mirror through mirrorRows.
            case 1: {
                image = Image.createRGBImage(mirrorRows(array, width, height), width, height, true);
                break;
            }
            // For a w×h source, the first loop copies pixel (w-1-x, h-1-y) to (x, y), which is a
            // half turn. mirrorRows then mirrors each row back, so the result is the source
            // flipped top to bottom. drawTile uses only this case, and it builds a new image on
            // every call.
            case 2: {
                int k = 0;
                int n2 = height;
                while (k < height) {
                    int n3 = 0;
                    int n4 = width;
                    while (n3 < width) {
                        array2[k * width + n3] = array[n2 * width - (width - n4 + 1)];
                        ++n3;
                        --n4;
                    }
                    ++k;
                    --n2;
                }
                image = Image.createRGBImage(mirrorRows(array2, width, height), width, height, true);
                break;
            }
            // Transpose and then mirror each row: pixel (x, y) comes from source (y, H - 1 - x), a
            // quarter turn clockwise for a source H pixels high.
            case 3: {
                width = sourceImage.getHeight();
                height = sourceImage.getWidth();
                for (int i = 0; i < height; ++i) {
                    for (int j = 0; j < width; ++j) {
                        array2[i * width + j] = array[j * height + i];
                    }
                }
                image = Image.createRGBImage(mirrorRows(array2, width, height), width, height, true);
                break;
            }
            case 4: {
                width = sourceImage.getHeight();
                height = sourceImage.getWidth();
                int k = 0;
                int n2 = height;
                while (k < height) {
                    int n3 = 0;
                    int n4 = width;
                    while (n3 < width) {
                        array2[k * width + n3] = array[n2 * width - (width - n4 + 1)];
                        ++n3;
                        --n4;
                    }
                    ++k;
                    --n2;
                }
                image = Image.createRGBImage(array2, width, height, true);
                break;
            }
            case 6: {
                width = sourceImage.getHeight();
                height = sourceImage.getWidth();
                int n9 = 0;
                int n10 = height;
                while (n9 < height) {
                    int n11 = 0;
                    int n12 = width;
                    while (n11 < width) {
                        array2[n9 * width + n11] = array[n12 * height - (height - n10 + 1)];
                        ++n11;
                        --n12;
                    }
                    ++n9;
                    --n10;
                }
                image = Image.createRGBImage(array2, width, height, true);
                break;
            }
            case 7: {
                width = sourceImage.getHeight();
                height = sourceImage.getWidth();
                int n5 = 0;
                int n6 = height;
                while (n5 < height) {
                    int n7 = 0;
                    int n8 = width;
                    while (n7 < width) {
                        array2[n5 * width + n7] = array[n8 * height - (height - n6 + 1)];
                        ++n7;
                        --n8;
                    }
                    ++n5;
                    --n6;
                }
                image = Image.createRGBImage(mirrorRows(array2, width, height), width, height, true);
                break;
            }
            default:
                return null;
        }
        return image;
    }

    /**
     * Loads the logo, the sound question and nine intro frames, of which frame 8 is the intro
     * background. An error stops the loop and leaves the later frames null.
     */
    private void loadLogo() {
        try {
            this.gameLogo = Image.createImage("/Image/logo/gameLogo.png");
            this.soundAskImg = Image.createImage("/Image/logo/soundAsk.png");
            this.logoFrames = new Image[9];
            for (int i = 0; i < 9; ++i) {
                this.logoFrames[i] = Image.createImage("/Image/logo/logo" + i + ".png");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Drops every intro image and table; after this drawIntroFrame and tickIntro cannot run, so
     * the state must leave the intro right away, as tickIntro does by calling enterTitle.
     */
    private void releaseLogo() {
        this.gameLogo = null;
        this.soundAskImg = null;
        this.logoFrames = null;
        this.introPosX = null;
        this.introOffsets = null;
        this.introIdx = null;
        this.introScript = null;
        System.gc();
    }

    private void drawLogo(final Graphics graphics) {
        clearScreen(graphics, 0);
        graphics.drawImage(this.gameLogo, PetGameCanvas.screenWidth >> 1, 56, 17);
    }

    /**
     * 20 frames, about 0.8 s at 40 ms, then the sound question in state 71.
     */
    private void tickLogo() {
        if (++this.introTick >= 20) {
            PetGameCanvas.state = 71;
        }
    }

    private void drawLogoSound(final Graphics graphics) {
        clearScreen(graphics, 0);
        graphics.drawImage(this.gameLogo, PetGameCanvas.screenWidth >> 1, 56, 17);
        graphics.drawImage(this.soundAskImg, PetGameCanvas.screenWidth >> 1, PetGameCanvas.screenHeight, 33);
    }

    /**
     * -6 accepts sound and -7 declines it; other keys are ignored. Either answer starts the intro
     * in state 72.
     */
    private void handleSoundChoice(final int keyCode) {
        if (keyCode == -6) {
            this.firstSoundAsk = true;
            this.soundChoice = true;
        } else {
            if (keyCode != -7) {
                return;
            }
            this.firstSoundAsk = false;
            this.soundChoice = false;
        }
        PetGameCanvas.state = 72;
    }

    private void drawIntro(final Graphics graphics) {
        clearScreen(graphics, 0);
        this.drawIntroAt(graphics, 32, 56);
    }

    /**
     * Keeps sound1 going when sound was accepted, then steps the intro. introSubTick is not reset
     * between rows, so the first row lasts 16 frames and each later row one frame; on the last row
     * the counter continues from 15, and the title follows once it passes 25.
     */
    private void tickIntro() {
        if (this.soundChoice) {
            try {
                if (this.sound1.playState != 0) {
                    this.sound1.play();
                }
            } catch (Exception ex) {
            }
        }
        if (this.introScene < this.introScript.length - 1) {
            if (this.introSubTick < 15) {
                ++this.introSubTick;
                return;
            }
            ++this.introScene;
            return;
        }
        if (++this.introSubTick > 25) {
            this.releaseLogo();
            this.enterTitle();
        }
    }

    private void loadLastImage() {
        try {
            this.lastImg = Image.createImage("/Image/logo/last.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Last page before quitting: picture, three centred lines and the two soft-key labels.
     */
    private void drawLastPage(final Graphics graphics) {
        clearScreen(graphics, 0);
        graphics.drawImage(this.lastImg, 0, 0, 20);
        graphics.setFont(PetGameCanvas.logoFont);
        graphics.setColor(16777215);
        graphics.drawString("更多精彩游戏", PetGameCanvas.screenWidth >> 1, PetGameCanvas.screenHeight / 2 - 30, 17);
        graphics.drawString("尽在游戏频道", PetGameCanvas.screenWidth >> 1, PetGameCanvas.screenHeight / 2 - 10, 17);
        graphics.drawString("wap.games.example", PetGameCanvas.screenWidth >> 1, PetGameCanvas.screenHeight / 2 + 10, 17);
        graphics.drawString("确认", 5, PetGameCanvas.screenHeight - 20, 20);
        graphics.drawString("退出", PetGameCanvas.screenWidth - 5, PetGameCanvas.screenHeight - 20, 24);
    }

    /**
     * -6 makes the platform request on its own thread and quits; -7 quits directly.
     */
    private void handleLastKey(final int keyCode) {
        if (keyCode == -6) {
            new Thread() {
                @Override
                public final void run() {
                    try {
                        MainMidlet.instance.platformRequest("http://games.example/more");
                    } catch (ConnectionNotFoundException ex) {
                        ex.printStackTrace();
                    }
                    MainMidlet.quit();
                }
            }.start();
            return;
        }
        if (keyCode == -7) {
            MainMidlet.quit();
        }
    }

    private void drawIntroAt(final Graphics graphics, final int n, final int n2) {
        this.drawIntroFrame(graphics, n, n2);
    }

    /**
     * Draws the current introScript row into a 176 by 208 area at (n, n2): background frame 8,
     * then up to three slot pictures. Frame 3 is drawn in slot 0's column and frame 4 in slot 2's;
     * frame 5 selects logoFrames[6], [5] or [7] through introIdx, and array shifts slots 1 and 2
     * one pixel left for [6] and [7]. Exceptions are printed, so a bad row affects only that
     * frame.
     */
    private void drawIntroFrame(final Graphics graphics, final int n, final int n2) {
        try {
            graphics.setClip(n, n2, 176, 208);
            graphics.drawImage(this.logoFrames[8], n, n2, 0);
            for (int i = 0; i < 3; ++i) {
                if (this.introScript[this.introScene][i * 2] != -1) {
                    int n3 = this.introPosX[i];
                    if (this.introScript[this.introScene][i * 2] == 3) {
                        n3 = this.introPosX[0];
                    } else if (this.introScript[this.introScene][i * 2] == 4) {
                        n3 = this.introPosX[2];
                    }
                    if (this.introScript[this.introScene][i * 2] == 5) {
                        final int[] array = new int[3];
                        array[1] = -1;
                        array[2] = -1;
                        if (this.introScript[this.introScene][i * 2 + 1] == this.introIdx[0]) {
                            graphics.drawImage(this.logoFrames[6], n3 + array[i] + n, 73 + n2, 17);
                        } else if (this.introScript[this.introScene][i * 2 + 1] != this.introIdx[1]) {
                            if (this.introScript[this.introScene][i * 2 + 1] != this.introIdx[2]) {
                                continue;
                            }
                            graphics.drawImage(this.logoFrames[7], n3 + array[i] + n, 72 + n2, 17);
                        } else {
                            graphics.drawImage(this.logoFrames[this.introScript[this.introScene][i * 2]], n3 + n, 100 + n2, 3);
                        }
                    } else {
                        graphics.drawImage(this.logoFrames[this.introScript[this.introScene][i * 2]], n3 + n, this.introScript[this.introScene][i * 2 + 1] + 100 + n2, 3);
                    }
                }
            }
            resetClip(graphics);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Resets the clip first so the fill covers the whole screen even after a clipped drawing.
     */
    private static void clearScreen(final Graphics graphics, final int color) {
        resetClip(graphics);
        graphics.setColor(color);
        graphics.fillRect(0, 0, PetGameCanvas.screenWidth, PetGameCanvas.screenHeight);
    }

    private static void resetClip(final Graphics graphics) {
        graphics.setClip(0, 0, PetGameCanvas.screenWidth, PetGameCanvas.screenHeight);
    }

}
