import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas implements Runnable {

    private boolean active = true;

    public static Random random = new Random();

    public static int screenWidth, screenHeight;
    public static int offsetX, offsetY;
    public static short cameraX = 0, cameraY = 0;

    private Graphics graphics;
    public Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public short lineHeight = (short) (smallFont.getHeight() + 2);

    public short charWidth = 0;
    public static boolean busy2;

    public int counter2;
    private int animFrame2 = 0;
    private int cursorY = 0;

    public short level2, levelStep;

    private short mapWidth = 0, mapHeight = 0;
    public byte[][] mapData = null;
    public byte[][] collisionMap = null, collisionData = null;

    public short moveSpeed = 4;
    public short climbSpeed = 4;

    public short playerWidth = 36, playerHeight = 52;
    public byte attackPower2 = 5;

    public short ammo2 = 0;

    public byte playerState = 1;
    public byte action = 0;
    public byte facing = 0;

    public short gravity = 12, fallStep = 1;

    public short coins = 0;
    public short groundLevel = 0;

    public short[][] effects = new short[35][7];

    public short[][] bullets = new short[30][14];

    public short[][] animations = new short[20][6];

    public short[][] objects = new short[70][8];

    public short[][] backgrounds = new short[50][5];

    public short[][] effects2 = new short[20][5];

    public long startTime;
    public int elapsed;

    public int deathCount = 0;

    public int hitCount = 0;

    public TrigerManager entityManager;

    public int gameMode;

    public Hashtable lookup, activeTable;

    public String helpText = "Frank Castle is a descendant of the original owner, but hisancestors endured an ancient curse,ancestral soul was being detained in the castle.Frank curse so he decided to untie and remove the ancestors of the soul was being detained.+4/Leftbackspace6/Rightshifted to right# jump5/middle buttonattack2/Upelevator upward.8/Downelevator downward* Use magic0 switch magic";
    public String aboutText = "Pixelbrook is a professional company whichdeals in mobilegames and othermobile products, you can find the best and cheapest games here which can make your gameexperience muchmore wonderfuleach game isselectedcarefully byour professionalstaffs in orderto make yousatisfied. If you have anyquestions or suggestions,please login ourwebsite www.pixelbrook.exampleto find the answersor email us at support@pixelbrook.example, we will bealways there andwaiting for you!";

    public HudRenderer hud;

    public long lastFrameTime, lastFrame, frameDuration;
    private byte channel;

    public byte[] saveData;

    public boolean shaking, shakeFlipX, shakeFlipY, resumeMusic;

    public static int keyState = 0;
    public static int lastActionKey = 0;

    public boolean musicOn;
    public Player music;

    public int loadedCount, settingSel;
    public Image[] images;
    public String[] imagePaths;
    public short bossHp, loadTotal;

    public byte nextScreen;

    public byte bossState;
    public boolean bossVisible;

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
    public int fadeTimer;
    public boolean flashing;
    public byte facing2;

    public int[][] collisionRects;
    public String currentMap;

    public short health;
    public byte level;

    public byte[] animFrames;
    public short backgroundOffset, bgY;

    public int clearColor;

    public int aliveCount;

    public int playerX, playerY;

    public byte charMode;
    public short attackX, health2, maxHealth, attackH, enemyX, attackPower, attackSpeed, enemyH;
    public short bossX;

    public byte animFrame;

    public String[][] dialogLines;
    public short[][] animFrames2;
    public byte bossAnimFrame, bossAnimDelay, bossAnimStep;
    public short bossY;

    public byte currentCursor;

    public static byte defaultScrollSpeed = -1;
    public static short bottomLimit = 125;

    public byte hurtTimer;

    public String[] menuLabels;
    public byte menuSel, menuCount;
    public int backColor, accentColor;

    public int respawnCount;

    public static final short[][] hitboxes = {
        {26, 22, 0, 0, 26, 20},
        {10, 16, 26, 0, 48, 46},
        {-3, 4, 74, 0, 61, 51},
        {-1, 8, 135, 0, 59, 63},
        {-5, -28, 194, 0, 63, 86},
        {-31, -34, 0, 86, 89, 103},
        {-21, -34, 89, 86, 79, 103},
        {1, -34, 168, 86, 57, 99},
    };
    public static final short[] frameDelays = {0, 1, 2, 3, 4, 7, 6, 5, 5, 6, 7, 6, 5, 5, 6, 7,};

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

    private boolean levelFlag;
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

    public int ammo, dashTimer, bombs, bonusLevel;
    public byte bits;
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
    public int actionCounter;

    public byte currentObject, contactType;

    public short fireCooldown;

    private static final short[][] enemySpawnData = {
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

    private short[][] spriteRects;

    private static final short[][] bossSpawnData = {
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

    private static final short[][] frameSequences = {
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

    public int targetX, targetY, scrollX, scrollY, shakeTimer;
    public boolean inputLocked;
    public static boolean[] itemEnabled = {
        true, false, true, false, true, false, true, true, true, true,
        true, true, true, true, true, true, true, true, true, true,
        true, true, true, true, true, true, true, true, true, true,
    };
    public int itemIndex;
    public Actor actor;
    public int messageTimer;
    public String message;
    public int messageX, messageY;

    // panel placement, measured from the bottom of the screen
    private static int panelY = screenHeight - 50;
    private static int panelX = 46;
    private static int panelWidth = 98;
    private static int panelHeight = 39;

    private static final short[][] projectileTable = {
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
    private static short[][][] iconClips = {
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

    public int frameCount;
    public final byte[][] tileLayers;
    private short[][] regionTable;
    public int stageIndex, roomIndex, spawnX, spawnY, exitX, exitY;
    public int comboCount, comboTimer, magicType, magicPower, magicTimer;
    public boolean magicActive;
}
