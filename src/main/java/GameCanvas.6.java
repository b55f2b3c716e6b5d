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
   public short lineHeight = (short)(smallFont.getHeight() + 2);
   private int animFrame2 = 0;
   private int cursorY = 0;
   public short level;
   public short levelStep;
   private short mapWidth = 0;
   private short mapHeight = 0;
   public byte[][] collisionMap = null;
   public byte[][] collisionData = null;
   public short moveSpeed = 4;
   public short climbSpeed = 4;
   public short playerWidth = 36;
   public short playerHeight = 52;
   public byte attackPower = 5;
   public short ammo = 0;
   public byte playerState = 1;
   public byte action = 0;
   public byte facing = 0;
   public short gravity = 12;
   public short fallStep = 1;
   public short coins = 0;
   public short groundLevel = 0;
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
   public int gameMode;
   public HudRenderer hud;
   public static int keyState = 0;
   public static int lastActionKey = 0;
   public Image[] images;
   public int playerX;
   public int playerY;
   public byte charMode;
   public short attackH;
   public short enemyX;
   public short attackSpeed;
   public short enemyH;
   public byte animFrame;
   public short[][] animFrames2;
   public byte bits;
   public static byte[][] actionTable2;
   public int charges;
   public byte currentObject;
   public byte contactType;
   public short fireCooldown;
   private static final short[][] enemySpawnData;
   private short[][] frameOffsets;
   private static final short[][] bossSpawnData;
   private static final short[][] jumpPhases;
   public int damageAmount;
   public int healAmount;
   public int hudX;
   public int hudY;
   public int hudAlpha;
   public boolean busy;
   public static boolean[] mapEnabled;
   public int dialogState;
   public Scene scene;
   public int dialogTick;
   public String dialogText;
   public int fadeStart;
   public int fadeEnd;
   private static int boxTop;
   private static int boxMargin;
   private static int boxWidth;
   private static int boxX;
   private static final short[][] projectileTable;
   private static final short[][] enemyTable;
   public static short[][][] animationFrames;
   public static final short[][] hitboxSizes;
   private static short[][][] sprites;

   private void updatePlayer(Graphics graphics) {
      this.playerWidth = 18;
      this.playerHeight = enemySpawnData[this.ammo][3];
      if (this.action <= 0) {
         this.fireCooldown -= 2;
      }

      if (this.coins > 0) {
         --this.coins;
      }

      // blink while the hit counter is running
      if (this.coins <= 0 || this.coins > 0 && this.coins % 2 == 0) {
         int drawX = this.playerX - (this.playerWidth >> 1) - cameraX + this.frameOffsets[this.facing][this.ammo];
         int drawY = this.playerY - cameraY - this.playerHeight + 2;
         drawSprite(graphics, this.images[1], drawX, drawY, enemySpawnData[this.ammo][0], enemySpawnData[this.ammo][1], enemySpawnData[this.ammo][2], enemySpawnData[this.ammo][3], this.facing);
         switch(this.action) {
         case 10: {
            int frame = this.animFrame2;
            drawSpriteAt(graphics, drawX + bossSpawnData[frame][4 + 2 * this.facing], drawY + bossSpawnData[frame][4 + 2 * this.facing + 1], this.images[2], bossSpawnData[frame][0], bossSpawnData[frame][1] + this.facing * 13, bossSpawnData[frame][2], bossSpawnData[frame][3], 20);
            break;
         }
         case 11: {
            int frame = this.animFrame2 + 5;
            drawSpriteAt(graphics, drawX + bossSpawnData[frame][4 + 2 * this.facing], drawY + bossSpawnData[frame][4 + 2 * this.facing + 1], this.images[2], bossSpawnData[frame][0], bossSpawnData[frame][1] + this.facing * 14, bossSpawnData[frame][2], bossSpawnData[frame][3], 20);
            break;
         }
         default:
            break;
         }
      }

      switch(this.action) {
      case 10:
      case 11:
         ++this.animFrame2;
         if (this.animFrame2 < actionTable2[this.action][2]) {
            this.ammo = jumpPhases[this.action][this.animFrame2];
            break;
         }

         this.ammo = jumpPhases[this.playerState][0];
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
               if (this.ammo >= 6 && this.ammo < 13) {
                  ++this.ammo;
                  return;
               }

               this.ammo = 6;
               return;
            }
            break;
         }

         this.playerState = 0;
         return;
      case 2:
         if (this.charges >= 0) {
            --this.charges;
            if (this.charges >= this.gravity - 1) {
               if (!this.canMove((byte)2) || this.checkInteraction((byte)2) < 0) {
                  this.playerState = 0;
                  this.charges = 0;
               }

               if (this.action <= 0) {
                  this.ammo = 5;
                  return;
               }
               break;
            }

            this.handleMovementInput();
            if (this.canMove((byte)2) && this.checkInteraction((byte)2) >= 0) {
               this.playerY = this.playerY - this.charges - 1;
               if (this.action <= 0) {
                  if (this.charges > 0) {
                     this.ammo = 4;
                     return;
                  }

                  if (this.charges == 0) {
                     this.ammo = 3;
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
         int rise = this.fallStep * (this.fallStep - 1) / 2;
         boolean falling = false;
         if (this.canMove((byte)3) && this.checkInteraction((byte)3) >= 0) {
            falling = true;
         }

         this.playerY -= rise;
         boolean sameRow = false;
         if (!falling && tileRow == this.groundLevel && (!this.canMove((byte)3) || this.checkInteraction((byte)3) < 0)) {
            sameRow = true;
            falling = true;
         }

         this.playerY = savedY;
         if (falling && this.charges <= this.gravity - 2) {
            if (this.action <= 0) {
               this.ammo = 2;
            }

            this.handleMovementInput();
            if (this.bits == -1) {
               this.playerY += this.fallStep;
            }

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
                     this.cursorY = 2;
                  }
               } else {
                  this.playerY = this.playerY / tileHeight * tileHeight;
                  this.playerState = 4;
                  this.cursorY = 2;
               }
            }
         } else {
            this.playerState = 4;
            this.cursorY = 2;
         }

         if (this.playerY >= tileHeight * this.mapHeight - 2) {
            this.changeState(2);
            return;
         }
         break;
      }
      case 4:
         --this.cursorY;
         if (this.cursorY == 1) {
            this.ammo = 5;
            return;
         }

         if (this.cursorY == 0) {
            this.ammo = 5;
            this.playerState = 0;
            this.charges = 0;
            return;
         }
         break;
      case 5:
         if (this.cursorY > 1) {
            if (this.facing == 0 && this.canMove((byte)1) && this.checkInteraction((byte)1) >= 0) {
               if (this.playerX > 0) {
                  this.playerX -= this.moveSpeed;
               }
            } else if (this.facing == 1 && this.canMove((byte)0) && this.checkInteraction((byte)0) >= 0 && this.playerX < tileWidth * this.mapWidth - (this.playerWidth >> 1 - this.moveSpeed)) {
               this.playerX += this.moveSpeed;
            }

            this.ammo = 19;
         } else {
            this.ammo = 20;
         }

         --this.cursorY;
         if (this.cursorY <= 0) {
            this.playerState = 0;
            return;
         }
         break;
      case 6:
         this.ammo = (short)(18 - this.cursorY);
         --this.cursorY;
         if (this.cursorY < 0) {
            this.playerState = 0;
            return;
         }
         break;
      case 7:
         if (this.cursorY >= 18) {
            this.ammo = 17;
         } else {
            this.ammo = 18;
         }

         --this.cursorY;
         if (this.cursorY <= 0) {
            this.changeState(2);
            return;
         }
         break;
      case 9:
         if (this.cursorY == 0) {
            this.ammo = 25;
            this.cursorY = 1;
         } else {
            this.ammo = 26;
         }

         if (keyState != 2) {
            this.playerState = 0;
            return;
         }
         break;
      case 12:
         this.gameMode = this.entityManager.current;
         if (this.entityManager.isRunning()) {
            int nextIndex;
            if ((nextIndex = this.entityManager.next()) >= 0 && nextIndex < this.entityManager.count && this.entityManager.entries[nextIndex].isActive(this)) {
               this.entityManager.select(nextIndex);
               return;
            }

            this.entityManager.stop();
            this.playerState = 0;
            return;
         }

         this.entityManager.stop();
         this.playerState = 0;
         break;
      case 13:
         this.ammo = 1;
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
            this.cursorY++;
            if (this.cursorY < 200) {
               if (this.cursorY % 16 < 8) {
                  this.ammo = 0;
               } else {
                  this.ammo = 1;
               }
            } else if (this.cursorY < 300) {
               if (this.cursorY % 12 < 8) {
                  this.ammo = 22;
               } else {
                  this.ammo = 21;
               }
            } else {
               this.cursorY = 0;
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

   public final void enterLevel(int levelId, int tileColumn, int tileRow) {
      this.damageAmount = levelId;
      this.healAmount = tileColumn;
      this.hudX = tileRow;
      this.hudY = this.elapsed;
      this.hudAlpha = this.hudAlpha;
      if (this.checkVisited(this.damageAmount)) {
         this.elapsed = 21;
         this.deathCount = 0;
         return;
      }

      this.resetPosition();
   }

   private void restoreMode() {
      this.elapsed = this.hudY;
      this.deathCount = this.hudAlpha;
   }

   private void resetPosition() {
      this.elapsed = 5;
      this.deathCount = 3;
      this.levelStep = this.level;
      this.level = (short)this.damageAmount;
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
         switch(this.hud.drawConfirm(graphics, "", "\u662f\u5426\u53d1\u9001\u8fc7\u5173\u77ed\u4fe1", this.hitCount, "\u662f", "\u5426")) {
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
                  if (this.objects[this.currentObject][4] > 500 && this.charMode >= 3) {
                     this.objects[this.currentObject][6] = 24;
                     this.objects[this.currentObject][5] = -8;
                     this.playerState = 13;
                     this.objects[this.currentObject][7] = 0;
                  } else if (this.objects[this.currentObject][4] < 500 && this.objects[this.currentObject][4] > 160 && this.charMode >= 4) {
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
            if (this.objects[this.currentObject][4] < 160 && this.charMode >= 4) {
               this.objects[this.currentObject][6] = 28;
               this.objects[this.currentObject][5] = 8;
               this.playerState = 13;
               this.objects[this.currentObject][7] = 0;
            } else if (this.objects[this.currentObject][4] < 500 && this.objects[this.currentObject][4] > 160 && this.charMode >= 3) {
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
         this.cursorY = 0;
         break;
      case 4:
         if (this.playerState == 0 && this.facing == 0) {
            this.playerState = 1;
            this.ammo = 6;
            this.facing = 1;
         }
         break;
      case 8:
         if (this.playerState == 0 && this.facing == 1) {
            this.playerState = 1;
            this.ammo = 6;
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
                  this.gameMode = this.entityManager.findByType(this.contactType);
                  if (this.playerState == 0 && this.gameMode >= 0) {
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

               if (actionTable2[state][1] >= 0) {
                  this.action = actionTable2[state][1];
                  this.ammo = jumpPhases[this.action][0];
                  this.animFrame2 = 0;
                  this.spawnEffect(this.playerX, this.playerY, actionTable2[this.action][3], this.facing, (short)-1);
               }

               this.fireCooldown = this.attackSpeed;
            }
         }

         this.hitCount = 8888;
         break;
      case 48:
         this.nextAnimFrame();
         return;
      case 128:
         if (this.playerState != 0 && this.playerState != 1) {
            break;
         }

         this.charges = this.gravity;
         this.playerState = 2;
         this.ammo = 2;
         return;
      case 512:
         if (this.attackH >= this.enemyX && (this.playerState == 0 || this.playerState == 1)) {
            if (this.animFrame == 0) {
               short effectType = this.animFrames2[0][0];
               this.spawnEffect(cameraX, cameraY, (byte)effectType, (short)0, (short)0);
            } else if (this.animFrame == 1) {
               // ring of eight effects around the player
               short effectType = this.animFrames2[1][0];
               this.spawnEffect(this.playerX - 8, this.playerY - this.playerHeight - 17, (byte)effectType, (short)0, (short)0);
               this.spawnEffect(this.playerX - 8 + (this.playerWidth >> 2) + 5, this.playerY - this.playerHeight * 3 / 4 - 17, (byte)effectType, (short)1, (short)0);
               this.spawnEffect(this.playerX - 8 + (this.playerWidth >> 1) + 5, this.playerY - (this.playerHeight >> 1) - 17, (byte)effectType, (short)2, (short)0);
               this.spawnEffect(this.playerX - 8 + (this.playerWidth >> 2) + 5, this.playerY - (this.playerHeight >> 2) - 17, (byte)effectType, (short)3, (short)0);
               this.spawnEffect(this.playerX - 8, this.playerY - 17, (byte)effectType, (short)4, (short)0);
               this.spawnEffect(this.playerX - (this.playerWidth >> 2) - 17, this.playerY - (this.playerHeight >> 2) - 17, (byte)effectType, (short)5, (short)0);
               this.spawnEffect(this.playerX - (this.playerWidth >> 1) - 17, this.playerY - (this.playerHeight >> 1) - 17, (byte)effectType, (short)6, (short)0);
               this.spawnEffect(this.playerX - (this.playerWidth >> 2) - 17, this.playerY - this.playerHeight * 3 / 4 - 17, (byte)effectType, (short)7, (short)0);
            }

            this.attackH = 0;
            return;
         }
         break;
      default:
         break;
      }
   }

   private void drawSmsPromptEntry(Graphics graphics) {
      switch(this.entityManager.entries[this.gameMode].type) {
      case 4:
         this.drawMenuPage(graphics, this.entityManager.entries[this.gameMode]);
         break;
      default:
         break;
      }
   }

   private boolean drawTextPanel(Graphics graphics, String text, int color) {
      graphics.setColor(16777215);
      boxTop = screenHeight - 50;
      int[] clip = new int[]{graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight()};
      this.drawBorderedBox(graphics, 0, screenHeight - 56, screenWidth, 56, 3432563);
      graphics.setClip(boxX, boxTop, boxWidth, this.lineHeight * 2);
      int textBottom = this.drawWrappedText(graphics, text, boxX, boxTop + this.fadeStart, boxWidth, color);
      graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
      // text still overflows the panel: scroll one line on key press
      if (textBottom >= boxTop + boxMargin) {
         switch(this.hitCount) {
         case 2:
         case 16:
            this.fadeStart -= this.lineHeight;
            this.hitCount = 0;
            break;
         default:
            break;
         }

         return false;
      }

      return true;
   }

   private void drawMenuPage(Graphics graphics, Entity entity) {
      int color = 16764006;
      if (entity.lineFlags[this.fadeEnd] == 1) {
         color = 10079232;
      }

      if (this.drawTextPanel(graphics, entity.lines[this.fadeEnd], color)) {
         switch(this.hitCount) {
         case 2:
         case 16:
            ++this.fadeEnd;
            if (this.fadeEnd >= entity.lineCount) {
               this.fadeEnd = 0;
               this.fadeStart = 0;
               this.deathCount = 0;
            } else {
               this.fadeStart = 0;
            }

            this.hitCount = 0;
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
      if (type == 12) {
         param1 = projectileTable[type - 12][0];
         param2 = projectileTable[type - 12][1];
         param3 = projectileTable[type - 12][2];
      }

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

   private void spawnHitEffect(short type, int x, int y) {
      for(int slot = 0; slot < 20; ++slot) {
         if (this.effects2[slot][0] == 0) {
            this.effects2[slot][0] = 1;
            this.effects2[slot][1] = type;
            this.effects2[slot][2] = (short)x;
            this.effects2[slot][3] = (short)y;
            this.effects2[slot][4] = 0;
            return;
         }
      }
   }

   private void spawnShot(short type, int x, int y) {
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
      if (type == 1 || type == 2 || type == 4 || type == 5) {
         y += 16;
         param5 = 2;
         param6 = 0;
      }

      if (type == 6) {
         x += 21;
      }

      for(int slot = 0; slot < 20; ++slot) {
         if (this.bullets[slot][0] == 0) {
            this.bullets[slot][0] = 1;
            this.bullets[slot][1] = type;
            this.bullets[slot][2] = 0;
            this.bullets[slot][3] = (short)x;
            this.bullets[slot][4] = (short)y;
            this.bullets[slot][5] = (short)param5;
            this.bullets[slot][6] = (short)param6;
            this.bullets[slot][7] = 1;
            this.bullets[slot][8] = 0;
            this.bullets[slot][9] = 0;
            this.bullets[slot][10] = health;
            this.bullets[slot][11] = health;
            this.bullets[slot][12] = health;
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
         power = (short)((short)(this.attackPower + type) + random.nextInt() % 5);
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

      for(int slot = 0; slot < 35; ++slot) {
         if (this.effects[slot][0] == 0) {
            this.effects[slot][0] = 1;
            this.effects[slot][1] = type;
            this.effects[slot][2] = (short)effectX;
            this.effects[slot][3] = (short)effectY;
            this.effects[slot][4] = frames;
            this.effects[slot][5] = (short)(power + this.enemyH * 3 / 2);
            this.effects[slot][6] = index;
            return;
         }
      }
   }

   private void spawnAnimation(short type, short x, short y) {
      short frameCount = 3;
      if (type >= 0 && type <= 3) {
         frameCount = (short)sprites[type].length;
      }

      for(int slot = 0; slot < 20; ++slot) {
         if (this.animations[slot][0] == 0) {
            this.animations[slot][0] = 1;
            this.animations[slot][1] = type;
            this.animations[slot][2] = x;
            this.animations[slot][3] = y;
            this.animations[slot][4] = frameCount;
            this.animations[slot][5] = 0;
            return;
         }
      }
   }

   private void drawAnimations(Graphics graphics) {
      for(int slot = 0; slot < 20; ++slot) {
         if (this.animations[slot][0] == 1) {
            int imageIndex = 18;
            if (this.animations[slot][1] == 2) {
               imageIndex = 26;
            }

            short[][] frames = sprites[this.animations[slot][1]];
            drawSpriteAt(graphics, this.animations[slot][2] - cameraX, this.animations[slot][3] - cameraY, this.images[imageIndex], frames[this.animations[slot][5]][0], frames[this.animations[slot][5]][1], frames[this.animations[slot][5]][2], frames[this.animations[slot][5]][3], 20);
            ++this.animations[slot][5];
            if (this.animations[slot][5] > this.animations[slot][4] - 1) {
               this.animations[slot][0] = 0;
            }
         }
      }
   }
}
