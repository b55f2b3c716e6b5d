import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable
{
	//variable  =============
	public static Random random = new Random();

	public static int screenWidth;
	public static int screenHeight;
	public static int tileWidth;
	public static int tileHeight;
	public static short cameraX = 0;
	public static short cameraY = 0;
	public Font defaultFont = Font.getFont(0, 0, 0);
	public short lineHeight = (short)(font.getHeight() + 2);

	private short mapWidth = 0;
	private short mapHeight = 0;
	public byte[][] collisionMap = null;

	public short playerWidth = 36;
	public short playerHeight = 52;
	public byte playerState = 1;
	public byte action = 0;
	public byte facing = 0;
	public short gravity = 12;
	public short fallStep = 1;

	public short[][] effects = new short[35][7];
	public short[][] bullets = new short[30][14];
	public short[][] objects = new short[70][8];
	public short[][] backgrounds = new short[50][5];
	public short[][] effects2 = new short[20][5];

	public Hashtable characters;
	public Hashtable activeTable;

	public Image[] images;

	public int playerX;
	public int playerY;
	public byte charMode;

	public short attackH;
	public short enemyX;

	public static short[][][] animationFrames;
	public static final short[][] hitboxSizes;

	private void drawEffects(Graphics graphics)
	{
		for (int i = 0; i < 35; i++)
		{
			if (effects[i][0] != 1)
			{
				continue;
			}
			int l2 = effects[i][3];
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
				if (effects[i][4] > 200)
				{
					effects[i][4] = 0;
				}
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
				int myw;
				int myh;
				// two alternating frames; the smaller one sits one pixel lower
				if (effects[i][4] % 4 < 2)
				{
					l2++;
					srcX = 18;
					srcY = 65;
					myw = 12;
					myh = 11;
				}
				else
				{
					srcX = 0;
					srcY = 52;
					myw = 13;
					myh = 14;
				}
				drawAnchoredImage(graphics, effects[i][2] - cameraX, l2 - cameraY, images[9], srcX, srcY, myw, myh, Graphics.TOP | Graphics.LEFT);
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
				int j2;
				int k2;
				int x;
				int y;
				int myw;
				int myh;
				if (effects[i][6] == 0)
				{
					if (effects[i][4] <= 1)
					{
						j2 = effects[i][2] - cameraX;
						k2 = effects[i][3] - cameraY;
						x = 0;
						y = 1;
						myw = 18;
						myh = 19;
					}
					else if (effects[i][4] <= 3)
					{
						j2 = (effects[i][2] - cameraX) - 3;
						k2 = effects[i][3] - cameraY;
						x = 20;
						y = 0;
						myw = 22;
						myh = 24;
					}
					else
					{
						j2 = (effects[i][2] - cameraX) - 6;
						k2 = effects[i][3] - cameraY;
						x = 0;
						y = 24;
						myw = 29;
						myh = 41;
					}
					effects[i][4]++;
				}
				else
				{
					if (effects[i][4] <= 1)
					{
						j2 = (effects[i][2] - cameraX) - 11;
						k2 = (effects[i][3] - cameraY) + 12;
						x = 0;
						y = 66;
						myw = 49;
						myh = 31;
					}
					else
					{
						j2 = (effects[i][2] - cameraX) - 8;
						k2 = (effects[i][3] - cameraY) + 18;
						x = 0;
						y = 97;
						myw = 42;
						myh = 25;
					}
					effects[i][4]++;
					if (effects[i][4] == 3)
					{
						effects[i][0] = 0;
					}
				}
				drawAnchoredImage(graphics, j2, k2, images[24], x, y, myw, myh, Graphics.TOP | Graphics.LEFT);
				// falls until there is no ground below, then switches to the landing frames
				if (effects[i][6] == 0 && effects[i][4] >= 3)
				{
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
				int j2;
				if (effects[i][4] % 6 < 2)
				{
					j2 = 0;
				}
				else if (effects[i][4] % 6 < 4)
				{
					j2 = 1;
				}
				else
				{
					j2 = 2;
				}
				drawAnchoredImage(graphics, effects[i][2] - cameraX, l2 - cameraY, images[24], 0, j2 * 21, 21, 21, Graphics.TOP | Graphics.LEFT);
				break;
			}

			default:
				break;
			}
			checkEffectHits(i);
		}

	}

	private boolean isTileBlocked(int i, int j)
	{
		int k = i / tileWidth;
		int l = j / tileHeight;
		boolean flag = false;
		if (k >= 0 && l >= 0 && k < mapWidth && l < mapHeight)
		{
			flag = collisionMap[l][k] != 1;
		}
		else
		{
			flag = true;
		}
		return flag;
	}

	private void checkEffectHits(int i)
	{
		int y = 0;
		int k2 = 0;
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
				int dis;
				if ((dis = (playerX - effects[i][2])) >= 0 && dis <= hitboxSizes[effects[i][1] - 2][0])
				{
					if (dis < 0 || dis > 15)
					{
						y = effects[i][3] + hitboxSizes[effects[i][1] - 2][1] - (dis - 15);
					}
					k2 = effects[i][3] + hitboxSizes[effects[i][1] - 2][1] - 14 - dis;
					if (playerY >= k2 && playerY - playerHeight <= y)
					{
						takeDamage(effects[i][5], (short)((k2 + y) / 2), true);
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
				for (int iei = 0; iei < 20; iei++)
				{
					int af = 0;
					int aaf = 0;
					if (bullets[iei][0] == 1 && effects[i][0] == 1)
					{
						if (bullets[iei][10] < 0)
						{
							continue;
						}
						if (!characters.containsKey(new Integer(bullets[iei][1])))
						{
							System.out.println("Can not get character Type!");
						}
						else
						{
							Animation dbTemp = (Animation)characters.get(new Integer(bullets[iei][1]));
							short width = dbTemp.width;
							short height = dbTemp.height;
							if (dbTemp.type < 6)
							{
								if (dbTemp.anchor == 0)
								{
									aaf = -dbTemp.height;
								}
							}
							else
							{
								af = -dbTemp.width;
								aaf = -dbTemp.height;
							}
							int myX = (effects[i][2] - (playerWidth >> 1)) + animationFrames[effects[i][1]][effects[i][4]][(effects[i][6] * 2 + 2)];
							int myY = (effects[i][3] - playerHeight) + animationFrames[effects[i][1]][effects[i][4]][(effects[i][6] * 2 + 3)];
							if (rectsOverlap(myX, myY, animationFrames[effects[i][1]][effects[i][4]][0], animationFrames[effects[i][1]][effects[i][4]][1], bullets[iei][3] + af, bullets[iei][4] + aaf, width, height))
							{
								bullets[iei][10] -= effects[i][5];
								effects[i][0] = 0;
								// keep the hit spark inside the enemy's body
								int lastHitY = myY;
								if (myY < bullets[iei][4] + aaf)
								{
									lastHitY = bullets[iei][4] + aaf;
								}
								else if (lastHitY > bullets[iei][4] + aaf + height - 25)
								{
									lastHitY = (short)(bullets[iei][4] + aaf + height - 25);
								}
								spawnAnimation((short)0, (short)(bullets[iei][3] + af), (short)lastHitY);
								if (attackH < enemyX)
								{
									attackH += 5;
								}
								if (attackH > enemyX)
								{
									attackH = enemyX;
								}
							}
						}
					}
				}
			}
			else if (effects[i][1] >= 10 && effects[i][1] <= 11)
			{
				for (int iei = 0; iei < 20; iei++)
				{
					int aaf = 0;
					if (bullets[iei][0] == 1 && effects[i][0] == 1)
					{
						if (bullets[iei][10] < 0)
						{
							continue;
						}
						if (!characters.containsKey(new Integer(bullets[iei][1])))
						{
							System.out.println("Can not get character Type!");
						}
						else
						{
							Animation dbTemp = (Animation)characters.get(new Integer(bullets[iei][1]));
							short width = dbTemp.width;
							short height = dbTemp.height;

							if (dbTemp.anchor == 0)
							{
								aaf = -dbTemp.height;
							}
							if (rectsOverlap(effects[i][2], effects[i][3], hitboxSizes[effects[i][1] - 2][0], hitboxSizes[effects[i][1] - 2][1], bullets[iei][3], bullets[iei][4] + aaf, width, height))
							{
								bullets[iei][10] -= effects[i][5];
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
			if (effects2[i][0] != 1)
			{
				continue;
			}
			int j = effects2[i][2] - cameraX;
			int k = effects2[i][3] - cameraY;

			switch (effects2[i][1])
			{
			case 80:
				drawAnchoredImage(graphics, j, k, images[6], 32, 0, 32, 67, Graphics.TOP | Graphics.LEFT);
				break;

			case 81:
				drawAnchoredImage(graphics, j + 5, k,
				                  images[8], 38, 0,
				                  42, 83, Graphics.TOP | Graphics.LEFT);
				if (effects2[i][4] == 0)
				{
					drawAnchoredImage(graphics, j + 21, k,
					                  images[8], 85, 0,
					                  16, 83, Graphics.TOP | Graphics.RIGHT);
				}
				else
				{
					drawAnchoredImage(graphics, j + 21, k,
					                  images[8], 80, 0,
					                  4, 83, Graphics.TOP | Graphics.RIGHT);
				}
				break;

			case 83:
			case 84:
			case 85:
			case 86:
				drawAnchoredImage(graphics, j + 5, k,
				                  images[31], 38, 0,
				                  42, 83, Graphics.TOP | Graphics.LEFT);
				if (effects2[i][4] == 0)
				{
					drawAnchoredImage(graphics, j + 21, k,
					                  images[31], 85, 0,
					                  16, 83, Graphics.TOP | Graphics.RIGHT);
				}
				else
				{
					drawAnchoredImage(graphics, j + 21, k,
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
			int j = backgrounds[i][2] - cameraX;
			int k = backgrounds[i][3] - cameraY;
			switch (backgrounds[i][1])
			{
			case 100:
				graphics.drawImage(images[12], j, k, Graphics.TOP | Graphics.LEFT);
				break;

			case 101:
				k += 16;
				drawAnchoredImage(graphics, j, k, images[13], 74, 3, 262, 112, Graphics.BOTTOM | Graphics.LEFT);
				drawAnchoredImage(graphics, j, k - 112, images[13], 0, 30, 10, 83, Graphics.BOTTOM | Graphics.LEFT);
				drawAnchoredImage(graphics, j + 226, k - 95, images[13], 10, 0, 36, 115, Graphics.BOTTOM | Graphics.LEFT);
				drawAnchoredImage(graphics, j + 245, k - 210, images[13], 16, 3, 18, 112, Graphics.BOTTOM | Graphics.LEFT);
				drawAnchoredImage(graphics, j + 253, k - 288, images[13], 64, 65, 9, 50, Graphics.BOTTOM | Graphics.LEFT);
				break;

			case 110:
			case 111:
			case 117:
			case 119:
			case 120:
				graphics.drawImage(images[32 + (backgrounds[i][1] - 110)], j, k, Graphics.TOP | Graphics.LEFT);
				break;

			case 113:
				graphics.setColor(0x140B2A);
				graphics.fillRect(j - 32, k, 96, 50);
				graphics.drawImage(images[32 + (backgrounds[i][1] - 110)], j, k, Graphics.TOP | Graphics.LEFT);
				break;

			case 114:
				graphics.drawImage(images[32 + (backgrounds[i][1] - 110)], j, k + 16, Graphics.BOTTOM | Graphics.LEFT);
				break;

			case 118:
				graphics.drawImage(images[32 + (backgrounds[i][1] - 110)], j, k, Graphics.TOP | Graphics.LEFT);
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
				int j1 = objects[i][2] - cameraX;
				int k1 = objects[i][3] - cameraY;
				drawAnchoredImage(graphics, j1 + 13, k1, images[5], 16, 0,
				                  37, 24, Graphics.TOP | Graphics.LEFT);
				int l1 = objects[i][7] % 3;
				drawAnchoredImage(graphics, j1 + 1 + 13, k1 + 6, images[5], 0, 0 + (l1 * 8),
				                  8, 11, Graphics.TOP | Graphics.LEFT);
				drawAnchoredImage(graphics, j1 + 28 + 13, k1 + 6, images[5], 8, 0 + (l1 * 8),
				                  8, 11, Graphics.TOP | Graphics.LEFT);
				drawAnchoredImage(graphics, j1 + 14 + 13, k1 + 9, images[5], 16 + (l1 * 10), 24,
				                  9, 4, Graphics.TOP | Graphics.LEFT);
				for (int i2 = k1 + 19; i2 < (k1 + objects[i][4]) - 12 - 16 - 64; i2 += 9)
				{
					drawAnchoredImage(graphics, j1 + 13 + 16, i2, images[5], 53, 0, 5, 9, Graphics.TOP | Graphics.LEFT);
				}

				drawAnchoredImage(graphics, j1, (k1 + objects[i][4]), images[5], 0, 33, 64, 16, Graphics.BOTTOM | Graphics.LEFT);
				drawAnchoredImage(graphics, j1, ((k1 + objects[i][4]) - 64) - 12, images[5], 0, 49, 64, 16, Graphics.BOTTOM | Graphics.LEFT);
				for (int j2 = (k1 + objects[i][4]) - 64 - 12; j2 < (k1 + objects[i][4]) - 12; j2 += 9)
				{
					drawAnchoredImage(graphics, j1 + 52, j2, images[5], 53, 0, 5, 9, Graphics.TOP | Graphics.LEFT);
					drawAnchoredImage(graphics, j1 + 7, j2, images[5], 53, 0, 5, 9, Graphics.TOP | Graphics.LEFT);
				}

				if (objects[i][7] % 2 == 0)
				{
					drawAnchoredImage(graphics, j1 + 24, (k1 + objects[i][4]) - 4, images[5], 48, 24, 16, 4, Graphics.BOTTOM | Graphics.LEFT);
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
				Animation dbTemp = (Animation)activeTable.get(new Integer(46));
				if (objects[i][7] >= dbTemp.frameCounts[dbTemp.action])
				{
					objects[i][7] = 0;
				}
				dbTemp.draw(graphics, new Image[] { images[15] }, (objects[i][2] - cameraX) + 8, (objects[i][3] - cameraY) + 16 + 2
				            , dbTemp.frames[dbTemp.action][objects[i][7]], (byte)0);
				objects[i][7]++;
				break;
			}

			case 47:
			case 48:
			case 49:
			{
				Animation dbTemp = (Animation)activeTable.get(new Integer(objects[i][1]));
				if (objects[i][7] >= dbTemp.frameCounts[dbTemp.action])
				{
					objects[i][7] = 0;
				}
				dbTemp.draw(graphics, new Image[] { images[29] }, (objects[i][2] - cameraX) + 8, (objects[i][3] - cameraY) + 16 + 2
				            , dbTemp.frames[dbTemp.action][objects[i][7]], (byte)0);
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

	private void drawCharacters(Graphics graphics)
	{
		for (int i = 0; i < 20; i++)
		{
			if (bullets[i][0] != 1 || !characters.containsKey(new Integer(bullets[i][1])))
			{
				continue;
			}
			Animation dbTemp = (Animation)characters.get(new Integer(bullets[i][1]));

			// no hit points left: remove it and play the death animation
			if (bullets[i][10] < 0)
			{
				bullets[i][0] = 0;

				addExperience(bullets[i][12]);
				if (dbTemp.anchor == 1)
				{
					spawnAnimation((short)2, bullets[i][3], (short)(bullets[i][4] + (dbTemp.height - 32 >> 1)));
				}
				else
				{
					spawnAnimation((short)2, bullets[i][3], (short)((bullets[i][4] - dbTemp.height) + (dbTemp.height - 32 >> 1)));
				}

				if (bullets[i][1] == 3)
				{
					charMode = 6;
				}
				else if (bullets[i][1] == 5)
				{
					charMode = 12;
				}
				else if (bullets[i][1] == 6)
				{
					changeState(3);
				}
			}
			switch (bullets[i][1])
			{
			default:
				drawEnemy(graphics, bullets[i], dbTemp, new Image[] { images[9], images[10], images[11], images[45] });
				break;

			case 3:
			case 6:
			case 5:
				animateEnemy(graphics, bullets[i], dbTemp);
				break;
			}
		}

	}

}
