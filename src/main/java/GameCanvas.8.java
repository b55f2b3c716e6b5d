import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable
{ 
	public static Random random = new Random();
	public static int screenWidth,screenHeight;
	public static int tileWidth,tileHeight;
	public static short cameraX =0,cameraY=0;
	public Font font = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
	private short mapWidth = 0,
				  mapHeight= 0;
	public short moveSpeed = 4,
				 climbSpeed =4;
	public short playerWidth =36,
				 playerHeight =52;
	public byte attackPower2 = 5;
	public byte playerState = 1;
	public byte facing = 0;
	public short fallStep = 1;

	public short objects[][] = new short[70][8];
	public Image images[] ;
	public int playerX,playerY;

	
	/** 敵アニメーションの各種状態を処理
	 * 
	 * [1]種類 [2]状態 [3]x [4]y [5]x速度 [6]y速度 [7]向き [8]フレーム [9]カウンタ [10]HP [11]最大HP [13]攻撃番号
	 * 
	 */
	private void animateEnemy(Graphics g, short[] dobj, Animation animation) {
		if(dobj[1] == 3){
			Image people[] = {images[20],images[21],images[22],images[23]};
	
			switch (dobj[2])
			{
				case 3://攻撃
					byte frame = animation.attackAnims[0];

					animation.drawAnimation(g,people, dobj[3] - cameraX,dobj[4] - cameraY,(short)frame,dobj[8], (byte) 0);

					dobj[8]++;
					if(dobj[8] >= animation.frameCounts[frame]){
						dobj[2] = 0;
						dobj[8] = 0;
					}
					if(dobj[8]==3)
						spawnEffect(dobj[3],
								dobj[4],
								animation.attackEffects[0],
								(short)0,
								(short)(animation.frameCounts[frame]-3));
	
					break;
				case 5://特殊攻撃
					frame = animation.attackAnims[1];

					animation.drawAnimation(g,people, dobj[3] - cameraX,dobj[4] - cameraY,(short)frame,dobj[8], (byte) 0);

					dobj[8]++;
					if(dobj[8] >= animation.frameCounts[frame]){
						dobj[2] = 0;
						dobj[8] = 0;
						dobj[9] = 0;
					}
					if(dobj[8]==3){
						spawnEffect(dobj[3]-13,
								dobj[4]-23,
								animation.attackEffects[1],
								(short) 0,
								(short) 0);
						spawnEffect(dobj[3]-68,
								dobj[4]-63,
								animation.attackEffects[1],
								(short) 0,
								(short) 0);
						spawnEffect(dobj[3]-100,
								dobj[4]-53,
								animation.attackEffects[1],
								(short) 0,
								(short) 0);
						spawnEffect(dobj[3]-141,
								dobj[4]-49, 
								animation.attackEffects[1],
								(short) 0,
								(short) 0);
						spawnEffect(dobj[3]-102,
								dobj[4]-15,
								animation.attackEffects[1],
								(short) 0,
								(short) 0);
					}
					break;
				case 4://移動 (右へ進んでから上昇し、特殊攻撃へ)
					animation.drawFrame(g,people,dobj[3] - cameraX,dobj[4] - cameraY,animation.frames[1+dobj[7]][dobj[8]], (byte) 0);
					dobj[8]++;

					if(dobj[8] >= animation.frameCounts[1+dobj[7]])
						dobj[8] = 0;
					if(dobj[9] <= 3)
					{
						if(isPassable(dobj[3] + animation.width,dobj[4] + (animation.height>>2)) && canMove(dobj, animation))
							dobj[3] += dobj[5];
					}
					else if (dobj[9] < 7) 
					{
						if(isPassable(dobj[3],dobj[4]) && canMove(dobj, animation))
							dobj[4] -= dobj[6];
					} 
					else 
					{			
						dobj[2] = 5;
						dobj[8] = 0;
					}
					dobj[9]++;
					break;
				case 1://プレイヤーへ移動
					if(dobj[3] > playerX + (playerWidth >> 1))
						dobj[7] = 1;
					else if(dobj[3] < playerX)
						dobj[7] = 0;

					animation.drawFrame(g,people,dobj[3] - cameraX,dobj[4] - cameraY,animation.frames[1+dobj[7]][dobj[8]], (byte) 0);
					dobj[8]++;

					if(dobj[8] >= animation.frameCounts[1+dobj[7]])
						dobj[8] = 0;

					if(rectsOverlap(playerX,playerY - playerHeight * 4 / 5,playerWidth >> 1,playerHeight >> 1,
							dobj[3],dobj[4] ,animation.width >> 2, animation.height))
					{
						dobj[2] = 0;
						dobj[8] = 0;
						break;
					}

					if(dobj[3] <= playerX && isPassable(dobj[3] + animation.width,dobj[4] + (animation.height>>2)) && canMove(dobj, animation))
						dobj[3] += dobj[5];
					else if(dobj[3] >= playerX + (playerWidth >> 1) && isPassable(dobj[3],dobj[4] + (animation.height>>2)) && canMove(dobj, animation))
						dobj[3] -= dobj[5];

					if(dobj[4] + animation.height <= playerY - playerHeight * 4 / 5 && isPassable(dobj[3],dobj[4] + animation.height) && canMove(dobj, animation))
						dobj[4] += dobj[6];
					else if(dobj[4] + animation.height >= playerY - (playerHeight >> 1) && isPassable(dobj[3],dobj[4]) && canMove(dobj, animation))
						dobj[4] -= dobj[6];
					break;
				default:			
					dobj[9]++;

					animation.drawFrame(g,people,dobj[3] - cameraX,dobj[4] - cameraY,animation.frames[0][dobj[8]], (byte) 0);

					if(dobj[8]==1)
						dobj[4] -= 2;
					else if(dobj[8]==3)
						dobj[4] += 2;

					dobj[8]++;
					if(dobj[8] >= animation.frameCounts[0])
						dobj[8] = 0;
	
					if(dobj[9] > animation.attackInterval)
					{
						final int rand = Math.abs(random.nextInt()) % 100;
						if(rand < animation.attackRates[0])
						{
							dobj[8] = 0;
							if(rectsOverlap(playerX,playerY - playerHeight * 4 / 5,playerWidth >> 1,playerHeight >> 1,
									dobj[3],dobj[4] ,animation.width >> 2, animation.height))
							{
								dobj[9] = 0;
								dobj[2] = 3;
								dobj[8] = 0;
								break;
							}
							dobj[8] = 0;
							dobj[2] = 1;
						}
						else if(rand < (animation.attackRates[0] + animation.attackRates[1]))
						{
							if(rectsOverlap(playerX,playerY - playerHeight * 4 / 5,playerWidth >> 1,playerHeight >> 1,
									dobj[3],dobj[4], animation.width >> 2, animation.height))
							{
								dobj[9] = 0;
								dobj[2] = 4;
								dobj[8] = 0;
							}
							else{
								final int rand2 = Math.abs(random.nextInt()) % 100;
								//5%の確率で特殊攻撃
								if(rand2 < 5 && playerX > dobj[3] - 100 && playerX < dobj[3] &&
										playerY > (dobj[4] + animation.height))
								{
									dobj[9] = 0;
									dobj[2] = 5;
									dobj[8] = 0;
								}
								else {
									dobj[8] = 0;
									dobj[2] = 1;
								}
							}
						}
					}
					break;
			}		
		}else if(dobj[1] == 5)
	      {
	         Image people[] = {images[20]};

	         byte frame = animation.attackAnims[0];

	         animation.drawAnimation(g,people, dobj[3] - cameraX,dobj[4] - cameraY,frame,dobj[8], (byte) 0);

	         if(dobj[8]==9){
	            spawnEffect(dobj[3],
	                  dobj[4],
	                  animation.attackEffects[0],
	                  (short)1,
	                  (short)0);
	         }
	         
	         dobj[8]++;
	         if(dobj[8] >= animation.frameCounts[frame]){
	            dobj[8] = 0;
	            dobj[9] = 0;
	         }
	      }else if(dobj[1]==6){
	         Image people[] = {images[20]};

				switch (dobj[2])
				{
					case 1://移動
						dobj[9]++;
						
						animation.drawAnimation(g,people,dobj[3] - cameraX,dobj[4] - cameraY,(short)0,dobj[8], (byte) 0);
						dobj[8]++;

						if(dobj[8] >= animation.frameCounts[0])
							dobj[8] = 0;
	
						dobj[4] -= dobj[7] * 4;
						if(dobj[9] >= 20)
						{
							dobj[7] = (short) (-dobj[7]);//向きを反転
	
							dobj[8] = 0;
							dobj[9] = 0;
							if(dobj[13] >= 0)
								dobj[2] = 2;
							else
								dobj[2] = 0;
						}
						break;

					case 2://攻撃
						frame = animation.attackAnims[dobj[13]];
						
						animation.drawAnimation(g,people, dobj[3] - cameraX,dobj[4] - cameraY,frame,dobj[8], (byte) 0);

						if(dobj[8]==0){
							if(dobj[13]==0){
								if(playerX < dobj[3] - 172)
									spawnEffect(dobj[3] - 172,dobj[4] - 120,animation.attackEffects[dobj[13]],(short)0,(short)0);
								else if(playerX > dobj[3] -35)
									spawnEffect(dobj[3] -35,dobj[4] - 120,animation.attackEffects[dobj[13]],(short)0,(short)0);
								else
									spawnEffect(playerX,dobj[4] - 120,animation.attackEffects[dobj[13]],(short)0,(short)0);
							}else{
								spawnEffect(dobj[3] - 172,dobj[4]-9,animation.attackEffects[dobj[13]],(short)0,animation.frameCounts[frame]);
							}
						}
						
						dobj[8]++;
						if(dobj[8] >= animation.frameCounts[frame]){
							dobj[2] = 0;
							dobj[8] = 0;
							dobj[9] = 0;
							dobj[13] = -1;
						}
						break;

					default:

						dobj[9]++;
						
						animation.drawAnimation(g,people,dobj[3] - cameraX,dobj[4] - cameraY,(short)0,dobj[8], (byte) 0);
						
						dobj[8]++;

						if(dobj[8] >= animation.frameCounts[0])
							dobj[8] = 0;

						if(dobj[9] > animation.attackInterval)
						{
							final int rand = Math.abs(random.nextInt()) % 100;
							if(dobj[7]==1){
								if(rand < animation.attackRates[0])
								{
									dobj[9] = 0;
									dobj[2] = 2;
									dobj[8] = 0;
									dobj[13] = 0;
								}
								else if(rand < (animation.attackRates[0] + animation.attackRates[1]))
								{
									dobj[9] = 0;
									dobj[2] = 2;
									dobj[8] = 0;
									dobj[13] = 1;
								}	
								else{
									dobj[9] = 0;
									dobj[2] = 1;
									dobj[8] = 0;
									dobj[13] = -1;
								}
							}else if(dobj[7] == -1){
								if(rand < animation.attackRates[0])
								{
									dobj[8] = 0;
									dobj[9] = 0;
									dobj[2] = 2;
									dobj[13]  = 0;
								}
								else if(rand < (animation.attackRates[0] + animation.attackRates[1])){
									dobj[9] = 0;
									dobj[2] = 1;
									dobj[8] = 0;
									dobj[13]  = 1;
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
	private void drawEnemy(Graphics g, short[] dobj, Animation animation, Image image[]) {
		int frame = 0;
		
		faceTowardPlayer(dobj,animation);
		
		switch (dobj[2])
		{
			case 1:
			case 3:
				frame = animation.moveAnim;
				break;
			case 2:
				frame = animation.attackAnims[dobj[13]];
				break;
			default:
				frame = animation.idleAnim;
				break;
		}
		
		animation.drawFrame(g,image,dobj[3] - cameraX,dobj[4] - cameraY, animation.frames[frame][dobj[8]], (byte) dobj[7]);

		final int gageW = dobj[10] * animation.width/dobj[11];//HPゲージの幅
		final int x = dobj[3] - cameraX;
		int y = dobj[4] - cameraY - 2;
		
		if(animation.moveType == 0)
			y -= animation.height;
		g.setColor(0xFF0000);
		g.fillRect(x+1, y+1,gageW, 2);
		
		dobj[8]++;
		final short maxCount = animation.frameCounts[frame];
		if(dobj[9] >= 1000)
			dobj[9] = 0;
			
		switch (dobj[2])
		{
			case 1:
			case 3:
				if(dobj[8] >= maxCount)
					dobj[8] = 0;
				
				dobj[9]++;
				{
					byte flag = getMoveFlags(dobj, animation, (byte) dobj[2]);
					if(flag == 0){//動けない
						dobj[2] = 0;
						dobj[8] = 0;
						break;
					}

					if((flag & 0x01) == 0x01)//右へ
						dobj[3] += dobj[5];

					if((flag & 0x02) == 0x02)//左へ
						dobj[3] -= dobj[5];

					if((flag & 0x04) == 0x04)//下へ
						dobj[4] += dobj[6];

					if((flag & 0x08) == 0x08)//上へ
						dobj[4] -= dobj[6];
				}
				break;
			case 2:
				try{
					if(dobj[8]==1 && animation.effectTiming !=0)
						spawnEffect(dobj[3],dobj[4],animation.attackEffects[dobj[13]],dobj[7],maxCount);
					else if(dobj[8]==maxCount-1  && animation.effectTiming ==0)
						spawnEffect(dobj[3],dobj[4],animation.attackEffects[dobj[13]],dobj[7],(short) -1);
				}catch(Exception ex){
					ex.printStackTrace();
				}
				
				if(dobj[8] >= maxCount){
					dobj[2] = 0;
					dobj[8] = 0;
				}
				break;
			default:
				if(dobj[8] >= maxCount)
					dobj[8] = 0;
				dobj[9]++;
				dobj[2] = decideState(dobj,animation);
				if(dobj[2] == 2){// 攻撃の種類を確率で選ぶ
					final int rand = Math.abs(random.nextInt() % 100);
					int rand1 =0;
					for(int i=0 ; i < animation.attackCount ; i++)
					{
						rand1 += animation.attackRates[i];
						if(rand <= rand1)
						{
							dobj[13] = (short) i;
							dobj[8]=0;
							dobj[9]=0;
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
	private byte decideState(short[] dobj, Animation animation) {

		if(dobj[10] < dobj[11] / 4){//HPが少ない
			if(getMoveFlags(dobj, animation, (byte) 3) == 0){
				boolean decision = false;
				switch (animation.moveType) {
					case 0:
						if(rectsOverlap(playerX - (playerWidth>>1),playerY - playerHeight,playerWidth,playerHeight,
								dobj[3],dobj[4] - animation.height, animation.width, animation.height) && dobj[9] >= animation.attackInterval)
							decision = true;
						break;
					case 1:
						if(Math.abs(dobj[3] + (animation.width>>1) - playerX) <= (animation.width * 6 / 2) &&
							dobj[4] <= playerY - (playerHeight>>1) && dobj[4] >= playerY - playerHeight && dobj[9] >= animation.attackInterval)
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
						dobj[3],dobj[4] - animation.height, animation.width, animation.height))
				{
					if(dobj[9] >= animation.attackInterval)
						return 2;
					else
						return 0;
				}
				if(getMoveFlags(dobj, animation, (byte) 1) == 0)
					return 0;
				return 1;

			case 1:
				switch (dobj[2]) {
					case 0:
						if(Math.abs(dobj[3] + (animation.width>>1) - playerX) <= (animation.width * 6 / 2) &&
								dobj[4] <= playerY - (playerHeight>>1) && dobj[4] >= playerY - playerHeight)
						{
							if(dobj[9] >= animation.attackInterval)
								return 2;
							else if(dobj[10] < dobj[11]/4)
								return 3;
							return 0;
						}
						if(getMoveFlags(dobj, animation, (byte) 1) == 0)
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
	private void faceTowardPlayer(short[] dobj, Animation animation) {
		if(dobj[10] < dobj[11]/4 && dobj[2]!=2){//HPが少ない
			if(dobj[3] > playerX + (playerWidth>>1))
				dobj[7] = 0;
			else if(dobj[3] + (animation.width>>1) < playerX - (playerWidth>>1))
				dobj[7] = 1;
		}else{
			if(dobj[3] < playerX - (playerWidth>>1))
				dobj[7] = 0;
			if(dobj[3] > playerX)
				dobj[7] = 1;
		}

	}
	
	/**
	 * 移動方向のフラグを返す (1:右 2:左 4:下 8:上)
	 * @return
	 */
	private byte getMoveFlags(short[] dobj, Animation animation, byte enemyState) {
		byte result = 0;
		switch (animation.moveType) {
			case 0:
				if(enemyState == 1)
				{
					if(rectsOverlap(playerX - (playerWidth>>1),playerY - playerHeight,playerWidth,playerHeight,
							dobj[3],dobj[4] - animation.height, animation.width, animation.height))
						return 0;
				if(dobj[7] == 0)
					if(dobj[3] + animation.width < mapWidth * tileWidth &&
							!rectsOverlap(playerX - (playerWidth>>1),playerY - playerHeight,playerWidth,playerHeight,
									dobj[3],dobj[4] - animation.height, animation.width, animation.height) &&
							isPassable(dobj[3] + animation.width,dobj[4] - 2) && !isPassable(dobj[3] + animation.width,dobj[4] + 2)	&& canMove(dobj, animation))
					result = 0x01;
	
				if(dobj[7] == 1)
					if(dobj[3] > 0 && dobj[3] > 0 &&
							!rectsOverlap(playerX - (playerWidth>>1),playerY - playerHeight,playerWidth,playerHeight,
									dobj[3],dobj[4] - animation.height, animation.width, animation.height) &&
							isPassable(dobj[3],dobj[4] - 4) && !isPassable(dobj[3],dobj[4] + 4) && canMove(dobj, animation))
					result |= 0x02;
			}
			else if(enemyState == 3){//プレイヤーから逃げる
				if(dobj[3] > playerX && dobj[3] + animation.width < mapWidth * tileWidth &&
						isPassable(dobj[3] + animation.width,dobj[4] - 2) && !isPassable(dobj[3] + animation.width,dobj[4] + 2)	&& canMove(dobj, animation))
					result = 0x01;
				else if(dobj[3] < playerX && dobj[3] > 0 &&
						isPassable(dobj[3],dobj[4] - 4) && !isPassable(dobj[3],dobj[4] + 4)	&& canMove(dobj, animation))
					result = 0x02;
			}
			break;
		case 1:
			if(enemyState == 1 || enemyState == 0){
				if(Math.abs(dobj[3] + (animation.width>>1) - playerX) >= (animation.width * 6 / 2)) {
					if(dobj[7] == 0)
						if(dobj[3] + animation.width < mapWidth * tileWidth &&
								isPassable(dobj[3] + animation.width,dobj[4] + (animation.height >>1)) && canMove(dobj, animation))
							result = 0x01;

					if(dobj[7] == 1)
						if(dobj[3] > 0 &&
								isPassable(dobj[3],dobj[4] + (animation.height >>1) ) && canMove(dobj, animation))
							result |= 0x02;
				}
				if(dobj[4] <= playerY - (playerHeight * 4 / 5) &&
						dobj[4] + animation.height < mapHeight * tileHeight &&
						isPassable(dobj[3] + (animation.width >>1),dobj[4] + animation.height) &&
						isPassable(dobj[3] + (animation.width >>1),dobj[4] + animation.height -16) && canMove(dobj, animation))
					result |= 0x04;

				if(dobj[4] >= playerY - (playerHeight>>1) &&
						dobj[4] > 0 &&
						isPassable(dobj[3] + (animation.width >>1),dobj[4]) && canMove(dobj, animation))
					result |= 0x08;
				
			}
			else if(enemyState == 3){
				if(dobj[7] == 0)
					if(dobj[3] + animation.width < mapWidth * tileWidth && isPassable(dobj[3] + animation.width,dobj[4] )
							&& canMove(dobj, animation))
						result = 0x01;
				
				if(dobj[7] == 1)
					if(dobj[3] >0 && isPassable(dobj[3],dobj[4]) && canMove(dobj, animation))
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
	private boolean canMove(short[] dobj, Animation animation) {
		boolean ok = true;

		final short upMove = animation.height;

		int yOffset = 0;
		if(animation.moveType == 0)
			yOffset = -upMove;

		int x = dobj[3];
		final int width = (animation.width >>2);

		if(dobj[7]==0)
			x = dobj[3] + animation.width - width;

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
						if(animation.moveType != 0)
							continue;

						if(rectsOverlap(x, dobj[4] + yOffset,width,upMove,objects[i][2],objects[i][3],64,64))
						{
							if(dobj[7] == 5 && (dobj[3]+animation.width) > (objects[i][2]+64))
								ok = true;
							else
								ok = false;
							return ok;
						}
						break;
					case 12:
						if(animation.moveType != 0)
							continue;
						
						
						if(rectsOverlap(x, dobj[4] + yOffset,width,upMove,objects[i][2],objects[i][3]+objects[i][4]-12,64,12))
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
				if(objects[i][4] ==1 && rectsOverlap(x, dobj[4] + yOffset,width,upMove,objX,objY,w,h))
					return false;
			}
		}
		return ok;
	}
	
	/** プレイヤーに合わせてカメラをスクロール */
	private void scrollCamera()
	{
		if(facing == 0){//右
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

}
