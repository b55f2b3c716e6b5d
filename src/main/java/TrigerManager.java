/*
 * Loads a map's trigger list from a stream, finds the trigger that applies to a touched spot, and
 * runs its action. load first clears the old list, then reads the enemy settings and one Entity
 * per trigger. findTrigger checks key-matching triggers in order and falls back to the chain of
 * nextTrigger links. On success it marks that trigger current through setCurrent; run then
 * executes the current trigger against the shared GameCanvas on each call until clearTriggered is
 * called.
 */
import java.io.DataInputStream;

/*
  1、在游戏逻辑里边拿到触发点，调用 findTrigger(key) 函数
  2、调用 setCurrent(index) 开始执行脚本 , 或者 clearTriggered() 清除触发
  3、在适当位置调用 run() 函数, 执行当前触发
  4、调用 get(index) 得到触发体

*** 注意 ***：
     一次只能触发一个

*/

public final class TrigerManager {
	public int count = 0;                     // Entity总共个体数量
	public Entity[] triggers = null;
	public int currentIndex;
  public boolean triggered;
  /**
   * Zeroed by reset; no other method here reads or writes it.
   */
  public byte[] buffer = new byte[200];
	public GameCanvas game;

  public int enemyAccountNum;
  public int enemyKindCount;  //有效的敌人模型数量
  public int enemyProbability;          //敌人出现几率
	/**
	 * Five slots; a negative entry is an empty slot and is not counted in enemyKindCount.
	 */
	public int[] enemyKinds = new int[5];

  public TrigerManager(GameCanvas g) { game = g; reset(); }

  private void reset() {
    for (int i=0; i < buffer.length; i++) buffer[i] = 0;
    triggered = false;
    currentIndex = -1;
  }

