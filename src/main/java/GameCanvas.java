import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameCanvas extends Canvas implements Runnable {

    private boolean active = true;

    public static Random random = new Random();

    public static int screenWidth, screenHeight;
    public static int tileWidth, tileHeight;
    public static short cameraX = 0, cameraY = 0;

    private Graphics graphics;
    public Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public short lineHeight = (short) (smallFont.getHeight() + 2);

    public short charWidth = 0;
    public static boolean running;

    public int counter2;
    private int frameCounter = 0;
    private int stateTimer = 0;

    public short stage, previousStage;

    private short mapWidth = 0, mapHeight = 0;
    public byte[][] mapData = null;
    public byte[][] collisionMap = null, collisionData = null;

    public short moveSpeed = 4;
    public short climbSpeed = 4;

    public short playerWidth = 36, playerHeight = 52;
    public byte offence = 5;

    public short heroFrame = 0;

    /**
     * Player states: 0 idle, 1 walk, 2 jump, 3 fall, 4 landing, 5 knockback, 7 dying, 9 crouch, 12
     * running a trigger, 13 riding a lift.
     */
    public byte playerState = 1;
    public byte action = 0;
    /**
     * 0 faces right, 1 faces left.
     */
    public byte facing = 0;

    public short jumpPower = 12, fallStep = 1;

    public short blinkTimer = 0;
    public short groundLevel = 0;

    /**
     * Slot layout: [0] active, [1] type, [2] and [3] world position, [4] frame counter, [5]
     * damage, [6] index (facing, ring point, or phase).
     */
    public short[][] effects = new short[35][7];

    /**
     * Layout as in the animateEnemy notes, plus [12] = HP at spawn, which is the experience given
     * on death. Only the first 20 slots are used.
     */
    public short[][] enemies = new short[30][14];

    /**
     * [0] active, [1] type (sparkFrames row), [2] and [3] world position, [4] frame count, [5]
     * current frame.
     */
    public short[][] sparks = new short[20][6];

    /**
     * [0] active, [1] type, [2] and [3] world position, [4] to [6] per-type parameters, [7] step
     * or animation counter.
     */
    public short[][] objects = new short[70][8];

    public short[][] backgrounds = new short[50][5];

    public short[][] signs = new short[20][5];

    public long startTime;
    public int currentScreen;

    public int screenState = 0;

    public int pressedKey = 0;

    public TrigerManager triggerManager;

    public int triggerIndex;

    public Hashtable enemyAnimations, objectAnimations;

    public String helpText = "Frank Castle is a descendant of the original owner, but hisancestors endured an ancient curse,ancestral soul was being detained in the castle.Frank curse so he decided to untie and remove the ancestors of the soul was being detained.+4/Leftbackspace6/Rightshifted to right# jump5/middle buttonattack2/Upelevator upward.8/Downelevator downward* Use magic0 switch magic";
    public String aboutText = "Pixelbrook is a professional company whichdeals in mobilegames and othermobile products, you can find the best and cheapest games here which can make your gameexperience muchmore wonderfuleach game isselectedcarefully byour professionalstaffs in orderto make yousatisfied. If you have anyquestions or suggestions,please login ourwebsite www.pixelbrook.exampleto find the answersor email us at support@pixelbrook.example, we will bealways there andwaiting for you!";

    public HudRenderer hud;

    public long lastFrameTime;
    public long lastFrame = 0;
    public long frameDuration = 60;
    private byte shakeTimer = 0;

    /**
     * [0] and [1] are the shake amplitudes. [2] and [3] are the current offsets that applyShake
     * walks back and forth.
     */
    public byte[] shakeOffsets = new byte[] {1, 1, 0, 0};

    public boolean shaking = false;
    public boolean shakeFlipX = true;
    public boolean shakeFlipY = true;
    public boolean resumeMusic = false;

    public static int keyState = 0;
    public static int lastActionKey = 0;

    public boolean musicOn;
    public Player music;

    public int volume = 50;
    public int settingSel = 0;
    public Image[] images;
    public String[] imagePaths;
    public short loadIndex, loadTotal;

    public byte nextScreen;

    public byte nextScreenState;
    public boolean showLoadingImage;

    public Image background;

    // per-level image resources
    private static final String[] mapFiles = {
        "m0.png",
        "m1.png",
        "m1.png",
        "m2.png",
        "m2.png",
        "m3.png",
        "m3.png",
        "m3.png",
    };

    private static final String[] doorFiles = {"", "", "/door/door3-1.png", "/door/door3-0.png", "/door/door3-0.png", "/door/door3-1.png", "/door/door3-1.png", "/door/door3-1.png",};

    private static final String[][] bgFiles = {{"bg0-0.png", "bg1.png", "", "", "", "", "", "", "", "bg9-0.png", "", "", ""}, {"bg0-0.png", "bg1.png", "", "", "", "", "", "", "", "bg9-0.png", "", "", ""}, {"bg0-1.png", "", "", "bg3.png", "bg4.png", "", "bg6.png", "bg7.png", "bg8.png", "", "", "", ""}, {"bg0-1.png", "", "bg2.png", "bg3.png", "bg4.png", "bg5.png", "bg6.png", "bg7.png", "bg8.png", "bg9-1.png", "bg10.png", "bg11.png", ""}, {"bg0-1.png", "", "", "", "", "", "", "", "bg8.png", "bg9-1.png", "bg10.png", "", ""},};

    private static final String[] bossFiles = {"", "", "/enemy/boss1_0.png", "", "/enemy/boss2.png", "", "", "/enemy/boss3.png",};

    private static final String[] sealFiles = {"", "/activel/seal.png", "", "/activel/seal1.png", "", "/activel/seal2.png", "/activel/seal2.png", "",};

    public long elapsedTime;

    public Animation currentPage;
    public int counter;
    public byte frameIndex;
    public int scrollRow;
    public boolean flashing;
    public byte lightningTimer;

    public int[][] lightningBolts;
    public String messageText = "";

    public short messageTimer;
    public byte titleSel;

    public byte[] animFrames = new byte[2];
    public short backgroundOffset, cellSize;

    public int clearColor;

    public int fillColor;

    public int playerX = 20;
    /**
     * Evaluated before the constructor sets screenHeight, so on the first instance this is -32.
     * startStage sets the real position.
     */
    public int playerY = screenHeight - 32;

    public byte storyProgress;
    public short spareLives = 1;
    public short life = 100;
    public short maxHealth = 100;
    public short gas, maxGas = 100, defence, attackDelay = 100, rating;
    public short experience;

    public byte magicIndex;

    public String[][] magicTexts = new String[][] {{"Bloody Phoenix;", "Phoenix calls blood physical attacks on the enemy"},
            {"Yan Bing-Shuang", "Gathered around the flames of extreme cold body, offense-defense"}};
    public short[][] magicTable = new short[][] {{10, 20}, {11, 40}};
    public byte magicSel = 0;
    public byte magicRows = 3;
    public byte magicTop = 0;
    public short descriptionY;

    public byte descriptionSpeed;

    public static byte defaultScrollSpeed = -1;
    public static short bottomLimit = 125;

    public byte menuItem;

    public String[] menuLabels;
    public byte menuPage, menuTab;
    public int backColor, accentColor;

    public int introScroll;

    /**
     * Per dragon pose: dx and dy from the hill's left edge, then source x, source y, width and
     * height in the dragon sheet.
     */
    public static final short[][] dragonFrames = {
        {26, 22, 0, 0, 26, 20},
        {10, 16, 26, 0, 48, 46},
        {-3, 4, 74, 0, 61, 51},
        {-1, 8, 135, 0, 59, 63},
        {-5, -28, 194, 0, 63, 86},
        {-31, -34, 0, 86, 89, 103},
        {-21, -34, 89, 86, 79, 103},
        {1, -34, 168, 86, 57, 99},
    };
    public static final short[] dragonSequence = {0, 1, 2, 3, 4, 7, 6, 5, 5, 6, 7, 6, 5, 5, 6, 7,};

    public String failMessage;

    // background colours per level
    private static int[][] colorBands = {
        {792122, 1057364, 1385581, 1519996},
        {792122, 1057364, 1385581, 1519996},
        {792122, 1057364, 1385581, 1519996},
        {1310720},
        {1310720},
        {8278670},
        {8278670},
        {8278670},};

    private boolean animating;
    private byte animStep;

    // map files per level
    private static final String[] mapFileNames = {
        "/m1-0.map",
        "/m1-1.map",
        "/m1-2.map",
        "/map2.0.me1",
        "/map2.1.me1",
        "/map3.0.me1",
        "/map3.1.me1",
        "/map3.2.me1",
    };

    public int tileImageColumn, tileImageRow, firstColumn, firstRow;
    public byte slopeIndex;
    /**
     * Rows are indexed by player state or by action (10, 11, 13). [1] is the action started by
     * fire, or -1 for none, so fire from idle gives 10 and fire during 10 chains into 11. [2] is
     * that action's frame count, and [3] the effect type it spawns.
     */
    public static byte[][] actionTable = {
        {0, 10, -1, 0},
        {0, 11, -1, 0},
        {3, 10, -1, 0},
        {3, 10, -1, 0},
        {0, 11, -1, 0},
        {0, -1, -1, 0},
        {0, -1, -1, 0},
        {0, -1, -1, 0},
        {0, -1, -1, 0},
        {0, -1, -1, 0},
        {0, 11, 5, 0},
        {0, 0, 5, 1},
        {0, -1, -1, 0},
        {13, 10, -1, 0},
        {3, 10, -1, 0},
    };
    public int jumpCounter;

    public byte currentObject, contactType;

    public short fireCooldown;

    /**
     * Source x, y, width and height in the hero sheet. heroFrameOffsets adds a per-facing x shift
     * for each frame.
     */
    private static final short[][] heroFrames = {
        {484, 0, 17, 52},
        {501, 0, 17, 52},
        {42, 0, 28, 52},
        {70, 0, 28, 52},
        {98, 0, 18, 52},
        {116, 0, 23, 52},
        {192, 0, 16, 52},
        {139, 0, 22, 52},
        {161, 0, 31, 52},
        {139, 0, 22, 52},
        {192, 0, 16, 52},
        {208, 0, 23, 52},
        {231, 0, 32, 52},
        {208, 0, 23, 52},
        {263, 0, 20, 52},
        {283, 0, 33, 52},
        {316, 0, 36, 52},
        {352, 0, 30, 52},
        {382, 0, 51, 52},
        {433, 0, 17, 52},
        {450, 0, 34, 52},
        {0, 0, 21, 52},
        {21, 0, 21, 52},
        {518, 0, 22, 52},
        {540, 0, 26, 52},
        {590, 16, 24, 36},
        {566, 20, 23, 32},
    };

    private short[][] heroFrameOffsets;

    private static final short[][] swordFrames = {
        {0, 0, 0, 0, 0, 0, 0, 0},
        {0, 0, 38, 13, -1, 7, -1, 7},
        {38, 1, 43, 12, 29, 8, -36, 8},
        {81, 0, 46, 6, 29, 14, -39, 14},
        {81, 6, 46, 6, 26, 19, -37, 19},
        {0, 26, 39, 13, 19, 12, -23, 11},
        {0, 26, 39, 13, 19, 12, -23, 11},
        {39, 26, 49, 10, 15, 12, -28, 12},
        {39, 26, 49, 10, 15, 12, -28, 12},
        {39, 36, 59, 4, 16, 15, -42, 15},
    };

    /**
     * Frame lists per state or action. Rows 10 and 11 are the two attacks and must hold as many
     * entries as actionTable[..][2].
     */
    private static final short[][] stateFrames = {
        {0, 1},
        {6, 7, 8, 9, 10},
        {2, 3},
        {4},
        {5},
        {16, 17},
        {14, 15},
        {14, 15},
        {0},
        {25, 26},
        {14, 16, 16, 16, 15},
        {16, 16, 16, 16, 15},
    };

    public int damageAmount, healAmount, hudX, hudY, hudAlpha;
    public boolean busy;
    public static boolean[] mapEnabled = {
        true, false, true, false, true, false, true, true, true, true,
        true, true, true, true, true, true, true, true, true, true,
        true, true, true, true, true, true, true, true, true, true,
    };
    public int dialogState;
    public Scene scene;
    public int dialogTick;
    public String dialogText;
    public int dialogScroll, sentenceIndex;

    // panel placement, measured from the bottom of the screen
    private static int boxTop = screenHeight - 50;
    private static int boxX = 46;
    private static int boxWidth = 98;
    private static int boxMargin = 39;

    /**
     * Lift object parameters, copied into objects[4..6]: platform offset below the object's y,
     * step size, and step count.
     */
    private static final short[][] liftTable = {
        {544, 8, 12},
    };

    private static final short[][] enemyTable = {
        {50},
        {100},
        {70},
        {500},
        {200},
        {1000},
        {2000},
    };

    /**
     * Rows are per player attack type and frame. Columns are hit width, hit height, dx and dy when
     * facing right, then dx and dy when facing left. Frames are stored last first because
     * effects[4] counts down from the row count. The first checked frame, index 4, is all zero and
     * hits nothing. The rest mirror swordFrames rows 1 to 4 in reverse.
     */
    public static short[][][] animationFrames = {
        {
            {46, 6, 26, 19, -37, 19},
            {46, 6, 29, 14, -39, 14},
            {43, 12, 29, 8, -36, 8},
            {38, 13, -1, 7, -1, 7},
            {0, 0, 0, 0, 0, 0},
        }, {
            {59, 4, 16, 15, -42, 15},
            {49, 10, 15, 12, -28, 12},
            {49, 10, 15, 12, -28, 12},
            {39, 13, 19, 12, -23, 11},
            {39, 13, 19, 12, -23, 11},
        },
    };

    /**
     * Rows are effect types 2 to 12 (row = type - 2). Columns are width, height, spawn dx and dy
     * for index 0, spawn dx and dy for index 1, and base damage. For enemy attacks, index is the
     * enemy's facing.
     */
    public static final short[][] hitboxSizes = {
        {13, 14, 11, -11, -1, -11, 10,},
        {94, 63, -43, -62, -18, -62, 15,},
        {45, 45, -8, -58, -14, -58, 13,},
        {72, 63, -23, 11, -23, 11, 30},
        {30, 41, 0, 0, 0, 0, 35,},
        {40, 29, 0, -29, 0, -29, 25,},
        {30, 41, 0, 0, 0, 0, 50,},
        {90, 90, 0, 0, 0, 0, 60,},
        {105, 90, 0, 0, 0, 0, 4,},
        {17, 17, 0, 0, 0, 0, 6,},
        {20, 20, -46, -43, -46, -43, 40,},
    };

    // image clip rectangles: x, y, width, height
    private static short[][][] sparkFrames = {
        {
            {0, 0, 20, 16},
            {19, 0, 26, 21},
            {48, 0, 31, 29},
            {90, 0, 29, 29},
            {124, 0, 25, 29},
        }, {
            {152, 0, 14, 29},
            {170, 0, 18, 29},
            {188, 0, 20, 29},
            {211, 0, 22, 29},
            {234, 0, 12, 29},
        }, {
            {0, 0, 22, 32},
            {22, 0, 22, 32},
            {22, 0, 22, 32},
            {44, 0, 22, 32},
        },
    };

    public int liftScenesPlayed;
    public final byte[][] frameLayout;
    /**
     * Each row holds a frameLayout index and an x, y within the cut scene.
     */
    private short[][] decorations;
    public int cutScene, sceneHeroX, sceneHeroY, sceneScrollX, sceneScrollY, sceneTimer;
    public int scenePhase, sceneSpeed, sceneHeroFrame, sceneBlockX, sceneBlockY;
    public boolean sceneFinished;


    public GameCanvas() {
        this.descriptionY = bottomLimit;
        this.descriptionSpeed = defaultScrollSpeed;
        this.menuItem = 0;
        this.menuLabels = new String[] {"Setting", "Help", "Save", "Return", "Back To Menu"};
        this.menuPage = 0;
        this.menuTab = 0;
        this.backColor = 16445912;
        this.accentColor = 1185833;
        this.introScroll = 0;
        this.failMessage = "You fail to complete the tasks!";
        this.slopeIndex = -1;
        this.jumpCounter = 0;
        this.currentObject = -1;
        this.contactType = -1;
        this.fireCooldown = 0;
        this.heroFrameOffsets = new short[][] {{0, 0, -8, -8, -7, 0, 1, 0, -5, 0, 1, 0, -5, 0, 1, 0, 0, -12, -33, -8, -9, -4, -4, 2, -6, 4, 4}, {0, 0, -3, -3, 6, -6, -1, -6, -10, -6, -1, -7, -11, -7, -3, -18, -15, 0, 0, 8, -8, 0, 0, -8, -1, -7, -7}};
        this.busy = false;
        this.dialogState = 0;
        this.dialogTick = 0;
        this.frameLayout = new byte[][] {{0, 0, 6, 24}, {7, 0, 16, 24}, {24, 0, 11, 24}, {36, 0, 15, 37}, {52, 3, 7, 24}, {60, 0, 20, 27}};
        this.decorations = new short[][] {{0, 1, 58}, {1, 7, 58}, {4, 23, 58}, {3, 30, 58}, {3, 45, 73}, {3, 60, 88}, {3, 75, 103}, {5, 90, 117}, {1, 110, 120}, {4, 126, 120}, {1, 133, 120}, {2, 149, 120}};
        running = true;
        // 8888 matches no key case, so it works as "no key". Handlers also write it to consume a
        // press.
        pressedKey = 8888;
        // The logo shows until 3 s after construction.
        startTime = System.currentTimeMillis() + 3000L;
        screenWidth = 240;
        screenHeight = 320;
        tileHeight = 16;
        tileWidth = 16;
        setFullScreenMode(true);
        // drawWrappedText divides by this width, so a font reporting 0 falls back to 18 px.
        charWidth = (short)font.stringWidth("\u56fd");

        if (charWidth <= 0)
            charWidth = 18;


        try {
            enemyAnimations = Animation.loadAll("/bf/a");
            objectAnimations = Animation.loadAll("/activel/l");
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("load action failed");
        }


        ensureSaveStore();
        hud = new HudRenderer(this);
        hud.load();
        // The thread starts last, so run() only sees a fully built canvas.
        new Thread(this).start();
    }


    @Override
    public final void paint(Graphics graphics) {
        // The shake translation wraps only drawScreen, so restoreShake can take it off again
        // before the next paint.
        applyShake(graphics);
        drawScreen(graphics);
        restoreShake(graphics);
    }




    public final void run() {
        initLogoPaths();
        changeScreen((byte)0, (byte)0, false);
        // Created after the logo screen is set up. loadMap uses it, and no map loads before the
        // title.
        triggerManager = new TrigerManager(this);
        while (running) {
            try {
                repaintCanvas();
                // The sleep fills the rest of the frame. If drawing took 25 ms with frameDuration
                // 60, it sleeps 35 ms. It is clamped at 0 because Thread.sleep rejects negative
                // times. The first pass, with lastFrameTime 0, lands here too.
                lastFrame = frameDuration - (System.currentTimeMillis() - lastFrameTime);
                if (lastFrame <= 0L) {
                    lastFrame = 0L;
                }
                Thread.sleep(lastFrame);
                lastFrameTime = System.currentTimeMillis();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Leaving the loop is the only exit. It happens when running is cleared by the title's
        // exit entry.
        if (FrostMIDlet.midlet != null) {
            FrostMIDlet.midlet.destroyApp(true);
        }
    }


    private void repaintCanvas() {
        repaint();
        serviceRepaints();
    }


    /**
     * Returns min to max inclusive. randomRange(0, 2) yields 0, 1 or 2.
     */
    private static int randomRange(int min, int max) {
        int nextInt = random.nextInt();
        if (nextInt < 0) {
            nextInt = -nextInt;
        }

        return nextInt % (max + 1 - min) + min;
    }


    private void startShake(byte frames, boolean flipY, boolean flipX) {
        if (frames > 0) {
            shakeTimer = frames;
            shakeFlipX = flipX;
            shakeFlipY = flipY;
            shaking = true;
        }

    }


    private void applyShake(Graphics graphics) {
        // The timer counts down before it is tested, so startShake(10) shakes for 10 frames and
        // stops when it reaches -1.
        shakeTimer--;
        if (shakeTimer < 0) {
            shaking = false;
            shakeFlipX = false;
            shakeFlipY = false;
        }

        if (shaking) {
            if (shakeFlipX) {
                // Steps of 0 to 2 can overshoot the amplitude before the direction flips. With
                // amplitude 1, the offset stays between -2 and 2.
                shakeOffsets[2] += randomRange(0, 2);
                if (shakeOffsets[2] >= shakeOffsets[0]) {
                    shakeFlipX = false;
                }
            } else {
                shakeOffsets[2] -= randomRange(0, 2);
                if (shakeOffsets[2] <= -shakeOffsets[0]) {
                    shakeFlipX = true;
                }
            }

            if (shakeFlipY) {
                shakeOffsets[3] += randomRange(0, 2);
                if (shakeOffsets[3] >= shakeOffsets[1]) {
                    shakeFlipY = false;
                }
            } else {
                shakeOffsets[3] -= randomRange(0, 2);
                if (shakeOffsets[3] <= -shakeOffsets[1]) {
                    shakeFlipY = true;
                }
            }

            // [3], steered by shakeFlipY, shifts x. [2], steered by shakeFlipX, shifts y.
            // restoreShake undoes the same pair.
            graphics.translate(shakeOffsets[3], shakeOffsets[2]);
        }

    }


    private void restoreShake(Graphics graphics) {
        if (shaking) {
            graphics.translate(-shakeOffsets[3], -shakeOffsets[2]);
        }

    }


    private void drawScreen(Graphics graphics) {
        this.graphics = graphics;
        switch(currentScreen) {
            case 0:
                drawStartup(this.graphics);
                return;
            case 1:
                paintTitle(this.graphics);
                return;
            case 2:
                drawPlay(this.graphics);
                return;

            case 4:
                paintGameOver(this.graphics);
                // The setup screen draws nothing. Each paint runs one setup step, and that step
                // switches currentScreen.
                return;
            case 5:
                runLevelSetup();
                return;
            case 6:
                paintVictory(this.graphics);
                return;
            case 7:
                drawLoading(this.graphics);
                return;
            case 8:
                paintIntroSequence(this.graphics);
                return;

            case 20:
                drawAnimation(this.graphics);
                return;
            case 21:
                // -1 means success: the level is marked open and the stored jump is performed. 1
                // returns to the screen saved by enterLevel.
                switch(drawSmsPrompt(this.graphics)) {
                    case -1:
                        clearDialog();
                        markVisited(damageAmount);
                        resetPosition();
                        return;
                    case 0:
                        return;
                    case 1:
                        clearDialog();
                        restoreMode();
                        return;
                    default:
                        return;
                }
            default:
        }
    }


    public final void showNotify() {
        if (resumeMusic) {
            startMusic();
        }

        resumeMusic = false;
    }


    public final void hideNotify() {
        // The music state is remembered so showNotify restarts only music that was playing.
        resumeMusic = musicOn;
        if (musicOn) {
            stopMusic();
        }

        // Hiding the canvas during play opens the pause menu.
        if (currentScreen == 2) {
            screenState = 1;
            menuPage = 0;
        }


        // All keys are cleared so a key held while the canvas was hidden is not left pressed.
        keyState = 0;
        pressedKey = 0;
        lastActionKey = 0;
    }


    public static void drawSprite(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int w, int h, int mode) {
        if (mode == 0) {
            if (rectsOverlap(x, y, w, h, 0, 0, screenWidth, screenHeight)) {
                drawAnchoredImage(graphics, x, y, image, srcX, srcY, w, h, Graphics.TOP | Graphics.LEFT);
            }
        } else if (mode == 1) {
            graphics.setClip(x, y, w, h);
            // Facing 1 draws from the lower half of the sheet at the mirrored column. The source x
            // is image width - srcX - w and the source y is srcY + height/2. The sheet must
            // therefore hold a horizontally flipped copy of every frame below the originals.
            // Unlike mode 0, this path is not culled off screen.
            graphics.drawImage(image, x - (image.getWidth() - srcX) + w, y - srcY - image.getHeight()/2, 0);
        }

        resetClip(graphics);
    }


    private static void resetClip(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }


    private void handleSubmit() {
        switch(currentScreen) {
            case 2:
                // Only the play screen in state 0 acts on presses immediately. Other screens read
                // pressedKey during their paint.
                switch(screenState) {
                    case 0:
                        this.handleKeys();
                        switch(pressedKey) {
                            case -6:
                                screenState = 1;
                                pressedKey = 8888;
                                return;
                            default:
                                return;
                        }
                    default:
                        return;
                }

            default:
        }
    }


    public final void pointerPressed(int x, int y) {
        int key = 0;
        // Only the bottom band acts as keys: the left 40 px is the star key and the right 40 px
        // the pound key. Taps in between send key 0.
        if (y >= 240 && y <= 320) {
            if (x < 40) {
                key = 512;
            }

            if (x > 200) {
                key = 128;
            }

            setKeyState(key, true);
            handleSubmit();
        }
    }


    public final void pointerReleased(int x, int y) {
        int key = 0;
        if (y >= 240 && y <= 320) {
            if (x < 40) {
                key = 512;
            }

            if (x > 200) {
                key = 128;
            }

            setKeyState(key, false);
        }
    }


    public final void keyPressed(int code) {
        setKeyState(mapKeyCode(code), true);
        handleSubmit();
    }


    public final void keyReleased(int code) {
        setKeyState(mapKeyCode(code), false);
    }


    // Maps device key codes (soft keys, arrows, keypad digits) to the game's key values.
    private static int mapKeyCode(int code) {
        // Game key values are 1 up, 2 down, 4 left, 8 right, 16 fire, 128 jump, 512 magic, and 48,
        // 49, 51 for keypad 0, 1, 3. -6 and -7 are the soft keys. The positive and negative 21 and
        // 22 codes are folded onto them.
        switch(code) {
            case -22:
            case 22:
                return -6;
            case -21:
            case 21:
                return -7;
            case -5:
                return 16;
            case -4:
                return 8;
            case -3:
                return 4;
            case -2:
                return 2;
            case -1:
                return 1;
            default:
                switch(code) {
                    case KEY_POUND:
                        return 128;
                    case KEY_STAR:
                        return 512;
                    case KEY_NUM0:
                        return 48;
                    case KEY_NUM1:
                        return 49;
                    case KEY_NUM2:
                        return 1;
                    case KEY_NUM3:
                        return 51;
                    case KEY_NUM4:
                        return 4;
                    case KEY_NUM5:
                        return 16;
                    case KEY_NUM6:
                        return 8;
                    case KEY_NUM8:
                        return 2;
                    default:
                        return 0;
                }
        }
    }


    private void setKeyState(int key, boolean pressed) {
        // pressedKey is a one-shot value for menus, cleared on release or by the reader. keyState
        // holds only the last direction, and lastActionKey only the last action key.
        pressedKey = key;
        if (pressed) {
            if (key == 1 || key == 2 || key == 4 || key == 8) {
                keyState = key;
                pressedKey = key;
            }

            if (key == 48 || key == 16 || key == 128 || key == 512) {
                lastActionKey = key;
            }

            if (key == 49 || key == 51) {
                return;
            }
        } else {
            if (key == 1 || key == 2 || key == 4 || key == 8) {
                // Releasing any direction clears keyState, even if another direction is still
                // held.
                keyState = 0;
            }

            if (key == 48 || key == 16 || key == 128 || key == 512) {
                lastActionKey = 0;
            }

            pressedKey = 0;
        }

    }


    private static Image loadImage(String path) {
        Image image;
        try {
            image = Image.createImage(path);
            return image;
        } catch (Exception ex) {
            System.out.println(path + "can not load");
            return null;
        }
    }


    private void playMusic(String path) {
        try {
            // The player loops forever. Any failure leaves music unset, and startMusic and
            // stopMusic catch the resulting exceptions.
            music = Manager.createPlayer(getClass().getResourceAsStream(path), "audio/midi");
            music.realize();
            music.prefetch();
            music.setLoopCount(-1);
            ((VolumeControl) music.getControl("VolumeControl")).setLevel(70);
        } catch (Exception ex) {
        }
    }


    private void startMusic() {
        if (musicOn) {
            try {
                music.start();
            } catch (Exception ex) {
            }

        }
    }


    private void stopMusic() {
        try {
            music.stop();
        } catch (Exception ex) {
        }

    }


    private boolean drawSettings(Graphics graphics, Image image, int key) {
        graphics.setColor(3432563);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.fillRect(6, 6, screenWidth - 12, screenHeight - 10);
        graphics.setColor(11984863);
        graphics.drawRect(5, 5, screenWidth - 11, screenHeight - 9);
        graphics.setFont(font);
        graphics.setColor(10011633);
        graphics.drawString("game setting", screenWidth >> 1, 30, Graphics.HCENTER | Graphics.BOTTOM);
        graphics.drawLine((screenWidth >> 1) - 40, 33, (screenWidth >> 1) + 40, 33);
        // The shift applies to the whole sum, because + binds tighter than >>. With lineHeight 16
        // that is (38 + 237) >> 1 = 137.
        int top = 38 + (screenHeight - 38 - 9 - lineHeight * 4 - 10) >> 1;
        graphics.setColor(10011633);
        graphics.drawString("voice setting", screenWidth >> 1, top, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("volume setting", screenWidth >> 1, top + lineHeight * 2 + 10, Graphics.HCENTER | Graphics.TOP);
        if (settingSel == 0) {
            graphics.setColor(13743641);
        } else {
            graphics.setColor(10011633);
        }

        graphics.drawString(musicOn ? "Close" : "Open", screenWidth >> 1, top + lineHeight, Graphics.HCENTER | Graphics.TOP);
        if (settingSel == 1) {
            graphics.setColor(13743641);
        } else {
            graphics.setColor(10011633);
        }

        graphics.drawString(String.valueOf(volume), screenWidth >> 1, top + lineHeight * 3 + 10, Graphics.HCENTER | Graphics.TOP);
        if (image != null) {
            drawAnchoredImage(graphics, (screenWidth >> 1) - 15, top + lineHeight * 3 + 10 + 2, image, 10, 0, 5, 10, Graphics.TOP | Graphics.LEFT);
            drawAnchoredImage(graphics, (screenWidth >> 1) + 10, top + lineHeight * 3 + 10 + 2, image, 15, 0, 5, 10, Graphics.TOP | Graphics.LEFT);
            if (settingSel == 0) {
                drawAnchoredImage(graphics, (screenWidth >> 1) - charWidth * 2, top + 2, image, 20, 0, 19, 10, Graphics.TOP | Graphics.RIGHT);
            } else {
                drawAnchoredImage(graphics, (screenWidth >> 1) - charWidth * 2, top + lineHeight * 2 + 10 + 2, image, 20, 0, 19, 10, Graphics.TOP | Graphics.RIGHT);
            }
        }

        graphics.setColor(16776845);
        if (settingSel == 0) {
            graphics.drawString("Modify", screenWidth - 14, screenHeight - 8, Graphics.BOTTOM | Graphics.RIGHT);
        }

        graphics.drawString("Back", 14, screenHeight - 8, Graphics.BOTTOM | Graphics.LEFT);
        // Returns true only for the right soft key, which leaves settings. Volume stays within 0
        // to 99.
        switch(key) {
            case -7:
                return true;
            case -6:
                if (settingSel == 0) {
                    musicOn = !musicOn;
                    if (musicOn) {
                        startMusic();
                    } else {
                        stopMusic();
                    }
                }
                break;
            case 1:
                settingSel--;
                if (settingSel < 0) {
                    settingSel = 1;
                }
                break;
            case 2:
                settingSel++;
                if (settingSel > 1) {
                    settingSel = 0;
                }
                break;
            case 4:
                if (settingSel == 1 && volume > 0) {
                    volume--;
                    if (music != null) ((VolumeControl) music.getControl("VolumeControl")).setLevel(volume);
                }
                break;
            case 8:
                if (settingSel == 1 && volume < 99) {
                    volume++;
                    if (music != null) ((VolumeControl) music.getControl("VolumeControl")).setLevel(volume);
                }
        }
        return false;
    }


    private void loadImageAt(int index) {
        // null slots and slots holding the "" literal stay null in images[].
        if (imagePaths[index] != "" && imagePaths[index] != null) {
            images[index] = loadImage(imagePaths[index]);
        }

    }


    private void releaseImages() {
        if (images != null) {
            // References are dropped before a new set is allocated, so the old images can be
            // collected first.
            for(int i = images.length - 1; i >= 0; i--) {
                if (images[i] != null) {
                    images[i] = null;
                }
            }

            System.gc();
        }
    }


    /**
     * A true flag defers loading to the loading screen, one image per frame. A false flag loads
     * everything now and switches at once. The old images are released first so both sets are not
     * held together.
     */
    public final void changeScreen(byte screen, byte subState, boolean flag) {
        nextScreen = screen;
        nextScreenState = subState;
        releaseImages();
        images = new Image[imagePaths.length];
        if (flag) {
            loadIndex = 0;
            loadTotal = (short)imagePaths.length;
            currentScreen = 7;
        } else {
            for(int i = 0; i < imagePaths.length; i++) {
                loadImageAt(i);
            }

            applyNextScreen();
        }
    }


    private void showLoading(byte screen, byte subState) {
        nextScreen = screen;
        nextScreenState = subState;
        releaseImages();
        images = new Image[imagePaths.length];
        showLoadingImage = true;
        loadIndex = 0;
        loadTotal = (short)imagePaths.length;
        currentScreen = 7;
        background = loadImage("/loading.png");
    }


    private void drawLoading(Graphics graphics) {
        if (showLoadingImage) {
            if (loadIndex == 0) {
                // The splash is drawn once and then released to free its memory during the load.
                graphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
                background = null;
            }

            graphics.setColor(16711680);
            graphics.setColor(16777215);
            graphics.drawRect(screenWidth / 5, 168, screenWidth * 3 / 5, 7);
            graphics.setColor(15248512);
            // Fill width is (bar width - 3) x loaded / total. On a 240 px screen, 25 of 50 gives
            // 70 px.
            graphics.fillRect(screenWidth / 5 + 2, 170, (screenWidth * 3 / 5 - 3) * loadIndex / loadTotal, 4);
        } else {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.setColor(15248512);
            graphics.setFont(font);
            graphics.drawString("Loding.....", screenWidth / 5 + 2, screenHeight / 2, Graphics.BOTTOM | Graphics.LEFT);
            graphics.setColor(16777215);
            graphics.drawRect(screenWidth / 5, screenHeight / 2 + 4, screenWidth * 3 / 5, 5);
            graphics.setColor(15248512);
            graphics.fillRect(screenWidth / 5 + 2, screenHeight / 2 + 4 + 2, (screenWidth * 3 / 5 - 3) * loadIndex / loadTotal, 2);
        }

        // One image loads per frame so the bar can advance. The next screen starts on the frame
        // after the last image, so a load takes loadTotal + 1 frames.
        if (loadIndex >= loadTotal) {
            applyNextScreen();
        } else {
            loadImageAt(loadIndex);
        }

        loadIndex++;
    }


    private void applyNextScreen() {
        currentScreen = nextScreen;
        screenState = nextScreenState;
        showLoadingImage = false;
    }




    private void initLogoPaths() {
        // Slot 1 stays null and is skipped by loadImageAt.
        imagePaths = new String[2];
        imagePaths[0] = "/logo/logo1.png";
    }


    private void initCoverPaths() {
        imagePaths = new String[10];
        imagePaths[0] = "/cover/sword.png";
        imagePaths[1] = "/cover/fence.png";
        imagePaths[2] = "/cover/title.png";
        imagePaths[3] = "/cover/cover0.png";
        imagePaths[4] = "/cover/cover1.png";
        imagePaths[5] = "/cover/cover2.png";
        imagePaths[6] = "/cover/cover3.png";
        imagePaths[7] = "/cover/cover4.png";
        imagePaths[8] = "/arrow.png";
        imagePaths[9] = "/cover/cover00.png";
    }


    private void initCmanPaths() {
        frameCounter = 0;
        stateTimer = 0;
        introScroll = 0;
        imagePaths = new String[10];
        imagePaths[0] = "/pregut/cman.png";
        imagePaths[1] = "/pregut/cbg.png";
        imagePaths[2] = "/pregut/cmoon.png";
        imagePaths[3] = "/pregut/cstage.png";
        imagePaths[4] = "/pregut/chill.png";
        imagePaths[5] = "/pregut/chead.png";
        imagePaths[6] = "/pregut/cbg1.png";
        imagePaths[7] = "/pregut/cdhead.png";
        imagePaths[8] = "/pregut/cdheadeye.png";
        imagePaths[9] = "/pregut/cdragon.png";
    }




    private void clearPaths() {
        imagePaths = new String[0];
    }



    // Image resource paths for the given area; unused slots are empty strings
    private static String[] buildPaths(byte index) {
        // Slot numbers are fixed, because draw code indexes images[] directly. 0 is the tile
        // sheet, 1 the hero, 2 the sword overlay, 3 and 4 the objects of types 10 and 11, 5 the
        // lift, 9 to 11 and 45 the enemy sheets, 17 the HUD, 18 and 26 the sparks, 20 to 24 the
        // boss sheets, 25 the menu tabs, 27 and 28 the magic, and 32 to 44 the backgrounds of
        // types 110 and up. Unused slots must stay "" so loadImageAt skips them.
        String[] paths = new String[50];
        for (int i = 0; i < 50; i++) {
            paths[i] = "";
        }
        // index is a level number from 0 to 7. mapFiles, doorFiles, bossFiles and sealFiles all
        // have eight entries.
        paths[0] = "/map/" + mapFiles[index];
        paths[1] = "/hero.png";
        paths[2] = "/hero_att.png";
        if (index <= 4) {
            paths[3] = "/ladder/ll" + index + ".png";
            paths[4] = "/ladder/lr" + index + ".png";
        } else if (index <= 6) {
            paths[3] = "/ladder/ll2.png";
            paths[4] = "/ladder/lr2.png";
        } else {
            paths[3] = "";
            paths[4] = "";
        }
        paths[5] = index == 2 ? "/lift.png" : "";
        paths[6] = index == 0 ? "/door/door1.png" : "";
        paths[7] = index <= 2 ? "/m1_lf.png" : "";
        paths[8] = index <= 2 ? "/door/door2.png" : "";
        paths[9] = "/enemy/e1.png";
        paths[10] = "/enemy/e2.png";
        paths[11] = "/enemy/e3.png";
        paths[12] = index == 1 ? "/bglf/moon.png" : "";
        paths[13] = index == 1 ? "/bglf/bgwood.png" : "";
        paths[14] = index == 1 ? "/dhead.png" : "";
        paths[15] = sealFiles[index];
        paths[16] = "/ui/frame.png";
        paths[17] = "/attrib.png";
        paths[18] = "/explode.png";
        paths[19] = index <= 2 ? "/pregut/cmoon.png" : "";
        paths[20] = bossFiles[index];
        paths[21] = index == 2 ? "/enemy/boss1_1.png" : "";
        paths[22] = index == 2 ? "/enemy/boss1_2.png" : "";
        paths[23] = index == 2 ? "/enemy/boss1_3.png" : "";
        if (index == 2 || index == 7) {
            paths[24] = "/enemy/boss1_ma.png";
        } else if (index == 4) {
            paths[24] = "/enemy/boss2_ma.png";
        } else {
            paths[24] = "";
        }
        paths[25] = "/ui/title.png";
        paths[26] = "/explode1.png";
        paths[27] = "/magic/m0.png";
        paths[28] = "/magic/m1.png";
        paths[29] = "/activel/lamp.png";
        paths[30] = index == 1 ? "/oldman.png" : (index == 4 || index == 3 ? "/oldman1.png" : "");
        paths[31] = doorFiles[index];
        if (index <= 2) {
            for (int i = 0; i < 13; i++) {
                paths[32 + i] = "";
            }
        } else {
            for (int i = 0; i < 13; i++) {
                // bgFiles has rows only for levels 3 to 7, hence the index - 3. Levels 0 to 2
                // never reach this branch.
                paths[32 + i] = bgFiles[index - 3][i] == "" ? "" : "/bglf/" + bgFiles[index - 3][i];
            }
        }
        paths[45] = index >= 3 ? "/enemy/e4.png" : "";
        return paths;
    }


    private void loadPaths(byte index, TrigerManager manager) {
        imagePaths = buildPaths(index);
    }


    private void drawAnimation(Graphics graphics) {
        currentPage = (Animation) enemyAnimations.get(new Integer(counter));
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        short frame = currentPage.sequences[1][frameIndex];
        currentPage.draw(graphics, images, 50, 100, frame, facing);
        frameIndex++;
        // Debug viewer: up and down change frameDuration by 10 ms, and left and right flip the
        // facing.
        if (frameIndex >= currentPage.frameCounts[0]) {
            frameIndex = 0;
        }
        long now = System.currentTimeMillis();
        graphics.drawString("time:" + (now - elapsedTime) + "  aFrameTime:" + frameDuration, 0, 20, Graphics.TOP | Graphics.LEFT);
        elapsedTime = now;
        switch (keyState) {
            case 1:
                frameDuration += 10;
                break;
            case 2:
                frameDuration -= 10;
                break;
            case 4:
                facing = 1;
                break;
            case 8:
                facing = 0;
                break;
        }
    }


    private static void drawBorderedBox(Graphics graphics, int x, int y, int width, int height, int color) {
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(color);
        // A 2 px border in the fill colour, a 2 px white ring inside it, then the fill.
        graphics.fillRect(x + 0, y + 0, 2, height);
        graphics.fillRect(x + 0, y + height - 2, width, 2);
        graphics.fillRect(x + width - 2, y + 0, 2, height);
        graphics.fillRect(x + 0, y + 0, width, 2);
        graphics.setColor(0xffffff);
        graphics.fillRect(x + 2, y + 2, 2, height - 4);
        graphics.fillRect(x + 2, y + height - 4, width - 4, 2);
        graphics.fillRect(x + width - 4, y + 2, 2, height - 4);
        graphics.fillRect(x + 2, y + 2, width - 4, 2);
        graphics.setColor(color);
        graphics.fillRect(x + 4, y + 4, width - 8, height - 8);
    }


    private void drawShadowText(Graphics graphics, String text, int x, int y, int color, int shadowColor, int anchor) {
        graphics.setFont(font);
        graphics.setColor(shadowColor);
        // Drawing the shadow at four 1 px offsets outlines the text.
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
    }


    // Scrollable text list; returns 1 when the back soft key was pressed
    private byte drawMenu(Graphics graphics, String[] items, String title, int bg, int border, int textColor) {
        graphics.setColor(bg);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.fillRect(6, 6, screenWidth - 12, screenHeight - 10);
        graphics.setColor(border);
        graphics.drawRect(5, 5, screenWidth - 11, screenHeight - 9);
        graphics.setFont(font);
        graphics.setColor(textColor);
        drawShadowText(graphics, title, screenWidth >> 1, 6 + lineHeight, textColor, 0xffffff, Graphics.HCENTER | Graphics.BOTTOM);
        graphics.drawLine((screenWidth >> 1) - 40, 6 + lineHeight + 3, (screenWidth >> 1) + 40, 6 + lineHeight + 3);
        // Rows that fit below the title and above the soft-key line.
        int visibleRows = (screenHeight - 30 - lineHeight * 2 - 5) / lineHeight;
        int drawnRows = 0;
        // A scroll position past the end, left over from a longer list, restarts at the top.
        if (scrollRow > items.length - visibleRows) {
            scrollRow = 0;
        }
        for (int row = 0; row < visibleRows && scrollRow + row < items.length; row++) {
            graphics.drawString(items[scrollRow + row], 8, lineHeight + 10 + row * lineHeight, Graphics.TOP | Graphics.LEFT);
            drawnRows = row + 1;
        }
        switch (pressedKey) {
            case -7:
                pressedKey = 0;
                return 1;
            case -6:
            case 2:
            case 53:
                if (drawnRows + scrollRow < items.length) {
                    scrollRow++;
                }
                pressedKey = 0;
                break;
            case 1:
                if (scrollRow > 0) {
                    scrollRow--;
                }
                pressedKey = 0;
                break;
        }
        graphics.setColor(0xffff8d);
        graphics.drawString("Back", 0, 186, Graphics.TOP | Graphics.LEFT);
        return 0;
    }


    private static void useMediumFont(Graphics graphics) {
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
    }


    // Breaks the text into fixed-length lines and returns the y below the last line
    private int drawWrappedText(Graphics graphics, String text, int x, int y, int width, int color) {
        int maxWidth = width;
        if (width < 0) {
            maxWidth = screenWidth - x;
        }
        // Lines are cut by character count, not by measured width. charWidth is the sample glyph's
        // width measured in the constructor. At charWidth 12, a 214 px width holds 17 characters,
        // so a 40-character text takes 3 lines.
        int charsPerLine = maxWidth / charWidth;
        graphics.setColor(color);
        graphics.setFont(font);
        int length = text.length();
        int lineCount = length / charsPerLine;
        if (length % charsPerLine != 0) {
            lineCount++;
        }
        for (int line = 0; line < lineCount; line++) {
            int end = (line + 1) * charsPerLine;
            if (end > length) {
                end = length;
            }
            graphics.drawString(text.substring(line * charsPerLine, end), x, y + line * lineHeight, Graphics.TOP | Graphics.LEFT);
        }
        return y + lineCount * lineHeight;
    }


    // Draws a w*h region of the image at offset (offX, offY), positioned by the anchor
    private static void drawAnchoredImage(Graphics graphics, int x, int y, Image image, int offX, int offY, int w, int h, int anchor) {
        // The previous clip is saved and restored so callers keep their own clip.
        int[] clip = { graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight() };
        // The anchor selects which corner or edge (x, y) refers to. The w x h window at (offX,
        // offY) in the sheet is shown through a clip. For TOP|RIGHT with x 100 and w 20, the clip
        // starts at 80. Other anchor values draw nothing.
        switch (anchor) {
            case Graphics.HCENTER | Graphics.VCENTER:
                // The draw is skipped when the window lies entirely off screen.
                if (rectsOverlap(x - w / 2, y - h / 2, w, h, 0, 0, screenWidth, screenHeight)) {
                    graphics.setClip(x - w / 2, y - h / 2, w, h);
                    graphics.drawImage(image, x - offX - w / 2, y - offY - h / 2, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case Graphics.VCENTER | Graphics.LEFT:
                if (rectsOverlap(x, y - h / 2, w, h, 0, 0, screenWidth, screenHeight)) {
                    graphics.setClip(x, y - h / 2, w, h);
                    graphics.drawImage(image, x - offX, y - offY - h / 2, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case Graphics.VCENTER | Graphics.RIGHT:
                if (rectsOverlap(x - w, y - h / 2, w, h, 0, 0, screenWidth, screenHeight)) {
                    graphics.setClip(x - w, y - h / 2, w, h);
                    graphics.drawImage(image, x - offX - w, y - offY - h / 2, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case Graphics.HCENTER | Graphics.TOP:
                if (rectsOverlap(x - w / 2, y, w, h, 0, 0, screenWidth, screenHeight)) {
                    graphics.setClip(x - w / 2, y, w, h);
                    graphics.drawImage(image, x - offX - w / 2, y - offY, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case Graphics.TOP | Graphics.LEFT:
                if (rectsOverlap(x, y, w, h, 0, 0, screenWidth, screenHeight)) {
                    graphics.setClip(x, y, w, h);
                    graphics.drawImage(image, x - offX, y - offY, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case Graphics.TOP | Graphics.RIGHT:
                if (rectsOverlap(x - w, y, w, h, 0, 0, screenWidth, screenHeight)) {
                    graphics.setClip(x - w, y, w, h);
                    graphics.drawImage(image, x - offX - w, y - offY, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case Graphics.HCENTER | Graphics.BOTTOM:
                if (rectsOverlap(x - w / 2, y - h, w, h, 0, 0, screenWidth, screenHeight)) {
                    graphics.setClip(x - w / 2, y - h, w, h);
                    graphics.drawImage(image, x - offX - w / 2, y - offY - h, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case Graphics.BOTTOM | Graphics.LEFT:
                if (rectsOverlap(x, y - h, w, h, 0, 0, screenWidth, screenHeight)) {
                    graphics.setClip(x, y - h, w, h);
                    graphics.drawImage(image, x - offX, y - offY - h, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case Graphics.BOTTOM | Graphics.RIGHT:
                if (rectsOverlap(x - w, y - h, w, h, 0, 0, screenWidth, screenHeight)) {
                    graphics.setClip(x - w, y - h, w, h);
                    graphics.drawImage(image, x - offX - w, y - offY - h, Graphics.TOP | Graphics.LEFT);
                }
                break;
            default:
                break;
        }
        graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
    }


    private static void ensureSaveStore() {
        RecordStore store = null;
        try {
            try {
                store = RecordStore.openRecordStore("Frost", true);
                if (store.getNumRecords() <= 0) {
                    ByteArrayOutputStream bufferOut = new ByteArrayOutputStream();
                    DataOutputStream dataOut = new DataOutputStream(bufferOut);
                    // A new store gets a one-int placeholder so that record 1 exists. loadGame
                    // reading this record fails at its second readInt and returns false, so
                    // "continue" falls back to a new game. stage has already been overwritten by
                    // then.
                    dataOut.writeInt(1);
                    byte[] bs = bufferOut.toByteArray();
                    bufferOut.close();
                    dataOut.close();
                    store.addRecord(bs, 0, bs.length);
                }
            } catch (RecordStoreException ex) {
            } catch (IOException ex) {
            }
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (RecordStoreException ex) {
                }
            }
        }
    }


    private boolean saveGame() {
        RecordStore store = null;
        try {
            ByteArrayOutputStream bufferOut = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(bufferOut);
            // Record layout is 21 ints in this exact order, 84 bytes. loadGame reads them back in
            // the same order, so any field added or moved must change both methods together.
            dataOut.writeInt(stage);
            dataOut.writeInt(storyProgress);
            dataOut.writeInt(maxHealth);
            dataOut.writeInt(life);
            dataOut.writeInt(maxGas);
            dataOut.writeInt(gas);
            dataOut.writeInt(experience);
            dataOut.writeInt(rating);
            dataOut.writeInt(offence);
            dataOut.writeInt(defence);
            dataOut.writeInt(attackDelay);
            dataOut.writeInt(jumpPower);
            dataOut.writeInt(playerX);
            dataOut.writeInt(playerY);
            dataOut.writeInt(playerState);
            dataOut.writeInt(facing);
            dataOut.writeInt(heroFrame);
            dataOut.writeInt(firstColumn);
            dataOut.writeInt(firstRow);
            dataOut.writeInt(cameraX);
            dataOut.writeInt(cameraY);
            byte[] bs = bufferOut.toByteArray();
            bufferOut.close();
            dataOut.close();
            store = RecordStore.openRecordStore("Frost", true);
            if (store.getNumRecords() <= 0) {
                store.addRecord(bs, 0, bs.length);
            } else {
                // Record IDs in a new RecordStore start at 1, so the first record added becomes
                // the one overwritten here.
                store.setRecord(1, bs, 0, bs.length);
            }
        } catch (Exception ex) {
            return false;
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return true;
    }


    private boolean loadGame() {
        boolean loaded = false;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("Frost", true);
            byte[] record = store.getRecord(1);
            ByteArrayInputStream bufferIn = new ByteArrayInputStream(record);
            DataInputStream dataIn = new DataInputStream(bufferIn);
            stage = (short) dataIn.readInt();
            storyProgress = (byte) dataIn.readInt();
            maxHealth = (short) dataIn.readInt();
            life = (short) dataIn.readInt();
            maxGas = (short) dataIn.readInt();
            gas = (short) dataIn.readInt();
            experience = (short) dataIn.readInt();
            rating = (short) dataIn.readInt();
            // Values are narrowed back to the field types. A saved value outside byte or short
            // range would come back truncated.
            offence = (byte) dataIn.readInt();
            defence = (short) dataIn.readInt();
            attackDelay = (short) dataIn.readInt();
            jumpPower = (short) dataIn.readInt();
            playerX = dataIn.readInt();
            playerY = dataIn.readInt();
            playerState = (byte) dataIn.readInt();
            facing = (byte) dataIn.readInt();
            heroFrame = (short) dataIn.readInt();
            firstColumn = dataIn.readInt();
            firstRow = dataIn.readInt();
            cameraX = (short) dataIn.readInt();
            cameraY = (short) dataIn.readInt();
            // Set only after every field was read. A short or missing record leaves this false
            // even though the earlier fields were already assigned.
            loaded = true;
            dataIn.close();
            bufferIn.close();
        } catch (Exception ex) {
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception ex) {
                }
            }
        }
        return loaded;
    }


    private static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Edges that only touch do not overlap: a 10 px box at x 0 and one at x 10 give false.
        return x1 + w1 > x2 && x1 < x2 + w2 && y1 < y2 + h2 && y1 + h1 > y2;
    }


    private void drawStartup(Graphics graphics) {
        if (!active) {
            screenState = 1;
            // An inactive canvas skips the logo wait.
            startTime = -3000;
        }
        switch (screenState) {
            case 0:
                if (System.currentTimeMillis() < startTime) {
                    try {
                        graphics.setColor(0xffffff);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                        // Drawing is guarded, because the logo image may not have loaded.
                        graphics.drawImage(images[0], screenWidth - images[0].getWidth() >> 1, screenHeight - images[0].getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
                    } catch (Exception ex) {
                    }
                } else {
                    screenState++;
                }
                break;
            case 1:
                System.gc();
                initCoverPaths();
                // The title screen opens on its menu state (-2).
                changeScreen((byte) 1, (byte) -2, false);
                playMusic("/m.mid");
                startMusic();
                break;
        }
    }


    private void initLightning() {
        // One to three bolts of 60 to 79 points. Each point moves 2 px left or right for every
        // pixel down.
        int count = Math.abs(random.nextInt()) % 3 + 1;
        lightningBolts = new int[count][];

        for (int layer = 0; layer < count; layer++) {
            int pointCount = Math.abs(random.nextInt()) % 20 + 60;
            lightningBolts[layer] = new int[pointCount];
            lightningBolts[layer][0] = Math.abs(random.nextInt()) % getWidth();

            for (int point = 1; point < pointCount; point++) {
                lightningBolts[layer][point] = lightningBolts[layer][point - 1] + (random.nextInt() > 0 ? 2 : -2);
            }
        }
    }


    private void drawLightning(Graphics graphics) {
        lightningTimer++;
        // Bolts show only on frames 8 and 9. The state resets on frame 10.
        if (lightningTimer == 8 || lightningTimer == 9) {
            graphics.setColor(0xffffff);
            for (int layer = 0; layer < lightningBolts.length; layer++) {
                for (int seg = 0; seg < lightningBolts[layer].length - 1; seg++) {
                    graphics.drawLine(lightningBolts[layer][seg], 5 + seg, lightningBolts[layer][seg + 1], 6 + seg);
                }
            }
        }
        if (lightningTimer > 9) {
            flashing = false;
            lightningBolts = null;
            lightningTimer = 0;
        }
    }


    private void showMessage(short messageTimer, String text) {
        this.messageTimer = messageTimer;
        messageText = text;
    }


    // Blinks the current message while its timer runs
    private void drawMessage(Graphics graphics, int y) {
        if (messageTimer > 0) {
            messageTimer--;
            // Text is drawn on even counts only, which makes it blink.
            if (messageTimer % 2 == 0) {
                graphics.setFont(font);
                graphics.setColor(0xffffff);
                graphics.drawString(messageText, screenWidth >> 1, y, Graphics.HCENTER | Graphics.TOP);
            }
        } else {
            messageText = "";
        }
    }



    private void paintTitle(Graphics g) {
        int tmp2;
        // Background tiles are 75 px wide. Six of them, shifted by 0 to -75, always cover the 240
        // px screen.
        if (this.backgroundOffset-- <= -75) {
            this.backgroundOffset = 0;
        }
        switch (this.screenState) {

            case 0:
                initCmanPaths();
                changeScreen((byte) 8, (byte) 0, true);
                break;
            case 1:
                System.gc();
                clearPaths();
                changeScreen((byte) 5, (byte) 2, false);
                break;
            case 2: {//设置
                if (drawSettings(g, this.images[8], this.pressedKey)) {
                    this.frameCounter = 0;
                    this.screenState = -3;
                    setTransitionStyle((short) 16, -1, 0xffffff);
                    this.pressedKey = 0;
                }
                this.pressedKey = 0;
            }
            break;
            case 3: //帮助
                switch (this.hud.drawChoice(g, this.helpText, "HELP", this.pressedKey, "", "BACK")) {
                    case 1:
                        this.frameCounter = 0;
                        this.screenState = -3;
                        setTransitionStyle((short) 16, -1, 0xffffff);
                }
                break;
            case 4: // 关于
                switch (this.hud.drawChoice(g, this.aboutText, "ABOUT", this.pressedKey, "", "BACK")) {
                    case 1:
                        this.frameCounter = 0;
                        this.screenState = -3;
                        setTransitionStyle((short) 16, -1, 0xffffff);
                }
                break;
            case 5:
                if (this.musicOn) {
                    this.musicOn = false;
                    stopMusic();
                }
                running = false;
                break;
            case -1: {
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.setColor(0);
                for (tmp2 = 0; tmp2 < 6; ++tmp2) {
                    g.drawImage(this.images[3], tmp2 * 75 + this.backgroundOffset, 0, Graphics.TOP | Graphics.LEFT);
                }
                g.drawImage(this.images[4], 94, 189, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.images[5], 0, 45, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.images[6], 0, 85, Graphics.TOP | Graphics.LEFT);

                // New game and continue drop the fence 2 px per frame for 46 frames. The other
                // entries use the square transition instead.
                if (this.titleSel <= 1) {
                    tmp2 = 92 - this.frameCounter;
                    this.drawAnchoredImage(g, 97, 228 + this.frameCounter - 12, this.images[1], 0, 0, 48, tmp2, Graphics.TOP | Graphics.LEFT);
                    this.frameCounter += 2;
                    if (this.frameCounter >= 92) {
                        this.screenState = this.titleSel;
                    }
                } else if (this.paintIrisTransition(g, false)) {
                    this.screenState = this.titleSel;
                }
            }
            break;

            case -2: {
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.setColor(0);
                g.drawImage(this.images[1], 97, 228, Graphics.TOP | Graphics.LEFT);
                for (tmp2 = 0; tmp2 < 6; ++tmp2) {
                    if (this.lightningTimer == 1 || this.lightningTimer == 3) {
                        g.drawImage(this.images[9], tmp2 * 75 + this.backgroundOffset, 0, Graphics.TOP | Graphics.LEFT);
                        continue;
                    }
                    g.drawImage(this.images[3], tmp2 * 75 + this.backgroundOffset, 0, Graphics.TOP | Graphics.LEFT);
                }
                g.drawImage(this.images[4], 94, 189, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.images[5], 0, 45, Graphics.TOP | Graphics.LEFT);
                // nextInt() % 10 is 1 about once in 20 frames, and a new flash starts only when
                // none is running.
                if (GameCanvas.random.nextInt() % 10 == 1 && !this.flashing) {
                    this.flashing = true;
                    for (int i = 0; i < 3; ++i) {
                        this.initLightning();
                    }
                }
                if (this.flashing) {
                    this.drawLightning(g);
                }
                g.drawImage(this.images[6], 0, 85, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                this.drawAnchoredImage(g, 89, 261, this.images[2], 0, this.titleSel * 18, 60, 18, Graphics.TOP | Graphics.LEFT);
                this.drawAnchoredImage(g, 70, 265, this.images[0], 0, this.animFrames[0] * 7, 15, 7, Graphics.TOP | Graphics.LEFT);
                this.drawAnchoredImage(g, 149, 265, this.images[0], 16, this.animFrames[0] * 7, 15, 7, Graphics.TOP | Graphics.LEFT);
                // The arrows advance one of four 7 px rows every 3 frames.
                if (this.animFrames[1]++ > 1) {
                    this.animFrames[1] = 0;
                    if (this.animFrames[0]++ > 2) {
                        this.animFrames[0] = 0;
                    }
                }
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                this.drawAnchoredImage(g, 89, 261, this.images[2], 0, this.titleSel * 18, 60, 18, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.images[7], 14, 20, Graphics.TOP | Graphics.LEFT);

                switch (this.pressedKey) {
                    case 1: {
                        // The + 6 keeps the value non-negative, so up from entry 0 wraps to 5.
                        this.titleSel = (byte) ((this.titleSel - 1 + 6) % 6);
                    }
                    break;
                    case 2: {
                        this.titleSel = (byte) (++this.titleSel % 6);
                    }
                    break;
                    case -6:
                    case 16:
                        this.frameCounter = 0;
                        this.screenState = -1;
                        if (this.titleSel > 1) {
                            this.setTransitionStyle((short) 16, -1, 0xffffff);
                        }
                        this.scrollRow = 0;
                        break;
                }
                if (this.pressedKey != 0) {
                    this.pressedKey = 0;
                }
            }
            break;

            case -3: {
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.setColor(0);
                g.drawImage(this.images[1], 97, 228, Graphics.TOP | Graphics.LEFT);
                for (tmp2 = 0; tmp2 < 6; ++tmp2) {
                    g.drawImage(this.images[3], tmp2 * 75 + this.backgroundOffset, 0, Graphics.TOP | Graphics.LEFT);
                }
                g.drawImage(this.images[4], 94, 189, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.images[5], 0, 45, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.images[6], 0, 85, Graphics.TOP | Graphics.LEFT);
                if (this.paintIrisTransition(g, true)) {
                    this.screenState = -2;
                }
            }
        }
    }


    private void setTransitionStyle(short cellSize, int bgColor, int fillColor) {
        this.cellSize = cellSize;
        this.frameCounter = 0;
        this.clearColor = bgColor;
        this.fillColor = fillColor;
    }


    // Draws a grid of squares that shrink (isIn) or grow; returns true once the transition is done.
    private boolean paintIrisTransition(Graphics g, boolean isIn) {
        // Rows and columns are rounded up so partial cells at the screen edge are covered. The
        // transition ends when a square would have negative size: with cellSize 16, that is the
        // 9th call.
        int rows = GameCanvas.screenHeight / this.cellSize;
        int cols = GameCanvas.screenWidth / this.cellSize;

        if (GameCanvas.screenHeight % this.cellSize != 0) {
            rows++;
        }
        if (GameCanvas.screenWidth % this.cellSize != 0) {
            cols++;
        }
        // A negative clearColor skips the background fill, so the squares are drawn over whatever
        // was painted this frame.
        if (this.clearColor >= 0) {
            g.setColor(this.clearColor);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }

        g.setColor(this.fillColor);

        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                if (isIn) {
                    // Squares shrink around each cell's centre when isIn is true. Otherwise they
                    // grow from each cell's lower-right corner.
                    g.fillRect(c * this.cellSize + this.frameCounter, r * this.cellSize + this.frameCounter, this.cellSize - this.frameCounter * 2, this.cellSize - this.frameCounter * 2);
                } else {
                    g.fillRect(c * this.cellSize + this.cellSize - this.frameCounter, r * this.cellSize + this.cellSize - this.frameCounter, this.frameCounter * 2, this.frameCounter * 2);
                }
            }
        }

        this.frameCounter++;

        if (this.cellSize - this.frameCounter * 2 < 0) {
            return true;
        }
        return false;
    }


    private void paintMagicList(Graphics g, int y, String[][] list) {
        drawBorderedBox(g, 4, y, GameCanvas.screenWidth - 8, 50, 3432563);
        drawBorderedBox(g, 4, 120, GameCanvas.screenWidth - 8, this.lineHeight * 2 + 10, 3432563);

        int visible;
        g.setFont(this.font);

        for (visible = this.magicTop; visible < list.length && visible < 4 + this.magicTop; visible++) {
            if (this.magicSel == visible) {
                g.setColor(0xd1b619);
            } else {
                g.setColor(0);
            }
            g.drawString(list[visible][0], 30,
                    y + 5 + this.lineHeight * (visible - this.magicTop), Graphics.TOP | Graphics.LEFT);
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.setClip(0, GameCanvas.bottomLimit, GameCanvas.screenWidth, 2 * this.lineHeight);
        int charsPerLine = (GameCanvas.screenWidth - 26) / this.charWidth;
        int totalChars = list[this.magicSel][1].length();
        int totalLines = totalChars / charsPerLine;
        if (totalChars % charsPerLine != 0) {
            totalLines++;
        }
        // Description longer than two lines scrolls up and down inside the clip
        if (totalLines > 2) {
            if (this.descriptionSpeed < 0) {
                // A description longer than two lines bounces inside the two-line clip. It rises 1
                // px per frame until its last line reaches bottomLimit, then sinks back until it
                // passes bottomLimit.
                if (this.descriptionY + (totalLines - 2) * this.lineHeight <= GameCanvas.bottomLimit) {
                    this.descriptionSpeed = (byte) (-this.descriptionSpeed);
                } else {
                    this.descriptionY += this.descriptionSpeed;
                }
            } else if (this.descriptionY > GameCanvas.bottomLimit) {
                this.descriptionSpeed = (byte) (-this.descriptionSpeed);
            } else {
                this.descriptionY += this.descriptionSpeed;
            }
        }
        this.drawWrappedText(g, list[this.magicSel][1], 10,
                this.descriptionY, GameCanvas.screenWidth - 26, 0xffffd9);
        g.setClip(clipX, clipY, clipW, clipH);
    }


    private void paintGameMenu(Graphics g) {
        int i;
        switch (this.menuPage) {
            case 0: {
                drawBorderedBox(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 3432563);
                for (i = 0; i < 3; i++) {
                    int tabY = 13;
                    if (this.menuTab == i) {
                        tabY = 0;
                    }
                    this.drawAnchoredImage(g, 43 + i * 30, 9, this.images[25], i * 25, tabY, 25,
                            13, Graphics.TOP | Graphics.LEFT);
                }

                switch (this.menuTab) {
                    case 0: {
                        this.drawStats(g);
                        break;
                    }
                    case 1: {
                        this.paintMagicList(g, 56, this.magicTexts);
                        this.drawMessage(g, 25);
                        this.drawShadowText(g, "Setup", 6,
                                GameCanvas.screenHeight - this.lineHeight - 6, this.accentColor, this.backColor,
                                Graphics.TOP | Graphics.LEFT);
                        switch (this.pressedKey) {
                            case 2: {
                                this.descriptionY = GameCanvas.bottomLimit;
                                this.descriptionSpeed = defaultScrollSpeed;
                                this.magicSel++;
                                // Moving past the last entry wraps to the top and resets the
                                // scroll window.
                                if (this.magicSel > this.magicTexts.length - 1) {
                                    this.magicTop = 0;
                                    this.magicSel = 0;
                                }

                                if (this.magicSel >= this.magicTop + this.magicRows - 1) {
                                    this.magicTop = (byte) (this.magicSel - this.magicRows + 1);
                                }

                                this.pressedKey = 0;
                                break;
                            }
                            case -6:
                            case 16: {
                                // Only the selected magic is stored, and the message confirms it.
                                this.magicIndex = this.magicSel;
                                this.showMessage((short) 10, "Set success");
                                break;
                            }
                            case 1: {
                                this.magicSel--;
                                this.descriptionY = GameCanvas.bottomLimit;
                                this.descriptionSpeed = defaultScrollSpeed;
                                if (this.magicSel < this.magicTop) {
                                    this.magicTop = this.magicSel;
                                }
                                if (this.magicSel < 0) {
                                    this.magicTop = 0;
                                    this.magicSel = (byte) (this.magicTexts.length - 1);
                                    if (this.magicRows < this.magicTexts.length) {
                                        this.magicTop = (byte) (this.magicTexts.length - this.magicRows);
                                    }
                                }
                                this.pressedKey = 0;
                                break;
                            }
                        }
                        break;
                    }
                    case 2: {
                        useMediumFont(g);
                        this.counter2 = 0;
                        while (this.counter2 < 5) {
                            int top = 47;
                            int rowHeight = 17;
                            int shadow = 0x555500;
                            int color = 0xFFFFFF;
                            if (this.counter2 == this.menuItem) {
                                shadow = 0xd1b619;
                            }
                            this.drawShadowText(g, this.menuLabels[this.counter2],
                                    GameCanvas.screenWidth / 2, top + this.counter2 * rowHeight,
                                    color, shadow, Graphics.TOP | Graphics.HCENTER);

                            this.counter2++;
                        }

                        this.drawShadowText(g, "Determined", GameCanvas.screenWidth - 6, GameCanvas.screenHeight - this.lineHeight - 6, 0xd1b619, 0xffffff, Graphics.TOP | Graphics.RIGHT);
                        this.drawMessage(g, 25);
                        switch (this.pressedKey) {

                            case 2: {
                                this.menuItem++;
                                if (this.menuItem > 4) {
                                    this.menuItem = 0;
                                }
                                this.pressedKey = 0;
                                break;
                            }
                            case -6:
                            case 16: {
                                switch (this.menuItem) {
                                    case 0: {

                                        this.menuPage = 1;
                                        break;
                                    }
                                    case 1: {
                                        this.menuPage = 2;
                                        break;
                                    }
                                    case 2: {
                                        if (this.saveGame()) {
                                            this.showMessage((short) 10, "Preservation of success");
                                        } else {
                                            this.showMessage((short) 10, "Preservation of failure");
                                        }
                                        break;
                                    }
                                    case 3: {
                                        this.screenState = 0;
                                        break;
                                    }
                                    case 4: {
                                        this.initCoverPaths();
                                        this.changeScreen((byte) 1, (byte) (-2), false);
                                        break;
                                    }
                                }
                                this.pressedKey = 0;
                                break;
                            }
                            case 1: {
                                this.menuItem--;
                                if (this.menuItem < 0) {
                                    this.menuItem = 4;
                                }
                                this.pressedKey = 0;
                                break;
                            }
                        }
                        break;
                    }
                }
                // The right soft key (-7) returns to play from any tab. Left and right switch
                // between the 3 tabs.
                this.drawShadowText(g, "return", 6, GameCanvas.screenHeight - this.lineHeight - 6, 0xd1b619, 0xffffff, Graphics.TOP | Graphics.LEFT);

                switch (this.pressedKey) {
                    case -7: {
                        this.screenState = 0;
                        this.pressedKey = 0;
                        break;
                    }
                    case 4: {
                        this.menuTab--;
                        if (this.menuTab < 0) {
                            this.menuTab = 2;
                        }
                        this.pressedKey = 0;
                        break;
                    }
                    case 8: {
                        this.menuTab++;
                        if (this.menuTab > 2) {
                            this.menuTab = 0;
                        }
                        this.pressedKey = 0;
                        break;
                    }
                }
                break;
            }
            case 1: {
                if (this.drawSettings(g, null, this.pressedKey)) {
                    this.menuPage = 0;
                    this.pressedKey = 0;
                }
                this.pressedKey = 0;
                break;
            }
            case 2: {
                switch (this.hud.drawChoice(g, this.helpText, "Help", this.pressedKey, "", "Back")) {
                    case 1: {
                        this.frameCounter = 0;
                        this.menuPage = 0;
                        this.pressedKey = 0;
                        break;
                    }
                }
                break;
            }
        }
    }


    private void paintIntroSequence(Graphics g) {
        int heroY = 312 - this.introScroll;
        switch (this.screenState) {
            case 0: {

                this.drawAnchoredImage(g, 0, 0, this.images[1], 0, this.introScroll,
                        240, GameCanvas.screenHeight, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.images[2], GameCanvas.screenWidth, 0, Graphics.TOP | Graphics.RIGHT);
                g.drawImage(this.images[3], 0, 385 - this.introScroll, Graphics.TOP | Graphics.LEFT);

                this.drawAnchoredImage(g, 48, heroY, this.images[0], 75, 0, 32, 36, Graphics.TOP | Graphics.LEFT);
                this.drawAnchoredImage(g, 45, heroY + 36, this.images[0], this.frameCounter / 3 * 36, 36, 36, 21, Graphics.TOP | Graphics.LEFT);
                this.drawAnchoredImage(g, 2, heroY + 57, this.images[0], 0, 0, 75, 35, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.images[4], GameCanvas.screenWidth, 338 - this.introScroll, Graphics.TOP | Graphics.RIGHT);
                // The walk loops three 36 px frames, each shown for 3 frames.
                this.frameCounter = ++this.frameCounter % 9;
                this.introScroll += 2;
                if (this.introScroll + GameCanvas.screenHeight >= this.images[1].getHeight()) {
                    this.introScroll = this.images[1].getHeight() - GameCanvas.screenHeight;
                    stateTimer++;
                }

                // After the scroll reaches the bottom of the background, the scene holds for 16
                // more frames.
                if (stateTimer > 15) {
                    stateTimer = 0;
                    this.screenState = 1;
                }
                break;
            }
            case 1: {
                this.drawAnchoredImage(g, 0, 0, this.images[1], 0, this.introScroll,
                        240, GameCanvas.screenHeight, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.images[2], GameCanvas.screenWidth, 0, Graphics.TOP | Graphics.RIGHT);
                g.drawImage(this.images[3], 0, 385 - this.introScroll, Graphics.TOP | Graphics.LEFT);
                this.drawAnchoredImage(g, 48, heroY, this.images[0], 75, 0, 32, 36, Graphics.TOP | Graphics.LEFT);
                this.drawAnchoredImage(g, 45, heroY + 36, this.images[0], this.frameCounter / 3 * 36, 36, 36, 21, Graphics.TOP | Graphics.LEFT);
                this.drawAnchoredImage(g, 2, heroY + 57, this.images[0], 0, 0, 75, 35, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.images[4], GameCanvas.screenWidth, 338 - this.introScroll, Graphics.TOP | Graphics.RIGHT);
                // Each dragon pose lasts 3 frames, so the 16-entry sequence runs 48 frames.
                short frame = GameCanvas.dragonSequence[this.stateTimer / 3];
                this.drawAnchoredImage(g, GameCanvas.screenWidth - this.images[4].getWidth() + GameCanvas.dragonFrames[frame][0], 338 - this.introScroll + GameCanvas.dragonFrames[frame][1], this.images[9], GameCanvas.dragonFrames[frame][2], GameCanvas.dragonFrames[frame][3], GameCanvas.dragonFrames[frame][4], GameCanvas.dragonFrames[frame][5], Graphics.TOP | Graphics.LEFT);
                // The hill is drawn again over the dragon so the part of the dragon behind the
                // hill is hidden.
                g.drawImage(this.images[4], GameCanvas.screenWidth, 338 - this.introScroll, Graphics.TOP | Graphics.RIGHT);
                this.frameCounter = ++this.frameCounter % 9;
                ++this.stateTimer;
                if (this.stateTimer >= GameCanvas.dragonSequence.length * 3) {
                    this.frameCounter = 0;
                    this.stateTimer = 0;
                    this.introScroll = 0;
                    this.screenState = 2;
                }
                break;
            }
            case 2: {
                this.drawAnchoredImage(g, 0, 0, this.images[1], 0, 200, 240,
                        GameCanvas.screenHeight, Graphics.TOP | Graphics.LEFT);
                g.setColor(0);
                g.fillRect(0, 0, GameCanvas.screenWidth, 110);
                g.fillRect(0, 175, GameCanvas.screenWidth, GameCanvas.screenHeight - 110 - 65);
                g.drawImage(this.images[6], 0, 110, Graphics.TOP | Graphics.LEFT);
                this.drawAnchoredImage(g, GameCanvas.screenWidth, 110, this.images[2], 0,
                        this.images[2].getHeight() - 65, 108, 65, Graphics.TOP | Graphics.RIGHT);
                g.drawImage(this.images[5], this.introScroll, 111, Graphics.TOP | Graphics.LEFT);
                this.introScroll += 2;
                if (this.introScroll + this.images[5].getWidth() >= GameCanvas.screenWidth) {
                    this.introScroll = GameCanvas.screenWidth - this.images[5].getWidth();
                }
                if (this.introScroll >= GameCanvas.screenWidth - this.images[5].getWidth()) {
                    ++this.frameCounter;
                    if (this.frameCounter < 2) {
                        this.drawAnchoredImage(g, this.introScroll + 20, 144, this.images[8], 40, 15, 6, 2, Graphics.TOP | Graphics.LEFT);
                    } else {
                        this.drawAnchoredImage(g, this.introScroll + 20, 144, this.images[8], 47, 15, 6, 2, Graphics.TOP | Graphics.LEFT);
                    }
                }
                if (this.frameCounter >= 10) {
                    this.screenState = 3;
                    this.introScroll = 0;
                    this.frameCounter = 0;
                }
                break;
            }
            case 3: {
                g.setColor(0);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.drawImage(this.images[7], 14, 110, Graphics.TOP | Graphics.LEFT);
                int sx = 0;
                int sy = 0;
                if (this.frameCounter < 3) {
                    sx = 0;
                    sy = 0;
                } else if (this.frameCounter < 12) {
                    // The eyes slide over 3 columns and then the pupil over 3 rows, for 24 frames
                    // in all.
                    sx = this.frameCounter / 3 - 1;
                    sy = 0;
                } else if (this.frameCounter < 21) {
                    sx = 2;
                    sy = this.frameCounter / 3 - 4;
                } else if (this.frameCounter < 24) {
                    sx = 2;
                    sy = 0;
                }

                this.drawAnchoredImage(g, 93, 137, this.images[8], sx * 10 + 40, 0, 10, 10, Graphics.TOP | Graphics.LEFT);
                this.drawAnchoredImage(g, 137, 137, this.images[8], sx * 10 + 70, 0, 10, 10, Graphics.TOP | Graphics.LEFT);
                this.drawAnchoredImage(g, 114, 121, this.images[8], sy * 12, 0, 12, 17, Graphics.TOP | Graphics.LEFT);
                if (this.frameCounter == 23) {
                    this.screenState = 4;
                    this.introScroll = 0;
                    this.frameCounter = 0;
                }
                ++this.frameCounter;
                break;
            }
            case 4: {
                g.setColor(0xFFFFFF);
                // The band grows 2 px upward per frame and proportionally faster downward, so both
                // edges leave the screen together. At frame 73 the top is -1 and the height 322.
                g.fillRect(0, 145 - this.frameCounter * 2, GameCanvas.screenWidth,
                        this.frameCounter * 2 + this.frameCounter * 2 * (GameCanvas.screenHeight - 110 - 35) / 145);
                if (145 - this.frameCounter * 2 <= 0) {
                    this.clearPaths();
                    this.changeScreen((byte) 5, (byte) 1, false);
                } else {
                    ++this.frameCounter;
                }
            }
        }

        g.setColor(0xFFFFFF);
        g.drawString("Skip", 40, GameCanvas.screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);

        // The left soft key skips the intro from any state straight to a new game.
        switch (this.pressedKey) {
            case -7: {
                this.clearPaths();
                changeScreen((byte) 5, (byte) 1, false);
                break;
            }
        }
        this.pressedKey = 0;
    }


    private void resetPlayerState() {
        this.tileImageColumn = 0;
        this.tileImageRow = 0;
        this.heroFrame = 0;
        this.firstRow = 0;
        this.firstColumn = 0;
        GameCanvas.cameraX = 0;
        GameCanvas.cameraY = 0;
        this.playerState = 1;
        this.action = 0;
    }


    private void paintGameOver(Graphics g) {
        switch (this.hud.drawChoice(g, this.failMessage, "GAME OVER", this.pressedKey, "", "BACK")) {
            case 1: {
                this.initCoverPaths();
                this.changeScreen((byte) 1, (byte) (-2), false);
                break;
            }
        }
    }


    private void paintVictory(Graphics g) {
        if (this.drawMenu(g, new String[]{"",
                "Bing-Shuang Dragon",
                "wake up from the",
                "curse, the curse",
                "of castle also",
                "will be untied.",
                "In order to seal",
                "the last century",
                "this brutal dragons,",
                "people Master ",
                "expense of the ",
                "large community",
                "of free castles,",
                "dragons rebirth",
                "Today, the world",
                "will difficult to",
                "a nightmare of ...",
                "Ultimately",
                            "MISSION COMPLETED", "", "", "",
                            ""
                        }, "Game victory",
                        3432563, 11984863, 13743641)!=0) {
            this.initCoverPaths();
            this.changeScreen((byte) 1, (byte) (-2), false);
            this.titleSel = 0;
            this.pressedKey=8888;
        }
    }


    private void runLevelSetup() {
        switch (this.screenState) {
            case 1: {
                // Common start for a new game. Continue replaces these values from the save.
                this.spareLives = 0;
                this.resetPlayerState();
                this.maxHealth = 100;
                this.life = this.maxHealth;
                this.experience = 0;
                this.rating = 0;
                this.offence = 5;
                this.attackDelay = 30;
                this.defence = 2;
                this.jumpPower = 12;
                this.storyProgress = 0;
                this.startStage((byte) 0, 48, 48, (byte) 1, true);
                break;
            }
            case 2: {
                if (this.loadGame()) {
                    this.tileImageColumn = 0;
                    this.tileImageRow = 0;
                    this.startStage((byte) this.stage, this.playerX, this.playerY, (byte) 1, true);
                    this.spareLives = 0;
                    break;
                }
                // With no usable save, fall back to a new game.
                this.screenState = 1;
                break;
            }
            case 3: {
                this.frameCounter = 0;
                // Reloading only the differences is valid only when images[] was built from the
                // current imagePaths. After clearPaths (cut scene, intro) the lengths differ, so
                // state 5 does a full reload instead.
                if (this.images.length == this.imagePaths.length) {
                    this.loadImageSet((byte) this.previousStage, (byte) this.stage, this.triggerManager);
                    this.screenState = 4;
                } else {
                    this.screenState = 5;
                }
                System.gc();
                break;
            }
            case 4: {
                this.startStage((byte) this.stage, this.playerX, this.playerY, (byte) 1, false);
                break;
            }
            case 5: {
                this.startStage((byte) this.stage, this.playerX, this.playerY, (byte) 1, true);
            }
        }
    }


    // Reloads only the images whose paths differ between the two path sets.
    private void loadImageSet(byte pathTo, byte pathFrom, TrigerManager manager) {
        // Despite the parameter names, the first argument is the set images[] holds now and the
        // second is the one to load. runLevelSetup passes previousStage first and stage second.
        // Slots whose path is the same in both keep their Image. Only the differing slots are
        // dropped and reloaded. Going from stage 0 to 1, slot 0 changes from "/map/m0.png" to
        // "/map/m1.png" and is reloaded, while slot 1 "/hero.png" is kept as is.
        this.imagePaths = this.buildPaths(pathTo);
        int count = this.imagePaths.length;
        for (int i2 = 0; i2 < count; ++i2) {
            System.out.println("imagesPath[" + i2 + this.imagePaths[i2]);
        }
        System.out.println(count + " length");
        byte[] modified = new byte[count];
        String[] newRes = this.buildPaths(pathFrom);
        for (int i2 = 0; i2 < count; ++i2) {
            System.out.println("newRes[" + i2 + "] " + newRes[i2]);
        }
        System.out.println(newRes.length + "newRes length");
        for (int i2 = 0; i2 < count; ++i2) {
            // Both arrays come from buildPaths, so every slot holds a non-null string and equals()
            // cannot fail here.
            if (newRes[i2].equals(this.imagePaths[i2])) {
                modified[i2] = 0;
            } else {
                modified[i2] = 1;
                this.images[i2] = null;
            }
        }
        System.gc();
        for (int j = 0; j < modified.length; ++j) {
            if (modified[j] == 1 && newRes[j] != "") {
                this.images[j] = loadImage(newRes[j]);
            }
        }
        // imagePaths must describe the loaded set afterwards, because the next stage change
        // compares against it.
        this.imagePaths = newRes;
        System.gc();
    }


    private void startStage(byte mapIndex, int px, int py, byte initMessage, boolean load) {
        // Only the active flag of each slot is cleared. The spawn functions overwrite the rest.
        for (int i = 0; i < 35; ++i) {
            this.effects[i][0] = 0;
        }
        for (int i = 0; i < 30; ++i) {
            this.enemies[i][0] = 0;
        }
        for (int i = 0; i < 20; ++i) {
            this.sparks[i][0] = 0;
        }
        for (int i = 0; i < 70; ++i) {
            this.objects[i][0] = 0;
        }
        for (int i = 0; i < 20; ++i) {
            this.signs[i][0] = 0;
        }
        for (int i = 0; i < 50; ++i) {
            this.backgrounds[i][0] = 0;
        }
        for (int i = 0; i < 20; ++i) {
            this.sparks[i][0] = 0;
        }
        // The map must be loaded before the camera clamp, which uses mapWidth and mapHeight.
        this.loadMap(mapIndex);
        this.playerX = px;
        this.playerY = py;
        this.stage = mapIndex;
        this.heroFrame = 0;
        this.playerState = 0;
        this.action = 0;
        // Center the camera on the player, clamped to the map bounds
        GameCanvas.cameraX = (short) (this.playerX - (GameCanvas.screenWidth >> 1));
        // The lower clamp runs first and the map-edge clamp second.
        if (GameCanvas.cameraX < 0) {
            GameCanvas.cameraX = 0;
        }
        if (GameCanvas.cameraX + GameCanvas.screenWidth > GameCanvas.tileWidth * this.mapWidth) {
            GameCanvas.cameraX = (short) (GameCanvas.tileWidth * this.mapWidth - GameCanvas.screenWidth);
        }
        // (320 * 3 >> 1) / 2 is 240, so the feet start 240 px below the camera top, three quarters
        // down the screen.
        GameCanvas.cameraY = (short) (this.playerY - (GameCanvas.screenHeight * 3 >> 1) / 2);
        if (GameCanvas.cameraY < 0) {
            GameCanvas.cameraY = 0;
        }
        if (GameCanvas.cameraY + GameCanvas.screenHeight > GameCanvas.tileHeight * this.mapHeight) {
            GameCanvas.cameraY = (short) (GameCanvas.tileHeight * this.mapHeight - GameCanvas.screenHeight);
        }
        if (load) {
            this.loadPaths(mapIndex, this.triggerManager);
            // initMessage below 0 loads now. 0 uses the plain loading screen, and above 0 the
            // loading screen with the splash image. Without load, images are assumed to be in
            // place already (see loadImageSet).
            if (initMessage < 0) {
                this.changeScreen((byte) 2, (byte) 0, false);
            } else if (initMessage == 0) {
                this.changeScreen((byte) 2, (byte) 0, true);
            } else {
                this.showLoading((byte) 2, (byte) 0);
            }
        } else {
            this.currentScreen = 2;
            this.screenState = 0;
        }
    }



    private void changeState(int change) {
        switch (change) {
            case 0:
                // After the last stage the victory screen follows.
                if (this.stage < 28) {
                    this.stage++;
                    this.loadMap(this.stage);
                    this.currentScreen = 2;
                    this.screenState = 0;
                    return;
                }
                System.gc();
                this.currentScreen = 6;
                this.screenState = 0;
                return;
            case 1:
                this.stage--;
                this.loadMap(this.stage);
                this.resetPlayerState();
                cameraX = (short) ((this.mapWidth - 11) * 16);
                this.playerX = 128;
                this.playerY = screenWidth - 16;
                if (this.stage == 3) {
                    this.playerY = screenHeight - 32;
                }
                this.facing = 1;
                this.currentScreen = 2;
                this.screenState = 0;
                return;
            case 2:
                // A spare life revives at full health with a short blink. Otherwise the game is
                // over. All effect slots are freed either way.
                if (this.spareLives > 0) {
                    this.spareLives--;
                    this.life = this.maxHealth;
                    this.playerState = 5;
                    this.facing = 0;
                    this.blinkTimer = 10;
                } else {
                    System.gc();
                    this.currentScreen = 4;
                    this.screenState = 0;
                    this.scrollRow = 0;
                }
                for (int i = 0; i < 35; i++) {
                    this.effects[i][0] = 0;
                }
                return;
            case 3:
                System.gc();
                this.currentScreen = 6;
                this.screenState = 0;
                break;
            default:
                break;
        }
    }


    private void drawPlay(Graphics graphics) {
        switch (this.screenState) {
            case 0:
                this.drawBackground(graphics);
                this.drawObjects(graphics);
                this.drawEnemies(graphics);
                this.updatePlayer(graphics);
                // updatePlayer can leave the play screen (death or stage change), and then the
                // rest of the frame is skipped.
                if (this.currentScreen != 2) return;
                this.drawEffects(graphics);
                this.drawSparks(graphics);
                this.drawSigns(graphics);
                this.scrollCamera();
                this.drawHud(graphics);
                graphics.setColor(16777215);
                return;
            case 1:
                this.paintGameMenu(graphics);
                return;
            case 2:
                if (!this.drawCutScene(graphics)) {
                    // The end of cut scene 0 leads into stage 1 at tile (33, 7). clearPaths forces
                    // a full image reload in runLevelSetup.
                    if (this.cutScene == 0) {
                        this.currentScreen = 5;
                        this.screenState = 3;
                        this.previousStage = 0;
                        this.stage = 1;
                        this.playerX = 33 * tileWidth;
                        this.playerY = 7 * tileHeight;
                        this.clearPaths();
                        return;
                    }
                    this.loadPaths((byte) this.stage, this.triggerManager);
                    this.changeScreen((byte) 2, (byte) 0, true);
                    return;
                }
                break;
            case 3:
                this.drawTriggerDialog(graphics);
                break;
            default:
                break;
        }
    }


    private void drawStats(Graphics graphics) {
        useMediumFont(graphics);
        graphics.setColor(13743641);
        graphics.drawString("Rating：" + this.rating, 10, 40, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("Offensive strength：" + this.offence, 10, 60, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("defend： " + this.defence, 10, 80, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("life：" + this.life + "/" + this.maxHealth, 10, 100, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("gas：" + this.gas + "/" + this.maxGas, 10, 120, Graphics.TOP | Graphics.LEFT);
        // The second number is what is still missing to level up, not the target. At rating 2 with
        // 30 experience it shows 30/90.
        graphics.drawString("Experience： " + this.experience + "/" + (expForLevel(this.rating + 1) - this.experience), 10, 140, Graphics.TOP | Graphics.LEFT);
        switch (this.pressedKey) {
            case -6:
                this.screenState = 0;
                this.pressedKey = 8888;
                return;
        }
    }


    private void drawBackground(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        final int length = colorBands[this.stage].length;
        for (int i = 0; i < length; ++i) {
            graphics.setColor(colorBands[this.stage][i]);
            // Equal horizontal bands. Four colours on 320 px give 80 px each.
            graphics.fillRect(0, screenHeight / length * i, screenWidth, screenHeight / length);
        }
        if (this.stage <= 2) {
            graphics.drawImage(this.images[19], screenWidth - 161, 0, 0);
        }
        this.drawBackgrounds(graphics);
        this.drawTiles(graphics);
    }


    private void drawHud(Graphics graphics) {
        drawTopBar(graphics);
    }


    /**
     * The magic index wraps over the magic table and starts the three-frame icon change.
     */
    private void nextMagic() {
        this.magicIndex++;
        this.magicIndex %= this.magicTable.length;
        this.animating = true;
    }


    private void drawTopBar(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        drawAnchoredImage(graphics, 0, 0, this.images[17], 0, 0, screenWidth, 30, Graphics.TOP | Graphics.LEFT);
        if (this.animating) {
            ++this.animStep;
            // The icon change plays over three frames and then returns to the static icon.
            switch (this.animStep) {
                case 1:
                    graphics.setClip(5, 14, 13, 13);
                    graphics.drawImage(this.images[17], -1, -19, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(14, 6, 13, 13);
                    graphics.drawImage(this.images[17], 8, -27, Graphics.TOP | Graphics.LEFT);
                    break;
                case 2:
                    graphics.setClip(4, 13, 16, 16);
                    if (this.magicIndex == 0) {
                        graphics.drawImage(this.images[17], -39, -17, Graphics.TOP | Graphics.LEFT);
                    } else if (this.magicIndex == 1) {
                        graphics.drawImage(this.images[17], -55, -17, Graphics.TOP | Graphics.LEFT);
                    }
                    graphics.setClip(14, 6, 11, 11);
                    graphics.drawImage(this.images[17], -18, -29, Graphics.TOP | Graphics.LEFT);
                    break;
                case 3:
                    graphics.setClip(9, 10, 16, 16);
                    if (this.magicIndex == 0) {
                        graphics.drawImage(this.images[17], -34, -20, Graphics.TOP | Graphics.LEFT);
                    } else if (this.magicIndex == 1) {
                        graphics.drawImage(this.images[17], -50, -20, Graphics.TOP | Graphics.LEFT);
                    }
                    this.animStep = 0;
                    this.animating = false;
                    break;
            }
        } else if (this.magicIndex == 0) {
            graphics.setClip(11, 7, 16, 16);
            graphics.drawImage(this.images[17], -32, -23, Graphics.TOP | Graphics.LEFT);
        } else if (this.magicIndex == 1) {
            graphics.setClip(11, 7, 16, 16);
            graphics.drawImage(this.images[17], -48, -23, Graphics.TOP | Graphics.LEFT);
        }
        // One icon per remaining life, falling through to draw the lower ones too
        switch (this.spareLives + 1) {
            case 5:
                graphics.setClip(67, 2, 5, 9);
                graphics.drawImage(this.images[17], 67, -28, Graphics.TOP | Graphics.LEFT);
            case 4:
                graphics.setClip(58, 2, 5, 9);
                graphics.drawImage(this.images[17], 58, -28, Graphics.TOP | Graphics.LEFT);
            case 3:
                graphics.setClip(50, 2, 5, 9);
                graphics.drawImage(this.images[17], 50, -28, Graphics.TOP | Graphics.LEFT);
            case 2:
                graphics.setClip(42, 2, 5, 9);
                graphics.drawImage(this.images[17], 42, -28, Graphics.TOP | Graphics.LEFT);
            case 1:
                graphics.setClip(33, 2, 5, 9);
                graphics.drawImage(this.images[17], 33, -28, Graphics.TOP | Graphics.LEFT);
            default:
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(16711680);
                // The bars are 35 px at full value. 60 of 100 life gives 21 px.
                graphics.fillRect(35, 16, 35 * this.life / this.maxHealth, 3);
                graphics.setColor(65280);
                graphics.fillRect(35, 20, 35 * this.gas / this.maxGas, 3);
        }
    }


    private void loadMap(int mapIndex) {
        InputStream stream = null;
        try {
            this.mapData = null;
            this.collisionMap = null;
            this.collisionData = null;
            System.gc();
            stream = FrostMIDlet.midlet.getClass().getResourceAsStream("/map" + mapFileNames[mapIndex]);
            final DataInputStream dataInputStream = new DataInputStream(stream);
            // Map resource layout: width byte, height byte, tileWidth byte, tileHeight byte. Then
            // three bytes per cell, row by row, for tile, collision and spawn code. Trigger data
            // follows. Bytes are signed, so a width of 200 arrives as -56 and 256 is added back.
            this.mapWidth = dataInputStream.readByte();
            if (this.mapWidth < 0) {
                this.mapWidth = (short) (256 + this.mapWidth);
            }
            this.mapHeight = dataInputStream.readByte();
            if (this.mapHeight < 0) {
                this.mapHeight = (short) (256 + this.mapHeight);
            }
            tileWidth = dataInputStream.readByte();
            tileHeight = dataInputStream.readByte();
            // The old arrays are dropped and collected before the new ones are allocated, so both
            // map sizes are never held at once.
            this.mapData = null;
            this.collisionMap = null;
            this.collisionData = null;
            System.gc();
            this.mapData = new byte[this.mapHeight][this.mapWidth];
            this.collisionMap = new byte[this.mapHeight][this.mapWidth];
            this.collisionData = new byte[this.mapHeight][this.mapWidth];
            System.gc();
            for (int i2 = 0; i2 < this.mapHeight; ++i2) {
                for (int j = 0; j < this.mapWidth; ++j) {
                    this.mapData[i2][j] = dataInputStream.readByte();
                    this.collisionMap[i2][j] = dataInputStream.readByte();
                    this.collisionData[i2][j] = dataInputStream.readByte();
                }
            }
            this.triggerManager.load(dataInputStream);
        } catch (Exception ex) {
        } finally {
            try {
                stream.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        for (int i2 = 0; i2 < this.mapHeight; ++i2) {
            System.out.println("row =" + i2);
            for (int j = 0; j < this.mapWidth; ++j) {
                // Spawn codes: 10 to 79 objects, 80 to 99 signs, 100 and up backgrounds. Objects
                // and signs clear the cell to -1 so they spawn once. Background codes stay in the
                // cell, and drawTiles ignores them. Code 10 is taken here as an object before
                // drawTiles can treat it as an enemy.
                if (this.collisionData[i2][j] >= 10 && this.collisionData[i2][j] < 80) {
                    this.spawnObject(this.collisionData[i2][j], j * 16, i2 * 16);
                    this.collisionData[i2][j] = -1;
                } else if (this.collisionData[i2][j] >= 80 && this.collisionData[i2][j] < 100) {
                    this.spawnSign(this.collisionData[i2][j], j * 16, i2 * 16);
                    this.collisionData[i2][j] = -1;
                } else if (this.collisionData[i2][j] >= 100) {
                    this.spawnBackground(this.collisionData[i2][j], j * 16, i2 * 16);
                }
            }
        }
        for (int i2 = 0; i2 < this.triggerManager.count; ++i2) {
            final Entity entity = this.triggerManager.get(i2);
            // Triggers of kind -128 whose condition already holds run as soon as the map is
            // loaded, before the first frame is drawn.
            if (entity.kind == -128 && entity.isMet(this)) {
                entity.execute(this);
            }
        }
        this.triggerManager.run();
    }


    private void drawTiles(Graphics graphics) {
        this.firstColumn = cameraX / tileWidth;
        this.firstRow = cameraY / tileHeight;
        // The +1 covers a partly visible extra row and column: 21 rows and 16 columns on a 240x320
        // screen.
        final int rows = screenHeight / tileHeight + 1;
        final int columns = screenWidth / tileWidth + 1;
        for (int row = this.firstRow; row < this.firstRow + rows && row < this.mapHeight; ++row) {
            for (int col = this.firstColumn; col < this.firstColumn + columns && col < this.mapWidth; ++col) {
                // The tile sheet is 8 tiles wide with 16 px tiles. Tile 19 is row 2, column 3,
                // source (48, 32). The image is drawn shifted by that amount so the 16x16 clip
                // shows just this tile.
                this.tileImageRow = this.mapData[row][col] / 8;
                this.tileImageColumn = this.mapData[row][col] - this.tileImageRow * 8;
                graphics.setClip(col * 16 - cameraX, row * 16 - cameraY, 16, 16);
                // On stages 0 to 2, tile 22 is filled with a flat colour instead of taken from the
                // sheet. Negative tile values draw nothing.
                if (this.mapData[row][col] == 22 && this.stage <= 2) {
                    graphics.setColor(1124386);
                    graphics.fillRect(col * 16 - cameraX, row * 16 - cameraY, 16, 16);
                } else if (this.mapData[row][col] >= 0) {
                    graphics.drawImage(this.images[0], col * 16 - (this.tileImageColumn << 4) - cameraX, row * 16 - (this.tileImageRow << 4) - cameraY, Graphics.TOP | Graphics.LEFT);
                }
                // Enemies spawn lazily, when their cell is first drawn, and the cell is then
                // cleared to -1 so each one spawns once. Because code 0 is an enemy type, cells
                // with no spawn must hold a negative value.
                if (this.collisionData[row][col] >= 0 && this.collisionData[row][col] <= 10) {
                    this.spawnEnemy(this.collisionData[row][col], col * 16, row * 16);
                    this.collisionData[row][col] = -1;
                }
            }
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }


    private boolean isPassable(int x, int y) {
        x /= tileWidth;
        y /= tileHeight;
        if (x >= 0 && y >= 0 && x < this.mapWidth && y < this.mapHeight) {
            // Collision values of 0 or below are open. Cells outside the map never count as open.
            if (this.collisionMap[y][x] <= 0) {
                return true;
            }
            return false;
        }
        return false;
    }


    private boolean isBlocked(int x, int y) {
        x /= tileWidth;
        y /= tileHeight;
        if (x >= 0 && y >= 0 && x < this.mapWidth && y < this.mapHeight) {
            // True for in-map cells with any value except 1. Cell value 1 and anything outside the
            // map give false.
            if (this.collisionMap[y][x] == 1) {
                return false;
            }
            return true;
        }
        return false;
    }


    private boolean canMove(byte direction) {
        // Probes sit 6 px above the feet while walking, so the floor under the feet does not
        // block. During a jump they follow the current rise, and while falling they sit at the
        // feet.
        int yOffset = -6;
        if (this.playerState == 2) {
            yOffset = -this.jumpCounter;
        } else if (this.playerState == 3) {
            yOffset = 0;
        }
        // Directions: 0 right, 1 left, 2 up (48 px above the feet), 3 down (at the feet).
        // Horizontal checks test two heights, feet level and 16 px higher, just past the front
        // edge.
        switch (direction) {
            case 0:
                if (this.playerState != 2 && this.playerState != 3) {
                    if (this.playerX + (this.playerWidth >> 1) < this.mapWidth * tileWidth && this.isPassable(this.playerX + (this.playerWidth >> 1) + this.moveSpeed, this.playerY + yOffset) && this.isPassable(this.playerX + (this.playerWidth >> 1) + this.moveSpeed, this.playerY - 16 + yOffset)) {
                        return true;
                    }
                    break;
                } else if (this.playerX + (this.playerWidth >> 1) < this.mapWidth * tileWidth && this.isBlocked(this.playerX + (this.playerWidth >> 1) + this.moveSpeed, this.playerY + yOffset) && this.isBlocked(this.playerX + (this.playerWidth >> 1) + this.moveSpeed, this.playerY - 16 + yOffset)) {
                    return true;
                }
                break;
            case 1:
                if (this.playerState != 2 && this.playerState != 3) {
                    if (this.playerX - (this.playerWidth >> 1) > 0 && this.isPassable(this.playerX - (this.playerWidth >> 1) - this.moveSpeed, this.playerY + yOffset) && this.isPassable(this.playerX - (this.playerWidth >> 1) - this.moveSpeed, this.playerY - 16 + yOffset)) {
                        return true;
                    }
                    break;
                } else if (this.playerX - (this.playerWidth >> 1) > 0 && this.isBlocked(this.playerX - (this.playerWidth >> 1) - this.moveSpeed, this.playerY + yOffset) && this.isBlocked(this.playerX - (this.playerWidth >> 1) - this.moveSpeed, this.playerY - 16 + yOffset)) {
                    return true;
                }
                break;
            case 2:
                if (this.playerY - 48 > 0 && this.isBlocked(this.playerX, this.playerY - 48)) {
                    return true;
                }
                break;
            case 3:
                if (this.playerY < this.mapHeight * tileHeight && this.isPassable(this.playerX, this.playerY)) {
                    return true;
                }
                break;
        }
        return false;
    }


    // Height of the ground inside a 64px slope object (type 10 or 11) at the horizontal offset
    private static int getSlopeOffset(int type, int offset) {
        int height = 0;
        if (type == 10) {
            // Each 10 px step of offset moves the ground 11 px inside a 64 px block. Type 10
            // climbs toward the right: offset 25 gives 56 - 22 = 34, and 60 would go negative and
            // is clamped to 1. Type 11 descends: offset 25 gives 23, and 60 gives 56. The result
            // is added to the block's top y.
            height = 56 - offset / 10 * 11;
            if (height < 0) {
                height = 1;
            }
        } else if (type == 11) {
            height = 1 + (offset - 5) / 10 * 11;
            if (height < 0) {
                height = 1;
            }
            if (height > 56) {
                height = 56;
            }
        }
        return height;
    }


    private void updateGroundContact(byte direction) {
        final byte previousObject = this.slopeIndex;
        this.slopeIndex = -1;
        int groundY = this.playerY;
        for (int i = 0; i < this.objects.length; ++i) {
            // Only the 1x5 probe at the player's x is tested, so a slope counts only once the
            // player's centre is over it.
            if (this.objects[i][0] == 1 && this.objects[i][1] >= 10 && this.objects[i][1] <= 11 && ((direction == 0 && rectsOverlap(this.playerX, this.playerY - this.moveSpeed, 1, 5, this.objects[i][2], this.objects[i][3], 64, 64)) || (direction == 1 && rectsOverlap(this.playerX - 1, this.playerY - this.moveSpeed, 1, 5, this.objects[i][2], this.objects[i][3], 64, 64)))) {
                final int offset = this.playerX - this.objects[i][2];
                groundY = this.objects[i][3] + getSlopeOffset(this.objects[i][1], offset);
                this.slopeIndex = (byte) i;
                break;
            }
        }
        switch (this.playerState) {
            case 1:
                // Stepping off a slope snaps the feet to the block's top or bottom edge, depending
                // on which end was left.
                if (previousObject >= 0 && this.slopeIndex == -1) {
                    if (this.objects[previousObject][1] == 10 && direction == 1) {
                        this.playerY = this.objects[previousObject][3] + 64;
                        return;
                    }
                    if (this.objects[previousObject][1] == 10 && direction == 0) {
                        this.playerY = this.objects[previousObject][3];
                        return;
                    }
                    if (this.objects[previousObject][1] == 11 && direction == 1) {
                        this.playerY = this.objects[previousObject][3];
                        return;
                    }
                    if (this.objects[previousObject][1] == 11 && direction == 0) {
                        this.playerY = this.objects[previousObject][3] + 64;
                        return;
                    }
                    break;
                }
                else if (previousObject >= 0 && this.slopeIndex >= 0) {
                    // A drop of more than 12 px to the slope surface becomes a fall instead of a
                    // snap.
                    if (groundY - this.playerY > 12) {
                        this.playerState = 3;
                        this.fallStep = 1;
                        return;
                    }
                    this.playerY = groundY;
                    return;
                }
                else if (previousObject < 0 && this.slopeIndex >= 0 && groundY - this.playerY > 12) {
                    this.playerState = 3;
                    this.fallStep = 1;
                    return;
                }
                break;
            case 2:
                return;
            case 3:
                if (this.slopeIndex >= 0) {
                    if (groundY - this.playerY >= 12 || groundY - this.playerY < -12) {
                        this.slopeIndex = -1;
                        return;
                    }
                    this.playerY = groundY;
                    return;
                }
                break;
        }
    }


    private int checkInteraction(byte direction) {
        // Returns -1 when the contact blocks the move, 1 for contact that allows it, and 0 for no
        // contact. currentObject and contactType are left set for handleKeys.
        this.currentObject = -1;
        this.contactType = -1;
        for (int i = 0; i < 70; ++i) {
            if (this.objects[i][0] == 1) {
                if (this.objects[i][1] >= 10 && this.objects[i][1] < 20) {
                    switch (this.objects[i][1]) {
                        case 10:
                        case 11:
                            if (rectsOverlap(this.playerX, this.playerY - 4, 1, 5, this.objects[i][2], this.objects[i][3], 64, 64)) {
                                final int offset = this.playerX - this.objects[i][2];
                                final int groundY = this.objects[i][3] + getSlopeOffset(this.objects[i][1], offset);
                                switch (direction) {
                                    case 0:
                                    case 1:
                                        if (this.playerY - groundY > 8) {
                                            if (this.playerY - this.playerHeight < groundY + 8) {
                                                return -1;
                                            }
                                            return 1;
                                        }
                                        return 1;
                                    case 3:
                                        if (groundY - this.playerY >= 4) {
                                            return 1;
                                        }
                                        if (groundY - this.playerY < 4 && groundY - this.playerY >= -12) {
                                            this.contactType = (byte) this.objects[i][1];
                                            return -1;
                                        }
                                        return 1;
                                    case 2:
                                        if (groundY < this.playerY) {
                                            return -1;
                                        }
                                        return 1;
                                }
                            }
                            break;
                        case 12:
                            switch (direction) {
                                case 3:
                                    // Standing on a lift means being inside the top 12 px of its
                                    // platform, at y + [4] - 12.
                                    if (rectsOverlap(this.playerX, this.playerY - 4, 1, 5, this.objects[i][2], this.objects[i][3] + this.objects[i][4] - 12, 64, 12)) {
                                        this.currentObject = (byte) i;
                                        this.contactType = (byte) this.objects[this.currentObject][1];
                                        return -1;
                                    }
                                    break;
                            }
                    }
                }
                else if (this.objects[i][1] >= 40 && this.objects[i][1] < 60) {
                    switch (this.objects[i][1]) {
                        case 40:
                            if ((rectsOverlap(this.playerX - (this.playerWidth >> 1), this.playerY - 4, this.playerWidth >> 1, 4, this.objects[i][2] + 9, this.objects[i][3], 16, 64) && this.facing == 1) || (this.facing == 0 && rectsOverlap(this.playerX, this.playerY - 4, this.playerWidth >> 1, 4, this.objects[i][2] + 9, this.objects[i][3], 16, 64))) {
                                this.currentObject = (byte) i;
                                this.contactType = (byte) this.objects[this.currentObject][1];
                                switch (direction) {
                                    case 0:
                                    case 1:
                                        // A door whose [4] is 0 blocks walking through it.
                                        if (this.objects[i][4] == 0) {
                                            return -1;
                                        }
                                        return 1;
                                    case 2:
                                    case 3:
                                        return 1;
                                }
                            }
                            break;
                        case 41:
                        case 53:
                        case 54:
                        case 55:
                        case 56:
                            if ((rectsOverlap(this.playerX - (this.playerWidth >> 1), this.playerY - 4, 4, 4, this.objects[i][2] + 50, this.objects[i][3], 2, 96) && this.facing == 1) || (this.facing == 0 && rectsOverlap(this.playerX + (this.playerWidth >> 1) - 4, this.playerY - 4, 4, 4, this.objects[i][2] + 25, this.objects[i][3], 12, 96))) {
                                this.currentObject = (byte) i;
                                this.contactType = (byte) this.objects[this.currentObject][1];
                                switch (direction) {
                                    case 0:
                                    case 1:
                                        if (this.objects[i][4] == 0) {
                                            return -1;
                                        }
                                        return 1;
                                    case 2:
                                    case 3:
                                        return 1;
                                }
                            }
                            break;
                        case 42:
                        case 46:
                        case 50:
                        case 51:
                        case 52:
                        case 57:
                        case 58:
                        case 59:
                            if ((this.facing == 0 && rectsOverlap(this.playerX + (this.playerWidth >> 1) - 4, this.playerY - this.playerHeight, 4, this.playerHeight, this.objects[i][2], this.objects[i][3], 16, 16)) || (this.facing == 1 && rectsOverlap(this.playerX - (this.playerWidth >> 1), this.playerY - this.playerHeight, 4, this.playerHeight, this.objects[i][2], this.objects[i][3], 16, 16))) {
                                this.currentObject = (byte) i;
                                this.contactType = (byte) this.objects[this.currentObject][1];
                                return 1;
                            }
                            break;
                        case 43:
                        case 44:
                        case 45:
                            if ((this.facing == 0 && rectsOverlap(this.playerX + (this.playerWidth >> 1) - 4, this.playerY - this.playerHeight, 4, this.playerHeight, this.objects[i][2], this.objects[i][3], 16, 16)) || (this.facing == 1 && rectsOverlap(this.playerX - (this.playerWidth >> 1), this.playerY - this.playerHeight, 4, this.playerHeight, this.objects[i][2], this.objects[i][3], 16, 16))) {
                                this.currentObject = (byte) i;
                                this.contactType = (byte) this.objects[this.currentObject][1];
                                // Touching types 43 to 45 starts their trigger at once, if one is
                                // registered for the type.
                                if (this.triggerManager.findTrigger(this.contactType) >= 0) {
                                    this.playerState = 12;
                                }
                                return 1;
                            }
                            break;
                    }
                }
            }
        }
        return 0;
    }


    private void addExperience(int n) {
        this.experience += n;
        // The level threshold is 40 x (rating + 1). Gaining 100 at rating 0 reaches rating 1 with
        // 60 left toward the 80 needed next. The loop allows several levels from one gain.
        while (this.experience > 0 && this.experience >= expForLevel(this.rating + 1)) {
            this.experience -= expForLevel(this.rating + 1);
            // offence keeps rising after rating is capped at 99. attackDelay drops by 1 every
            // third level and never below 1. maxHealth grows by the new rating, and life is
            // refilled on every level.
            this.offence += 2;
            if (this.rating < 99) {
                ++this.rating;
                ++this.defence;
                if (this.attackDelay > 1 && this.rating % 3 == 0) {
                    --this.attackDelay;
                }
                this.maxHealth += this.rating;
            }
            this.life = this.maxHealth;
        }
    }


    private static short expForLevel(int n) {
        return (short) (40 * n);
    }


    private void handleMovementInput() {
        if (keyState == 4 && this.canMove((byte) 1) && this.checkInteraction((byte) 1) >= 0) {
            this.facing = 1;
            if (this.playerX > 0) {
                this.playerX -= this.moveSpeed;
            }
        } else if (keyState == 8 && this.canMove((byte) 0) && this.checkInteraction((byte) 0) >= 0) {
            this.facing = 0;
            // Walking stops short of the map's right edge.
            if (this.playerX < tileWidth * this.mapWidth - (this.playerWidth >> 1 - this.moveSpeed)) {
                this.playerX += this.moveSpeed;
            }
        }
        this.updateGroundContact(this.facing);
    }


    private void takeDamage(short damage, final short hitY, final boolean direct) {
        int taken;
        if (direct) {
            taken = damage;
        } else {
            taken = damage - this.defence;
        }
        if (taken <= 0) {
            damage = 0;
        }
        else {
            damage = (short) taken;
        }
        // No damage during a trigger (12), state 6 or dying (7). Defence applies only to indirect
        // hits: 10 damage against defence 2 takes 8.
        if (this.playerState == 12 || this.playerState == 6 || this.playerState == 7 || damage <= 0) {
            return;
        }
        this.life -= damage;
        if (!direct) {
            int sparkY = hitY;
            // The hit spark is kept between the player's top and 24 px above the feet.
            if (hitY > this.playerY - 24) {
                sparkY = this.playerY - 24;
            }
            else if (sparkY < this.playerY - this.playerHeight) {
                sparkY = this.playerY - this.playerHeight;
            }
            this.spawnSpark((short) 1, (short) (this.playerX - (this.playerWidth >> 1)), (short) sparkY);
            // A hit early in a jump turns it into a fall. A hit while standing or walking knocks
            // the player back for 3 frames.
            if (this.playerState == 2 && this.jumpCounter <= this.jumpPower - 2) {
                this.playerState = 3;
                this.fallStep = 1;
            } else if (this.playerState == 1 || this.playerState == 0) {
                this.playerState = 5;
                this.stateTimer = 3;
            }
        } else {
            this.blinkTimer = 10;
        }
        if (this.life <= 0) {
            this.playerState = 7;
            this.blinkTimer = 20;
            this.stateTimer = 20;
        }
    }



   private void updatePlayer(Graphics graphics) {
      this.playerWidth = 18;
      // The player width is fixed at 18 px, while the height follows the current frame.
      this.playerHeight = heroFrames[this.heroFrame][3];
      if (this.action <= 0) {
         // Cooldown falls 2 per frame while not attacking, so attackDelay 30 lasts 15 frames.
         this.fireCooldown -= 2;
      }

      if (this.blinkTimer > 0) {
         --this.blinkTimer;
      }

      // blink while the hit counter is running
      if (this.blinkTimer <= 0 || this.blinkTimer > 0 && this.blinkTimer % 2 == 0) {
         int drawX = this.playerX - (this.playerWidth >> 1) - cameraX + this.heroFrameOffsets[this.facing][this.heroFrame];
         int drawY = this.playerY - cameraY - this.playerHeight + 2;
         drawSprite(graphics, this.images[1], drawX, drawY, heroFrames[this.heroFrame][0], heroFrames[this.heroFrame][1], heroFrames[this.heroFrame][2], heroFrames[this.heroFrame][3], this.facing);
         switch(this.action) {
         case 10: {
            int frame = this.frameCounter;
            // swordFrames columns are source x, source y, width, height, then dx and dy when
            // facing right, dx and dy when facing left. Facing left uses the row 13 px lower, or
            // 14 px for the second attack.
            drawAnchoredImage(graphics, drawX + swordFrames[frame][4 + 2 * this.facing], drawY + swordFrames[frame][4 + 2 * this.facing + 1], this.images[2], swordFrames[frame][0], swordFrames[frame][1] + this.facing * 13, swordFrames[frame][2], swordFrames[frame][3], Graphics.TOP | Graphics.LEFT);
            break;
         }
         case 11: {
            // The second attack uses swordFrames rows 5 to 9.
            int frame = this.frameCounter + 5;
            drawAnchoredImage(graphics, drawX + swordFrames[frame][4 + 2 * this.facing], drawY + swordFrames[frame][4 + 2 * this.facing + 1], this.images[2], swordFrames[frame][0], swordFrames[frame][1] + this.facing * 14, swordFrames[frame][2], swordFrames[frame][3], Graphics.TOP | Graphics.LEFT);
            break;
         }
         default:
            break;
         }
      }

      switch(this.action) {
      case 10:
      case 11:
         ++this.frameCounter;
         // Attack frames come from stateFrames[action] until the action's frame count in
         // actionTable runs out. Then the current state's first frame returns.
         if (this.frameCounter < actionTable[this.action][2]) {
            this.heroFrame = stateFrames[this.action][this.frameCounter];
            break;
         }

         this.heroFrame = stateFrames[this.playerState][0];
         this.action = 0;
         break;
      default:
         break;
      }

      switch(this.playerState) {
      case 1:
         if (this.canMove((byte)3) && this.checkInteraction((byte)3) >= 0) {
            this.playerState = 3;
            this.fallStep = 1;
         }

         if (keyState != 0) {
            this.handleMovementInput();
            if (this.action <= 0) {
               // Walking cycles frames 6 to 13 and then restarts at 6.
               if (this.heroFrame >= 6 && this.heroFrame < 13) {
                  ++this.heroFrame;
                  return;
               }

               this.heroFrame = 6;
               return;
            }
            break;
         }

         this.playerState = 0;
         return;
      case 2:
         if (this.jumpCounter >= 0) {
            --this.jumpCounter;
            // The first frame after the jump key is takeoff. It only checks headroom and does not
            // rise.
            if (this.jumpCounter >= this.jumpPower - 1) {
               if (!this.canMove((byte)2) || this.checkInteraction((byte)2) < 0) {
                  this.playerState = 0;
                  this.jumpCounter = 0;
               }

               if (this.action <= 0) {
                  this.heroFrame = 5;
                  return;
               }
               break;
            }

            this.handleMovementInput();
            if (this.canMove((byte)2) && this.checkInteraction((byte)2) >= 0) {
               // From the second frame on, the player rises jumpCounter + 1 px. With jumpPower 12
               // that is 11, 10, down to 0, so an unobstructed jump climbs 66 px before the fall
               // state takes over.
               this.playerY = this.playerY - this.jumpCounter - 1;
               if (this.action <= 0) {
                  if (this.jumpCounter > 0) {
                     this.heroFrame = 4;
                     return;
                  }

                  if (this.jumpCounter == 0) {
                     this.heroFrame = 3;
                     return;
                  }
               }
               break;
            }

            this.playerState = 3;
            this.fallStep = 1;
            return;
         }

         this.playerState = 3;
         this.fallStep = 1;
         return;
      case 3: {
         if (this.fallStep == 1) {
            this.groundLevel = (short)(this.playerY / tileHeight);
         }

         int savedY = this.playerY;
         int tileRow = this.playerY / tileHeight;
         // rise is the distance fallen so far, 1 + 2 + ... + (fallStep - 1). At fallStep 4 that is
         // 6 px. The probe below is taken at the height the fall started from, and playerY is
         // restored right after.
         int rise = this.fallStep * (this.fallStep - 1) / 2;
         boolean falling = false;
         if (this.canMove((byte)3) && this.checkInteraction((byte)3) >= 0) {
            falling = true;
         }

         this.playerY -= rise;
         boolean sameRow = false;
         // Ground found while still in the tile row where the fall began: keep falling but skip
         // the landing checks for this frame.
         if (!falling && tileRow == this.groundLevel && (!this.canMove((byte)3) || this.checkInteraction((byte)3) < 0)) {
            sameRow = true;
            falling = true;
         }

         this.playerY = savedY;
         if (falling && this.jumpCounter <= this.jumpPower - 2) {
            if (this.action <= 0) {
               this.heroFrame = 2;
            }

            this.handleMovementInput();
            if (this.slopeIndex == -1) {
               // On a slope, updateGroundContact places the player, so gravity is not added on
               // top.
               this.playerY += this.fallStep;
            }

            // Fall speed grows by 1 px per frame and is capped at 10 px per frame.
            if (this.fallStep < 10) {
               ++this.fallStep;
            }

            if (!sameRow) {
               if (this.canMove((byte)3)) {
                  if (this.checkInteraction((byte)3) < 0 && this.currentObject >= 0) {
                     if (this.objects[this.currentObject][1] == 12) {
                        this.playerY = this.objects[this.currentObject][3] + this.objects[this.currentObject][4] - 12;
                     } else {
                        this.playerY = this.objects[this.currentObject][3];
                     }

                     this.playerState = 4;
                     this.stateTimer = 2;
                  }
               } else {
                  // Landing on a tile snaps the feet to the top of that tile. With 16 px tiles, y
                  // 100 becomes 96.
                  this.playerY = this.playerY / tileHeight * tileHeight;
                  this.playerState = 4;
                  this.stateTimer = 2;
               }
            }
         } else {
            this.playerState = 4;
            this.stateTimer = 2;
         }

         // Falling to within 2 px of the map bottom is handled like a death.
         if (this.playerY >= tileHeight * this.mapHeight - 2) {
            this.changeState(2);
            return;
         }
         break;
      }
      case 4:
         --this.stateTimer;
         if (this.stateTimer == 1) {
            this.heroFrame = 5;
            return;
         }

         if (this.stateTimer == 0) {
            this.heroFrame = 5;
            this.playerState = 0;
            this.jumpCounter = 0;
            return;
         }
         break;
      case 5:
         if (this.stateTimer > 1) {
            if (this.facing == 0 && this.canMove((byte)1) && this.checkInteraction((byte)1) >= 0) {
               if (this.playerX > 0) {
                  this.playerX -= this.moveSpeed;
               }
            } else if (this.facing == 1 && this.canMove((byte)0) && this.checkInteraction((byte)0) >= 0 && this.playerX < tileWidth * this.mapWidth - (this.playerWidth >> 1 - this.moveSpeed)) {
               this.playerX += this.moveSpeed;
            }

            this.heroFrame = 19;
         } else {
            this.heroFrame = 20;
         }

         --this.stateTimer;
         if (this.stateTimer <= 0) {
            this.playerState = 0;
            return;
         }
         break;
      case 6:
         // Counts frames down to 18 - stateTimer.
         this.heroFrame = (short)(18 - this.stateTimer);
         --this.stateTimer;
         if (this.stateTimer < 0) {
            this.playerState = 0;
            return;
         }
         break;
      case 7:
         // Dying holds frame 17 for the first 2 frames and then frame 18 until the timer runs out.
         if (this.stateTimer >= 18) {
            this.heroFrame = 17;
         } else {
            this.heroFrame = 18;
         }

         --this.stateTimer;
         if (this.stateTimer <= 0) {
            this.changeState(2);
            return;
         }
         break;
      case 9:
         if (this.stateTimer == 0) {
            this.heroFrame = 25;
            this.stateTimer = 1;
         } else {
            this.heroFrame = 26;
         }

         // Crouching lasts only while down is held.
         if (keyState != 2) {
            this.playerState = 0;
            return;
         }
         break;
      case 12:
         this.triggerIndex = this.triggerManager.currentIndex;
         if (this.triggerManager.run()) {
            int nextIndex = this.triggerManager.getToTrigger();
            // A trigger chain continues only while the next trigger's condition holds. Otherwise
            // play resumes.
            if (nextIndex >= 0 && nextIndex < this.triggerManager.count && this.triggerManager.triggers[nextIndex].isMet(this)) {
               this.triggerManager.setCurrent(nextIndex);
               return;
            }

            this.triggerManager.clearTriggered();
            this.playerState = 0;
            return;
         }

         this.triggerManager.clearTriggered();
         this.playerState = 0;
         break;
      case 13:
         this.heroFrame = 1;
         // [7] counts steps, and each step moves both the platform offset [4] and the player by
         // [5]. The ride ends after [6] steps. The sign flip is overwritten by handleKeys when the
         // next ride starts.
         this.objects[this.currentObject][7]++;
         if (this.objects[this.currentObject][7] <= this.objects[this.currentObject][6]) {
            this.objects[this.currentObject][4] += this.objects[this.currentObject][5];
            this.playerY += this.objects[this.currentObject][5];
            return;
         }

         this.playerState = 0;
         this.objects[this.currentObject][5] = (short)(-this.objects[this.currentObject][5]);
         this.objects[this.currentObject][7] = 0;
         return;
      default:
         if (this.canMove((byte)3) && this.checkInteraction((byte)3) >= 0) {
            this.playerState = 3;
            this.fallStep = 1;
         }

         if (this.action <= 0) {
            this.stateTimer++;
            // Idle alternates frames 0 and 1 for 200 frames, then frames 21 and 22 for 100 frames,
            // and then starts over.
            if (this.stateTimer < 200) {
               if (this.stateTimer % 16 < 8) {
                  this.heroFrame = 0;
               } else {
                  this.heroFrame = 1;
               }
            } else if (this.stateTimer < 300) {
               if (this.stateTimer % 12 < 8) {
                  this.heroFrame = 22;
               } else {
                  this.heroFrame = 21;
               }
            } else {
               this.stateTimer = 0;
            }
         }

         if (keyState == 4) {
            this.playerState = 1;
            this.facing = 1;
            return;
         }

         if (keyState == 8) {
            this.playerState = 1;
            this.facing = 0;
            return;
         }
         break;
      }
   }


   /**
    * The target level and tile are kept in damageAmount, healAmount and hudX, and the current
    * screen in hudY. restoreMode and resetPosition read them back.
    */
   public final void enterLevel(int levelId, int tileColumn, int tileRow) {
      this.damageAmount = levelId;
      this.healAmount = tileColumn;
      this.hudX = tileRow;
      this.hudY = this.currentScreen;
      this.hudAlpha = this.hudAlpha;
      if (this.checkVisited(this.damageAmount)) {
         this.currentScreen = 21;
         this.screenState = 0;
         return;
      }

      this.resetPosition();
   }


   private void restoreMode() {
      this.currentScreen = this.hudY;
      this.screenState = this.hudAlpha;
   }


   private void resetPosition() {
      this.currentScreen = 5;
      this.screenState = 3;
      this.previousStage = this.stage;
      this.stage = (short)this.damageAmount;
      // Tile to pixel: tile column 33 is x 528 with 16 px tiles.
      this.playerX = this.healAmount * tileWidth;
      this.playerY = this.hudX * tileHeight;
   }


   private boolean checkVisited(int levelId) {
      this.busy = false;
      if (!mapEnabled[levelId]) {
         this.busy = true;
         this.dialogState = 0;
         this.scene = null;
         this.dialogTick = 0;
      }

      this.busy = false;
      return this.busy;
   }


   private void markVisited(int levelId) {
      mapEnabled[levelId] = true;
      this.hud.save();
   }


   private void clearDialog() {
      this.busy = false;
      this.scene = null;
   }


   private byte drawSmsPrompt(Graphics graphics) {
      switch(this.dialogState) {
      case 0:
         switch(this.hud.drawChoice(graphics, "", "\u662f\u5426\u53d1\u9001\u8fc7\u5173\u77ed\u4fe1", this.pressedKey, "\u662f", "\u5426")) {
         case -1:
            this.scene = null;
            this.scene = new Scene();
            this.scene.send();
            this.dialogState = 1;
            this.dialogTick = 0;
            break;
         case 0:
            return 0;
         case 1:
            return 1;
         default:
            break;
         }
         break;
      case 1: {
         // 0 to 19 dots cycle while waiting for Scene.status(). Status 0 ends as a failure, 2 as a
         // success, and any other value keeps waiting.
         this.dialogTick = (this.dialogTick + 1) % 20;
         graphics.setClip(0, 0, screenWidth, screenHeight);
         graphics.setColor(0);
         graphics.fillRect(0, 0, screenWidth, screenHeight);
         graphics.setColor(16777215);
         String message = "\u53d1\u9001\u4e2d";

         for(int dot = 0; dot < this.dialogTick; ++dot) {
            message = (new StringBuffer(String.valueOf(message))).append(".").toString();
         }

         graphics.drawString(message, screenWidth >> 1, screenHeight >> 1, 33);
         switch(Scene.status()) {
         case 0:
            this.dialogTick = 0;
            this.dialogText = "\u53d1\u9001\u5931\u8d25!";
            this.dialogState = 2;
            break;
         case 2:
            this.dialogTick = 0;
            this.dialogText = "\u53d1\u9001\u6210\u529f!";
            this.dialogState = 3;
            break;
         default:
            break;
         }
         break;
      }
      case 2:
      case 3:
         graphics.setClip(0, 0, screenWidth, screenHeight);
         graphics.setColor(0);
         graphics.fillRect(0, 0, screenWidth, screenHeight);
         graphics.setColor(16777215);
         graphics.drawString(this.dialogText, screenWidth >> 1, screenHeight >> 1, 33);
         // The result message stays for about 21 frames. A failure then returns 1 and a success
         // -1.
         if (this.dialogTick++ > 20) {
            switch(this.dialogState) {
            case 2:
               return 1;
            case 3:
               return -1;
            default:
               break;
            }
         }
         break;
      default:
         break;
      }

      return 0;
   }


   private void handleKeys() {
      switch(keyState) {
      case 1:
         if (this.checkInteraction((byte)3) < 0 || this.currentObject >= 0) {
            if (this.contactType != 10 && this.contactType != 11 && this.playerState != 13) {
               if (this.contactType == 12) {
                  // The lift has three stops for [4]: 544, 352 and 128. Going up from 544 needs
                  // storyProgress 3 and moves 24 steps of 8 px, which is 192 px. Going up from 352
                  // needs progress 4 and moves 28 x 8 = 224 px. Going down reverses these with the
                  // same requirements.
                  if (this.objects[this.currentObject][4] > 500 && this.storyProgress >= 3) {
                     this.objects[this.currentObject][6] = 24;
                     this.objects[this.currentObject][5] = -8;
                     this.playerState = 13;
                     this.objects[this.currentObject][7] = 0;
                  } else if (this.objects[this.currentObject][4] < 500 && this.objects[this.currentObject][4] > 160 && this.storyProgress >= 4) {
                     this.objects[this.currentObject][6] = 28;
                     this.objects[this.currentObject][5] = -8;
                     this.playerState = 13;
                     this.objects[this.currentObject][7] = 0;
                  }
               }
            }
         }
         break;
      case 2:
         if ((this.checkInteraction((byte)3) < 0 || this.currentObject >= 0) && this.contactType != 10 && this.contactType != 11 && this.playerState != 13 && this.contactType == 12) {
            if (this.objects[this.currentObject][4] < 160 && this.storyProgress >= 4) {
               this.objects[this.currentObject][6] = 28;
               this.objects[this.currentObject][5] = 8;
               this.playerState = 13;
               this.objects[this.currentObject][7] = 0;
            } else if (this.objects[this.currentObject][4] < 500 && this.objects[this.currentObject][4] > 160 && this.storyProgress >= 3) {
               this.objects[this.currentObject][6] = 24;
               this.objects[this.currentObject][5] = 8;
               this.playerState = 13;
               this.objects[this.currentObject][7] = 0;
            }
         }

         if (this.playerState != 0 && this.playerState != 1) {
            break;
         }

         this.playerState = 9;
         this.stateTimer = 0;
         break;
      case 4:
         if (this.playerState == 0 && this.facing == 0) {
            this.playerState = 1;
            this.heroFrame = 6;
            this.facing = 1;
         }
         break;
      case 8:
         if (this.playerState == 0 && this.facing == 1) {
            this.playerState = 1;
            this.heroFrame = 6;
            this.facing = 0;
         }
         break;
      default:
         break;
      }

      switch(lastActionKey) {
      case 16:
         if (this.playerState != 12) {
            if ((this.checkInteraction((byte)3) < 0 || this.currentObject >= 0) && this.contactType != 10 && this.contactType != 11) {
               if (this.contactType != 12) {
                  this.triggerIndex = this.triggerManager.findTrigger(this.contactType);
                  if (this.playerState == 0 && this.triggerIndex >= 0) {
                     this.playerState = 12;
                  }
               }
            } else if (this.fireCooldown <= 0) {
               byte state;
               if (this.action <= 0) {
                  state = this.playerState;
               } else {
                  state = this.action;
               }

               // During an attack, the current action picks the follow-up attack.
               if (actionTable[state][1] >= 0) {
                  this.action = actionTable[state][1];
                  this.heroFrame = stateFrames[this.action][0];
                  this.frameCounter = 0;
                  // The effect uses the new action's type. Its index is the facing, which selects
                  // the hit offsets.
                  this.spawnEffect(this.playerX, this.playerY, actionTable[this.action][3], this.facing, (short)-1);
               }

               this.fireCooldown = this.attackDelay;
            }
         }

         // The press is consumed so the same frame does not act on it twice.
         this.pressedKey = 8888;
         break;
      case 48:
         this.nextMagic();
         return;
      case 128:
         if (this.playerState != 0 && this.playerState != 1) {
            break;
         }

         this.jumpCounter = this.jumpPower;
         this.playerState = 2;
         this.heroFrame = 2;
         return;
      case 512:
         // Magic needs a full gas gauge, and casting empties it.
         if (this.gas >= this.maxGas && (this.playerState == 0 || this.playerState == 1)) {
            if (this.magicIndex == 0) {
               short effectType = this.magicTable[0][0];
               // Type 10 starts at the camera's top-left corner and sweeps down across the screen.
               this.spawnEffect(cameraX, cameraY, (byte)effectType, (short)0, (short)0);
            } else if (this.magicIndex == 1) {
               // ring of eight effects around the player
               short effectType = this.magicTable[1][0];
               // Eight ring effects with index 0 to 7. drawEffects keeps each at the matching
               // point around the player.
               this.spawnEffect(this.playerX - 8, this.playerY - this.playerHeight - 17, (byte)effectType, (short)0, (short)0);
               this.spawnEffect(this.playerX - 8 + (this.playerWidth >> 2) + 5, this.playerY - this.playerHeight * 3 / 4 - 17, (byte)effectType, (short)1, (short)0);
               this.spawnEffect(this.playerX - 8 + (this.playerWidth >> 1) + 5, this.playerY - (this.playerHeight >> 1) - 17, (byte)effectType, (short)2, (short)0);
               this.spawnEffect(this.playerX - 8 + (this.playerWidth >> 2) + 5, this.playerY - (this.playerHeight >> 2) - 17, (byte)effectType, (short)3, (short)0);
               this.spawnEffect(this.playerX - 8, this.playerY - 17, (byte)effectType, (short)4, (short)0);
               this.spawnEffect(this.playerX - (this.playerWidth >> 2) - 17, this.playerY - (this.playerHeight >> 2) - 17, (byte)effectType, (short)5, (short)0);
               this.spawnEffect(this.playerX - (this.playerWidth >> 1) - 17, this.playerY - (this.playerHeight >> 1) - 17, (byte)effectType, (short)6, (short)0);
               this.spawnEffect(this.playerX - (this.playerWidth >> 2) - 17, this.playerY - this.playerHeight * 3 / 4 - 17, (byte)effectType, (short)7, (short)0);
            }

            this.gas = 0;
            return;
         }
         break;
      default:
         break;
      }
   }


   private void drawTriggerDialog(Graphics graphics) {
      // Only triggers with id 4 have a dialog page.
      switch(this.triggerManager.triggers[this.triggerIndex].id) {
      case 4:
         this.drawDialogPage(graphics, this.triggerManager.triggers[this.triggerIndex]);
         break;
      default:
         break;
      }
   }


   private boolean drawTextPanel(Graphics graphics, String text, int color) {
      graphics.setColor(16777215);
      // boxTop's static initialiser runs before the constructor sets screenHeight, so it is
      // recomputed here. With 320 it is 270.
      boxTop = screenHeight - 50;
      int[] clip = new int[]{graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight()};
      this.drawBorderedBox(graphics, 0, screenHeight - 56, screenWidth, 56, 3432563);
      graphics.setClip(boxX, boxTop, boxWidth, this.lineHeight * 2);
      int textBottom = this.drawWrappedText(graphics, text, boxX, boxTop + this.dialogScroll, boxWidth, color);
      graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
      // text still overflows the panel: scroll one line on key press
      if (textBottom >= boxTop + boxMargin) {
         switch(this.pressedKey) {
         case 2:
         case 16:
            this.dialogScroll -= this.lineHeight;
            this.pressedKey = 0;
            break;
         default:
            break;
         }

         return false;
      }

      return true;
   }


   private void drawDialogPage(Graphics graphics, Entity entity) {
      int color = 16764006;
      // sentenceWho 1 marks the second speaker's colour.
      if (entity.sentenceWho[this.sentenceIndex] == 1) {
         color = 10079232;
      }

      if (this.drawTextPanel(graphics, entity.sentences[this.sentenceIndex], color)) {
         switch(this.pressedKey) {
         case 2:
         case 16:
            ++this.sentenceIndex;
            // After the last sentence, the dialog closes and play resumes.
            if (this.sentenceIndex >= entity.sentenceCount) {
               this.sentenceIndex = 0;
               this.dialogScroll = 0;
               this.screenState = 0;
            } else {
               this.dialogScroll = 0;
            }

            this.pressedKey = 0;
            break;
         default:
            break;
         }
      }
   }


   public final void spawnObject(short type, int x, int y) {
      short param1 = 0;
      short param2 = 0;
      short param3 = 0;
      // Only the lift (type 12) takes parameters. liftTable row 0 belongs to type 12.
      if (type == 12) {
         param1 = liftTable[type - 12][0];
         param2 = liftTable[type - 12][1];
         param3 = liftTable[type - 12][2];
      }

      // With all 70 slots busy, the object is dropped.
      for(int slot = 0; slot < 70; ++slot) {
         if (this.objects[slot][0] == 0) {
            this.objects[slot][0] = 1;
            this.objects[slot][1] = type;
            this.objects[slot][2] = (short)x;
            this.objects[slot][3] = (short)y;
            this.objects[slot][4] = param1;
            this.objects[slot][5] = param2;
            this.objects[slot][6] = param3;
            this.objects[slot][7] = 0;
            return;
         }
      }
   }


   private void spawnSign(short type, int x, int y) {
      for(int slot = 0; slot < 20; ++slot) {
         if (this.signs[slot][0] == 0) {
            this.signs[slot][0] = 1;
            this.signs[slot][1] = type;
            this.signs[slot][2] = (short)x;
            this.signs[slot][3] = (short)y;
            this.signs[slot][4] = 0;
            return;
         }
      }
   }


   private void spawnBackground(short type, int x, int y) {
      for(int slot = 0; slot < 50; ++slot) {
         if (this.backgrounds[slot][0] == 0) {
            this.backgrounds[slot][0] = 1;
            this.backgrounds[slot][1] = type;
            this.backgrounds[slot][2] = (short)x;
            this.backgrounds[slot][3] = (short)y;
            this.backgrounds[slot][4] = 0;
            return;
         }
      }
   }


   private void spawnEnemy(short type, int x, int y) {
      short health = enemyTable[type][0];
      int param5 = 3;
      int param6 = 3;
      // These types start 16 px lower with speeds 2 and 0. Type 6 is shifted 21 px right.
      if (type == 1 || type == 2 || type == 4 || type == 5) {
         y += 16;
         param5 = 2;
         param6 = 0;
      }

      if (type == 6) {
         x += 21;
      }

      // Only the first 20 slots are used, matching the loops in drawEnemies and checkEffectHits.
      for(int slot = 0; slot < 20; ++slot) {
         if (this.enemies[slot][0] == 0) {
            this.enemies[slot][0] = 1;
            this.enemies[slot][1] = type;
            this.enemies[slot][2] = 0;
            this.enemies[slot][3] = (short)x;
            this.enemies[slot][4] = (short)y;
            this.enemies[slot][5] = (short)param5;
            this.enemies[slot][6] = (short)param6;
            this.enemies[slot][7] = 1;
            this.enemies[slot][8] = 0;
            this.enemies[slot][9] = 0;
            this.enemies[slot][10] = health;
            this.enemies[slot][11] = health;
            this.enemies[slot][12] = health;
            return;
         }
      }
   }


   private void spawnEffect(int x, int y, byte type, short index, short frameCount) {
      int effectX = 0;
      int effectY = 0;
      short power = 0;
      short frames = frameCount;
      if (type >= 0 && type <= 1) {
         // nextInt() % 5 can be negative, so sword damage is offence + type - 4 up to offence +
         // type + 4.
         power = (short)((short)(this.offence + type) + random.nextInt() % 5);
         effectX = x;
         effectY = y;
         frames = (short)animationFrames[type].length;
      } else if (type >= 2 && type < 10 || type == 12) {
         int row = type - 2;
         effectX = x + hitboxSizes[row][2 + index * 2];
         effectY = y + hitboxSizes[row][2 + index * 2 + 1];
         power = hitboxSizes[row][6];
      } else if (type == 10 || type == 11) {
         int row = type - 2;
         effectX = x;
         effectY = y;
         power = hitboxSizes[row][6];
      }

      // With all 35 slots busy, the effect is dropped without notice.
      for(int slot = 0; slot < 35; ++slot) {
         if (this.effects[slot][0] == 0) {
            this.effects[slot][0] = 1;
            this.effects[slot][1] = type;
            this.effects[slot][2] = (short)effectX;
            this.effects[slot][3] = (short)effectY;
            this.effects[slot][4] = frames;
            // rating * 3 / 2 is added to every effect, including enemy attacks. At rating 5, that
            // is +7 damage.
            this.effects[slot][5] = (short)(power + this.rating * 3 / 2);
            this.effects[slot][6] = index;
            return;
         }
      }
   }


   private void spawnSpark(short type, short x, short y) {
      short frameCount = 3;
      if (type >= 0 && type <= 3) {
         frameCount = (short)sparkFrames[type].length;
      }

      for(int slot = 0; slot < 20; ++slot) {
         if (this.sparks[slot][0] == 0) {
            this.sparks[slot][0] = 1;
            this.sparks[slot][1] = type;
            this.sparks[slot][2] = x;
            this.sparks[slot][3] = y;
            this.sparks[slot][4] = frameCount;
            this.sparks[slot][5] = 0;
            return;
         }
      }
   }


   private void drawSparks(Graphics graphics) {
      for(int slot = 0; slot < 20; ++slot) {
         if (this.sparks[slot][0] == 1) {
            int imageIndex = 18;
            if (this.sparks[slot][1] == 2) {
               imageIndex = 26;
            }

            // Types 0 and 1 use the explode sheet (slot 18), and type 2 uses slot 26. The spark is
            // freed after its last frame.
            short[][] frames = sparkFrames[this.sparks[slot][1]];
            drawAnchoredImage(graphics, this.sparks[slot][2] - cameraX, this.sparks[slot][3] - cameraY, this.images[imageIndex], frames[this.sparks[slot][5]][0], frames[this.sparks[slot][5]][1], frames[this.sparks[slot][5]][2], frames[this.sparks[slot][5]][3], Graphics.TOP | Graphics.LEFT);
            ++this.sparks[slot][5];
            if (this.sparks[slot][5] > this.sparks[slot][4] - 1) {
               this.sparks[slot][0] = 0;
            }
         }
      }
   }



	private void drawEffects(Graphics graphics)
	{
		for (int i = 0; i < 35; i++)
		{
			if (effects[i][0] != 1)
			{
				continue;
			}
			int effectY = effects[i][3];
			switch (effects[i][1])
			{
			case 0:
			case 1:
				effects[i][4]--;
				if (effects[i][4] < 0)
				{
					effects[i][0] = 0;
				}
				break;

			case 2:
			{
				effects[i][4]++;
				// Running counters wrap at 200 so they stay well inside short range.
				if (effects[i][4] > 200)
				{
					effects[i][4] = 0;
				}
				// [6] is the direction: 0 moves right and anything else left, 2 px per frame.
				if (effects[i][6] == 0)
				{
					effects[i][2] += 2;
				}
				else
				{
					effects[i][2] -= 2;
				}
				int srcX;
				int srcY;
				int width;
				int height;
				// two alternating frames; the smaller one sits one pixel lower
				if (effects[i][4] % 4 < 2)
				{
					effectY++;
					srcX = 18;
					srcY = 65;
					width = 12;
					height = 11;
				}
				else
				{
					srcX = 0;
					srcY = 52;
					width = 13;
					height = 14;
				}
				drawAnchoredImage(graphics, effects[i][2] - cameraX, effectY - cameraY, images[9], srcX, srcY, width, height, Graphics.TOP | Graphics.LEFT);
				break;
			}

			case 3:
			case 4:
			case 5:
			case 7:
			case 9:
				effects[i][4]--;
				if (effects[i][4] <= 0)
				{
					effects[i][0] = 0;
				}
				break;

			case 6:
			case 8:
			{
				int drawX;
				int drawY;
				int srcX;
				int srcY;
				int width;
				int height;
				if (effects[i][6] == 0)
				{
					if (effects[i][4] <= 1)
					{
						drawX = effects[i][2] - cameraX;
						drawY = effects[i][3] - cameraY;
						srcX = 0;
						srcY = 1;
						width = 18;
						height = 19;
					}
					else if (effects[i][4] <= 3)
					{
						drawX = (effects[i][2] - cameraX) - 3;
						drawY = effects[i][3] - cameraY;
						srcX = 20;
						srcY = 0;
						width = 22;
						height = 24;
					}
					else
					{
						drawX = (effects[i][2] - cameraX) - 6;
						drawY = effects[i][3] - cameraY;
						srcX = 0;
						srcY = 24;
						width = 29;
						height = 41;
					}
					effects[i][4]++;
				}
				else
				{
					if (effects[i][4] <= 1)
					{
						drawX = (effects[i][2] - cameraX) - 11;
						drawY = (effects[i][3] - cameraY) + 12;
						srcX = 0;
						srcY = 66;
						width = 49;
						height = 31;
					}
					else
					{
						drawX = (effects[i][2] - cameraX) - 8;
						drawY = (effects[i][3] - cameraY) + 18;
						srcX = 0;
						srcY = 97;
						width = 42;
						height = 25;
					}
					effects[i][4]++;
					if (effects[i][4] == 3)
					{
						effects[i][0] = 0;
					}
				}
				drawAnchoredImage(graphics, drawX, drawY, images[24], srcX, srcY, width, height, Graphics.TOP | Graphics.LEFT);
				// falls until there is no ground below, then switches to the landing frames
				if (effects[i][6] == 0 && effects[i][4] >= 3)
				{
					// From frame 3 the effect falls 6 px per frame. From frame 7 it lands on
					// reaching a cell with collision value 1 under its 41 px height, and shows the
					// landing frames for 3 frames.
					effects[i][3] += 6;
					if (effects[i][4] >= 7 && !isTileBlocked(effects[i][2], effects[i][3] + 41))
					{
						effects[i][6] = 1;
						effects[i][4] = 0;
					}
				}
				break;
			}

			case 10:
				drawAnchoredImage(graphics, effects[i][2] - cameraX, effects[i][3] - cameraY, images[27], 0, 0, 105, 90, Graphics.TOP | Graphics.LEFT);
				effects[i][2] += 6;
				effects[i][3] += 10;
				// Ends on reaching the bottom of the screen or after 30 frames, with a 10-frame
				// shake.
				if (effects[i][3] + 90 > cameraY + screenHeight || effects[i][4] > 30)
				{
					startShake((byte)10, true, true);
					effects[i][0] = 0;
				}
				effects[i][4]++;
				break;

			case 11:
				// position around the player's body, one of eight points
				switch (effects[i][6])
				{
				case 0:
					effects[i][2] = (short)(playerX - 8);
					effects[i][3] = (short)(playerY - playerHeight - 17);
					break;

				case 1:
					effects[i][2] = (short)(playerX - 8 + (playerWidth >> 2) + 5);
					effects[i][3] = (short)(playerY - playerHeight * 3 / 4 - 17);
					break;

				case 2:
					effects[i][2] = (short)(playerX - 8 + (playerWidth >> 1) + 5);
					effects[i][3] = (short)(playerY - (playerHeight >> 1) - 17);
					break;

				case 3:
					effects[i][2] = (short)(playerX - 8 + (playerWidth >> 2) + 5);
					effects[i][3] = (short)(playerY - (playerHeight >> 2) - 17);
					break;

				case 4:
					effects[i][2] = (short)(playerX - 8);
					effects[i][3] = (short)(playerY - 17);
					break;

				case 5:
					effects[i][2] = (short)(playerX - (playerWidth >> 2) - 17);
					effects[i][3] = (short)(playerY - (playerHeight >> 2) - 17);
					break;

				case 6:
					effects[i][2] = (short)(playerX - (playerWidth >> 1) - 17);
					effects[i][3] = (short)(playerY - (playerHeight >> 1) - 17);
					break;

				case 7:
					effects[i][2] = (short)(playerX - (playerWidth >> 2) - 17);
					effects[i][3] = (short)(playerY - playerHeight * 3 / 4 - 17);
					break;

				default:
					break;
				}
				drawAnchoredImage(graphics, effects[i][2] - cameraX, effects[i][3] - cameraY, images[28], (effects[i][4] + effects[i][6]) % 7 * 17, 0, 17, 17, Graphics.TOP | Graphics.LEFT);
				effects[i][4]++;
				// Ring effects live for 7 frames, each starting at a different animation frame.
				if (effects[i][4] >= 7)
				{
					effects[i][0] = 0;
				}
				break;

			case 12:
			{
				effects[i][4]++;
				if (effects[i][4] > 200)
				{
					effects[i][4] = 0;
				}
				effects[i][2] -= 3;
				int frame;
				if (effects[i][4] % 6 < 2)
				{
					frame = 0;
				}
				else if (effects[i][4] % 6 < 4)
				{
					frame = 1;
				}
				else
				{
					frame = 2;
				}
				drawAnchoredImage(graphics, effects[i][2] - cameraX, effectY - cameraY, images[24], 0, frame * 21, 21, 21, Graphics.TOP | Graphics.LEFT);
				break;
			}

			default:
				break;
			}
			checkEffectHits(i);
		}

	}


	private boolean isTileBlocked(int x, int y)
	{
		int column = x / tileWidth;
		int row = y / tileHeight;
		boolean blocked = false;
		if (column >= 0 && row >= 0 && column < mapWidth && row < mapHeight)
		{
			blocked = collisionMap[row][column] != 1;
		}
		else
		{
			blocked = true;
		}
		return blocked;
	}


	private void checkEffectHits(int i)
	{
		int bottom = 0;
		int top = 0;
		// Effects more than 50 px left of the screen or past its right edge are freed.
		if ((effects[i][2] + 50) - cameraX <= 0 || effects[i][2] - cameraX >= screenWidth)
		{
			effects[i][0] = 0;
		}
		if ((effects[i][1] > 1 && effects[i][1] < 10) || effects[i][1] == 12)
		{
			if (effects[i][1] != 9)
			{
				if (rectsOverlap(effects[i][2], effects[i][3], hitboxSizes[effects[i][1] - 2][0], hitboxSizes[effects[i][1] - 2][1], playerX - (playerWidth >> 1), playerY - playerHeight, playerWidth, playerHeight))
				{
					if (effects[i][1] == 6)
					{
						takeDamage(effects[i][5], effects[i][3], true);
						// Type 6 stays alive after hitting but its damage is zeroed, so it hurts
						// only once.
						effects[i][5] = 0;
					}
					else
					{
						takeDamage(effects[i][5], effects[i][3], false);
						effects[i][0] = 0;
					}
				}
			}
			else
			{
				// sloped hit area: lower edge rises after the first 15 pixels
				int dis = playerX - effects[i][2];
				// Type 9's hit area is a slope. Its top edge is 14 + dis px above the bottom of
				// the box, and its lower edge rises past 15 px in. With the type 9 row (90x90), at
				// dis 30 the top is y + 46 and the bottom y + 75.
				if (dis >= 0 && dis <= hitboxSizes[effects[i][1] - 2][0])
				{
					if (dis < 0 || dis > 15)
					{
						bottom = effects[i][3] + hitboxSizes[effects[i][1] - 2][1] - (dis - 15);
					}
					else
					{
						bottom = effects[i][3] + hitboxSizes[effects[i][1] - 2][1];
					}
					top = effects[i][3] + hitboxSizes[effects[i][1] - 2][1] - 14 - dis;
					if (playerY >= top && playerY - playerHeight <= bottom)
					{
						takeDamage(effects[i][5], (short)((top + bottom) / 2), true);
						effects[i][5] = 0;
					}
				}
			}
		}
		else
		{
			//玩家伤害  敌人
			if (effects[i][1] >= 0 && effects[i][1] <= 1)
			{
				for (int enemyIndex = 0; enemyIndex < 20; enemyIndex++)
				{
					int offsetX = 0;
					int offsetY = 0;
					// The effects[i][0] == 1 test also skips an effect freed earlier this frame.
					// For types 0 and 1, that effect's counter is already -1 and would index
					// animationFrames out of range.
					if (enemies[enemyIndex][0] == 1 && effects[i][0] == 1)
					{
						if (enemies[enemyIndex][10] < 0)
						{
							continue;
						}
						if (!enemyAnimations.containsKey(new Integer(enemies[enemyIndex][1])))
						{
							System.out.println("Can not get character Type!");
						}
						else
						{
							Animation animation = (Animation)enemyAnimations.get(new Integer(enemies[enemyIndex][1]));
							short width = animation.width;
							short height = animation.height;
							if (animation.kind < 6)
							{
								// Enemies of kind 6 and up are anchored at their bottom-right
								// corner. Lower kinds with anchor 0 are anchored at their bottom
								// edge.
								if (animation.anchor == 0)
								{
									offsetY = -animation.height;
								}
							}
							else
							{
								offsetX = -animation.width;
								offsetY = -animation.height;
							}
							// Hit boxes are relative to the player's left edge and top at spawn,
							// picked by facing through effects[6].
							int myX = (effects[i][2] - (playerWidth >> 1)) + animationFrames[effects[i][1]][effects[i][4]][(effects[i][6] * 2 + 2)];
							int myY = (effects[i][3] - playerHeight) + animationFrames[effects[i][1]][effects[i][4]][(effects[i][6] * 2 + 3)];
							if (rectsOverlap(myX, myY, animationFrames[effects[i][1]][effects[i][4]][0], animationFrames[effects[i][1]][effects[i][4]][1], enemies[enemyIndex][3] + offsetX, enemies[enemyIndex][4] + offsetY, width, height))
							{
								enemies[enemyIndex][10] -= effects[i][5];
								effects[i][0] = 0;
								// keep the hit spark inside the enemy's body
								int lastHitY = myY;
								if (myY < enemies[enemyIndex][4] + offsetY)
								{
									lastHitY = enemies[enemyIndex][4] + offsetY;
								}
								else if (lastHitY > enemies[enemyIndex][4] + offsetY + height - 25)
								{
									lastHitY = (short)(enemies[enemyIndex][4] + offsetY + height - 25);
								}
								spawnSpark((short)0, (short)(enemies[enemyIndex][3] + offsetX), (short)lastHitY);
								if (gas < maxGas)
								{
									// Each enemy hit gives 5 gas, so 20 hits fill the default 100
									// needed for magic.
									gas += 5;
								}
								if (gas > maxGas)
								{
									gas = maxGas;
								}
							}
						}
					}
				}
			}
			else if (effects[i][1] >= 10 && effects[i][1] <= 11)
			{
				for (int enemyIndex = 0; enemyIndex < 20; enemyIndex++)
				{
					int offsetY = 0;
					if (enemies[enemyIndex][0] == 1 && effects[i][0] == 1)
					{
						if (enemies[enemyIndex][10] < 0)
						{
							continue;
						}
						if (!enemyAnimations.containsKey(new Integer(enemies[enemyIndex][1])))
						{
							System.out.println("Can not get character Type!");
						}
						else
						{
							Animation animation = (Animation)enemyAnimations.get(new Integer(enemies[enemyIndex][1]));
							short width = animation.width;
							short height = animation.height;

							if (animation.anchor == 0)
							{
								offsetY = -animation.height;
							}
							// Magic is not freed on contact, so it damages every overlapping enemy
							// on every frame it lasts.
							if (rectsOverlap(effects[i][2], effects[i][3], hitboxSizes[effects[i][1] - 2][0], hitboxSizes[effects[i][1] - 2][1], enemies[enemyIndex][3], enemies[enemyIndex][4] + offsetY, width, height))
							{
								enemies[enemyIndex][10] -= effects[i][5];
							}
						}
					}
				}
			}
		}
	}


	private void drawSigns(Graphics graphics)
	{
		for (int i = 0; i < 20; i++)
		{
			if (signs[i][0] != 1)
			{
				continue;
			}
			int x = signs[i][2] - cameraX;
			int y = signs[i][3] - cameraY;

			switch (signs[i][1])
			{
			case 80:
				drawAnchoredImage(graphics, x, y, images[6], 32, 0, 32, 67, Graphics.TOP | Graphics.LEFT);
				break;

			case 81:
				drawAnchoredImage(graphics, x + 5, y,
				                  images[8], 38, 0,
				                  42, 83, Graphics.TOP | Graphics.LEFT);
				if (signs[i][4] == 0)
				{
					drawAnchoredImage(graphics, x + 21, y,
					                  images[8], 85, 0,
					                  16, 83, Graphics.TOP | Graphics.RIGHT);
				}
				else
				{
					drawAnchoredImage(graphics, x + 21, y,
					                  images[8], 80, 0,
					                  4, 83, Graphics.TOP | Graphics.RIGHT);
				}
				break;

			case 83:
			case 84:
			case 85:
			case 86:
				drawAnchoredImage(graphics, x + 5, y,
				                  images[31], 38, 0,
				                  42, 83, Graphics.TOP | Graphics.LEFT);
				if (signs[i][4] == 0)
				{
					drawAnchoredImage(graphics, x + 21, y,
					                  images[31], 85, 0,
					                  16, 83, Graphics.TOP | Graphics.RIGHT);
				}
				else
				{
					drawAnchoredImage(graphics, x + 21, y,
					                  images[31], 80, 0,
					                  4, 83, Graphics.TOP | Graphics.RIGHT);
				}
				break;

			default:
				break;
			}
		}

	}


	private void drawBackgrounds(Graphics graphics)
	{
		for (int i = 0; i < 50; i++)
		{
			if (backgrounds[i][0] != 1)
			{
				continue;
			}
			int x = backgrounds[i][2] - cameraX;
			int y = backgrounds[i][3] - cameraY;
			switch (backgrounds[i][1])
			{
			case 100:
				graphics.drawImage(images[12], x, y, Graphics.TOP | Graphics.LEFT);
				break;

			case 101:
				y += 16;
				drawAnchoredImage(graphics, x, y, images[13], 74, 3, 262, 112, Graphics.BOTTOM | Graphics.LEFT);
				drawAnchoredImage(graphics, x, y - 112, images[13], 0, 30, 10, 83, Graphics.BOTTOM | Graphics.LEFT);
				drawAnchoredImage(graphics, x + 226, y - 95, images[13], 10, 0, 36, 115, Graphics.BOTTOM | Graphics.LEFT);
				drawAnchoredImage(graphics, x + 245, y - 210, images[13], 16, 3, 18, 112, Graphics.BOTTOM | Graphics.LEFT);
				drawAnchoredImage(graphics, x + 253, y - 288, images[13], 64, 65, 9, 50, Graphics.BOTTOM | Graphics.LEFT);
				break;

			case 110:
			case 111:
			case 117:
			case 119:
			case 120:
				// The image slot is 32 + (type - 110), matching bgFiles' order in buildPaths.
				graphics.drawImage(images[32 + (backgrounds[i][1] - 110)], x, y, Graphics.TOP | Graphics.LEFT);
				break;

			case 113:
				graphics.setColor(0x140B2A);
				graphics.fillRect(x - 32, y, 96, 50);
				graphics.drawImage(images[32 + (backgrounds[i][1] - 110)], x, y, Graphics.TOP | Graphics.LEFT);
				break;

			case 114:
				graphics.drawImage(images[32 + (backgrounds[i][1] - 110)], x, y + 16, Graphics.BOTTOM | Graphics.LEFT);
				break;

			case 118:
				graphics.drawImage(images[32 + (backgrounds[i][1] - 110)], x, y, Graphics.TOP | Graphics.LEFT);
				break;

			default:
				break;
			}
		}

	}


	private void drawObjects(Graphics graphics)
	{
		for (int i = 0; i < 70; i++)
		{
			if (objects[i][0] != 1)
			{
				continue;
			}
			switch (objects[i][1])
			{

			case 10:
				drawAnchoredImage(graphics, objects[i][2] - cameraX, objects[i][3] - cameraY, images[objects[i][1] - 10 + 3], 0, 0,
				                  images[objects[i][1] - 10 + 3].getWidth(), images[objects[i][1] - 10 + 3].getHeight(), Graphics.TOP | Graphics.LEFT);
				break;

			case 11:
				drawAnchoredImage(graphics, (objects[i][2] - cameraX) - 2, objects[i][3] - cameraY, images[objects[i][1] - 10 + 3], 0, 0,
				                  images[objects[i][1] - 10 + 3].getWidth(), images[objects[i][1] - 10 + 3].getHeight(), Graphics.TOP | Graphics.LEFT);
				break;

			case 12:
			{
				int liftX = objects[i][2] - cameraX;
				int liftY = objects[i][3] - cameraY;
				drawAnchoredImage(graphics, liftX + 13, liftY, images[5], 16, 0,
				                  37, 24, Graphics.TOP | Graphics.LEFT);
				int frame = objects[i][7] % 3;
				drawAnchoredImage(graphics, liftX + 1 + 13, liftY + 6, images[5], 0, 0 + (frame * 8),
				                  8, 11, Graphics.TOP | Graphics.LEFT);
				drawAnchoredImage(graphics, liftX + 28 + 13, liftY + 6, images[5], 8, 0 + (frame * 8),
				                  8, 11, Graphics.TOP | Graphics.LEFT);
				drawAnchoredImage(graphics, liftX + 14 + 13, liftY + 9, images[5], 16 + (frame * 10), 24,
				                  9, 4, Graphics.TOP | Graphics.LEFT);
				// The chain runs from the lift head down to above the 64 px cage and its 12 px
				// platform.
				for (int chainY = liftY + 19; chainY < (liftY + objects[i][4]) - 12 - 16 - 64; chainY += 9)
				{
					drawAnchoredImage(graphics, liftX + 13 + 16, chainY, images[5], 53, 0, 5, 9, Graphics.TOP | Graphics.LEFT);
				}

				drawAnchoredImage(graphics, liftX, (liftY + objects[i][4]), images[5], 0, 33, 64, 16, Graphics.BOTTOM | Graphics.LEFT);
				drawAnchoredImage(graphics, liftX, ((liftY + objects[i][4]) - 64) - 12, images[5], 0, 49, 64, 16, Graphics.BOTTOM | Graphics.LEFT);
				for (int chainY = (liftY + objects[i][4]) - 64 - 12; chainY < (liftY + objects[i][4]) - 12; chainY += 9)
				{
					drawAnchoredImage(graphics, liftX + 52, chainY, images[5], 53, 0, 5, 9, Graphics.TOP | Graphics.LEFT);
					drawAnchoredImage(graphics, liftX + 7, chainY, images[5], 53, 0, 5, 9, Graphics.TOP | Graphics.LEFT);
				}

				if (objects[i][7] % 2 == 0)
				{
					drawAnchoredImage(graphics, liftX + 24, (liftY + objects[i][4]) - 4, images[5], 48, 24, 16, 4, Graphics.BOTTOM | Graphics.LEFT);
				}
				break;
			}

			case 40:
				if (objects[i][4] == 1)
				{
					drawAnchoredImage(graphics, (objects[i][2] - cameraX) + 9, objects[i][3] - cameraY, images[6], 80, 0,
					                  12, 64, Graphics.TOP | Graphics.LEFT);
				}
				else if (objects[i][4] == 0)
				{
					drawAnchoredImage(graphics, (objects[i][2] - cameraX) + 9, objects[i][3] - cameraY, images[6], 64, 0,
					                  16, 64, Graphics.TOP | Graphics.LEFT);
				}
				break;

			case 41:
				drawAnchoredImage(graphics, objects[i][2] - cameraX, objects[i][3] - cameraY,
				                  images[8], 0, 0, 38, 80, Graphics.TOP | Graphics.LEFT);
				break;

			case 42:
				drawAnchoredImage(graphics, (objects[i][2] - cameraX) - 48, (objects[i][3] - cameraY) + 16,
				                  images[7], 64, 11, 90, 40, Graphics.BOTTOM | Graphics.LEFT);
				break;

			case 46:
			case 58:
			{
				// both types share the animation registered under 46
				Animation animation = (Animation)objectAnimations.get(new Integer(46));
				if (objects[i][7] >= animation.frameCounts[animation.action])
				{
					objects[i][7] = 0;
				}
				animation.draw(graphics, new Image[] { images[15] }, (objects[i][2] - cameraX) + 8, (objects[i][3] - cameraY) + 16 + 2
				            , animation.sequences[animation.action][objects[i][7]], (byte)0);
				objects[i][7]++;
				break;
			}

			case 47:
			case 48:
			case 49:
			{
				Animation animation = (Animation)objectAnimations.get(new Integer(objects[i][1]));
				if (objects[i][7] >= animation.frameCounts[animation.action])
				{
					objects[i][7] = 0;
				}
				animation.draw(graphics, new Image[] { images[29] }, (objects[i][2] - cameraX) + 8, (objects[i][3] - cameraY) + 16 + 2
				            , animation.sequences[animation.action][objects[i][7]], (byte)0);
				objects[i][7]++;
				break;
			}

			case 50:
				drawAnchoredImage(graphics, objects[i][2] - cameraX, (objects[i][3] - cameraY) + 16 - 88,
				                  images[30], 0, 0, 68, 88, Graphics.TOP | Graphics.LEFT);
				break;

			case 53:
			case 54:
			case 55:
			case 56:
				drawAnchoredImage(graphics, objects[i][2] - cameraX, objects[i][3] - cameraY,
				                  images[31], 0, 0, 38, 80, Graphics.TOP | Graphics.LEFT);
				break;

			case 57:
			case 59:
				drawAnchoredImage(graphics, objects[i][2] - cameraX, (objects[i][3] - cameraY) + 16 - 41,
				                  images[30], 0, 0, 23, 41, Graphics.TOP | Graphics.LEFT);
				break;

			case 60:
				drawAnchoredImage(graphics, objects[i][2] - cameraX, objects[i][3] - cameraY, images[6], 0, 0,
				                  32, 64, Graphics.TOP | Graphics.LEFT);
				break;

			case 61:
				drawAnchoredImage(graphics, objects[i][2] - cameraX, objects[i][3] - cameraY, images[7], 0, 0,
				                  64, 48, Graphics.TOP | Graphics.LEFT);
				break;

			case 62:
				drawAnchoredImage(graphics, objects[i][2] - cameraX, (objects[i][3] - cameraY) + 2, images[7], 160, 0,
				                  32, 32, Graphics.TOP | Graphics.LEFT);
				break;

			case 63:
				drawAnchoredImage(graphics, objects[i][2] - cameraX, (objects[i][3] - cameraY) - 4,
				                  images[14], 0, 0, 38, 38, Graphics.TOP | Graphics.LEFT);
				break;

			case 64:
				graphics.drawImage(images[32], objects[i][2] - cameraX, objects[i][3] - cameraY, Graphics.TOP | Graphics.LEFT);
				break;

			case 65:
				graphics.drawImage(images[38], (objects[i][2] - cameraX) + 10, (objects[i][3] - cameraY) + 12, Graphics.TOP | Graphics.LEFT);
				break;

			case 67:
				drawAnchoredImage(graphics, (objects[i][2] - cameraX) - 8, objects[i][3] - cameraY,
				                  images[40], 0, 0, 32, 32, Graphics.TOP | Graphics.LEFT);
				break;

			case 68:
				drawAnchoredImage(graphics, (objects[i][2] - cameraX) + 6, (objects[i][3] - cameraY) + 53,
				                  images[34], 0, 0, 32, 48, Graphics.TOP | Graphics.LEFT);
				break;

			case 69:
				// 12 counts, 4 per frame of a 45 px-wide strip, for 3 frames.
				if (objects[i][7] >= 12)
				{
					objects[i][7] = 0;
				}
				drawAnchoredImage(graphics, (objects[i][2] - cameraX) + 10, (objects[i][3] - cameraY) + 18,
				                  images[43], objects[i][7] / 4 * 45, 0, 45, 115, Graphics.TOP | Graphics.LEFT);
				objects[i][7]++;
				break;

			case 70:
				graphics.drawImage(images[37], (objects[i][2] - cameraX) + 12, (objects[i][3] - cameraY) + 16, Graphics.TOP | Graphics.LEFT);
				break;

			default:
				break;
			}
		}
	}


	private void drawEnemies(Graphics graphics)
	{
		for (int i = 0; i < 20; i++)
		{
			if (enemies[i][0] != 1 || !enemyAnimations.containsKey(new Integer(enemies[i][1])))
			{
				continue;
			}
			Animation animation = (Animation)enemyAnimations.get(new Integer(enemies[i][1]));

			// no hit points left: remove it and play the death animation
			if (enemies[i][10] < 0)
			{
				enemies[i][0] = 0;

				addExperience(enemies[i][12]);
				if (animation.anchor == 1)
				{
					// Centres the 32 px death spark on the body. For a 90 px enemy that is 29 px
					// down.
					spawnSpark((short)2, enemies[i][3], (short)(enemies[i][4] + (animation.height - 32 >> 1)));
				}
				else
				{
					spawnSpark((short)2, enemies[i][3], (short)((enemies[i][4] - animation.height) + (animation.height - 32 >> 1)));
				}

				// Killing types 3 and 5 advances storyProgress. Killing type 6 ends the game with
				// victory.
				if (enemies[i][1] == 3)
				{
					storyProgress = 6;
				}
				else if (enemies[i][1] == 5)
				{
					storyProgress = 12;
				}
				else if (enemies[i][1] == 6)
				{
					changeState(3);
				}
			}
			// A killed enemy is still drawn on this frame.
			switch (enemies[i][1])
			{
			default:
				drawEnemy(graphics, enemies[i], animation, new Image[] { images[9], images[10], images[11], images[45] });
				break;

			case 3:
			case 6:
			case 5:
				animateEnemy(graphics, enemies[i], animation);
				break;
			}
		}

	}



	
	/** 敵アニメーションの各種状態を処理
	 * 
	 * [1]種類 [2]状態 [3]x [4]y [5]x速度 [6]y速度 [7]向き [8]フレーム [9]カウンタ [10]HP [11]最大HP [13]攻撃番号
	 * 
	 */
	private void animateEnemy(Graphics g, short[] enemy, Animation animation) {
		// Type 3 states: 0 idle with a 2 px bob, 1 chase, 3 close attack, 4 move right then up,
		// then special, 5 special, which spawns five effects on frame 3.
		if(enemy[1] == 3){
			Image sheets[] = {images[20],images[21],images[22],images[23]};
	
			switch (enemy[2])
			{
				case 3://攻撃
					byte frame = animation.attackAnims[0];

					animation.drawAnimation(g,sheets, enemy[3] - cameraX,enemy[4] - cameraY,(short)frame,enemy[8], (byte) 0);

					enemy[8]++;
					if(enemy[8] >= animation.frameCounts[frame]){
						enemy[2] = 0;
						enemy[8] = 0;
					}
					if(enemy[8]==3)
						spawnEffect(enemy[3],
								enemy[4],
								animation.attackEffects[0],
								(short)0,
								(short)(animation.frameCounts[frame]-3));
	
					break;
				case 5://特殊攻撃
					frame = animation.attackAnims[1];

					animation.drawAnimation(g,sheets, enemy[3] - cameraX,enemy[4] - cameraY,(short)frame,enemy[8], (byte) 0);

					enemy[8]++;
					if(enemy[8] >= animation.frameCounts[frame]){
						enemy[2] = 0;
						enemy[8] = 0;
						enemy[9] = 0;
					}
					if(enemy[8]==3){
						spawnEffect(enemy[3]-13,
								enemy[4]-23,
								animation.attackEffects[1],
								(short) 0,
								(short) 0);
						spawnEffect(enemy[3]-68,
								enemy[4]-63,
								animation.attackEffects[1],
								(short) 0,
								(short) 0);
						spawnEffect(enemy[3]-100,
								enemy[4]-53,
								animation.attackEffects[1],
								(short) 0,
								(short) 0);
						spawnEffect(enemy[3]-141,
								enemy[4]-49, 
								animation.attackEffects[1],
								(short) 0,
								(short) 0);
						spawnEffect(enemy[3]-102,
								enemy[4]-15,
								animation.attackEffects[1],
								(short) 0,
								(short) 0);
					}
					break;
				case 4://移動 (右へ進んでから上昇し、特殊攻撃へ)
					animation.draw(g,sheets,enemy[3] - cameraX,enemy[4] - cameraY,animation.sequences[1+enemy[7]][enemy[8]], (byte) 0);
					enemy[8]++;

					if(enemy[8] >= animation.frameCounts[1+enemy[7]])
						enemy[8] = 0;
					// The move lasts 4 frames right and 3 frames up, then the special attack
					// starts.
					if(enemy[9] <= 3)
					{
						if(isPassable(enemy[3] + animation.width,enemy[4] + (animation.height>>2)) && canMove(enemy, animation))
							enemy[3] += enemy[5];
					}
					else if (enemy[9] < 7) 
					{
						if(isPassable(enemy[3],enemy[4]) && canMove(enemy, animation))
							enemy[4] -= enemy[6];
					} 
					else 
					{			
						enemy[2] = 5;
						enemy[8] = 0;
					}
					enemy[9]++;
					break;
				case 1://プレイヤーへ移動
					if(enemy[3] > playerX + (playerWidth >> 1))
						enemy[7] = 1;
					else if(enemy[3] < playerX)
						enemy[7] = 0;

					animation.draw(g,sheets,enemy[3] - cameraX,enemy[4] - cameraY,animation.sequences[1+enemy[7]][enemy[8]], (byte) 0);
					enemy[8]++;

					if(enemy[8] >= animation.frameCounts[1+enemy[7]])
						enemy[8] = 0;

					if(rectsOverlap(playerX,playerY - playerHeight * 4 / 5,playerWidth >> 1,playerHeight >> 1,
							enemy[3],enemy[4] ,animation.width >> 2, animation.height))
					{
						enemy[2] = 0;
						enemy[8] = 0;
						break;
					}

					if(enemy[3] <= playerX && isPassable(enemy[3] + animation.width,enemy[4] + (animation.height>>2)) && canMove(enemy, animation))
						enemy[3] += enemy[5];
					else if(enemy[3] >= playerX + (playerWidth >> 1) && isPassable(enemy[3],enemy[4] + (animation.height>>2)) && canMove(enemy, animation))
						enemy[3] -= enemy[5];

					if(enemy[4] + animation.height <= playerY - playerHeight * 4 / 5 && isPassable(enemy[3],enemy[4] + animation.height) && canMove(enemy, animation))
						enemy[4] += enemy[6];
					else if(enemy[4] + animation.height >= playerY - (playerHeight >> 1) && isPassable(enemy[3],enemy[4]) && canMove(enemy, animation))
						enemy[4] -= enemy[6];
					break;
				default:			
					enemy[9]++;

					animation.draw(g,sheets,enemy[3] - cameraX,enemy[4] - cameraY,animation.sequences[0][enemy[8]], (byte) 0);

					if(enemy[8]==1)
						enemy[4] -= 2;
					else if(enemy[8]==3)
						enemy[4] += 2;

					enemy[8]++;
					if(enemy[8] >= animation.frameCounts[0])
						enemy[8] = 0;
	
					if(enemy[9] > animation.attackInterval)
					{
						final int rand = Math.abs(random.nextInt()) % 100;
						if(rand < animation.attackRates[0])
						{
							enemy[8] = 0;
							if(rectsOverlap(playerX,playerY - playerHeight * 4 / 5,playerWidth >> 1,playerHeight >> 1,
									enemy[3],enemy[4] ,animation.width >> 2, animation.height))
							{
								enemy[9] = 0;
								enemy[2] = 3;
								enemy[8] = 0;
								break;
							}
							enemy[8] = 0;
							enemy[2] = 1;
						}
						else if(rand < (animation.attackRates[0] + animation.attackRates[1]))
						{
							if(rectsOverlap(playerX,playerY - playerHeight * 4 / 5,playerWidth >> 1,playerHeight >> 1,
									enemy[3],enemy[4], animation.width >> 2, animation.height))
							{
								enemy[9] = 0;
								enemy[2] = 4;
								enemy[8] = 0;
							}
							else{
								final int rand2 = Math.abs(random.nextInt()) % 100;
								//5%の確率で特殊攻撃
								if(rand2 < 5 && playerX > enemy[3] - 100 && playerX < enemy[3] &&
										playerY > (enemy[4] + animation.height))
								{
									enemy[9] = 0;
									enemy[2] = 5;
									enemy[8] = 0;
								}
								else {
									enemy[8] = 0;
									enemy[2] = 1;
								}
							}
						}
					}
					break;
			}		
		}else if(enemy[1] == 5)
	      {
	         Image sheets[] = {images[20]};

	         byte frame = animation.attackAnims[0];

	         animation.drawAnimation(g,sheets, enemy[3] - cameraX,enemy[4] - cameraY,frame,enemy[8], (byte) 0);

	         // Type 5 loops its attack and spawns the effect on frame 9 of each loop.
	         if(enemy[8]==9){
	            spawnEffect(enemy[3],
	                  enemy[4],
	                  animation.attackEffects[0],
	                  (short)1,
	                  (short)0);
	         }
	         
	         enemy[8]++;
	         if(enemy[8] >= animation.frameCounts[frame]){
	            enemy[8] = 0;
	            enemy[9] = 0;
	         }
	      }else if(enemy[1]==6){
	         Image sheets[] = {images[20]};
	         byte frame;

				switch (enemy[2])
				{
					case 1://移動
						enemy[9]++;
						
						animation.drawAnimation(g,sheets,enemy[3] - cameraX,enemy[4] - cameraY,(short)0,enemy[8], (byte) 0);
						enemy[8]++;

						if(enemy[8] >= animation.frameCounts[0])
							enemy[8] = 0;
	
						// Type 6 moves 4 px per frame vertically for 20 frames, then reverses.
						enemy[4] -= enemy[7] * 4;
						if(enemy[9] >= 20)
						{
							enemy[7] = (short) (-enemy[7]);//向きを反転
	
							enemy[8] = 0;
							enemy[9] = 0;
							if(enemy[13] >= 0)
								enemy[2] = 2;
							else
								enemy[2] = 0;
						}
						break;

					case 2://攻撃
						frame = animation.attackAnims[enemy[13]];
						
						animation.drawAnimation(g,sheets, enemy[3] - cameraX,enemy[4] - cameraY,frame,enemy[8], (byte) 0);

						if(enemy[8]==0){
							if(enemy[13]==0){
								// Attack 0 lands above the player, kept between 172 and 35 px left
								// of the boss.
								if(playerX < enemy[3] - 172)
									spawnEffect(enemy[3] - 172,enemy[4] - 120,animation.attackEffects[enemy[13]],(short)0,(short)0);
								else if(playerX > enemy[3] -35)
									spawnEffect(enemy[3] -35,enemy[4] - 120,animation.attackEffects[enemy[13]],(short)0,(short)0);
								else
									spawnEffect(playerX,enemy[4] - 120,animation.attackEffects[enemy[13]],(short)0,(short)0);
							}else{
								spawnEffect(enemy[3] - 172,enemy[4]-9,animation.attackEffects[enemy[13]],(short)0,animation.frameCounts[frame]);
							}
						}
						
						enemy[8]++;
						if(enemy[8] >= animation.frameCounts[frame]){
							enemy[2] = 0;
							enemy[8] = 0;
							enemy[9] = 0;
							enemy[13] = -1;
						}
						break;

					default:

						enemy[9]++;
						
						animation.drawAnimation(g,sheets,enemy[3] - cameraX,enemy[4] - cameraY,(short)0,enemy[8], (byte) 0);
						
						enemy[8]++;

						if(enemy[8] >= animation.frameCounts[0])
							enemy[8] = 0;

						if(enemy[9] > animation.attackInterval)
						{
							final int rand = Math.abs(random.nextInt()) % 100;
							if(enemy[7]==1){
								if(rand < animation.attackRates[0])
								{
									enemy[9] = 0;
									enemy[2] = 2;
									enemy[8] = 0;
									enemy[13] = 0;
								}
								else if(rand < (animation.attackRates[0] + animation.attackRates[1]))
								{
									enemy[9] = 0;
									enemy[2] = 2;
									enemy[8] = 0;
									enemy[13] = 1;
								}	
								else{
									enemy[9] = 0;
									enemy[2] = 1;
									enemy[8] = 0;
									enemy[13] = -1;
								}
							}else if(enemy[7] == -1){
								if(rand < animation.attackRates[0])
								{
									enemy[8] = 0;
									enemy[9] = 0;
									enemy[2] = 2;
									enemy[13]  = 0;
								}
								else if(rand < (animation.attackRates[0] + animation.attackRates[1])){
									enemy[9] = 0;
									enemy[2] = 1;
									enemy[8] = 0;
									enemy[13]  = 1;
								}
							}
						}
						break;
				}
	      }
	
	}

	
	/** 敵を描画して状態を更新
	 * 
	 * [1]種類 [2]状態 [3]x [4]y [5]x速度 [6]y速度 [7]向き [8]フレーム [9]カウンタ [10]HP [11]最大HP [13]攻撃番号
	 * 
	 */
	private void drawEnemy(Graphics g, short[] enemy, Animation animation, Image image[]) {
		int frame = 0;
		
		faceTowardPlayer(enemy,animation);
		
		switch (enemy[2])
		{
			case 1:
			case 3:
				frame = animation.moveAnim;
				break;
			case 2:
				frame = animation.attackAnims[enemy[13]];
				break;
			default:
				frame = animation.idleAnim;
				break;
		}
		
		animation.draw(g,image,enemy[3] - cameraX,enemy[4] - cameraY, animation.sequences[frame][enemy[8]], (byte) enemy[7]);

		// The HP bar scales to the enemy's width. 35 of 70 HP on a 40 px enemy is 20 px.
		final int gageW = enemy[10] * animation.width/enemy[11];//HPゲージの幅
		final int x = enemy[3] - cameraX;
		int y = enemy[4] - cameraY - 2;
		
		// Ground walkers (moveType 0) are anchored at their feet, so the bar goes above the
		// sprite.
		if(animation.moveType == 0)
			y -= animation.height;
		g.setColor(0xFF0000);
		g.fillRect(x+1, y+1,gageW, 2);
		
		enemy[8]++;
		final short maxCount = animation.frameCounts[frame];
		// The idle counter wraps at 1000 to stay in short range.
		if(enemy[9] >= 1000)
			enemy[9] = 0;
			
		switch (enemy[2])
		{
			case 1:
			case 3:
				if(enemy[8] >= maxCount)
					enemy[8] = 0;
				
				enemy[9]++;
				{
					// Moves follow the flag bits from getMoveFlags. With none set, the enemy stops
					// and goes idle.
					byte flag = getMoveFlags(enemy, animation, (byte) enemy[2]);
					if(flag == 0){//動けない
						enemy[2] = 0;
						enemy[8] = 0;
						break;
					}

					if((flag & 0x01) == 0x01)//右へ
						enemy[3] += enemy[5];

					if((flag & 0x02) == 0x02)//左へ
						enemy[3] -= enemy[5];

					if((flag & 0x04) == 0x04)//下へ
						enemy[4] += enemy[6];

					if((flag & 0x08) == 0x08)//上へ
						enemy[4] -= enemy[6];
				}
				break;
			case 2:
				try{
					// A non-zero effectTiming spawns the attack on frame 1, lasting the whole
					// animation. Otherwise it spawns on the last frame.
					if(enemy[8]==1 && animation.effectTiming !=0)
						spawnEffect(enemy[3],enemy[4],animation.attackEffects[enemy[13]],enemy[7],maxCount);
					else if(enemy[8]==maxCount-1  && animation.effectTiming ==0)
						spawnEffect(enemy[3],enemy[4],animation.attackEffects[enemy[13]],enemy[7],(short) -1);
				}catch(Exception ex){
					ex.printStackTrace();
				}
				
				if(enemy[8] >= maxCount){
					enemy[2] = 0;
					enemy[8] = 0;
				}
				break;
			default:
				if(enemy[8] >= maxCount)
					enemy[8] = 0;
				enemy[9]++;
				enemy[2] = decideState(enemy,animation);
				if(enemy[2] == 2){// 攻撃の種類を確率で選ぶ
					// rand (0 to 99) is compared against the running sum of attackRates, so each
					// rate is a percentage share of the attacks.
					final int rand = Math.abs(random.nextInt() % 100);
					int rand1 =0;
					for(int i=0 ; i < animation.attackCount ; i++)
					{
						rand1 += animation.attackRates[i];
						if(rand <= rand1)
						{
							enemy[13] = (short) i;
							enemy[8]=0;
							enemy[9]=0;
							break;
						}
					}
				}
				break;	
		}
	}


	/**
	 * 次の状態を決める
	 */
	private byte decideState(short[] enemy, Animation animation) {

		// Below a quarter of max HP the enemy flees (state 3). If it cannot flee, it attacks only
		// from range once the attack interval has passed.
		if(enemy[10] < enemy[11] / 4){//HPが少ない
			if(getMoveFlags(enemy, animation, (byte) 3) == 0){
				boolean decision = false;
				switch (animation.moveType) {
					case 0:
						if(rectsOverlap(playerX - (playerWidth>>1),playerY - playerHeight,playerWidth,playerHeight,
								enemy[3],enemy[4] - animation.height, animation.width, animation.height) && enemy[9] >= animation.attackInterval)
							decision = true;
						break;
					case 1:
						// Flyers attack when within three widths of the player horizontally (120
						// px for a 40 px enemy), with the enemy's top between the player's top and
						// middle.
						if(Math.abs(enemy[3] + (animation.width>>1) - playerX) <= (animation.width * 6 / 2) &&
							enemy[4] <= playerY - (playerHeight>>1) && enemy[4] >= playerY - playerHeight && enemy[9] >= animation.attackInterval)
							decision = true;
						break;
					default:
						break;
					}
				if(decision)
					return 2;
				else
					return 0;
			}
			return 3;
		}
		switch (animation.moveType) {
			case 0:
				if(rectsOverlap(playerX - (playerWidth>>1),playerY - playerHeight,playerWidth,playerHeight,
						enemy[3],enemy[4] - animation.height, animation.width, animation.height))
				{
					if(enemy[9] >= animation.attackInterval)
						return 2;
					else
						return 0;
				}
				if(getMoveFlags(enemy, animation, (byte) 1) == 0)
					return 0;
				return 1;

			case 1:
				switch (enemy[2]) {
					case 0:
						if(Math.abs(enemy[3] + (animation.width>>1) - playerX) <= (animation.width * 6 / 2) &&
								enemy[4] <= playerY - (playerHeight>>1) && enemy[4] >= playerY - playerHeight)
						{
							if(enemy[9] >= animation.attackInterval)
								return 2;
							else if(enemy[10] < enemy[11]/4)
								return 3;
							return 0;
						}
						if(getMoveFlags(enemy, animation, (byte) 1) == 0)
							return 0;
						return 1;
	
					default:
						return 0;
					}

			default:
				break;
		}
		return 0;
	}


	/**
	 * プレイヤーの方へ向きを変える
	 */
	private void faceTowardPlayer(short[] enemy, Animation animation) {
		// A weakened enemy turns away from the player, and an attacking one keeps its facing.
		if(enemy[10] < enemy[11]/4 && enemy[2]!=2){//HPが少ない
			if(enemy[3] > playerX + (playerWidth>>1))
				enemy[7] = 0;
			else if(enemy[3] + (animation.width>>1) < playerX - (playerWidth>>1))
				enemy[7] = 1;
		}else{
			if(enemy[3] < playerX - (playerWidth>>1))
				enemy[7] = 0;
			if(enemy[3] > playerX)
				enemy[7] = 1;
		}

	}

	
	/**
	 * 移動方向のフラグを返す (1:右 2:左 4:下 8:上)
	 * @return
	 */
	private byte getMoveFlags(short[] enemy, Animation animation, byte enemyState) {
		// Ground walkers move only where the spot just above their feet is open and the spot just
		// below is solid, so they do not walk off ledges.
		byte result = 0;
		switch (animation.moveType) {
			case 0:
				if(enemyState == 1)
				{
					if(rectsOverlap(playerX - (playerWidth>>1),playerY - playerHeight,playerWidth,playerHeight,
							enemy[3],enemy[4] - animation.height, animation.width, animation.height))
						return 0;
				if(enemy[7] == 0)
					if(enemy[3] + animation.width < mapWidth * tileWidth &&
							!rectsOverlap(playerX - (playerWidth>>1),playerY - playerHeight,playerWidth,playerHeight,
									enemy[3],enemy[4] - animation.height, animation.width, animation.height) &&
							isPassable(enemy[3] + animation.width,enemy[4] - 2) && !isPassable(enemy[3] + animation.width,enemy[4] + 2)	&& canMove(enemy, animation))
					result = 0x01;
	
				if(enemy[7] == 1)
					if(enemy[3] > 0 && enemy[3] > 0 &&
							!rectsOverlap(playerX - (playerWidth>>1),playerY - playerHeight,playerWidth,playerHeight,
									enemy[3],enemy[4] - animation.height, animation.width, animation.height) &&
							isPassable(enemy[3],enemy[4] - 4) && !isPassable(enemy[3],enemy[4] + 4) && canMove(enemy, animation))
					result |= 0x02;
			}
			else if(enemyState == 3){//プレイヤーから逃げる
				if(enemy[3] > playerX && enemy[3] + animation.width < mapWidth * tileWidth &&
						isPassable(enemy[3] + animation.width,enemy[4] - 2) && !isPassable(enemy[3] + animation.width,enemy[4] + 2)	&& canMove(enemy, animation))
					result = 0x01;
				else if(enemy[3] < playerX && enemy[3] > 0 &&
						isPassable(enemy[3],enemy[4] - 4) && !isPassable(enemy[3],enemy[4] + 4)	&& canMove(enemy, animation))
					result = 0x02;
			}
			break;
		case 1:
			if(enemyState == 1 || enemyState == 0){
				// Flyers close in horizontally only while farther than three widths, and
				// vertically toward the player's upper body.
				if(Math.abs(enemy[3] + (animation.width>>1) - playerX) >= (animation.width * 6 / 2)) {
					if(enemy[7] == 0)
						if(enemy[3] + animation.width < mapWidth * tileWidth &&
								isPassable(enemy[3] + animation.width,enemy[4] + (animation.height >>1)) && canMove(enemy, animation))
							result = 0x01;

					if(enemy[7] == 1)
						if(enemy[3] > 0 &&
								isPassable(enemy[3],enemy[4] + (animation.height >>1) ) && canMove(enemy, animation))
							result |= 0x02;
				}
				if(enemy[4] <= playerY - (playerHeight * 4 / 5) &&
						enemy[4] + animation.height < mapHeight * tileHeight &&
						isPassable(enemy[3] + (animation.width >>1),enemy[4] + animation.height) &&
						isPassable(enemy[3] + (animation.width >>1),enemy[4] + animation.height -16) && canMove(enemy, animation))
					result |= 0x04;

				if(enemy[4] >= playerY - (playerHeight>>1) &&
						enemy[4] > 0 &&
						isPassable(enemy[3] + (animation.width >>1),enemy[4]) && canMove(enemy, animation))
					result |= 0x08;
				
			}
			else if(enemyState == 3){
				if(enemy[7] == 0)
					if(enemy[3] + animation.width < mapWidth * tileWidth && isPassable(enemy[3] + animation.width,enemy[4] )
							&& canMove(enemy, animation))
						result = 0x01;
				
				if(enemy[7] == 1)
					if(enemy[3] >0 && isPassable(enemy[3],enemy[4]) && canMove(enemy, animation))
						result = 0x02;
			}

			break;
		default:
			break;
		}

		return result;
	}

	
	/**
	 * 障害物に当たらなければtrue
	 */
	private boolean canMove(short[] enemy, Animation animation) {
		boolean ok = true;

		// The probe is the front quarter of the enemy's width and its full height. For ground
		// walkers it is measured up from the feet.
		final short upMove = animation.height;

		int yOffset = 0;
		if(animation.moveType == 0)
			yOffset = -upMove;

		int x = enemy[3];
		final int width = (animation.width >>2);

		if(enemy[7]==0)
			x = enemy[3] + animation.width - width;

		int objX = 0;
		short objY = 0;
		int w = 0;
		int h = 0;
		for(int i=0 ; i < 70 ; i++)
		{
			if(objects[i][0] != 1)
				continue;

			if(objects[i][1] >= 10 && objects[i][1] < 20)
			{
				switch (objects[i][1]){
					case 10:
					case 11:
						// Slopes and lifts block only ground walkers.
						if(animation.moveType != 0)
							continue;

						if(rectsOverlap(x, enemy[4] + yOffset,width,upMove,objects[i][2],objects[i][3],64,64))
						{
							if(enemy[7] == 5 && (enemy[3]+animation.width) > (objects[i][2]+64))
								ok = true;
							else
								ok = false;
							return ok;
						}
						break;
					case 12:
						if(animation.moveType != 0)
							continue;
						
						
						if(rectsOverlap(x, enemy[4] + yOffset,width,upMove,objects[i][2],objects[i][3]+objects[i][4]-12,64,12))
						{
							return false;
						}
						break;
					default:
						break;
				}
			}
			else if(objects[i][1] >= 40 && objects[i][1] < 60)
			{
				switch (objects[i][1]) {
					case 40:
						objX = objects[i][2] + 9 - 8;
						objY = objects[i][3];
						w = 32;
						h = 64;
						break;

					case 41:
						objX = objects[i][2] + 25 - 8;
						objY = objects[i][3];
						w = 24;
						h = 96;
						break;
					case 42:
					case 53:
					case 54:
					case 55:
					case 56:
						objX = objects[i][2] - 6;
						objY = objects[i][3];
						w = 15;
						h = 16;
						break;
					default:
						break;
				}
				// Doors and gates block enemies only when [4] is 1.
				if(objects[i][4] ==1 && rectsOverlap(x, enemy[4] + yOffset,width,upMove,objX,objY,w,h))
					return false;
			}
		}
		return ok;
	}

	
	/** プレイヤーに合わせてカメラをスクロール */
	private void scrollCamera()
	{
		if(facing == 0){//右
			// Facing right, the camera moves once the player passes the first third of the screen
			// (80 px). Facing left, it moves while the player is left of two thirds (160 px).
			// Within one step of a map edge it snaps to the edge.
			if(playerX - cameraX > (screenWidth * 1 / 3))
			{
				if(cameraX + screenWidth <= (tileWidth * mapWidth) - moveSpeed)
					cameraX += moveSpeed;
				else if(cameraX + screenWidth < (tileWidth * mapWidth) && cameraX + screenWidth > (tileWidth * mapWidth) - moveSpeed)
					cameraX = (short) ((tileWidth * mapWidth) - screenWidth) ;
			}
		}
		else if(facing == 1){//左
			if (playerX - cameraX < (screenWidth * 2 / 3))
			{
				if(cameraX >= moveSpeed )
					cameraX -= moveSpeed;
				else if (cameraX > 0 && cameraX < moveSpeed )
					cameraX = 0;
			}
		}else{
			if(playerX - cameraX + playerWidth < (screenWidth/3))
			{
				if(cameraX >= moveSpeed )
					cameraX -= moveSpeed;
				else if (cameraX > 0 && cameraX < moveSpeed )
					cameraX = 0;
			}
			else if (playerX - cameraX > (screenWidth * 2 / 3))
			{
				if(cameraX + screenWidth <= (tileWidth * mapWidth) - moveSpeed)
					cameraX += moveSpeed;
				else if(cameraX + screenWidth < (tileWidth * mapWidth) && cameraX + screenWidth > (tileWidth * mapWidth) - moveSpeed)
					cameraX = (short) ((tileWidth * mapWidth) - screenWidth) ;
			}
		}

		//Y方向
		if(playerY - cameraY - (playerHeight>>1) <= screenHeight / 2)
		{
			short moveY = climbSpeed; 
			// While riding the lift, the camera moves 8 px per frame, the same as the lift's step,
			// so the player stays in place on screen.
			if(playerState == 13)
				moveY = 8;
			
			if(cameraY >= climbSpeed)
				cameraY -= moveY;
			else if(cameraY > 0 && cameraY < climbSpeed)
				cameraY = 0;
		}
		else if(playerY - cameraY >= (screenHeight * 5 / 6))
		{
			short moveY = climbSpeed;
			if (fallStep > moveY)
				moveY = fallStep;
			if(playerState == 13)
				moveY = 8;

			if(cameraY + screenHeight <= (tileHeight * mapHeight) - climbSpeed)
				cameraY += moveY;
			else if(cameraY + screenHeight < (tileHeight * mapHeight) && cameraY + screenHeight > (tileHeight * mapHeight)- climbSpeed)
				cameraY = (short) ((tileHeight * mapHeight)- screenHeight);
		}
	}



    private void drawLift(Graphics graphics, Image image, int x, int y) {
        int baseX = x;
        int baseY = y;
        for (int k = 0; k < 10; k++) {
            drawAnchoredImage(graphics, baseX + 13 + 16, baseY - k * 9, image, 53, 0, 5, 9, Graphics.TOP | Graphics.LEFT);
        }
        drawAnchoredImage(graphics, baseX + 13, baseY, image, 16, 0, 37, 24, Graphics.TOP | Graphics.LEFT);
        int frame = objects[counter2][7] % 3;
        drawAnchoredImage(graphics, baseX + 1 + 13, baseY + 6, image, 0, 0 + frame * 8, 8, 11, Graphics.TOP | Graphics.LEFT);
        drawAnchoredImage(graphics, baseX + 28 + 13, baseY + 6, image, 8, 0 + frame * 8, 8, 11, Graphics.TOP | Graphics.LEFT);
        drawAnchoredImage(graphics, baseX + 14 + 13, baseY + 9, image, 16 + frame * 10, 24, 9, 4, Graphics.TOP | Graphics.LEFT);
        for (int py = baseY + 19; py < baseY + y - 12 - 16 - 64; py += 9) {
            drawAnchoredImage(graphics, baseX + 13 + 16, py, image, 53, 0, 5, 9, Graphics.TOP | Graphics.LEFT);
        }
        drawAnchoredImage(graphics, baseX, baseY + y, image, 0, 33, 64, 16, Graphics.BOTTOM | Graphics.LEFT);
        drawAnchoredImage(graphics, baseX, baseY + y - 64 - 12, image, 0, 49, 64, 16, Graphics.BOTTOM | Graphics.LEFT);
        for (int py = baseY + y - 64 - 12; py < baseY + y - 12; py += 9) {
            drawAnchoredImage(graphics, baseX + 52, py, image, 53, 0, 5, 9, Graphics.TOP | Graphics.LEFT);
            drawAnchoredImage(graphics, baseX + 7, py, image, 53, 0, 5, 9, Graphics.TOP | Graphics.LEFT);
        }
        drawAnchoredImage(graphics, baseX + 24, baseY + y - 4, image, 48, 24, 16, 4, Graphics.BOTTOM | Graphics.LEFT);
        // one red mark per earlier lift scene (case 2 falls through to case 1)
        switch (liftScenesPlayed) {
            case 2:
                graphics.setColor(0xff0000);
                graphics.fillRect(baseX + 25 + 5 + 3 + 1, baseY + y - 4 - 4 + 1, 5, 2);
            case 1:
                graphics.setColor(0xff0000);
                graphics.fillRect(baseX + 25, baseY + y - 4 - 4 + 1, 5, 2);
                break;
            default:
                break;
        }
    }


    /**
     * spriteInfo is a frameLayout row: source x, source y, width, height.
     */
    private static void drawSprite(Graphics graphics, Image image, int x, int y, byte[] spriteInfo) {
        graphics.setClip(x, y, spriteInfo[2], spriteInfo[3]);
        graphics.drawImage(image, x - spriteInfo[0], y - spriteInfo[1], Graphics.TOP | Graphics.LEFT);
    }


    public final void setCutScene(int cutScene) {
        this.cutScene = cutScene;
        sceneTimer = 0;
        scenePhase = 0;
        sceneSpeed = 0;
        sceneBlockX = 0;
        sceneBlockY = 0;
        imagePaths = new String[6];
        try {
            switch (this.cutScene) {
                case 0:
                    imagePaths[0] = "/pregut/cbg.png";
                    imagePaths[1] = "/pregut/cmoon.png";
                    imagePaths[2] = "/ladder/lr1.png";
                    imagePaths[3] = "/crawl.png";
                    imagePaths[4] = "/map/m1.png";
                    imagePaths[5] = "/hero.png";
                    sceneHeroFrame = 6;
                    sceneHeroX = 16;
                    sceneHeroY = 20;
                    break;
                case 1:
                    imagePaths[0] = "/crawl.png";
                    imagePaths[1] = "/lift.png";
                    imagePaths[2] = "/map/m0.png";
                    imagePaths[3] = "/m1_lf.png";
                    imagePaths[4] = "/hero.png";
                    sceneHeroFrame = 23;
                    sceneHeroX = 32;
                    sceneHeroY = 62;
                    break;
            }
        } catch (Exception e) {
            System.out.println("create animation image erro!");
        }
    }


    private boolean drawCutScene(Graphics graphics) {
        switch (cutScene) {
            case 0:
                sceneTimer++;
                graphics.setClip(0, 0, screenWidth, screenHeight);
                // camera offsets following the hero
                if (sceneHeroX < 120) {
                    sceneScrollX = 0;
                } else if (sceneHeroX < screenWidth * 2 - 120) {
                    sceneScrollX = 120 - sceneHeroX;
                } else {
                    // Past 360 px the scroll stays at -240, the right end of the two-screen-wide
                    // background.
                    sceneScrollX = screenWidth - screenWidth * 2;
                }
                if (sceneHeroY < 120) {
                    sceneScrollY = 0;
                } else if (sceneHeroY < 390) {
                    sceneScrollY = 120 - sceneHeroY;
                } else {
                    sceneScrollY = screenHeight - 510;
                }
                for (int k = 0; k < 2; k++) {
                    graphics.drawImage(images[0], sceneScrollX + k * screenWidth, sceneScrollY, Graphics.TOP | Graphics.LEFT);
                }
                graphics.drawImage(images[1], screenWidth - 161, 0, Graphics.TOP | Graphics.LEFT);
                for (int k = 0; k < decorations.length; k++) {
                    drawSprite(graphics, images[3], 0 + sceneScrollX + decorations[k][1], sceneScrollY + decorations[k][2], frameLayout[decorations[k][0]]);
                }
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.drawImage(images[2], 22 + sceneScrollX, sceneScrollY + 58 + 22, Graphics.TOP | Graphics.LEFT);
                for (int k = 0; k < 3; k++) {
                    drawAnchoredImage(graphics, 0 + k * 48 + sceneScrollX, sceneScrollY + 144, images[4], 0, 0, 48, 16, Graphics.TOP | Graphics.LEFT);
                }
                drawAnchoredImage(graphics, 144 + sceneScrollX, sceneScrollY + 144, images[4], 0, 16, 16, 16, Graphics.TOP | Graphics.LEFT);
                drawAnchoredImage(graphics, -25 + sceneScrollX, sceneScrollY + 80, images[4], 0, 0, 48, 16, Graphics.TOP | Graphics.LEFT);
                drawSprite(graphics, images[5], sceneHeroX + sceneScrollX, sceneHeroY + sceneScrollY, heroFrames[sceneHeroFrame][0], heroFrames[sceneHeroFrame][1], heroFrames[sceneHeroFrame][2], heroFrames[sceneHeroFrame][3], 0);
                switch (scenePhase) {
                    case 0:
                        if (sceneHeroFrame >= 6 && sceneHeroFrame < 13) {
                            sceneHeroFrame++;
                            sceneHeroX += 5;
                            sceneHeroY += 5;
                        } else {
                            sceneHeroFrame = 6;
                        }
                        if (sceneTimer >= 16) {
                            scenePhase = 1;
                            sceneTimer = 0;
                        } break;
                    case 1:
                        if (sceneHeroFrame >= 6 && sceneHeroFrame < 13) {
                            sceneHeroFrame++;
                            sceneHeroX += 6;
                        } else {
                            sceneHeroFrame = 6;
                        }
                        if (sceneTimer >= 8) {
                            scenePhase = 2;
                            // The jump starts at -100 and gains 15 per frame, moving speed / 10 px
                            // per frame: -10, -8, -7, -5, -4, -2, -1, 0, 2 and so on. The scene
                            // ends once the hero is below y 240.
                            sceneSpeed = -100;
                            sceneHeroFrame = 2;
                        } break;
                    case 2:
                        if (sceneHeroFrame >= 2 && sceneHeroFrame <= 4) {
                            if (sceneHeroFrame == 2) {
                                sceneHeroX += 6;
                                sceneHeroY += sceneSpeed / 10;
                                sceneSpeed += 15;
                                sceneHeroFrame = 3;
                            } else if (sceneHeroFrame == 3) {
                                sceneHeroX += 6;
                                sceneHeroY += sceneSpeed / 10;
                                sceneSpeed += 15;
                                if (sceneSpeed < 0) {
                                    sceneHeroFrame = 3;
                                } else {
                                    sceneHeroFrame = 4;
                                }
                            } else {
                                sceneHeroX += 4;
                                sceneHeroY += sceneSpeed / 10;
                                sceneSpeed += 15;
                                sceneHeroFrame = 4;
                                if (sceneHeroY > 240) {
                                    return false;
                                }
                            }
                        } break;
                } break;
            case 1:
                sceneTimer++;
                graphics.setClip(0, 0, screenWidth, screenHeight);
                if (sceneHeroX < screenWidth / 2 + 30) {
                    sceneScrollX = 0;
                } else if (sceneHeroX < 240 - screenWidth / 2 - 30) {
                    sceneScrollX = screenWidth / 2 - 30 - sceneHeroX;
                } else {
                    sceneScrollX = screenWidth - 240;
                }
                if (sceneHeroY < 120) {
                    sceneScrollY = 0;
                } else if (sceneHeroY < 160) {
                    sceneScrollY = 120 - sceneHeroY;
                } else {
                    sceneScrollY = screenHeight - 320;
                }
                int scrollX = sceneScrollX;
                int scrollY = sceneScrollY;
                for (int col = 0; col < 15; col++) {
                    for (int row = 0; row < 20; row++) {
                        if (row == 16) {
                            drawAnchoredImage(graphics, scrollX + col * 16, scrollY + row * 16, images[2], 16, 16, 16, 16, Graphics.TOP | Graphics.LEFT);
                        } else if (row > 16) {
                            drawAnchoredImage(graphics, scrollX + col * 16, scrollY + row * 16, images[2], 96, 32, 16, 16, Graphics.TOP | Graphics.LEFT);
                        } else if ((col == 8 && row == 4) || (col == 5 && row == 10)) {
                            drawAnchoredImage(graphics, scrollX + col * 16, scrollY + row * 16, images[2], 80, 16, 32, 16, Graphics.TOP | Graphics.LEFT);
                        } else {
                            drawAnchoredImage(graphics, scrollX + col * 16, scrollY + row * 16, images[2], 48, 32, 16, 16, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
                drawAnchoredImage(graphics, scrollX + 32, scrollY + 112, images[2], 48, 64, 48, 16, Graphics.TOP | Graphics.LEFT);
                if ((scenePhase == 2 && sceneTimer < 10) || scenePhase == 0 || scenePhase == 1) {
                    if (!sceneFinished) { drawAnchoredImage(graphics, scrollX + 96, scrollY + 256 - 20, images[0], 0, 25, 32, 20, Graphics.TOP | Graphics.LEFT); }
                    else { drawAnchoredImage(graphics, scrollX + 96, scrollY + 256 - 32, images[3], 160, 0, 32, 32, Graphics.TOP | Graphics.LEFT); }
                    if (sceneBlockY > 144 && !sceneFinished) { sceneBlockY = 144; } 
                    if (sceneBlockY > 112 && sceneFinished) { sceneBlockY = 112; }
                    drawAnchoredImage(graphics, scrollX + 48 + sceneBlockX, scrollY + 80 + sceneBlockY, images[3], 160, 0, 32, 32, Graphics.TOP | Graphics.LEFT);
                }
                if (scenePhase == 0) {
                    drawSprite(graphics, images[4], sceneHeroX + sceneScrollX, sceneHeroY + sceneScrollY, heroFrames[sceneHeroFrame][0], heroFrames[sceneHeroFrame][1], heroFrames[sceneHeroFrame][2], heroFrames[sceneHeroFrame][3], 0);
                } else {
                    drawSprite(graphics, images[4], 32 + sceneScrollX, 112 + sceneScrollY - 50, heroFrames[0][0], heroFrames[0][1], heroFrames[0][2], heroFrames[0][3], 0);
                }
                switch (scenePhase) {
                    case 0:
                        if (sceneHeroFrame < 22 || sceneHeroFrame > 23) {
                            sceneHeroFrame = 22;
                        } else if (sceneTimer % 4 == 0) {
                            sceneHeroFrame++;
                            sceneBlockX += 6;
                            sceneHeroX += 6;
                        } if (sceneBlockX >= 40) {
                            scenePhase = 1;
                            sceneSpeed = 0;
                        } break;
                    case 1:
                        sceneSpeed += 12;
                        sceneHeroY += sceneSpeed / 10;
                        sceneBlockY += sceneSpeed / 10;
                        if (liftScenesPlayed == 0) {
                            if (sceneHeroY >= 256) {
                                sceneTimer = 0;
                                scenePhase = 2;
                                sceneSpeed = 0;
                                sceneBlockY = 144;
                                sceneHeroY = 256;
                            }
                        } else {
                            if (sceneHeroY >= 224) {
                                sceneTimer = 0;
                                scenePhase = 2;
                                sceneSpeed = 0;
                                sceneBlockY = 112;
                                sceneHeroY = 256;
                            } }
                        break;
                    case 2:
                        if (sceneTimer >= 35) {
                            graphics.setColor(0x82cfd0);
                            graphics.drawRect(0, 0, screenWidth, screenHeight);
                            graphics.drawRect(1, 1, screenWidth - 2, screenHeight - 2);
                            graphics.fillRect(screenWidth / 2 - 2, 0, 4, screenHeight);
                            if (screenHeight == 320) {
                                drawLift(graphics, images[1], (screenWidth / 32 + 2) * 16, (screenHeight / 32 - 2) * 16 - 4);
                            } else {
                                drawLift(graphics, images[1], (screenWidth / 32 + 1) * 16, (screenHeight / 32 - 1) * 16 - 4);
                            }
                            if (sceneFinished) { drawAnchoredImage(graphics, scrollX + 48 + sceneBlockX - 50, scrollY + 112 + sceneBlockY, images[3], 160, 0, 32, 32, Graphics.TOP | Graphics.LEFT); }
                            drawAnchoredImage(graphics, scrollX + 48 + sceneBlockX - 50, scrollY + 80 + sceneBlockY, images[3], 160, 0, 32, 32, Graphics.TOP | Graphics.LEFT);
                        } else if (sceneTimer > 10) {
                            graphics.setColor(0x82cfd0);
                            graphics.drawRect(0, 0, screenWidth, screenHeight);
                            graphics.drawRect(1, 1, screenWidth - 2, screenHeight - 2);
                            graphics.fillRect(screenWidth / 2 - 2, 0, 4, screenHeight);
                            if (screenHeight == 320) {
                                drawLift(graphics, images[1], (screenWidth / 32 + 2) * 16, (screenHeight / 32 - 2) * 16 - 4);
                            } else {
                                drawLift(graphics, images[1], (screenWidth / 32 + 1) * 16, (screenHeight / 32 - 1) * 16 - 4);
                            }
                            if (sceneFinished) { drawAnchoredImage(graphics, scrollX + 48 + sceneBlockX - 50, scrollY + 112 + sceneBlockY, images[3], 160, 0, 32, 32, Graphics.TOP | Graphics.LEFT); }
                            drawAnchoredImage(graphics, scrollX + 48 + sceneBlockX - 50, scrollY + 80 + sceneBlockY, images[3], 160, 0, 32, 32, Graphics.TOP | Graphics.LEFT);
                            graphics.setColor(0x000000);
                            // black curtains opening from the centre
                            if ((sceneTimer - 10) * 2 < screenWidth / 4) {
                                graphics.fillRect(0, 0, screenWidth / 2 - (sceneTimer - 10) * 2, screenHeight);
                                graphics.fillRect(screenWidth / 2 + (sceneTimer - 10) * 2, 0, screenWidth / 2, screenHeight);
                            } }
                        // liftScenesPlayed counts up to 2 and sets the marks drawLift shows. The
                        // scene ends at frame 65.
                        if (sceneTimer == 40) {
                            if (liftScenesPlayed < 2) {
                                liftScenesPlayed++;
                            }
                        } else if (sceneTimer >= 65) {
                            sceneFinished = true;
                            return false;
                        }
                        break;
                } break;
        }
        return true;
    }
}
