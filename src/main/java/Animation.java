/*
 * Loads animation definitions from a binary resource into a table keyed by id, and draws them as
 * layered sprite parts. loadAll reads a count and calls read once per record. Each record fills
 * frames (a source rectangle plus an image index), groups (sets of frames placed at offsets) and
 * sequences (lists of group indexes). draw renders one group directly, while drawAnimation first
 * looks up the group through a sequence step. Both hand each part to drawFrame, which cuts a
 * region from one of the supplied images via GameCanvas.drawSprite.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animation {

    public short frameCount = 0;
    /**
     * Each row holds six shorts read from the file; columns 0-3 give the source rectangle and
     * column 4 selects the entry in the images array.
     */
    public short[][] frames; // (ax,ay,aw,ah)
    public byte moveType;
    public byte anchor;
    public short action;
    public short idleAnim, moveAnim;
    public byte effectTiming;

    public short groupCount;
    /**
     * Indexed [group][part][field]: field 0 is a frame index, fields 1-2 are the x,y offset used
     * when flip is 0, and fields 3-4 are the offset used when flip is 1.
     */
    private short[][][] groups;

    public short[][] sequences;
    /**
     * frameCounts[i] always equals sequences[i].length, since both are filled from the same length
     * value.
     */
    public short[] frameCounts;


    public byte kind;
    public short width;
    public short height;

    public short attackInterval;
    public short attackCount;
    public byte[] attackEffects;
    public byte[] attackAnims;
    public byte[] attackRates;
    public byte id;

    private Animation(byte id)
    {
        this.id = id;
    }

    /**
     * Frame indexes at or past frameCount are ignored, so such an index draws nothing instead of
     * throwing.
     */
    private void drawFrame(Graphics g, Image[] images, int x, int y, byte index, byte flip)
    {
    	if ( index >= frameCount ) return;
      GameCanvas.drawSprite(g, images[ frames[index][4] ], x, y, 	
      													frames[index][0], //ax
      													frames[index][1], //ay
      													frames[index][2], //aw
      													frames[index][3], //ah
      													flip);

    }

    public final void draw(Graphics g, Image[] images, int x, int y, short index, byte flip) {
      if ( index >= groupCount ) return;
      int length = groups[index].length ;
      for (int i=0; i < length; i++) {
          // flip << 1 picks the offset pair: flip 0 reads columns 1 and 2, flip 1 reads columns 3
          // and 4, so flip must be 0 or 1.
          drawFrame(g, images, x + groups[index][i][1 + (flip << 1) ], y + groups[index][i][1 + (flip << 1) + 1], (byte) groups[index][i][0], flip);
      }
    }

    /**
     * Step seqIndex of sequence seqNum names the group to draw; e.g. with sequences[2] = {5, 6}
     * and seqIndex 1, group 6 is drawn.
     */
    public final void drawAnimation(Graphics g, Image[] images, int x, int y, short seqNum, short seqIndex, byte flip) {
        short  index = sequences[seqNum][seqIndex];
        if ( index >= groupCount ) return;
        int length = groups[index].length ;
      	for (int i=0; i < length; i++) {
      	  drawFrame( g, images ,x + groups[index][i][ 1 + ( flip << 1 ) ], y + groups[index][i][ 1 + ( flip << 1) +1 ], (byte) groups[index][i][0], flip);
        }
    }

    /**
     * Each record is stored under new Integer(id), so a later record with the same id replaces the
     * earlier one; the stream is closed even when a read fails.
     */
    public static Hashtable loadAll(String path) throws IOException {
        InputStream in = FrostMIDlet.midlet.getClass().getResourceAsStream(path);
        DataInputStream din = new DataInputStream(in);
        try {
            int count = din.readShort();
            Hashtable table = new Hashtable(count);

            for (int i = 0; i < count; i++) {
                Animation animation = read(din);
                table.put(new Integer(animation.id), animation);
            }

            return table;
        } finally {
            din.close();
        }
    }

    private static Animation read(DataInputStream din) throws IOException {
      Animation a = new Animation(  din.readByte() );
      // The name string is read only to advance the stream and is then discarded.
      din.readUTF();
      a.kind          = din.readByte();
      a.width         = din.readShort();
      a.height        = din.readShort();
      //readfrarme
      a.frameCount    = din.readShort();
      a.frames        = new short[a.frameCount][  6];
      for (int i = 0; i < a.frameCount; i++) {
        for (int l = 0; l < 6; l++) {
          a.frames[i][l] =  din.readShort();
        }
      }
      //readGroups
      a.groupCount    = din.readShort();
      a.groups        = new short[a.groupCount][][];
      for (int i = 0; i < a.groupCount; i++) {
          short partCount = din.readShort();
          a.groups[i] = new short[partCount][5];

          for (int j = 0; j < partCount; j++) {
              for (int k = 0; k < 5; k++) {
                  a.groups[i][j][k]   = din.readShort();
              }
          }
      }
      //read actions
      short sequenceCount = din.readShort();
      a.sequences        = new short[sequenceCount][];
      a.frameCounts  = new short[sequenceCount];

      for (int i = 0; i < a.frameCounts.length; i++) {
          short len   = din.readShort();
          a.frameCounts[i] = len;
          a.sequences[i]  = new short[len];
          for (int j = 0; j < len; j++) {a.sequences[i][j] = din.readShort();}
      }

      a.moveType   = din.readByte();
      a.anchor   = din.readByte();
      a.attackInterval    = din.readShort();
			a.action = din.readShort();

      a.attackCount = din.readShort();
      a.attackAnims = new byte[a.attackCount];
      a.attackEffects = new byte[a.attackCount];
      a.attackRates = new byte[a.attackCount];
      // The file stores all effects, then all rates, then all animations, each attackCount bytes
      // long, so these three loops must keep this order.
      for (int i = 0; i < a.attackCount; i++)
      {
      	a.attackEffects[i] = din.readByte();
      }

      for (int i = 0; i < a.attackCount; i++)
      {
      	a.attackRates[i] = din.readByte();
    	}
      for (int i = 0; i < a.attackCount; i++)
      {
     		a.attackAnims[i] = din.readByte();
     	}
      a.idleAnim     = din.readShort();
      a.moveAnim     = din.readShort();
      a.effectTiming = din.readByte();
      return a;
    }
}
