import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    public static Random random = new Random();
    public static int screenWidth;
    public static int screenHeight;
    public static int tileWidth;
    public static int tileHeight;
    public static short cameraX = 0;
    public static short cameraY = 0;
    public Font smallFont = Font.getFont(0, 0, 8);
    public Font font = Font.getFont(0, 0, 0);
    public short lineHeight = (short) (smallFont.getHeight() + 2);
    public short charWidth = 0;
    public static boolean busy2;
    public int counter2;
    private int animFrame2 = 0;
    private int cursorY = 0;
    public short level2;
    public short levelStep;
    private short mapWidth = 0;
    private short mapHeight = 0;
    public byte[][] mapData = null;
    public short moveSpeed = 4;
    public byte attackPower2 = 5;
    public short ammo2 = 0;
    public byte playerState = 1;
    public byte action = 0;
    public short jumpSpeed = 12;
    public short[][] effects = new short[35][7];
    public short[][] bullets = new short[30][14];
    public short[][] animations = new short[20][6];
    public short[][] objects = new short[70][8];
    public short[][] backgrounds = new short[50][5];
    public short[][] effects2 = new short[20][5];
    public int elapsed;
    public int deathCount = 0;
    public int hitCount = 0;
    public TrigerManager entityManager;
    public String helpText = "Frank Castle is a descendant of the original owner, but his" +
            "ancestors endured an ancient curse," +
            "ancestral soul was being detained in the castle." +
            "Frank curse so he decided to untie and remove the " +
            "ancestors of the soul was being detained." +
            "+4/Left" +
            "backspace6/Rightshifted to right# " +
            "jump5/middle button" +
            "attack2/Up" +
            "elevator upward.8/Down" +
            "elevator downward* Use magic" +
            "0 switch magic";
    public HudRenderer hud;
    public boolean musicOn;
    public Image[] images;
    public String[] imagePaths;
    public int fadeTimer;
    public boolean flashing;
    public byte backgroundMode;
    public byte level;
    public byte[] animFrames;
    public short backgroundOffset;
    public short bgY;
    public int clearColor;
    public int aliveCount;
    public int playerX;
    public int playerY;
    public byte charMode;
    public short attackX;
    public short health2;
    public short maxHealth;
    public short attackPower;
    public short attackSpeed;
    public short enemyH;
    public short bossX;
    public byte animFrame;
    public String[][] dialogLines;
    public byte bossAnimFrame;
    public byte bossAnimDelay;
    public byte bossAnimStep;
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
    public static final short[][] frameBounds;
    public static final short[] frameDelays;
    public String failMessage;
    public int ammo;
    public int dashTimer;
    public int bombs;
    public int bonusLevel;
    public byte bits;

    private void paintState(Graphics g) {
        int tmp2;
        if (this.backgroundOffset-- <= -75) {
            this.backgroundOffset = 0;
        }
        switch (this.deathCount) {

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
                if (drawSettings(g, this.images[8], this.hitCount)) {
                    this.animFrame2 = 0;
                    this.deathCount = -3;
                    setTransitionStyle((short) 16, -1, 0xffffff);
                    this.hitCount = 0;
                }
                this.hitCount = 0;
            }
            break;
            case 3: //帮助
                switch (this.hud.drawChoice(g, this.helpText, "HELP", this.hitCount, "", "BACK")) {
                    case 1:
                        this.animFrame2 = 0;
                        this.deathCount = -3;
                        setTransitionStyle((short) 16, -1, 0xffffff);
                }
                break;
            case 4: // 关于
                switch (this.hud.drawChoice(g, this.aboutText, "ABOUT", this.hitCount, "", "BACK")) {
                    case 1:
                        this.animFrame2 = 0;
                        this.deathCount = -3;
                        setTransitionStyle((short) 16, -1, 0xffffff);
                }
                break;
            case 5:
                if (this.musicOn) {
                    this.musicOn = false;
                    stopMusic();
                }
                busy2 = false;
                break;
            case -1: {
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.setColor(0);
                for (tmp2 = 0; tmp2 < 6; ++tmp2) {
                    g.drawImage(this.images[3], tmp2 * 75 + this.backgroundOffset, 0, 20);
                }
                g.drawImage(this.images[4], 94, 189, 20);
                g.drawImage(this.images[5], 0, 45, 20);
                g.drawImage(this.images[6], 0, 85, 20);

                if (this.level <= 1) {
                    tmp2 = 92 - this.animFrame2;
                    this.drawAnchoredImage(g, 97, 228 + this.animFrame2 - 12, this.images[1], 0, 0, 48, tmp2, 20);
                    this.animFrame2 += 2;
                    if (this.animFrame2 >= 92) {
                        this.deathCount = this.level;
                    }
                } else if (this.paintIrisTransition(g, false)) {
                    this.deathCount = this.level;
                }
            }
            break;

            case -2: {
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.setColor(0);
                g.drawImage(this.images[1], 97, 228, 20);
                for (tmp2 = 0; tmp2 < 6; ++tmp2) {
                    if (this.backgroundMode == 1 || this.backgroundMode == 3) {
                        g.drawImage(this.images[9], tmp2 * 75 + this.backgroundOffset, 0, 20);
                        continue;
                    }
                    g.drawImage(this.images[3], tmp2 * 75 + this.backgroundOffset, 0, 20);
                }
                g.drawImage(this.images[4], 94, 189, 20);
                g.drawImage(this.images[5], 0, 45, 20);
                if (GameCanvas.random.nextInt() % 10 == 1 && !this.flashing) {
                    this.flashing = true;
                    for (int i = 0; i < 3; ++i) {
                        this.initLightning();
                    }
                }
                if (this.flashing) {
                    this.drawLightning(g);
                }
                g.drawImage(this.images[6], 0, 85, 20);
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                this.drawAnchoredImage(g, 89, 261, this.images[2], 0, this.level * 18, 60, 18, 20);
                this.drawAnchoredImage(g, 70, 265, this.images[0], 0, this.animFrames[0] * 7, 15, 7, 20);
                this.drawAnchoredImage(g, 149, 265, this.images[0], 16, this.animFrames[0] * 7, 15, 7, 20);
                if (this.animFrames[1]++ > 1) {
                    this.animFrames[1] = 0;
                    if (this.animFrames[0]++ > 2) {
                        this.animFrames[0] = 0;
                    }
                }
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                this.drawAnchoredImage(g, 89, 261, this.images[2], 0, this.level * 18, 60, 18, 20);
                g.drawImage(this.images[7], 14, 20, 20);

                switch (this.hitCount) {
                    case 1: {
                        this.level = (byte) ((this.level - 1 + 6) % 6);
                    }
                    break;
                    case 2: {
                        this.level = (byte) (++this.level % 6);
                    }
                    break;
                    case -6:
                    case 16:
                        this.animFrame2 = 0;
                        this.deathCount = -1;
                        if (this.level > 1) {
                            this.setTransitionStyle((short) 16, -1, 0xffffff);
                        }
                        this.fadeTimer = 0;
                        break;
                }
                if (this.hitCount != 0) {
                    this.hitCount = 0;
                }
            }
            break;

            case -3: {
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.setColor(0);
                g.drawImage(this.images[1], 97, 228, 20);
                for (tmp2 = 0; tmp2 < 6; ++tmp2) {
                    g.drawImage(this.images[3], tmp2 * 75 + this.backgroundOffset, 0, 20);
                }
                g.drawImage(this.images[4], 94, 189, 20);
                g.drawImage(this.images[5], 0, 45, 20);
                g.drawImage(this.images[6], 0, 85, 20);
                if (this.paintIrisTransition(g, true)) {
                    this.deathCount = -2;
                }
            }
        }
    }

    private void setTransitionStyle(short cellSize, int bgColor, int fillColor) {
        this.bgY = cellSize;
        this.animFrame2 = 0;
        this.clearColor = bgColor;
        this.aliveCount = fillColor;
    }

    // Draws a grid of squares that shrink (isIn) or grow; returns true once the transition is done.
    private boolean paintIrisTransition(Graphics g, boolean isIn) {
        int rows = GameCanvas.screenHeight / this.bgY;
        int cols = GameCanvas.screenWidth / this.bgY;

        if (GameCanvas.screenHeight % this.bgY != 0) {
            rows++;
        }
        if (GameCanvas.screenWidth % this.bgY != 0) {
            cols++;
        }
        if (this.clearColor >= 0) {
            g.setColor(this.clearColor);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }

        g.setColor(this.aliveCount);

        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                if (isIn) {
                    g.fillRect(c * this.bgY + this.animFrame2, r * this.bgY + this.animFrame2, this.bgY - this.animFrame2 * 2, this.bgY - this.animFrame2 * 2);
                } else {
                    g.fillRect(c * this.bgY + this.bgY - this.animFrame2, r * this.bgY + this.bgY - this.animFrame2, this.animFrame2 * 2, this.animFrame2 * 2);
                }
            }
        }

        this.animFrame2++;

        if (this.bgY - this.animFrame2 * 2 < 0) {
            return true;
        }
        return false;
    }

    private void paintSettingsList(Graphics g, int y, String[][] list) {
        drawBorderedBox(g, 4, y, GameCanvas.screenWidth - 8, 50, 3432563);
        drawBorderedBox(g, 4, 120, GameCanvas.screenWidth - 8, this.lineHeight * 2 + 10, 3432563);

        int visible;
        g.setFont(this.font);

        for (visible = this.bossAnimStep; visible < list.length && visible < 4 + this.bossAnimStep; visible++) {
            if (this.bossAnimFrame == visible) {
                g.setColor(0xd1b619);
            } else {
                g.setColor(0);
            }
            g.drawString(list[visible][0], 30,
                    y + 5 + this.lineHeight * (visible - this.bossAnimStep), Graphics.TOP | Graphics.LEFT);
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.setClip(0, GameCanvas.bottomLimit, GameCanvas.screenWidth, 2 * this.lineHeight);
        int charsPerLine = (GameCanvas.screenWidth - 26) / this.charWidth;
        int totalChars = list[this.bossAnimFrame][1].length();
        int totalLines = totalChars / charsPerLine;
        if (totalChars % charsPerLine != 0) {
            totalLines++;
        }
        // Description longer than two lines scrolls up and down inside the clip
        if (totalLines > 2) {
            if (this.currentCursor < 0) {
                if (this.bossY + (totalLines - 2) * this.lineHeight <= GameCanvas.bottomLimit) {
                    this.currentCursor = (byte) (-this.currentCursor);
                } else {
                    this.bossY += this.currentCursor;
                }
            } else if (this.bossY > GameCanvas.bottomLimit) {
                this.currentCursor = (byte) (-this.currentCursor);
            } else {
                this.bossY += this.currentCursor;
            }
        }
        this.drawWrappedText(g, list[this.bossAnimFrame][1], 10,
                this.bossY, GameCanvas.screenWidth - 26, 0xffffd9);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    private void paintSubScreen(Graphics g) {
        int i;
        switch (this.menuSel) {
            case 0: {
                drawBorderedBox(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 3432563);
                for (i = 0; i < 3; i++) {
                    int tabY = 13;
                    if (this.menuCount == i) {
                        tabY = 0;
                    }
                    this.drawAnchoredImage(g, 43 + i * 30, 9, this.images[25], i * 25, tabY, 25,
                            13, Graphics.TOP | Graphics.LEFT);
                }

                switch (this.menuCount) {
                    case 0: {
                        this.drawStats(g);
                        break;
                    }
                    case 1: {
                        this.paintSettingsList(g, 56, this.dialogLines);
                        this.drawMessage(g, 25);
                        this.drawShadowText(g, "Setup", 6,
                                GameCanvas.screenHeight - this.lineHeight - 6, this.accentColor, this.backColor,
                                Graphics.TOP | Graphics.LEFT);
                        switch (this.hitCount) {
                            case 2: {
                                this.bossY = GameCanvas.bottomLimit;
                                this.currentCursor = (byte) (this.defaultScrollSpeed);
                                this.bossAnimFrame++;
                                if (this.bossAnimFrame > this.dialogLines.length - 1) {
                                    this.bossAnimStep = 0;
                                    this.bossAnimFrame = 0;
                                }

                                if (this.bossAnimFrame >= this.bossAnimStep + this.bossAnimDelay - 1) {
                                    this.bossAnimStep = (byte) (this.bossAnimFrame - this.bossAnimDelay + 1);
                                }

                                this.hitCount = 0;
                                break;
                            }
                            case -6:
                            case 16: {
                                this.animFrame = this.bossAnimFrame;
                                this.showMessage((short) 10, "Set success");
                                break;
                            }
                            case 1: {
                                this.bossAnimFrame--;
                                this.bossY = GameCanvas.bottomLimit;
                                this.currentCursor = (byte) (this.defaultScrollSpeed);
                                if (this.bossAnimFrame < this.bossAnimStep) {
                                    this.bossAnimStep = this.bossAnimFrame;
                                }
                                if (this.bossAnimFrame < 0) {
                                    this.bossAnimStep = 0;
                                    this.bossAnimFrame = (byte) (this.dialogLines.length - 1);
                                    if (this.bossAnimDelay < this.dialogLines.length) {
                                        this.bossAnimStep = (byte) (this.dialogLines.length - this.bossAnimDelay);
                                    }
                                }
                                this.hitCount = 0;
                                break;
                            }
                        }
                        break;
                    }
                    case 2: {
                        useMediumFont(g);
                        this.counter2 = 0;
                        while (this.counter2 < 5) {
                            int x = 47;
                            int y = 17;
                            int shadow = 0x555500;
                            int color = 0xFFFFFF;
                            if (this.counter2 == this.hurtTimer) {
                                shadow = 0xd1b619;
                            }
                            this.drawShadowText(g, this.menuLabels[this.counter2],
                                    GameCanvas.screenWidth / 2, x + this.counter2 * y,
                                    color, shadow, Graphics.TOP | Graphics.HCENTER);

                            this.counter2++;
                        }

                        this.drawShadowText(g, "Determined", GameCanvas.screenWidth - 6, GameCanvas.screenHeight - this.lineHeight - 6, 0xd1b619, 0xffffff, Graphics.TOP | Graphics.RIGHT);
                        this.drawMessage(g, 25);
                        switch (this.hitCount) {

                            case 2: {
                                this.hurtTimer++;
                                if (this.hurtTimer > 4) {
                                    this.hurtTimer = 0;
                                }
                                this.hitCount = 0;
                                break;
                            }
                            case -6:
                            case 16: {
                                switch (this.hurtTimer) {
                                    case 0: {

                                        this.menuSel = 1;
                                        break;
                                    }
                                    case 1: {
                                        this.menuSel = 2;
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
                                        this.deathCount = 0;
                                        break;
                                    }
                                    case 4: {
                                        this.initCoverPaths();
                                        this.changeScreen((byte) 1, (byte) (-2), false);
                                        break;
                                    }
                                }
                                this.hitCount = 0;
                                break;
                            }
                            case 1: {
                                this.hurtTimer--;
                                if (this.hurtTimer < 0) {
                                    this.hurtTimer = 4;
                                }
                                this.hitCount = 0;
                                break;
                            }
                        }
                        break;
                    }
                }
                this.drawShadowText(g, "return", 6, GameCanvas.screenHeight - this.lineHeight - 6, 0xd1b619, 0xffffff, Graphics.TOP | Graphics.LEFT);

                switch (this.hitCount) {
                    case -7: {
                        this.deathCount = 0;
                        this.hitCount = 0;
                        break;
                    }
                    case 4: {
                        this.menuCount--;
                        if (this.menuCount < 0) {
                            this.menuCount = 2;
                        }
                        this.hitCount = 0;
                        break;
                    }
                    case 8: {
                        this.menuCount++;
                        if (this.menuCount > 2) {
                            this.menuCount = 0;
                        }
                        this.hitCount = 0;
                        break;
                    }
                }
                break;
            }
            case 1: {
                if (this.drawSettings(g, null, this.hitCount)) {
                    this.menuSel = 0;
                    this.hitCount = 0;
                }
                this.hitCount = 0;
                break;
            }
            case 2: {
                switch (this.hud.drawChoice(g, this.helpText, "Help", this.hitCount, "", "Back")) {
                    case 1: {
                        this.animFrame2 = 0;
                        this.menuSel = 0;
                        break;
                    }
                }
                break;
            }
        }
    }

    private void paintIntroSequence(Graphics g) {
        int heroY = 312 - this.respawnCount;
        switch (this.deathCount) {
            case 0: {

                this.drawAnchoredImage(g, 0, 0, this.images[1], 0, this.respawnCount,
                        240, GameCanvas.screenHeight, 20);
                g.drawImage(this.images[2], GameCanvas.screenWidth, 0, 24);
                g.drawImage(this.images[3], 0, 385 - this.respawnCount, 20);

                this.drawAnchoredImage(g, 48, heroY, this.images[0], 75, 0, 32, 36, Graphics.TOP | Graphics.LEFT);
                this.drawAnchoredImage(g, 45, heroY + 36, this.images[0], this.animFrame2 / 3 * 36, 36, 36, 21, Graphics.TOP | Graphics.LEFT);
                this.drawAnchoredImage(g, 2, heroY + 57, this.images[0], 0, 0, 75, 35, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.images[4], GameCanvas.screenWidth, 338 - this.respawnCount, 24);
                this.animFrame2 = ++this.animFrame2 % 9;
                this.respawnCount += 2;
                if (this.respawnCount + GameCanvas.screenHeight >= this.images[1].getHeight()) {
                    this.respawnCount = this.images[1].getHeight() - GameCanvas.screenHeight;
                    cursorY++;
                }

                if (cursorY > 15) {
                    cursorY = 0;
                    this.deathCount = 1;
                }
                break;
            }
            case 1: {
                this.drawAnchoredImage(g, 0, 0, this.images[1], 0, this.respawnCount,
                        240, GameCanvas.screenHeight, 20);
                g.drawImage(this.images[2], GameCanvas.screenWidth, 0, 24);
                g.drawImage(this.images[3], 0, 385 - this.respawnCount, 20);
                this.drawAnchoredImage(g, 48, heroY, this.images[0], 75, 0, 32, 36, Graphics.TOP | Graphics.LEFT);
                this.drawAnchoredImage(g, 45, heroY + 36, this.images[0], this.animFrame2 / 3 * 36, 36, 36, 21, Graphics.TOP | Graphics.LEFT);
                this.drawAnchoredImage(g, 2, heroY + 57, this.images[0], 0, 0, 75, 35, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.images[4], GameCanvas.screenWidth, 338 - this.respawnCount, 24);
                short frame = GameCanvas.frameDelays[this.cursorY / 3];
                this.drawAnchoredImage(g, GameCanvas.screenWidth - this.images[4].getWidth() + GameCanvas.frameBounds[frame][0], 338 - this.respawnCount + GameCanvas.frameBounds[frame][1], this.images[9], GameCanvas.frameBounds[frame][2], GameCanvas.frameBounds[frame][3], GameCanvas.frameBounds[frame][4], GameCanvas.frameBounds[frame][5], 20);
                g.drawImage(this.images[4], GameCanvas.screenWidth, 338 - this.respawnCount, 24);
                this.animFrame2 = ++this.animFrame2 % 9;
                ++this.cursorY;
                if (this.cursorY >= GameCanvas.frameDelays.length * 3) {
                    this.animFrame2 = 0;
                    this.cursorY = 0;
                    this.respawnCount = 0;
                    this.deathCount = 2;
                }
                break;
            }
            case 2: {
                this.drawAnchoredImage(g, 0, 0, this.images[1], 0, 200, 240,
                        GameCanvas.screenHeight, 20);
                g.setColor(0);
                g.fillRect(0, 0, GameCanvas.screenWidth, 110);
                g.fillRect(0, 175, GameCanvas.screenWidth, GameCanvas.screenHeight - 110 - 65);
                g.drawImage(this.images[6], 0, 110, 20);
                this.drawAnchoredImage(g, GameCanvas.screenWidth, 110, this.images[2], 0,
                        this.images[2].getHeight() - 65, 108, 65, Graphics.TOP | Graphics.RIGHT);
                g.drawImage(this.images[5], this.respawnCount, 111, 20);
                this.respawnCount += 2;
                if (this.respawnCount + this.images[5].getWidth() >= GameCanvas.screenWidth) {
                    this.respawnCount = GameCanvas.screenWidth - this.images[5].getWidth();
                }
                if (this.respawnCount >= GameCanvas.screenWidth - this.images[5].getWidth()) {
                    ++this.animFrame2;
                    if (this.animFrame2 < 2) {
                        this.drawAnchoredImage(g, this.respawnCount + 20, 144, this.images[8], 40, 15, 6, 2, 20);
                    } else {
                        this.drawAnchoredImage(g, this.respawnCount + 20, 144, this.images[8], 47, 15, 6, 2, 20);
                    }
                }
                if (this.animFrame2 >= 10) {
                    this.deathCount = 3;
                    this.respawnCount = 0;
                    this.animFrame2 = 0;
                }
                break;
            }
            case 3: {
                g.setColor(0);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.drawImage(this.images[7], 14, 110, 20);
                int sx = 0;
                int sy = 0;
                if (this.animFrame2 < 3) {
                    sx = 0;
                    sy = 0;
                } else if (this.animFrame2 < 12) {
                    sx = this.animFrame2 / 3 - 1;
                    sy = 0;
                } else if (this.animFrame2 < 21) {
                    sx = 2;
                    sy = this.animFrame2 / 3 - 4;
                } else if (this.animFrame2 < 24) {
                    sx = 2;
                    sy = 0;
                }

                this.drawAnchoredImage(g, 93, 137, this.images[8], sx * 10 + 40, 0, 10, 10, 20);
                this.drawAnchoredImage(g, 137, 137, this.images[8], sx * 10 + 70, 0, 10, 10, 20);
                this.drawAnchoredImage(g, 114, 121, this.images[8], sy * 12, 0, 12, 17, 20);
                if (this.animFrame2 == 23) {
                    this.deathCount = 4;
                    this.respawnCount = 0;
                    this.animFrame2 = 0;
                }
                ++this.animFrame2;
                break;
            }
            case 4: {
                g.setColor(0xFFFFFF);
                g.fillRect(0, 145 - this.animFrame2 * 2, GameCanvas.screenWidth,
                        this.animFrame2 * 2 + this.animFrame2 * 2 * (GameCanvas.screenHeight - 110 - 35) / 145);
                if (145 - this.animFrame2 * 2 <= 0) {
                    this.clearPaths();
                    this.changeScreen((byte) 5, (byte) 1, false);
                } else {
                    ++this.animFrame2;
                }
            }
        }

        g.setColor(0xFFFFFF);
        g.drawString("Skip", 40, GameCanvas.screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);

        switch (this.hitCount) {
            case -7: {
                this.clearPaths();
                changeScreen((byte) 5, (byte) 1, false);
                break;
            }
        }
        this.hitCount = 0;
    }

    private void resetPlayerState() {
        this.ammo = 0;
        this.dashTimer = 0;
        this.ammo2 = 0;
        this.bonusLevel = 0;
        this.bombs = 0;
        GameCanvas.cameraX = 0;
        GameCanvas.cameraY = 0;
        this.playerState = 1;
        this.action = 0;
    }

    private void paintGameOver(Graphics g) {
        switch (this.hud.drawChoice(g, this.failMessage, "GAME OVER", this.hitCount, "", "BACK")) {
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
            this.level = 0;
            this.hitCount=8888;
        }
    }

    private void runLevelSetup() {
        switch (this.deathCount) {
            case 1: {
                this.attackX = 0;
                this.resetPlayerState();
                this.maxHealth = (short) (100);
                this.health2 = this.maxHealth;
                this.bossX = 0;
                this.enemyH = 0;
                this.attackPower2 = 5;
                this.attackSpeed = 30;
                this.attackPower = 2;
                this.jumpSpeed = 12;
                this.charMode = 0;
                this.startStage((byte) 0, 48, 48, (byte) 1, true);
                break;
            }
            case 2: {
                if (this.loadGame()) {
                    this.ammo = 0;
                    this.dashTimer = 0;
                    this.startStage((byte) this.level2, this.playerX, this.playerY, (byte) 1, true);
                    this.attackX = 0;
                    break;
                }
                this.deathCount = 1;
                break;
            }
            case 3: {
                this.animFrame2 = 0;
                if (this.images.length == this.imagePaths.length) {
                    this.loadImageSet((byte) this.levelStep, (byte) this.level2, this.entityManager);
                    this.deathCount = 4;
                } else {
                    this.deathCount = 5;
                }
                System.gc();
                break;
            }
            case 4: {
                this.startStage((byte) this.level2, this.playerX, this.playerY, (byte) 1, false);
                break;
            }
            case 5: {
                this.startStage((byte) this.level2, this.playerX, this.playerY, (byte) 1, true);
            }
        }
    }

    // Reloads only the images whose paths differ between the two path sets.
    private void loadImageSet(byte pathTo, byte pathFrom, TrigerManager manager) {
        this.imagePaths = this.buildPaths(pathTo);
        int tmp = this.imagePaths.length;
        for (int i2 = 0; i2 < tmp; ++i2) {
            System.out.println(new StringBuffer().append("imagesPath[").append(i2).append(this.imagePaths[i2]).toString());
        }
        System.out.println(new StringBuffer().append(tmp).append(" length").toString());
        byte[] modified = new byte[tmp];
        String[] newRes = this.buildPaths(pathFrom);
        for (int i2 = 0; i2 < tmp; ++i2) {
            System.out.println(new StringBuffer().append("newRes[").append(i2).append("] ").append(newRes[i2]).toString());
        }
        System.out.println(new StringBuffer().append(newRes.length).append("newRes length").toString());
        for (int i2 = 0; i2 < tmp; ++i2) {
            if (newRes[i2].equals(this.imagePaths[i2])) {
                modified[i2] = 0;
            } else {
                modified[i2] = 1;
                this.images[i2] = null;
            }
        }
        System.gc();
        for (int j = 0; j < modified.length; ++j) {
            if (modified[j] == 1) {
                this.images[j] = loadImage(newRes[j]);
            }
        }
        this.imagePaths = newRes;
        System.gc();
    }

    private void startStage(byte mapIndex, int px, int py, byte initMessage, boolean load) {
        for (int i = 0; i < 35; ++i) {
            this.effects[i][0] = (short) (0);
        }
        for (int i = 0; i < 30; ++i) {
            this.bullets[i][0] = (short) (0);
        }
        for (int i = 0; i < 20; ++i) {
            this.animations[i][0] = (short) (0);
        }
        for (int i = 0; i < 70; ++i) {
            this.objects[i][0] = (short) (0);
        }
        for (int i = 0; i < 20; ++i) {
            this.effects2[i][0] = (short) (0);
        }
        for (int i = 0; i < 50; ++i) {
            this.backgrounds[i][0] = (short) (0);
        }
        for (int i = 0; i < 20; ++i) {
            this.animations[i][0] = (short) (0);
        }
        this.loadMap(mapIndex);
        this.playerX = px;
        this.playerY = py;
        this.level2 = (short) (mapIndex);
        this.ammo2 = (short) (0);
        this.playerState = 0;
        this.action = 0;
        // Center the camera on the player, clamped to the map bounds
        GameCanvas.cameraX = (short) (this.playerX - (GameCanvas.screenWidth >> 1));
        if (GameCanvas.cameraX < 0) {
            GameCanvas.cameraX = (short) (0);
        }
        if (GameCanvas.cameraX + GameCanvas.screenWidth > GameCanvas.tileWidth * this.mapWidth) {
            GameCanvas.cameraX = (short) (GameCanvas.tileWidth * this.mapWidth - GameCanvas.screenWidth);
        }
        GameCanvas.cameraY = (short) (this.playerY - (GameCanvas.screenHeight * 3 >> 1) / 2);
        if (GameCanvas.cameraY < 0) {
            GameCanvas.cameraY = (short) (0);
        }
        if (GameCanvas.cameraY + GameCanvas.screenHeight > GameCanvas.tileHeight * this.mapHeight) {
            GameCanvas.cameraY = (short) (GameCanvas.tileHeight * this.mapHeight - GameCanvas.screenHeight);
        }
        if (load) {
            this.loadPaths(mapIndex, this.entityManager);
            if (initMessage < 0) {
                this.changeScreen((byte) 2, (byte) 0, false);
            } else if (initMessage == 0) {
                this.changeScreen((byte) 2, (byte) 0, true);
            } else {
                this.showLoading((byte) 2, (byte) 0);
            }
        } else {
            this.elapsed = 2;
            this.deathCount = 0;
        }
    }
}
