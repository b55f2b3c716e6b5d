/*
 * Draws a full-screen scrolling text panel with a title and soft-key labels, and saves or loads
 * map unlock flags in a record store. The constructor derives character and line sizes from the
 * game's small font. drawChoice is called once per frame: it lays out the boxes, advances the
 * automatic scroll offset, draws the text through drawWrapped and turns the key code into a
 * result. load and save use one record holding one boolean per GameCanvas.mapEnabled entry, in
 * array order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class HudRenderer {
		public Font font;
    public int width, height, charWidth, lineHeight;
	/**
	 * Index 0 is the gap added between text lines; index 1 is part of the text's left margin.
	 */
	private final byte[] margins = {1, 6, 6};
	private int fullWidth;
	public boolean swapped = true, ready = false;
	/**
	 * scrollOffset grows each frame and moves the text up; scrollPage counts pages skipped before
	 * drawing.
	 */
	public int scrollPage = 0, scrollOffset = 0;
  public int padding;
	private int charsPerLine;
	public String storeName = "FrostLegend_SmsRec";

	public HudRenderer(GameCanvas game) {
		width 	          = GameCanvas.screenWidth;
    height            = GameCanvas.screenHeight;
    this.font         = game.smallFont;
		this.charWidth    = font.charWidth('百');
		this.lineHeight   = font.getHeight();
		
		// Fallback sizes are used when the font reports a non-positive size.
		if ( charWidth <= 0 ) 	charWidth 	= 17;
		if ( lineHeight <= 0 )	lineHeight	= 20;

		fullWidth 		= width;
    // With a width of 240 and a character width of 17, this gives (240 - 40) / 17 = 11 characters
    // per line.
    charsPerLine  = ( width - 40 ) / charWidth;
    
    padding = 20;
	}

	/**
	 * Starting at index, collects characters into a line and draws it when maxLen characters are
	 * reached, at a newline, or at the last character. '\n' and '&' are never drawn, and '&'
	 * resets the count so it takes no width. Returns true only when all text was consumed and the
	 * line below the last one drawn lies above y = 0.
	 */
	private boolean drawWrapped(Graphics g, String txt, int x, int y, int index, int scrollIndex, int maxLen, int color)
	{
		g.setFont( font );
		g.setColor( color );

    String str = "";
		int lines = 0, l = 0, i = 0;

		for (i = index; i < txt.length() && lines < scrollIndex; i++) {
			if(txt.charAt(i) != '\n' && txt.charAt(i) != '&')	str += txt.charAt(i);
			if ( ++l >= maxLen || txt.charAt(i) == '\n'  || i >= txt.length() - 1)
			{
				g.drawString( str, x, y + lines * (margins[0] + lineHeight) , Graphics.LEFT |Graphics.TOP);
        lines++;
        l = 0;
        str = "";
      }

			if(txt.charAt(i) == '&') l = 0;
    }
    
    // 全部文字已滚出顶部
    if (i == txt.length() && y + lines * (margins[0] + lineHeight) < 0) return true;
    
    return false;
  }

	public final byte drawChoice(Graphics g, String txt, String title, int keyInput, String left, String right) {
		drawBox(g, 0, 0, width, height, 0x346073, true);
    
    int l = 0, i = 0, j = 0;
		drawBox(g, 2, 30, width - 4, height - 30 - 30, 0x346073, true);
    
		g.setClip(margins[1]+ 14, 33, width - 40, height - 30 - 30 - (margins[1]));

		// Counts wrapped lines in j to skip earlier pages; with scrollPage 0 the loop does not
		// run, so drawing starts at index 0.
		for (i = 0; i < txt.length() && j/1000 < scrollPage; i++) {
			if(txt.charAt(i) == '&')	l = 0;
			l++;
			if ( l >= charsPerLine || txt.charAt(i) == '\n') {j++; l = 0; }
    }

		// Text starts at the bottom of the panel and moves up by scrollOffset; once it has
		// scrolled off the top, the offset resets so the text starts again.
		if (i < txt.length() && drawWrapped(g, txt, margins[1] + 14, height - 30 - scrollOffset, i, 1000, charsPerLine, 0xffff00) )
    {
      scrollOffset = 0;
    }

    // Each frame moves the text 2 pixels when swapped is set, and 1 pixel otherwise.
    if (swapped) scrollOffset+=2; else scrollOffset+=1;

		g.setClip(0, 0, width, height);


		drawBox(g, 2,  3, width - 4, 24, 0x346073, true);
		drawBox(g, 2,  height - 30 + 3, width - 4, 24, 0x346073, true);


    drawSoftKeys(g, left, right, 0xffff00);

    g.setColor( 0xffff00 );
		g.drawString(title, width >> 1, 5, Graphics.HCENTER | Graphics.TOP);


		// Returns 1 for key -7 when the right label is non-empty, -1 for -6 or 16 when the left
		// label is non-empty, and 0 otherwise; keys 1 and 2 only move the scroll.
		switch (keyInput) {
			case -7:
        scrollPage = 0;
                scrollOffset = 0;
				if (right.length() > 0) return 1;
                
				break;
      case 1:
        if (scrollOffset>0) {
          // E.g. an offset of 25 becomes -15 and is then clamped to 0.
          scrollOffset-=40;
          if (scrollOffset<0) scrollOffset=0;
        }
        break;

      case 2:
        scrollOffset+=20;
        break;

			case -6:
			case 16:
		 		if (left.length() > 0) return -1;
				break;

		}
		return 0;
	}

	private void drawSoftKeys(Graphics g, String left, String right, int color) {
		// Only the drawn labels swap sides; the return values of drawChoice do not change.
		if (swapped) {
			String s = left;
			left = right;
			right = s;
		}


		g.setClip(0, 0, width, height);
		g.setColor( color );
    g.setFont( font );
		g.drawString(left, 4, height - 5, Graphics.LEFT | Graphics.BOTTOM );
		g.drawString(right, width - 4, height - 5, Graphics.RIGHT | Graphics.BOTTOM);
	}

	/**
	 * Resets the clip to the whole screen first, so callers must set any text clip after drawing
	 * boxes.
	 */
	private void drawBox(Graphics g, int x, int y, int w, int h, int color, boolean shadow) {
		g.setClip(0, 0, width, height);
		g.setColor(color);
		g.fillRect(x, y, w, h);
    
		// Shadowed boxes get a dark outline and short light ticks at each corner; plain boxes get
		// a black outline.
		if (shadow) {
      g.setColor(0x3a160b);
			g.drawRect(x, y, w - 1, h - 1);

      g.setColor(0xffd673);
			g.drawLine(x, y, x + 4, y);
			g.drawLine(x, y, x, y + 4);
			g.drawLine(x, y + h - 1, x + 4, y + h - 1);
			g.drawLine(x, y + h - 1, x, y + h - 4 -1);
			g.drawLine(x + w - 1, y, x + w - 4 - 1, y);
      g.drawLine(x + w - 1, y, x + w - 1, y + 4);
			g.drawLine(x + w - 1, y + h - 1, x + w - 4 - 1, y + h - 1);
			g.drawLine(x + w - 1, y + h - 1, x + w - 1, y + h - 4 - 1);
		} else {
      g.setColor(0);
			g.drawRect(x, y, w - 1, h - 1);
		}
	}

	public final void load() {
		try {
      RecordStore rs = RecordStore.openRecordStore(storeName, true);
      // With no record, the flags keep their current values.
      if (rs.getNumRecords() > 0) {
        byte[] temp = rs.getRecord(1);
        rs.closeRecordStore();

        ByteArrayInputStream bais = new ByteArrayInputStream(temp);
        DataInputStream in = new DataInputStream(bais);

				for(int i = 0; i < GameCanvas.mapEnabled.length; i++)
				{
					GameCanvas.mapEnabled[i] = in.readBoolean();
				}
				in.close();
				bais.close();
				bais = null;
				System.gc();
      }else rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void save() {
    try {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(baos);
        
				for(int i = 0; i < GameCanvas.mapEnabled.length; i++)
				{
          out.writeBoolean( GameCanvas.mapEnabled[i]);

				}

        byte[] temp = baos.toByteArray();
        out.close();
        baos.close();
        out = null;
        baos = null;

        RecordStore rs = RecordStore.openRecordStore(storeName, true);
        // The first save adds record 1 and later saves overwrite it, which is the record load
        // reads.
        if (rs.getNumRecords() <= 0) rs.addRecord(temp, 0, temp.length);
        else rs.setRecord(1, temp, 0, temp.length);
        rs.closeRecordStore();

        temp = null;
        System.gc();

    } catch (Exception e) {
      e.printStackTrace();
    }
	}


}