  /**
   * Drops every trigger and resets the count and current state, so a new load starts empty.
   */
  private void clear() {
		if (triggers != null) {
			for (int index = 0;index < count; index++ ){
				if (triggers[index] != null) triggers[index] = null;
			}
			triggers = null;
		}
    triggered = false;
		count = 0;
    currentIndex = -1;
  }
	/**
	 * Per trigger, reads kind, id, x and y, then need conditions, conditions, sentences, items and
	 * map sets, each preceded by a byte count. Next come three spawn points, an optional target
	 * after a flag of 1, and toTrigger. Any exception ends loading with a printed message;
	 * triggers read so far stay in place and the rest remain null.
	 */
	public final void load(DataInputStream in) {
    clear();
    
    int index      = 0;
    short temp        = 0;

    Entity t      = null;
    
    int i,ii;
		try {
      enemyAccountNum = in.readByte();
      // The stored byte is scaled by 10, so 3 becomes 30.
      enemyProbability = in.readByte() * 10;  //敌人出现几率
      enemyKindCount = 0;
			for (ii = 0; ii < enemyKinds.length; ii++) {
				enemyKinds[ii] = in.readByte();
        if (enemyKinds[ii] >= 0) enemyKindCount++;
			}

			// count comes from a signed byte, so at most 127 triggers are read.
			count = in.readByte();
			triggers = new Entity[count];

      for (index=0; index<count; index++) {

        t = new Entity();

        t.kind = in.readByte();
        t.id = in.readInt();
        t.x = in.readInt();
        t.y = in.readInt();

        // x and y are reused here: x holds the lookup key and y the index of the next trigger
        // sharing that spot, with a negative value meaning none.
        t.keyKind = (byte)t.x;
        t.nextTrigger = t.y;           //触发冲突，指向下一个条件相同的触发

        temp = in.readByte();
        t.needConditions = new short[temp][2];
        for (i=0; i<temp; i++) {
          t.addNeedCondition(in.readInt(), in.readInt());
        }
        temp = in.readByte();
        t.conditions = new short[temp][2];
        for (i=0; i<temp; i++) {
          t.addCondition(in.readInt(), in.readInt());
        }
        temp = in.readByte();
        t.sentences = new String[temp];
        t.sentenceWho = new byte[temp];
	      for (i=0; i<temp; i++) {
          //句子: 长度 + UTF-8 字节 + 发言者
	        byte[] sentenceBytes = new byte[in.readInt()];
	        in.readFully(sentenceBytes, 0, sentenceBytes.length);
	        // Each sentence is decoded as UTF-8 explicitly, not with the platform default charset.
	        t.addSentence(new String(sentenceBytes, "UTF-8"), in.readInt());
        }
        temp = in.readByte();
        t.items = new short[temp][2];
        for (i=0; i<temp; i++) {
          t.addItem(in.readInt(), in.readInt());
        }
        temp = in.readByte();
        t.mapSets = new byte[temp][5];
        for (i=0; i<temp; i++) {
          t.addMapSet(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt());
        }

        t.setEnemies(in.readInt(), in.readInt(), in.readInt()); //三个出怪点

				temp = in.readByte();       //1 or 0
				// Without the flag, target, map, toX and toY keep the -1 set by the Entity
				// constructor.
				if (temp == 1) t.setTarget(in.readInt(), in.readInt(), in.readInt(), in.readInt());

        t.toTrigger = in.readInt();

        triggers[index] = t;
      }

		} catch (Exception e) {
			System.out.println("load triger error");
		}
	}
	//return: trigger index, -1 means no trigger
  public final int findTrigger(byte key) {
    // The first key-matching trigger whose isMet passes wins. If none passes, lastTrigger holds
    // the nextTrigger of the last failing key match, and that chain is followed while each index
    // is in range and non-null. E.g. triggers 2 and 4 share a key and both fail; trigger 4 links
    // to 7, so 7 is tried next.
    int lastTrigger = -1;

		//get current trigger
		for (int index = 0; index < count; index++ ) {
			if (triggers[index] == null)    continue;
			else {
        //关键词, 用来检索所包含的触发
        if (triggers[index].keyKind == key) {
          if (triggers[index].isMet(game))
          {
            setCurrent(index);
            return index;
          }
          if (triggers[index].nextTrigger >= 0) lastTrigger = triggers[index].nextTrigger;
        } else continue;
      }
    }

    //一个碰撞点有多个触发器时，顺着 nextTrigger 走下去
    while (lastTrigger >= 0 && lastTrigger < triggers.length && triggers[lastTrigger] != null) {
      
      if (triggers[lastTrigger].isMet(game))
      {
        setCurrent(lastTrigger);
        return lastTrigger;
      }

      //只取有效的索引
      if (triggers[lastTrigger].nextTrigger >= 0)  lastTrigger = triggers[lastTrigger].nextTrigger;
      else break;
		}
    return -1;
	}
	/**
	 * An index outside 0..count-1 leaves currentIndex unchanged but clears triggered, so run then
	 * does nothing.
	 */
	public final void setCurrent(int index) {
		if ( index < count && index >= 0 ) {
			this.currentIndex = index;
      triggered = true;
		} else triggered = false;
	}
  public final void clearTriggered() {    triggered = false;  }
  /**
   * Executes the current trigger on every call while triggered stays set, and reports whether it
   * ran.
   */
  public final boolean run() {
    if (triggered) {
      triggers[currentIndex].execute(game);
    }
    return triggered;
  }
	public final int getToTrigger(){
		// Any negative toTrigger is reported as -1; this needs a current index already set by
		// setCurrent.
		if( triggers[currentIndex].toTrigger >= 0 )	return triggers[currentIndex].toTrigger;
		else 		return	-1;
	}
	public final Entity get(int index) {
		// Indexes at or past count give null; entries left unread by a failed load are also null.
		if ( index >= count ) return null;
		return triggers[index];
	}
	/**
	 * Prints every loaded field for debugging and expects every slot in triggers to hold an
	 * Entity.
	 */
	public final void dump() {
		System.out.println("mapEnimyKindAccountNum = " + enemyAccountNum);
		System.out.println("mapEnimyProbability = " + enemyProbability);
		for(int kk = 0; kk < enemyKinds.length; kk++ )
			System.out.println("mapEnimyKind[" + kk + "]=" + enemyKinds[kk]);

		System.out.println("trigerNUM = " + count );

		for ( int index=0; index < triggers.length; index++ )
		{
			System.out.println("****** NO.  " + index + " ******");
			System.out.println("ID=" + triggers[index].id);
			System.out.println("KIND=" + triggers[index].kind );
			System.out.println("x=" + triggers[index].x + " y=" + triggers[index].y);

			System.out.println("** needCondition **");
			for (int i=0; i<triggers[index].needConditions.length; i++) {
				System.out.println("index:" + i );
				System.out.println("[0] = " + triggers[index].needConditions[i][0]);
				System.out.println("[1] = " + triggers[index].needConditions[i][1]);
			}
			System.out.println("** condition **");
			for (int i=0; i<triggers[index].conditions.length; i++) {
				System.out.println("index:" + i );
				System.out.println("[0] = " + triggers[index].conditions[i][0]);
				System.out.println("[1] = " + triggers[index].conditions[i][1]);
			}
			System.out.println("** items **");
			for (int i=0; i<triggers[index].items.length; i++) {
				System.out.println("index:" + i );
				System.out.println("[0] = " + triggers[index].items[i][0]);
				System.out.println("[1] = " + triggers[index].items[i][1]);
			}
			System.out.println("** mapSet **");
			for (int i=0; i<triggers[index].mapSets.length; i++) {
				System.out.println("index:" + i );
				System.out.println("[0] = " + triggers[index].mapSets[i][0]);
				System.out.println("[1] = " + triggers[index].mapSets[i][1]);
				System.out.println("[2] = " + triggers[index].mapSets[i][2]);
				System.out.println("[3] = " + triggers[index].mapSets[i][3]);
				System.out.println("[4] = " + triggers[index].mapSets[i][4]);
			}
      System.out.println("** sentences **");
			for (int i=0; i<triggers[index].sentences.length; i++) {
		    System.out.println("index  " + i +"   "+triggers[index].sentences[i] + " who = " +   triggers[index].sentenceWho[i]);
			}

      System.out.println("** enemys **");
      System.out.println("[0]" + triggers[index].enemies[0]);
      System.out.println("[1]" + triggers[index].enemies[1]);
      System.out.println("[2]" + triggers[index].enemies[2]);

			System.out.println("** TOSence **");
			System.out.println("map =" + triggers[index].map );
			System.out.println("X =" + triggers[index].toX);
			System.out.println("Y =" + triggers[index].toY);

			System.out.println("** TOTriger **");
			System.out.println("toTriger = " + triggers[index].toTrigger		);
		}
	}
}
