import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameCanvas extends Canvas implements Runnable
{
    private boolean active = true;
    public static Random random = new Random();
    public static int screenWidth;
    public static int screenHeight;
    public static int gameState;
    public static short cameraX = 0;
    public static short cameraY = 0;
    public Font smallFont = Font.getFont(0, 0, 8);
    public Font font = Font.getFont(0, 0, 0);
    public short lineHeight = (short) (smallFont.getHeight() + 2);
    public short charWidth = 0;
    public static boolean busy2;
    public int counter2;
    public short level2;
    public byte attackPower2 = 5;
    public short ammo2 = 0;
    public byte playerState = 1;
    public byte facing = 0;
    public short gravity = 12;
    public long startTime;
    public int deathCount = 0;
    public int hitCount = 0;
    public Hashtable pages;
    public long frameDuration;
    public static int keyState = 0;
    public Image[] images;
    public String[] imagePaths;
    private static final String[] mapFiles = { "m0.png", "m1.png", "m1.png", "m2.png", "m2.png", "m3.png", "m3.png", "m3.png" };
    private static final String[] doorFiles = { "", "", "/door/door3-1.png", "/door/door3-0.png", "/door/door3-0.png", "/door/door3-1.png", "/door/door3-1.png", "/door/door3-1.png" };
    private static final String[] bossFiles = { "", "", "/enemy/boss1_0.png", "", "/enemy/boss2.png", "", "", "/enemy/boss3.png" };
    private static final String[] sealFiles = { "", "/activel/seal.png", "", "/activel/seal1.png", "", "/activel/seal2.png", "/activel/seal2.png", "" };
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
    public int playerX;
    public int playerY;
    public byte charMode;
    public short health2;
    public short maxHealth;
    public short attackH;
    public short enemyX;
    public short attackPower;
    public short attackSpeed;
    public short enemyH;
    public short bossX;
    public int bombs;
    public int bonusLevel;
    public byte bits;

    // Image resource paths for the given area; unused slots are empty strings
    private static String[] buildPaths(byte index) {
        String[] paths = new String[50];
        for (int i = 0; i < 50; i++) {
            paths[i] = "";
        }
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
                paths[32 + i] = "/bglf/" + bglFiles[index - 3][i];
            }
        }
        paths[45] = index >= 3 ? "/enemy/e4.png" : "";
        return paths;
    }

    private void loadPaths(byte index, TrigerManager manager) {
        imagePaths = buildPaths(index);
    }

    private void drawAnimation(Graphics graphics) {
        currentPage = (Animation) pages.get(new Integer(counter));
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        short frame = currentPage.sequences[1][frameIndex];
        currentPage.draw(graphics, images, 50, 100, frame, facing);
        frameIndex++;
        if (frameIndex >= currentPage.counts[0]) {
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
        int visibleRows = (screenHeight - 30 - lineHeight * 2 - 5) / lineHeight;
        int drawnRows = 0;
        if (fadeTimer >= items.length - visibleRows) {
            fadeTimer = 0;
        }
        for (int row = 0; row < visibleRows && fadeTimer + row < items.length; row++) {
            graphics.drawString(items[fadeTimer + row], 8, lineHeight + 10 + row * lineHeight, Graphics.TOP | Graphics.LEFT);
            drawnRows = row + 1;
        }
        switch (hitCount) {
            case -7:
                hitCount = 0;
                return 1;
            case -6:
            case 2:
            case 53:
                if (drawnRows + fadeTimer < items.length) {
                    fadeTimer++;
                }
                hitCount = 0;
                break;
            case 1:
                if (fadeTimer > 0) {
                    fadeTimer--;
                }
                hitCount = 0;
                break;
        }
        graphics.setColor(0xffff8d);
        graphics.drawString("Back", 0, 186, Graphics.TOP | Graphics.LEFT);
        return 0;
    }

    private static void useMediumFont(Graphics graphics) {
        graphics.setFont(Font.getFont(0, 0, 0));
    }

    // Breaks the text into fixed-length lines and returns the y below the last line
    private int drawWrappedText(Graphics graphics, String text, int x, int y, int width, int color) {
        int maxWidth = width;
        if (width < 0) {
            maxWidth = screenWidth - x;
        }
        int charsPerLine = maxWidth / charWidth;
        graphics.setColor(color);
        graphics.setFont(font);
        int length;
        int lineCount = (length = text.length()) / charsPerLine;
        if (length % charsPerLine != 0) {
            lineCount++;
        }
        for (int line = 0; line < lineCount; line++) {
            int end;
            if ((end = (line + 1) * charsPerLine) > length) {
                end = length;
            }
            graphics.drawString(text.substring(line * charsPerLine, end), x, y + line * lineHeight, Graphics.TOP | Graphics.LEFT);
        }
        return y + lineCount * lineHeight;
    }

    // Draws a w*h region of the image at offset (offX, offY), positioned by the anchor
    private static void drawAnchoredImage(Graphics graphics, int x, int y, Image image, int offX, int offY, int w, int h, int anchor) {
        int[] clip = { graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight() };
        switch (anchor) {
            case Graphics.HCENTER | Graphics.VCENTER:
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
        RecordStore dummyStore = null;
        try {
            ByteArrayOutputStream bufferOut = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(bufferOut);
            dataOut.writeInt(level2);
            dataOut.writeInt(charMode);
            dataOut.writeInt(maxHealth);
            dataOut.writeInt(health2);
            dataOut.writeInt(enemyX);
            dataOut.writeInt(attackH);
            dataOut.writeInt(bossX);
            dataOut.writeInt(enemyH);
            dataOut.writeInt(attackPower2);
            dataOut.writeInt(attackPower);
            dataOut.writeInt(attackSpeed);
            dataOut.writeInt(gravity);
            dataOut.writeInt(playerX);
            dataOut.writeInt(playerY);
            dataOut.writeInt(playerState);
            dataOut.writeInt(facing);
            dataOut.writeInt(ammo2);
            dataOut.writeInt(bombs);
            dataOut.writeInt(bonusLevel);
            dataOut.writeInt(cameraX);
            dataOut.writeInt(cameraY);
            byte[] bs = bufferOut.toByteArray();
            bufferOut.close();
            dataOut.close();
            dummyStore = RecordStore.openRecordStore("Frost", true);
            if (dummyStore.getNumRecords() <= 0) {
                dummyStore.addRecord(bs, 0, bs.length);
            } else {
                dummyStore.setRecord(1, bs, 0, bs.length);
            }
        } catch (Exception ex) {
        } finally {
            if (dummyStore != null) {
                try {
                    dummyStore.closeRecordStore();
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
            level2 = (short) dataIn.readInt();
            charMode = (byte) dataIn.readInt();
            maxHealth = (short) dataIn.readInt();
            health2 = (short) dataIn.readInt();
            enemyX = (short) dataIn.readInt();
            attackH = (short) dataIn.readInt();
            bossX = (short) dataIn.readInt();
            enemyH = (short) dataIn.readInt();
            attackPower2 = (byte) dataIn.readInt();
            attackPower = (short) dataIn.readInt();
            attackSpeed = (short) dataIn.readInt();
            gravity = (short) dataIn.readInt();
            playerX = dataIn.readInt();
            playerY = dataIn.readInt();
            playerState = (byte) dataIn.readInt();
            facing = (byte) dataIn.readInt();
            ammo2 = (short) dataIn.readInt();
            bombs = dataIn.readInt();
            bonusLevel = dataIn.readInt();
            cameraX = (short) dataIn.readInt();
            cameraY = (short) dataIn.readInt();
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
        return x1 + w1 > x2 && x1 < x2 + w2 && y1 < y2 + h2 && y1 + h1 > y2;
    }

    private void drawStartup(Graphics graphics) {
        if (!active) {
            deathCount = 1;
            startTime = -3000;
        }
        switch (deathCount) {
            case 0:
                if (System.currentTimeMillis() < startTime) {
                    try {
                        graphics.setColor(0xffffff);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                        graphics.drawImage(images[0], screenWidth - images[0].getWidth() >> 1, screenHeight - images[0].getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
                    } catch (Exception ex) {
                    }
                } else {
                    deathCount++;
                }
                break;
            case 1:
                System.gc();
                initCoverPaths();
                changeScreen((byte) 1, (byte) -2, false);
                playMusic("/m.mid");
                startMusic();
                break;
        }
    }

    private void initLightning() {
        int count = Math.abs(random.nextInt()) % 3 + 1;
        collisionRects = new int[count][];

        for (int layer = 0; layer < count; layer++) {
            int pointCount = Math.abs(random.nextInt()) % 20 + 60;
            collisionRects[layer] = new int[pointCount];
            collisionRects[layer][0] = Math.abs(random.nextInt()) % getWidth();

            for (int point = 1; point < pointCount; point++) {
                collisionRects[layer][point] = collisionRects[layer][point - 1] + (random.nextInt() > 0 ? 2 : -2);
            }
        }
    }

    private void drawLightning(Graphics graphics) {
        facing2++;
        if (facing2 == 8 || facing2 == 9) {
            graphics.setColor(0xffffff);
            for (int layer = 0; layer < collisionRects.length; layer++) {
                for (int seg = 0; seg < collisionRects[layer].length - 1; seg++) {
                    graphics.drawLine(collisionRects[layer][seg], 5 + seg, collisionRects[layer][seg + 1], 6 + seg);
                }
            }
        }
        if (facing2 > 9) {
            flashing = false;
            collisionRects = null;
            facing2 = 0;
        }
    }

    private void showMessage(short health, String text) {
        this.health = health;
        currentMap = text;
    }

    // Blinks the current message while its timer runs
    private void drawMessage(Graphics graphics, int y) {
        if (health > 0) {
            health--;
            if (health % 2 == 0) {
                graphics.setFont(font);
                graphics.setColor(0xffffff);
                graphics.drawString(currentMap, screenWidth >> 1, y, Graphics.HCENTER | Graphics.TOP);
            }
        } else {
            currentMap = "";
        }
    }
}
