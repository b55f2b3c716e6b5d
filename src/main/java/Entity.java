/**
 * Holds one scripted trigger: the story-progress checks it needs and the data its action uses.
 * TrigerManager allocates each array to the count read from the file, then fills it through the
 * add methods, which append at the running counter. isMet picks the first need condition that the
 * current story progress satisfies and stores its position in matchedIndex. execute then switches
 * on id and uses that position to select the matching row of conditions and items, so isMet must
 * run before execute.
 */
public final class Entity {

	public byte kind;
	public int x = 0, y = 0;
	public int id = -1;
  /**
   * Set from the loaded x value; findTrigger compares it with the key of the touched spot.
   */
  public byte keyKind = -1;

  public short[][] needConditions = null;
  public int needCount = 0;
	public short[][] conditions = null;
	public int conditionCount = 0;
	public String[] sentences = null;
  public byte[] sentenceWho = null;    //谁发言
	public int sentenceCount = 0;
	public short[][] items = null;
	public int itemCount = 0;
  public byte[][] mapSets = null;   // 0: On_Off  1:x  2:y  3:realTile_New  4:mapTile_New
  public byte mapSetCount = 0;
  /**
   * -1 marks an unused spawn slot.
   */
  public byte[] enemies = new byte[3];    //三个出怪点
  public byte target = -1;
  public byte map = -1;
  public short toX = -1, toY = -1;
  public int toTrigger=-1;                //触发idx
  public int nextTrigger;                 //同起效点的另外一个触发idx
  public int matchedIndex;                //isMet 检测中最新匹配的 needCondition 下标, 供 execute() 使用
  public Entity() {
    enemies[0] = enemies[1] = enemies[2] = -1;
    needConditions = null;
    needCount = 0;
    conditions = null;
    conditionCount = 0;
    sentences = null;
    sentenceWho = null;
    sentenceCount = 0;
    items = null;
    itemCount = 0;
    target = -1;
    map = -1;
    toX = toY = -1;
    mapSets = null;
    mapSetCount = 0;
    toTrigger = -1;
  }

  /**
   * Appends one row; needConditions must already be allocated with room for it, or the write
   * throws.
   */
  public final void addNeedCondition(int a, int b) {
    needConditions[needCount][0] = (short)a;
    needConditions[needCount][1] = (short)b;
    needCount++;
  }
	public final void addCondition(int a, int b) {
    conditions[conditionCount][0] = (short)a;
    conditions[conditionCount][1] = (short)b;
		conditionCount++;
	}
  public final void addSentence(String s, int who) {
    sentences[sentenceCount] = s;
    sentenceWho[sentenceCount] = (byte)who;
    sentenceCount++;
  }
  public final void addItem(int a, int b) {
    items[itemCount][0] = (short)a;
    items[itemCount][1] = (short)b;
    itemCount++;
  }
  public final void setTarget(int a, int b, int c, int d) {
    target = (byte)a;
    map = (byte)b;
    toX = (short)c;
    toY = (short)d;
  }

  public final void addMapSet(int a, int b, int c, int d, int e) {
    mapSets[mapSetCount][0] = (byte)a;
    mapSets[mapSetCount][1] = (byte)b;
    mapSets[mapSetCount][2] = (byte)c;
    mapSets[mapSetCount][3] = (byte)d;
    mapSets[mapSetCount][4] = (byte)e;
    mapSetCount++;
  }

  public final void setEnemies(int a, int b, int c) {
    enemies[0] = (byte)a;
    enemies[1] = (byte)b;
    enemies[2] = (byte)c;
  }

	/**
	 * Each row is {operator, value}: operator 0 needs equality, 1 progress below value, 2 above, 3
	 * at most, 4 at least. For progress 5, row {1, 8} matches because 5 < 8. With no rows it
	 * always passes and sets matchedIndex to 0.
	 */
	public final boolean isMet(GameCanvas game) {
    
    if (needConditions == null || needCount == 0) {
      matchedIndex=0;
      return true;
    }

    for (int i=0; i<needCount; i++) {
      if (needConditions[i][0] == 0 && needConditions[i][1] == game.storyProgress ||
          needConditions[i][0] == 1 && game.storyProgress <  needConditions[i][1] ||
          needConditions[i][0] == 2 && game.storyProgress >  needConditions[i][1] ||
          needConditions[i][0] == 3 && game.storyProgress <= needConditions[i][1] ||
          needConditions[i][0] == 4 && game.storyProgress >= needConditions[i][1]
          ) {
        matchedIndex = i;
        return true;
      }
    }
    
    matchedIndex = -1; //都不满足
    return false;
  }

  /**
   * Returns true when the caller should wait after the action; case 6 and any unhandled id return
   * false.
   */
  public final boolean execute(GameCanvas game) {
    boolean wait = false;
    switch (id) {
      case 1:
      // Only moves the current object's state from conditions[m][0] to conditions[m][1]; if the
      // state differs, it returns true without changing anything.
      if (game.objects[game.currentObject][4] == conditions[matchedIndex][0])
      {
          game.objects[game.currentObject][4] = conditions[matchedIndex][1];
      } else return true;
      break;      
      case 2:
      for (int i = 0; i < game.signs.length; i++)
      {
        // Pixel positions become tile coordinates by integer division, e.g. 70 / 16 = 4.
        int x = game.signs[i][2] / game.tileWidth;
        int y = game.signs[i][3] / game.tileHeight;
				if ( x == items[matchedIndex][0] && y == items[matchedIndex][1] && game.signs[i][4] == conditions[matchedIndex][0] )
				{
          game.signs[i][4] = conditions[matchedIndex][1];
          // Only the first matching sign is changed.
          break;
        }
      }
      wait = true;
      break;
      case 3:
        // Progress only moves forward; a value at or below the current progress is ignored.
        if ( game.storyProgress < (byte) items[matchedIndex][0] ) {
          game.storyProgress = (byte) items[matchedIndex][0];
        }
        wait = true;
      break;
      case 4:
        game.screenState = 3;
        game.dialogScroll   = 0;
        game.sentenceIndex     = 0;
        wait = true;
      break;
      case 5:
        game.enterLevel(map , toX, toY);
        wait = true;
      break;
      case 6:
        game.setCutScene( target );
        game.changeScreen((byte)2, (byte)2, true);
      break;
      case 7:
      	for (int i = 0; i < game.objects.length; i++ )
      	{
          int x = game.objects[i][2] / game.tileWidth;
          int y = game.objects[i][3] / game.tileHeight;
		      if ( x == toX && y == toY && game.objects[i][1] == target )
		      {
		        // Clears column 0 of only the first object of kind target on tile (toX, toY).
		        game.objects[i][0] = 0;
            break;
		      }
		    }
        for (int i = 0; i < mapSetCount; i++ )
        {
          // Column 2 gives the row and column 1 the column, so each map set writes one cell of
          // both grids.
          game.collisionData[	mapSets[i][2] 	][ mapSets[i][1] 	   ] = mapSets[i][3] ;
          game.collisionMap [	mapSets[i][2] 	][ mapSets[i][1] 	   ] = mapSets[i][4] ;
	      }
      break;
      case 8:
      	// Tile coordinates are scaled to pixels before spawning.
      	game.spawnObject( target, toX * game.tileWidth, toY * game.tileHeight );//增怪
        for (int i = 0; i < mapSetCount; i++ )
        {
          game.collisionData[mapSets[i][2]][ mapSets[i][1] ] = mapSets[i][3] ;
          game.collisionMap [mapSets[i][2]][ mapSets[i][1] ] = mapSets[i][4] ;
	      }
      break;
    }
  	return wait;
  }
}
