import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class GameCanvas extends Canvas implements Runnable {
    public static Random random = new Random();
    public static int screenWidth;
    public static int screenHeight;
    public static int tileWidth;
    public static int tileHeight;
    public static short cameraY = 0;
    private Graphics graphics;
    public Font smallFont = Font.getFont(0, 0, 8);
    public Font font = Font.getFont(0, 0, 0);
    public short lineHeight = (short)(smallFont.getHeight() + 2);
    public short charWidth = 0;
    public static boolean busy2;
    public int counter2;
    private int animFrame2 = 0;
    private int cursorY = 0;
    public short level2;
    public short levelStep;
    public byte[][] mapData = (byte[][])null;
    public short moveSpeed = 4;
    public short climbSpeed = 4;
    public short playerWidth = 36;
    public short playerHeight = 52;
    public long startTime;
    public int elapsed;
    public int deathCount = 0;
    public int hitCount = 0;
    public TrigerManager entityManager;
    public Hashtable actionTable;
    public Hashtable activeTable;
    public HudRenderer hud;
    public long lastFrameTime;
    public long lastFrame = 0;
    public long frameDuration = 60;
    private byte keyCode = 0;
    public byte[] saveData = new byte[] {1, 1, 0, 0};
    public boolean shaking = false;
    public boolean shakeFlipX = true;
    public boolean shakeFlipY = true;
    public boolean resumeMusic = false;
    public static int keyState = 0;
    public static int lastActionKey = 0;
    public boolean musicOn = false;
    public Player music;
    public int loadedCount = 50;
    public int settingSel = 0;
    public Image[] images;
    public String[] imagePaths;
    public short bossHp;
    public short loadTotal;
    public byte nextScreen;
    public byte bossState;
    public boolean bossVisible;
    public Image background;
    public long elapsedTime = 0L;
    public int counter = 0;
    public byte frameIndex = 0;
    public int fadeTimer = 0;
    public String currentMap = "";
    public short health = 0;
    public byte level = 0;
    public byte[] animFrames = new byte[2];
    public short backgroundOffset = 0;
    public int playerX = 20;
    public int playerY = screenHeight - 32;
    public byte charMode = 0;
    public short attackX = 1;
    public short health2 = (short)100;
    public short maxHealth = (short)100;
    public short attackH = 0;
    public short enemyX = (short)100;
    public short attackPower = 0;
    public short attackSpeed = (short)100;
    public short enemyH = 0;
    public short bossX = 0;
    public byte animFrame = 0;
    public String[][] dialogLines = new String[][] {{"Bloody Phoenix;", "Phoenix calls blood physical attacks on the enemy"},
            {"Yan Bing-Shuang", "Gathered around the flames of extreme cold body, offense-defense"}};
    public short[][] animFrames2 = new short[][] {{10, 20}, {11, 40}};
    public byte bossAnimFrame = 0;
    public byte bossAnimDelay = 3;
    public byte bossAnimStep = 0;
    public short bossY;
    public byte currentCursor;
    public static byte defaultScrollSpeed = -1;
    public static short bottomLimit = 125;
    public byte hurtTimer;
    public String[] menuLabels;
    public byte menuSel;
    public byte menuCount;
    public int backColor;
    public int accentColor;
    public int respawnCount;
    public String failMessage;
    public byte bits;
    public int charges;
    public byte currentObject;
    public byte contactType;
    public short fireCooldown;
    private short[][] frameOffsets;
    public int damageAmount;
    public boolean busy;
    public int dialogState;
    public int dialogTick;
    public final byte[][] frameLayout;
    private short[][] decorations;

    public GameCanvas() {
        this.bossY = bottomLimit;
        this.currentCursor = defaultScrollSpeed;
        this.hurtTimer = 0;
        this.menuLabels = new String[] {"Setting", "Help", "Save", "Return", "Back To Menu"};
        this.menuSel = 0;
        this.menuCount = 0;
        this.backColor = 16445912;
        this.accentColor = 1185833;
        this.respawnCount = 0;
        this.failMessage = "You fail to complete the tasks!";
        this.bits = -1;
        this.charges = 0;
        this.currentObject = -1;
        this.contactType = -1;
        this.fireCooldown = 0;
        this.frameOffsets = new short[][] {{0, 0, -8, -8, -7, 0, 1, 0, -5, 0, 1, 0, -5, 0, 1, 0, 0, -12, -33, -8, -9, -4, -4, 2, -6, 4, 4}, {0, 0, -3, -3, 6, -6, -1, -6, -10, -6, -1, -7, -11, -7, -3, -18, -15, 0, 0, 8, -8, 0, 0, -8, -1, -7, -7}};
        this.busy = false;
        this.dialogState = 0;
        this.dialogTick = 0;
        this.frameLayout = new byte[][] {{0, 0, 6, 24}, {7, 0, 16, 24}, {24, 0, 11, 24}, {36, 0, 15, 37}, {52, 3, 7, 24}, {60, 0, 20, 27}};
        this.decorations = new short[][] {{0, 1, 58}, {1, 7, 58}, {4, 23, 58}, {3, 30, 58}, {3, 45, 73}, {3, 60, 88}, {3, 75, 103}, {5, 90, 117}, {1, 110, 120}, {4, 126, 120}, {1, 133, 120}, {2, 149, 120}};
        busy2 = true;
        hitCount = 8888;
        startTime = System.currentTimeMillis() + 3000L;
        screenWidth = 240;
        screenHeight = 320;
        tileHeight = 16;
        tileWidth = 16;
        setFullScreenMode(true);
        charWidth = (short)font.stringWidth("\u56fd");

        if (charWidth <= 0)
            charWidth = 18;


        try {
            actionTable = Animation.loadTable("/bf/a");
            activeTable = Animation.loadTable("/activel/l");
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("load action failed");
        }


        ensureSaveStore();
        hud = new HudRenderer(this);
        hud.init();
        (new Thread(this)).start();
    }

    @Override
    public final void paint(Graphics graphics) {
        applyShake(graphics);
        drawScreen(graphics);
        restoreShake(graphics);
    }



    public final void run() {
        initLogoPaths();
        changeScreen((byte)0, (byte)0, false);
        entityManager = new TrigerManager(this);
        while (busy2) {
            try {
                repaintCanvas();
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

        if (FrostMIDlet.instance != null) {
            FrostMIDlet.instance.destroyApp(true);
        }
    }

    private void repaintCanvas() {
        repaint();
        serviceRepaints();
    }

    private static int randomRange(int min, int max) {
        int nextInt;
        if ((nextInt = random.nextInt()) < 0) {
            nextInt = -nextInt;
        }

        int result;
        return result = nextInt % (max + 1 - min) + min;
    }

    private void startShake(byte frames, boolean flipY, boolean flipX) {
        if (frames > 0) {
            keyCode = frames;
            shakeFlipX = flipX;
            shakeFlipY = flipY;
            shaking = true;
        }

    }

    private void applyShake(Graphics graphics) {
        keyCode--;
        if (keyCode < 0) {
            shaking = false;
            shakeFlipX = false;
            shakeFlipY = false;
        }

        if (shaking) {
            if (shakeFlipX) {
                saveData[2] += randomRange(0, 2);
                if (saveData[2] >= saveData[0]) {
                    shakeFlipX = false;
                }
            } else {
                saveData[2] -= randomRange(0, 2);
                if (saveData[2] <= -saveData[0]) {
                    shakeFlipX = true;
                }
            }

            if (shakeFlipY) {
                saveData[3] += randomRange(0, 2);
                if (saveData[3] >= saveData[1]) {
                    shakeFlipY = false;
                }
            } else {
                saveData[3] -= randomRange(0, 2);
                if (saveData[3] <= -saveData[1]) {
                    shakeFlipY = true;
                }
            }

            graphics.translate(saveData[3], saveData[2]);
        }

    }

    private void restoreShake(Graphics graphics) {
        if (shaking) {
            graphics.translate(-saveData[3], -saveData[2]);
        }

    }

    private void drawScreen(Graphics graphics) {
        this.graphics = graphics;
        switch(elapsed) {
            case 0:
                drawStartup(this.graphics);
                return;
            case 1:
                paintState(this.graphics);
                return;
            case 2:
                drawState(this.graphics);
                return;

            case 4:
                paintGameOver(this.graphics);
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
        resumeMusic = musicOn;
        if (musicOn) {
            stopMusic();
        }

        if (elapsed == 2) {
            deathCount = 1;
            menuSel = 0;
        }


        keyState = 0;
        hitCount = 0;
        lastActionKey = 0;
    }

    public static void drawSprite(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int w, int h, int mode) {
        if (mode == 0) {
            if (rectsOverlap(x, y, w, h, 0, 0, screenWidth, screenHeight)) {
                drawAnchoredImage(graphics, x, y, image, srcX, srcY, w, h, 20);
            }
        } else if (mode == 1) {
            graphics.setClip(x, y, w, h);
            graphics.drawImage(image, x - (image.getWidth() - srcX) + w, y - srcY - image.getHeight()/2, 0);
        }

        resetClip(graphics);
    }

    private static void resetClip(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    private void handleSubmit() {
        switch(elapsed) {
            case 2:
                switch(deathCount) {
                    case 0:
                        this.handleKeys();
                        switch(hitCount) {
                            case -6:
                                deathCount = 1;
                                hitCount = 8888;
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
                    case 35:
                        return 128;
                    case 42:
                        return 512;
                    case 48:
                        return 48;
                    case 49:
                        return 49;
                    case 50:
                        return 1;
                    case 51:
                        return 51;
                    case 52:
                        return 4;
                    case 53:
                        return 16;
                    case 54:
                        return 8;
                    case 56:
                        return 2;
                    default:
                        return 0;
                }
        }
    }

    private void setKeyState(int key, boolean pressed) {
        hitCount = key;
        if (pressed) {
            if (key == 1 || key == 2 || key == 4 || key == 8) {
                keyState = key;
                hitCount = key;
            }

            if (key == 48 || key == 16 || key == 128 || key == 512) {
                lastActionKey = key;
            }

            if (key == 49 || key == 51) {
                return;
            }
        } else {
            if (key == 1 || key == 2 || key == 4 || key == 8) {
                keyState = 0;
            }

            if (key == 48 || key == 16 || key == 128 || key == 512) {
                lastActionKey = 0;
            }

            hitCount = 0;
        }

    }

    private static Image loadImage(String path) {
        Image image;
        try {
            image = Image.createImage(path);
            return image;
        } catch (Exception ex) {
            System.out.println(new StringBuffer(String.valueOf(path)).append("can not load").toString());
            return null;
        }
    }

    private void playMusic(String path) {
        try {
            music = Manager.createPlayer((this.getClass()).getResourceAsStream(path), "audio/midi");
            (music).realize();
            (music).prefetch();
            music.setLoopCount(-1);
            VolumeControl control;
            (control = (VolumeControl)(music).getControl("VolumeControl")).setLevel(70);
        } catch (Exception ex) {
        }
    }

    private void startMusic() {
        if (musicOn) {
            try {
                (music).start();
            } catch (Exception ex) {
            }

        }
    }

    private void stopMusic() {
        try {
            (music).stop();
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
        graphics.drawString("game setting", screenWidth >> 1, 30, 33);
        graphics.drawLine((screenWidth >> 1) - 40, 33, (screenWidth >> 1) + 40, 33);
        int top = 38 + (screenHeight - 38 - 9 - lineHeight * 4 - 10) >> 1;
        graphics.setColor(10011633);
        graphics.drawString("voice setting", screenWidth >> 1, top, 17);
        graphics.drawString("volume setting", screenWidth >> 1, top + lineHeight * 2 + 10, 17);
        if (settingSel == 0) {
            graphics.setColor(13743641);
        } else {
            graphics.setColor(10011633);
        }

        graphics.drawString(musicOn ? "Close" : "Open", screenWidth >> 1, top + lineHeight, 17);
        if (settingSel == 1) {
            graphics.setColor(13743641);
        } else {
            graphics.setColor(10011633);
        }

        graphics.drawString((new StringBuffer(String.valueOf(loadedCount))).toString(), screenWidth >> 1, top + lineHeight * 3 + 10, 17);
        if (image != null) {
            drawAnchoredImage(graphics, (screenWidth >> 1) - 15, top + lineHeight * 3 + 10 + 2, image, 10, 0, 5, 10, 20);
            drawAnchoredImage(graphics, (screenWidth >> 1) + 10, top + lineHeight * 3 + 10 + 2, image, 15, 0, 5, 10, 20);
            if (settingSel == 0) {
                drawAnchoredImage(graphics, (screenWidth >> 1) - charWidth * 2, top + 2, image, 20, 0, 19, 10, 24);
            } else {
                drawAnchoredImage(graphics, (screenWidth >> 1) - charWidth * 2, top + lineHeight * 2 + 10 + 2, image, 20, 0, 19, 10, 24);
            }
        }

        graphics.setColor(16776845);
        if (settingSel == 0) {
            graphics.drawString("Modify", screenWidth - 14, screenHeight - 8, 40);
        }

        graphics.drawString("Back", 14, screenHeight - 8, 36);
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
                if (settingSel == 1 && loadedCount > 0) {
                    loadedCount--;
                    VolumeControl control;
                    (control = (VolumeControl)(music).getControl("VolumeControl")).setLevel(loadedCount);
                }
                break;
            case 8:
                if (settingSel == 1 && loadedCount < 99) {
                    loadedCount++;
                    VolumeControl control;
                    (control = (VolumeControl)(music).getControl("VolumeControl")).setLevel(loadedCount);
                }
        }
        return false;
    }

    private void loadImageAt(int index) {
        if (imagePaths[index] != "" && imagePaths[index] != null) {
            images[index] = loadImage(imagePaths[index]);
        }

    }

    private void releaseImages() {
        if (images != null) {
            for(int i = images.length - 1; i >= 0; i--) {
                if (images[i] != null) {
                    images[i] = null;
                }
            }

            System.gc();
        }
    }

    public final void changeScreen(byte screen, byte subState, boolean flag) {
        nextScreen = screen;
        bossState = subState;
        releaseImages();
        images = new Image[imagePaths.length];
        if (flag) {
            bossHp = 0;
            loadTotal = (short)imagePaths.length;
            elapsed = 7;
        } else {
            for(int i = 0; i < imagePaths.length; i++) {
                loadImageAt(i);
            }

            applyNextScreen();
        }
    }

    private void showLoading(byte screen, byte subState) {
        nextScreen = screen;
        bossState = subState;
        releaseImages();
        images = new Image[imagePaths.length];
        bossVisible = true;
        bossHp = 0;
        loadTotal = (short)imagePaths.length;
        elapsed = 7;
        background = loadImage("/loading.png");
    }

    private void drawLoading(Graphics graphics) {
        if (bossVisible) {
            if (bossHp == 0) {
                graphics.drawImage(background, 0, 0, 20);
                background = null;
            }

            graphics.setColor(16711680);
            graphics.setColor(16777215);
            graphics.drawRect(screenWidth / 5, 168, screenWidth * 3 / 5, 7);
            graphics.setColor(15248512);
            graphics.fillRect(screenWidth / 5 + 2, 170, (screenWidth * 3 / 5 - 3) * bossHp / loadTotal, 4);
        } else {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.setColor(15248512);
            graphics.setFont(font);
            graphics.drawString("Loding.....", screenWidth / 5 + 2, screenHeight / 2, 36);
            graphics.setColor(16777215);
            graphics.drawRect(screenWidth / 5, screenHeight / 2 + 4, screenWidth * 3 / 5, 5);
            graphics.setColor(15248512);
            graphics.fillRect(screenWidth / 5 + 2, screenHeight / 2 + 4 + 2, (screenWidth * 3 / 5 - 3) * bossHp / loadTotal, 2);
        }

        if (bossHp >= loadTotal) {
            applyNextScreen();
        } else {
            loadImageAt(bossHp);
        }

        bossHp++;
    }

    private void applyNextScreen() {
        elapsed = nextScreen;
        deathCount = bossState;
        bossVisible = false;
    }



    private void initLogoPaths() {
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
        animFrame2 = 0;
        cursorY = 0;
        respawnCount = 0;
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

}
