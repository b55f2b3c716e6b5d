import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    public static Random random = new Random();
    public static  int screenWidth;
    public static  int screenHeight;
    public static int tileHeight;
    public Font font = Font.getFont(0, 0, 0);
    public int counter2;
    public short coins = 0;
    public short[][] objects = new short[70][8];
    public Image[] images;
    public String[] imagePaths;
    public byte bits;
    private static final short[][] enemySpawnData;
    public int bossDefeated;
    public final byte[][] frameLayout;
    private short[][] decorations;
    public int animationId;
    public int heroX;
    public int bossHitCount;
    public int bossMaxHp;
    public int playerRegen;
    public int shieldTimer;
    public int flashTimer;
    public int spawnTimer;
    public int frameIndex2;
    public int slideX;
    public int rageCount;
    public boolean finished;

    private void drawPanel(Graphics graphics, Image image, int x, int y) {
        int baseX = x;
        int baseY = y;
        for (int k = 0; k < 10; k++) {
            drawAnchoredImage(graphics, baseX + 13 + 16, baseY - k * 9, image, 53, 0, 5, 9, 20);
        }
        drawAnchoredImage(graphics, baseX + 13, baseY, image, 16, 0, 37, 24, 20);
        int frame = objects[counter2][7] % 3;
        drawAnchoredImage(graphics, baseX + 1 + 13, baseY + 6, image, 0, 0 + frame * 8, 8, 11, 20);
        drawAnchoredImage(graphics, baseX + 28 + 13, baseY + 6, image, 8, 0 + frame * 8, 8, 11, 20);
        drawAnchoredImage(graphics, baseX + 14 + 13, baseY + 9, image, 16 + frame * 10, 24, 9, 4, 20);
        for (int py = baseY + 19; py < baseY + y - 12 - 16 - 64; py += 9) {
            drawAnchoredImage(graphics, baseX + 13 + 16, py, image, 53, 0, 5, 9, 20);
        }
        drawAnchoredImage(graphics, baseX, baseY + y, image, 0, 33, 64, 16, 36);
        drawAnchoredImage(graphics, baseX, baseY + y - 64 - 12, image, 0, 49, 64, 16, 36);
        for (int py = baseY + y - 64 - 12; py < baseY + y - 12; py += 9) {
            drawAnchoredImage(graphics, baseX + 52, py, image, 53, 0, 5, 9, 20);
            drawAnchoredImage(graphics, baseX + 7, py, image, 53, 0, 5, 9, 20);
        }
        drawAnchoredImage(graphics, baseX + 24, baseY + y - 4, image, 48, 24, 16, 4, 36);
        // one red mark per level of bossDefeated (case 2 falls through to case 1)
        switch (bossDefeated) {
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

    private static void drawSprite(Graphics graphics, Image image, int x, int y, byte[] spriteInfo) {
        graphics.setClip(x, y, spriteInfo[2], spriteInfo[3]);
        graphics.drawImage(image, x - spriteInfo[0], y - spriteInfo[1], 20);
    }

    public final void setAnimation(int animationId) {
        this.animationId = animationId;
        shieldTimer = 0;
        flashTimer = 0;
        spawnTimer = 0;
        slideX = 0;
        rageCount = 0;
        imagePaths = new String[6];
        try {
            switch (this.animationId) {
                case 0:
                    imagePaths[0] = "/pregut/cbg.png";
                    imagePaths[1] = "/pregut/cmoon.png";
                    imagePaths[2] = "/ladder/lr1.png";
                    imagePaths[3] = "/crawl.png";
                    imagePaths[4] = "/map/m1.png";
                    imagePaths[5] = "/hero.png";
                    frameIndex2 = 6;
                    heroX = 16;
                    bossHitCount = 20;
                    break;
                case 1:
                    imagePaths[0] = "/crawl.png";
                    imagePaths[1] = "/lift.png";
                    imagePaths[2] = "/map/m0.png";
                    imagePaths[3] = "/m1_lf.png";
                    imagePaths[4] = "/hero.png";
                    frameIndex2 = 23;
                    heroX = 32;
                    bossHitCount = 62;
                    break;
            }
        } catch (Exception e) {
            System.out.println("create animation image erro!");
        }
    }

    private boolean drawFrame(Graphics graphics) {
        switch (animationId) {
            case 0:
                shieldTimer++;
                graphics.setClip(0, 0, screenWidth, screenHeight);
                // camera offsets following the hero
                if (heroX < 120) {
                    bossMaxHp = 0;
                } else if (heroX < screenWidth * 2 - 120) {
                    bossMaxHp = 120 - heroX;
                } else {
                    bossMaxHp = screenWidth - screenWidth * 2;
                }
                if (bossHitCount < 120) {
                    playerRegen = 0;
                } else if (bossHitCount < 390) {
                    playerRegen = 120 - bossHitCount;
                } else {
                    playerRegen = screenHeight - 510;
                }
                for (int k = 0; k < 2; k++) {
                    graphics.drawImage(images[0], bossMaxHp + k * screenWidth, playerRegen, 20);
                }
                graphics.drawImage(images[1], screenWidth - 161, 0, 20);
                for (int k = 0; k < decorations.length; k++) {
                    drawSprite(graphics, images[3], 0 + bossMaxHp + decorations[k][1], playerRegen + decorations[k][2], frameLayout[decorations[k][0]]);
                }
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.drawImage(images[2], 22 + bossMaxHp, playerRegen + 58 + 22, 20);
                for (int k = 0; k < 3; k++) {
                    drawAnchoredImage(graphics, 0 + k * 48 + bossMaxHp, playerRegen + 144, images[4], 0, 0, 48, 16, 20);
                }
                drawAnchoredImage(graphics, 144 + bossMaxHp, playerRegen + 144, images[4], 0, 16, 16, 16, 20);
                drawAnchoredImage(graphics, -25 + bossMaxHp, playerRegen + 80, images[4], 0, 0, 48, 16, 20);
                drawRegion(graphics, images[5], heroX + bossMaxHp, bossHitCount + playerRegen, enemySpawnData[frameIndex2][0], enemySpawnData[frameIndex2][1], enemySpawnData[frameIndex2][2], enemySpawnData[frameIndex2][3], 0);
                switch (flashTimer) {
                    case (0):
                        if (frameIndex2 >= 6 && frameIndex2 < 13) {
                            frameIndex2++;
                            heroX += 5;
                            bossHitCount += 5;
                        } else {
                            frameIndex2 = 6;
                        }
                        if (shieldTimer >= 16) {
                            flashTimer = 1;
                            shieldTimer = 0;
                        } break;
                    case (1):
                        if (frameIndex2 >= 6 && frameIndex2 < 13) {
                            frameIndex2++;
                            heroX += 6;
                        } else {
                            frameIndex2 = 6;
                        }
                        if (shieldTimer >= 8) {
                            flashTimer = 2;
                            spawnTimer = -100;
                            frameIndex2 = 2;
                        } break;
                    case (2):
                        if (frameIndex2 >= 2 && frameIndex2 <= 4) {
                            if (frameIndex2 == 2) {
                                heroX += 6;
                                bossHitCount += spawnTimer / 10;
                                spawnTimer += 15;
                                frameIndex2 = 3;
                            } else if (frameIndex2 == 3) {
                                heroX += 6;
                                bossHitCount += spawnTimer / 10;
                                spawnTimer += 15;
                                if (spawnTimer < 0) {
                                    frameIndex2 = 3;
                                } else {
                                    frameIndex2 = 4;
                                }
                            } else {
                                heroX += 4;
                                bossHitCount += spawnTimer / 10;
                                spawnTimer += 15;
                                frameIndex2 = 4;
                                if (bossHitCount > 240) {
                                    return false;
                                }
                            }
                        } break;
                } break;
            case 1:
                shieldTimer++;
                graphics.setClip(0, 0, screenWidth, screenHeight);
                if (heroX < screenWidth / 2 + 30) {
                    bossMaxHp = 0;
                } else if (heroX < 240 - screenWidth / 2 - 30) {
                    bossMaxHp = screenWidth / 2 - 30 - heroX;
                } else {
                    bossMaxHp = screenWidth - 240;
                }
                if (bossHitCount < 120) {
                    playerRegen = 0;
                } else if (bossHitCount < 160) {
                    playerRegen = 120 - bossHitCount;
                } else {
                    playerRegen = screenHeight - 320;
                }
                int scrollX = bossMaxHp;
                int scrollY = playerRegen;
                for (int col = 0; col < 15; col++) {
                    for (int row = 0; row < 20; row++) {
                        if (row == 16) {
                            drawAnchoredImage(graphics, scrollX + col * 16, scrollY + row * 16, images[2], 16, 16, 16, 16, 20);
                        } else if (row > 16) {
                            drawAnchoredImage(graphics, scrollX + col * 16, scrollY + row * 16, images[2], 96, 32, 16, 16, 20);
                        } else if ((col == 8 && row == 4) || (col == 5 && row == 10)) {
                            drawAnchoredImage(graphics, scrollX + col * 16, scrollY + row * 16, images[2], 80, 16, 32, 16, 20);
                        } else {
                            drawAnchoredImage(graphics, scrollX + col * 16, scrollY + row * 16, images[2], 48, 32, 16, 16, 20);
                        }
                    }
                }
                drawAnchoredImage(graphics, scrollX + 32, scrollY + 112, images[2], 48, 64, 48, 16, 20);
                if ((flashTimer == 2 && shieldTimer < 10) || flashTimer == 0 || flashTimer == 1) {
                    if (!finished) { drawAnchoredImage(graphics, scrollX + 96, scrollY + 256 - 20, images[0], 0, 25, 32, 20, 20); }
                    else { drawAnchoredImage(graphics, scrollX + 96, scrollY + 256 - 32, images[3], 160, 0, 32, 32, 20); }
                    if (rageCount > 144 && !finished) { rageCount = 144; } 
                    if (rageCount > 112 && finished) { rageCount = 112; }
                    drawAnchoredImage(graphics, scrollX + 48 + slideX, scrollY + 80 + rageCount, images[3], 160, 0, 32, 32, 20);
                }
                if (flashTimer == 0) {
                    drawRegion(graphics, images[4], heroX + bossMaxHp, bossHitCount + playerRegen, enemySpawnData[frameIndex2][0], enemySpawnData[frameIndex2][1], enemySpawnData[frameIndex2][2], enemySpawnData[frameIndex2][3], 0);
                } else {
                    drawRegion(graphics, images[4], 32 + bossMaxHp, 112 + playerRegen - 50, enemySpawnData[0][0], enemySpawnData[0][1], enemySpawnData[0][2], enemySpawnData[0][3], 0);
                }
                switch (flashTimer) {
                    case (0):
                        if (frameIndex2 < 22 || frameIndex2 > 23) {
                            frameIndex2 = 22;
                        } else if (shieldTimer % 4 == 0) {
                            frameIndex2++;
                            slideX += 6;
                            heroX += 6;
                        } if (slideX >= 40) {
                            flashTimer = 1;
                            spawnTimer = 0;
                        } break;
                    case (1):
                        spawnTimer += 12;
                        bossHitCount += spawnTimer / 10;
                        rageCount += spawnTimer / 10;
                        if (bossDefeated == 0) {
                            if (bossHitCount >= 256) {
                                shieldTimer = 0;
                                flashTimer = 2;
                                spawnTimer = 0;
                                rageCount = 144;
                                bossHitCount = 256;
                            }
                        } else {
                            if (bossHitCount >= 224) {
                                shieldTimer = 0;
                                flashTimer = 2;
                                spawnTimer = 0;
                                rageCount = 112;
                                bossHitCount = 256;
                            } }
                        break;
                    case (2):
                        if (shieldTimer >= 35) {
                            graphics.setColor(0x82cfd0);
                            graphics.drawRect(0, 0, screenWidth, screenHeight);
                            graphics.drawRect(1, 1, screenWidth - 2, screenHeight - 2);
                            graphics.fillRect(screenWidth / 2 - 2, 0, 4, screenHeight);
                            if (screenHeight == 320) {
                                drawPanel(graphics, images[1], (screenWidth / 32 + 2) * 16, (screenHeight / 32 - 2) * 16 - 4);
                            } else {
                                drawPanel(graphics, images[1], (screenWidth / 32 + 1) * 16, (screenHeight / 32 - 1) * 16 - 4);
                            }
                            if (finished) { drawAnchoredImage(graphics, scrollX + 48 + slideX - 50, scrollY + 112 + rageCount, images[3], 160, 0, 32, 32, 20); }
                            drawAnchoredImage(graphics, scrollX + 48 + slideX - 50, scrollY + 80 + rageCount, images[3], 160, 0, 32, 32, 20);
                        } else if (shieldTimer > 10) {
                            graphics.setColor(0x82cfd0);
                            graphics.drawRect(0, 0, screenWidth, screenHeight);
                            graphics.drawRect(1, 1, screenWidth - 2, screenHeight - 2);
                            graphics.fillRect(screenWidth / 2 - 2, 0, 4, screenHeight);
                            if (screenHeight == 320) {
                                drawPanel(graphics, images[1], (screenWidth / 32 + 2) * 16, (screenHeight / 32 - 2) * 16 - 4);
                            } else {
                                drawPanel(graphics, images[1], (screenWidth / 32 + 1) * 16, (screenHeight / 32 - 1) * 16 - 4);
                            }
                            if (finished) { drawAnchoredImage(graphics, scrollX + 48 + slideX - 50, scrollY + 112 + rageCount, images[3], 160, 0, 32, 32, 20); }
                            drawAnchoredImage(graphics, scrollX + 48 + slideX - 50, scrollY + 80 + rageCount, images[3], 160, 0, 32, 32, 20);
                            graphics.setColor(0x000000);
                            // black curtains opening from the centre
                            if ((shieldTimer - 10) * 2 < screenWidth / 4) {
                                graphics.fillRect(0, 0, screenWidth / 2 - (shieldTimer - 10) * 2, screenHeight);
                                graphics.fillRect(screenWidth / 2 + (shieldTimer - 10) * 2, 0, screenWidth / 2, screenHeight);
                            } }
                        if (shieldTimer == 40) {
                            if (bossDefeated < 2) {
                                bossDefeated++;
                            }
                        } else if (shieldTimer >= 65) {
                            finished = true;
                            return false;
                        }
                        break;
                } break;
        }
        return true;
    }

}
