import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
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
    public Font font = Font.getFont(0, 0, 0);
    public short charWidth = 0;
    private int cursorY = 0;
    public short level2;
    public short levelStep;
    private short mapWidth = 0;
    private short mapHeight = 0;
    public byte[][] mapData = null;
    public byte[][] collisionMap = null;
    public byte[][] collisionData = null;
    public short moveSpeed = 4;
    public short climbSpeed = 4;
    public short playerWidth = 36;
    public short playerHeight = 52;
    public byte attackPower2 = 5;
    public short ammo2 = 0;
    public byte playerState = 1;
    public byte action = 0;
    public byte facing = 0;
    public short gravity = 12;
    public short fallStep = 1;
    public short coins = 0;
    public short[][] effects = new short[35][7];
    public short[][] objects = new short[70][8];
    public int elapsed;
    public int deathCount = 0;
    public int hitCount = 0;
    public TrigerManager entityManager;
    public static int keyState = 0;
    public Image[] images;
    public int fadeTimer;
    public int playerX;
    public int playerY;
    public short attackX;
    public short health2;
    public short maxHealth;
    public short attackH;
    public short enemyX;
    public short attackPower;
    public short attackSpeed;
    public short enemyH;
    public short bossX;
    public byte animFrame;
    public short[][] animFrames2;
    private static int[][] colorBands;
    private boolean animating;
    private byte animStep;
    private static final String[] mapFileNames;
    public int ammo;
    public int dashTimer;
    public int bombs;
    public int bonusLevel;
    public byte bits;
    public int charges;
    public byte currentObject;
    public byte contactType;
    public int animationId;

    private void changeState(int i) {
        switch (i) {
            case 0:
                if (this.level2 < 28) {
                    this.level2++;
                    this.loadMap(this.level2);
                    this.elapsed = 2;
                    this.deathCount = 0;
                    return;
                }
                System.gc();
                this.elapsed = 6;
                this.deathCount = 0;
                return;
            case 1:
                this.level2--;
                this.loadMap(this.level2);
                this.resetLevel();
                cameraX = (short) ((this.mapWidth - 11) * 16);
                this.playerX = 128;
                this.playerY = screenWidth - 16;
                if (this.level2 == 3) {
                    this.playerY = screenHeight - 32;
                }
                this.facing = 1;
                this.elapsed = 2;
                this.deathCount = 0;
                return;
            case 2:
                if (this.attackX > 0) {
                    this.attackX--;
                    this.health2 = this.maxHealth;
                    this.playerState = 5;
                    this.facing = 0;
                    this.coins = 10;
                } else {
                    System.gc();
                    this.elapsed = 4;
                    this.deathCount = 0;
                    this.fadeTimer = 0;
                }
                for (int i1 = 0; i1 < 35; i1++) {
                    this.effects[i1][0] = 0;
                }
                return;
            case 3:
                System.gc();
                this.elapsed = 6;
                this.deathCount = 0;
                break;
            default:
                break;
        }
    }

    private void drawState(Graphics graphics) {
        switch (this.deathCount) {
            case 0:
                this.drawBackground(graphics);
                this.drawObjects(graphics);
                this.drawCharacters(graphics);
                this.updatePlayer(graphics);
                this.drawEffects(graphics);
                this.drawAnimations(graphics);
                this.drawSigns(graphics);
                this.scrollCamera();
                this.drawHud(graphics);
                graphics.setColor(16777215);
                return;
            case 1:
                this.paintSubScreen(graphics);
                return;
            case 2:
                if (!this.drawFrame(graphics)) {
                    if (this.animationId == 0) {
                        this.elapsed = 5;
                        this.deathCount = 3;
                        this.levelStep = 0;
                        this.level2 = 1;
                        this.playerX = 33 * tileWidth;
                        this.playerY = 7 * tileHeight;
                        return;
                    }
                    this.loadPaths((byte) this.level2, this.entityManager);
                    this.changeScreen((byte) 2, (byte) 0, true);
                    return;
                }
                break;
            case 3:
                this.drawEntry(graphics);
                break;
            default:
                break;
        }
    }

    private void drawStats(Graphics graphics) {
        useMediumFont(graphics);
        graphics.setColor(13743641);
        graphics.drawString(new StringBuffer("Rating：").append(this.enemyH).toString(), 10, 40, 20);
        graphics.drawString(new StringBuffer("Offensive strength：").append(this.attackPower2).toString(), 10, 60, 20);
        graphics.drawString(new StringBuffer("defend： ").append(this.attackPower).toString(), 10, 80, 20);
        graphics.drawString(new StringBuffer("life：").append(this.health2).append("/").append(this.maxHealth).toString(), 10, 100, 20);
        graphics.drawString(new StringBuffer("gas：").append(this.attackH).append("/").append(this.enemyX).toString(), 10, 120, 20);
        graphics.drawString(new StringBuffer("Experience： ").append(this.bossX).append("/").append(expForLevel(this.enemyH + 1) - this.bossX).toString(), 10, 140, 20);
        switch (this.hitCount) {
            case -6:
                this.deathCount = 0;
                this.hitCount = 8888;
                return;
        }
    }

    private void drawBackground(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        final int length = colorBands[this.level2].length;
        for (int i = 0; i < length; ++i) {
            graphics.setColor(colorBands[this.level2][i]);
            graphics.fillRect(0, screenHeight / length * i, screenWidth, screenHeight / length);
        }
        if (this.level2 <= 2) {
            graphics.drawImage(this.images[19], screenWidth - 161, 0, 0);
        }
        this.drawBackgrounds(graphics);
        this.drawTiles(graphics);
    }

    private void drawHud(Graphics graphics) {
        drawTopBar(graphics);
    }

    private void nextAnimFrame() {
        this.animFrame++;
        this.animFrame %= this.animFrames2.length;
        this.animating = true;
    }

    private void drawTopBar(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        drawAnchoredImage(graphics, 0, 0, this.images[17], 0, 0, screenWidth, 30, 20);
        if (this.animating) {
            ++this.animStep;
            switch (this.animStep) {
                case 1:
                    graphics.setClip(5, 14, 13, 13);
                    graphics.drawImage(this.images[17], -1, -19, 20);
                    graphics.setClip(14, 6, 13, 13);
                    graphics.drawImage(this.images[17], 8, -27, 20);
                    break;
                case 2:
                    graphics.setClip(4, 13, 16, 16);
                    if (this.animFrame == 0) {
                        graphics.drawImage(this.images[17], -39, -17, 20);
                    } else if (this.animFrame == 1) {
                        graphics.drawImage(this.images[17], -55, -17, 20);
                    }
                    graphics.setClip(14, 6, 11, 11);
                    graphics.drawImage(this.images[17], -18, -29, 20);
                    break;
                case 3:
                    graphics.setClip(9, 10, 16, 16);
                    if (this.animFrame == 0) {
                        graphics.drawImage(this.images[17], -34, -20, 20);
                    } else if (this.animFrame == 1) {
                        graphics.drawImage(this.images[17], -50, -20, 20);
                    }
                    this.animStep = 0;
                    this.animating = false;
                    break;
            }
        } else if (this.animFrame == 0) {
            graphics.setClip(11, 7, 16, 16);
            graphics.drawImage(this.images[17], -32, -23, 20);
        } else if (this.animFrame == 1) {
            graphics.setClip(11, 7, 16, 16);
            graphics.drawImage(this.images[17], -48, -23, 20);
        }
        // One icon per remaining life, falling through to draw the lower ones too
        switch (this.attackX + 1) {
            case 5:
                graphics.setClip(67, 2, 5, 9);
                graphics.drawImage(this.images[17], 67, -28, 20);
            case 4:
                graphics.setClip(58, 2, 5, 9);
                graphics.drawImage(this.images[17], 58, -28, 20);
            case 3:
                graphics.setClip(50, 2, 5, 9);
                graphics.drawImage(this.images[17], 50, -28, 20);
            case 2:
                graphics.setClip(42, 2, 5, 9);
                graphics.drawImage(this.images[17], 42, -28, 20);
            case 1:
                graphics.setClip(33, 2, 5, 9);
                graphics.drawImage(this.images[17], 33, -28, 20);
            default:
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(16711680);
                graphics.fillRect(35, 16, 35 * this.health2 / this.maxHealth, 3);
                graphics.setColor(65280);
                graphics.fillRect(35, 20, 35 * this.attackH / this.enemyX, 3);
        }
    }

    private void loadMap(int i) {
        InputStream stream = null;
        Object o = null;
        try {
            this.mapData = null;
            this.collisionMap = null;
            this.collisionData = null;
            System.gc();
            stream = ((Object) FrostMIDlet.instance).getClass().getResourceAsStream(new StringBuffer("/map").append(mapFileNames[i]).toString());
            final DataInputStream dataInputStream = new DataInputStream(stream);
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
            this.entityManager.load(dataInputStream);
        } catch (Exception ex) {
        } finally {
            try {
                stream.close();
            } catch (IOException ioe) {
                IOException ex2 = ioe;
                ioe.printStackTrace();
            }
        }
        for (int i2 = 0; i2 < this.mapHeight; ++i2) {
            System.out.println(new StringBuffer("row =").append(i2).toString());
            for (int j = 0; j < this.mapWidth; ++j) {
                if (this.collisionData[i2][j] >= 10 && this.collisionData[i2][j] < 80) {
                    this.spawnObject(this.collisionData[i2][j], j * 16, i2 * 16);
                    this.collisionData[i2][j] = -1;
                } else if (this.collisionData[i2][j] >= 80 && this.collisionData[i2][j] < 100) {
                    this.spawnHitEffect(this.collisionData[i2][j], j * 16, i2 * 16);
                    this.collisionData[i2][j] = -1;
                } else if (this.collisionData[i2][j] >= 100) {
                    this.spawnShot(this.collisionData[i2][j], j * 16, i2 * 16);
                }
            }
        }
        for (int i2 = 0; i2 < this.entityManager.count; ++i2) {
            final Entity entity;
            if ((entity = this.entityManager.get(i2)).type == -128 && entity.isReady(this)) {
                entity.trigger(this);
            }
        }
        this.entityManager.update();
    }

    private void drawTiles(Graphics graphics) {
        this.bombs = cameraX / tileWidth;
        this.bonusLevel = cameraY / tileHeight;
        final int n = screenHeight / tileHeight + 1;
        final int n2 = screenWidth / tileWidth + 1;
        for (int row = this.bonusLevel; row < this.bonusLevel + n && row < this.mapHeight; ++row) {
            for (int col = this.bombs; col < this.bombs + n2 && col < this.mapWidth; ++col) {
                this.dashTimer = this.mapData[row][col] / 8;
                this.ammo = this.mapData[row][col] - this.dashTimer * 8;
                graphics.setClip(col * 16 - cameraX, row * 16 - cameraY, 16, 16);
                if (this.mapData[row][col] == 22 && this.level2 <= 2) {
                    graphics.setColor(1124386);
                    graphics.fillRect(col * 16 - cameraX, row * 16 - cameraY, 16, 16);
                } else if (this.mapData[row][col] >= 0) {
                    graphics.drawImage(this.images[0], col * 16 - (this.ammo << 4) - cameraX, row * 16 - (this.dashTimer << 4) - cameraY, 20);
                }
                if (this.collisionData[row][col] >= 0 && this.collisionData[row][col] <= 10) {
                    this.spawnEnemy(this.collisionData[row][col], col * 16, row * 16);
                    this.collisionData[row][col] = -1;
                }
            }
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    private boolean isPassable(int i, int j) {
        i /= tileWidth;
        j /= tileHeight;
        if (i >= 0 && j >= 0 && i < this.mapWidth && j < this.mapHeight) {
            if (this.collisionMap[j][i] <= 0) {
                return true;
            }
            return false;
        }
        return false;
    }

    private boolean isBlocked(int i, int j) {
        i /= tileWidth;
        j /= tileHeight;
        if (i >= 0 && j >= 0 && i < this.mapWidth && j < this.mapHeight) {
            if (this.collisionMap[j][i] == 1) {
                return false;
            }
            return true;
        }
        return false;
    }

    private boolean canMove(byte b) {
        int i = -6;
        if (this.playerState == 2) {
            i = -this.charges;
        } else if (this.playerState == 3) {
            i = 0;
        }
        switch (b) {
            case 0:
                if (this.playerState != 2 && this.playerState != 3) {
                    if (this.playerX + (this.playerWidth >> 1) < this.mapWidth * tileWidth && this.isPassable(this.playerX + (this.playerWidth >> 1) + this.moveSpeed, this.playerY + i) && this.isPassable(this.playerX + (this.playerWidth >> 1) + this.moveSpeed, this.playerY - 16 + i)) {
                        return true;
                    }
                    break;
                } else if (this.playerX + (this.playerWidth >> 1) < this.mapWidth * tileWidth && this.isBlocked(this.playerX + (this.playerWidth >> 1) + this.moveSpeed, this.playerY + i) && this.isBlocked(this.playerX + (this.playerWidth >> 1) + this.moveSpeed, this.playerY - 16 + i)) {
                    return true;
                }
                break;
            case 1:
                if (this.playerState != 2 && this.playerState != 3) {
                    if (this.playerX - (this.playerWidth >> 1) > 0 && this.isPassable(this.playerX - (this.playerWidth >> 1) - this.moveSpeed, this.playerY + i) && this.isPassable(this.playerX - (this.playerWidth >> 1) - this.moveSpeed, this.playerY - 16 + i)) {
                        return true;
                    }
                    break;
                } else if (this.playerX - (this.playerWidth >> 1) > 0 && this.isBlocked(this.playerX - (this.playerWidth >> 1) - this.moveSpeed, this.playerY + i) && this.isBlocked(this.playerX - (this.playerWidth >> 1) - this.moveSpeed, this.playerY - 16 + i)) {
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

    // Height of the ground inside a 64px slope object (type 10 or 11) at horizontal offset n
    private static int getSlopeOffset(int i, int n) {
        int n2 = 0;
        if (i == 10) {
            n2 = 56 - n / 10 * 11;
            if (n2 < 0) {
                n2 = 1;
            }
        } else if (i == 11) {
            n2 = 1 + (n - 5) / 10 * 11;
            if (n2 < 0) {
                n2 = 1;
            }
            if (n2 > 56) {
                n2 = 56;
            }
        }
        return n2;
    }

    private void updateGroundContact(byte b) {
        final byte previousObject = this.bits;
        this.bits = -1;
        int groundY = this.playerY;
        for (int i = 0; i < this.objects.length; ++i) {
            if (this.objects[i][0] == 1 && this.objects[i][1] >= 10 && this.objects[i][1] <= 11 && ((b == 0 && rectsOverlap(this.playerX, this.playerY - this.moveSpeed, 1, 5, this.objects[i][2], this.objects[i][3], 64, 64)) || (b == 1 && rectsOverlap(this.playerX - 1, this.playerY - this.moveSpeed, 1, 5, this.objects[i][2], this.objects[i][3], 64, 64)))) {
                final int n = this.playerX - this.objects[i][2];
                groundY = this.objects[i][3] + getSlopeOffset(this.objects[i][1], n);
                this.bits = (byte) i;
                break;
            }
        }
        switch (this.playerState) {
            case 1:
                if (previousObject >= 0 && this.bits == -1) {
                    if (this.objects[previousObject][1] == 10 && b == 1) {
                        this.playerY = this.objects[previousObject][3] + 64;
                        return;
                    }
                    if (this.objects[previousObject][1] == 10 && b == 0) {
                        this.playerY = this.objects[previousObject][3];
                        return;
                    }
                    if (this.objects[previousObject][1] == 11 && b == 1) {
                        this.playerY = this.objects[previousObject][3];
                        return;
                    }
                    if (this.objects[previousObject][1] == 11 && b == 0) {
                        this.playerY = this.objects[previousObject][3] + 64;
                        return;
                    }
                    break;
                }
                else if (previousObject >= 0 && this.bits >= 0) {
                    if (groundY - this.playerY > 12) {
                        this.playerState = (byte) 3;
                        this.fallStep = 1;
                        return;
                    }
                    this.playerY = groundY;
                    return;
                }
                else if (previousObject < 0 && this.bits >= 0 && groundY - this.playerY > 12) {
                    this.playerState = (byte) 3;
                    this.fallStep = 1;
                    return;
                }
                break;
            case 2:
                return;
            case 3:
                if (this.bits >= 0) {
                    if (groundY - this.playerY >= 12 || groundY - this.playerY < -12) {
                        this.bits = -1;
                        return;
                    }
                    this.playerY = groundY;
                    return;
                }
                break;
        }
    }

    private int checkInteraction(byte b) {
        this.currentObject = -1;
        this.contactType = -1;
        for (int i = 0; i < 70; ++i) {
            if (this.objects[i][0] == 1) {
                if (this.objects[i][1] >= 10 && this.objects[i][1] < 20) {
                    switch (this.objects[i][1]) {
                        case 10:
                        case 11:
                            if (rectsOverlap(this.playerX, this.playerY - 4, 1, 5, this.objects[i][2], this.objects[i][3], 64, 64)) {
                                int n = 0;
                                final int n2 = this.playerX - this.objects[i][2];
                                final int n3 = this.objects[i][3] + getSlopeOffset(this.objects[i][1], n2);
                                switch (b) {
                                    case 0:
                                    case 1:
                                        if (this.playerY - n3 > 8) {
                                            if (this.playerY - this.playerHeight < n3 + 8) {
                                                return -1;
                                            }
                                            return 1;
                                        }
                                        return 1;
                                    case 3:
                                        if (n3 - this.playerY >= 4) {
                                            return 1;
                                        }
                                        if (n3 - this.playerY < 4 && n3 - this.playerY >= -12) {
                                            this.contactType = (byte) this.objects[i][1];
                                            return -1;
                                        }
                                        return 1;
                                    case 2:
                                        if (n3 < this.playerY) {
                                            return -1;
                                        }
                                        return 1;
                                }
                            }
                            break;
                        case 12:
                            switch (b) {
                                case 3:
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
                                switch (b) {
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
                        case 41:
                        case 53:
                        case 54:
                        case 55:
                        case 56:
                            if ((rectsOverlap(this.playerX - (this.playerWidth >> 1), this.playerY - 4, 4, 4, this.objects[i][2] + 50, this.objects[i][3], 2, 96) && this.facing == 1) || (this.facing == 0 && rectsOverlap(this.playerX + (this.playerWidth >> 1) - 4, this.playerY - 4, 4, 4, this.objects[i][2] + 25, this.objects[i][3], 12, 96))) {
                                this.currentObject = (byte) i;
                                this.contactType = (byte) this.objects[this.currentObject][1];
                                switch (b) {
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
                                if (this.entityManager.find(this.contactType) >= 0) {
                                    this.playerState = (byte) 12;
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
        this.bossX += n;
        while (this.bossX > 0 && this.bossX >= expForLevel(this.enemyH + 1)) {
            this.bossX -= expForLevel(this.enemyH + 1);
            this.attackPower2 += 2;
            if (this.enemyH < 99) {
                ++this.enemyH;
                ++this.attackPower;
                if (this.attackSpeed > 1 && this.enemyH % 3 == 0) {
                    --this.attackSpeed;
                }
                this.maxHealth += this.enemyH;
            }
            this.health2 = this.maxHealth;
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
            if (this.playerX < tileWidth * this.mapWidth - (this.playerWidth >> 1 - this.moveSpeed)) {
                this.playerX += this.moveSpeed;
            }
        }
        this.updateGroundContact(this.facing);
    }

    private void takeDamage(short n, final short n2, final boolean b) {
        int n3;
        if (b) {
            n3 = n;
        } else {
            n3 = n - this.attackPower;
        }
        if (n3 <= 0) {
            n = 0;
        }
        else {
            n = (short) n3;
        }
        if (this.playerState == 12 || this.playerState == 6 || this.playerState == 7 || n <= 0) {
            return;
        }
        this.health2 -= n;
        if (!b) {
            int n4 = n2;
            if (n2 > this.playerY - 24) {
                n4 = this.playerY - 24;
            }
            else if (n4 < this.playerY - this.playerHeight) {
                n4 = this.playerY - this.playerHeight;
            }
            this.spawnAnimation((short) 1, (short) (this.playerX - (this.playerWidth >> 1)), (short) n4);
            if (this.playerState == 2 && this.charges <= this.gravity - 2) {
                this.playerState = (byte) 3;
                this.fallStep = 1;
            } else if (this.playerState == 1 || this.playerState == 0) {
                this.playerState = (byte) 5;
                this.cursorY = 3;
            }
        } else {
            this.coins = 10;
        }
        if (this.health2 <= 0) {
            this.playerState = (byte) 7;
            this.coins = 20;
            this.cursorY = 20;
        }
    }
}
