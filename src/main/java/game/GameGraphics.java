/*
 * Loads, caches and draws the game's images: HUD and overlay pictures, per-set sprite sheets with
 * optional recoloured copies, object and effect images, plus text, menus, window panels and plain
 * shapes. Images live in static arrays that the load methods fill lazily and the unload methods
 * clear, and each draw method expects the slots it reads to be loaded already. All drawing goes
 * through the current Painter, so setPainter or pushPainter must install one before any draw call,
 * and saveClip and restoreClip share one saved clip rectangle. Sprite frames are looked up in
 * Layout frame tables by set index, where each row gives a source rectangle and may name a
 * different image set. Recoloured sprite copies are made by editing the PNG palette chunk in
 * memory and re-signing it with CRC-32 before decoding.
 */
package game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import unnamed.GameImage;
import unnamed.Painter;
import unnamed.ResourceLoader;

/**
 * Holds only static members; the private constructor stops instances from being made.
 */
public final class GameGraphics
{
    /**
     * Base names of HUD images. Slot i loads from "/<name>.png" into hudImages[i], so positions
     * here are the indices callers pass: 14 is the three-frame title strip, 27 the panel fill
     * tile, and 12 and 13 the panel borders and corners.
     */
    private static final String[] hudImageNames = {
    	"wipe", "ms", "", "", "title", "cr",
    	"cur", "ginfo", "num1", "num2", "sk", "ts",
    	"0", "1", "2", "3", "4", "5",
    	"6", "ch0", "ch1", "num3", "big_title", "start",
    	"pea", "fm", "font", "alpha", "snk", "mg",
    	"g0", "g1", "g2", "softkey_e6", "pause"};
    /**
     * Lazy cache parallel to hudImageNames; a null slot means not loaded, and getHudImage then
     * returns null.
     */
    private static GameImage[] hudImages = new GameImage[hudImageNames.length];
    /**
     * Base names of overlay images, loaded by index from "/<name>.png"; drawTextLines uses slots 8
     * and 9 for inline icons.
     */
    private static String[] overlayNames = new String[] {
        "sk_bg", "ch_info", "btn", "btn1", "pad0", "pad1",
        "p0", "p1", "h0", "h1", "h2", "h3",
        "pad2", "u0", "u1", "ubar"
    };
    /**
     * Cache parallel to overlayNames, filled by loadOverlayImage and cleared by
     * unloadOverlayImage.
     */
    private static GameImage OVERLAY_IMAGES[] = new GameImage[overlayNames.length];
    /**
     * Vertical phase of the left border strip in drawWindowPanel; it grows by one pixel on each
     * panel draw.
     */
    private static int leftScrollOffset = 0;
    /**
     * Vertical phase of the right border strip; it shrinks by one pixel on each panel draw.
     */
    private static int rightScrollOffset = 0;
    /**
     * One saved clip rectangle, written by saveClip and read by restoreClip; a nested saveClip
     * overwrites the outer values.
     */
    private static int savedClipX;
    private static int savedClipY;
    private static int savedClipW;
    private static int savedClipH;
    
    /**
     * Panel kind codes that drawPanel compares against. They are public and not final, so
     * drawPanel matches whatever values they hold when it is called.
     */
    public static byte typeOne = 1;
	public static byte typeTwo = 2;
	public static byte typeThree = 3;
	public static byte typeFour = 4;
	public static byte typeFive = 5;
	public static byte typeSix = 6;
	public static byte typeSeven = 7;

	/**
	 * Pixel offsets for the bobbing scroll arrows, indexed by frameIndex.
	 */
	private static final byte[] frameOffsets =
	{
	    0, 0, 1, 1, 2, 2, 3, 2, 2, 1, 1
	};
	
	/**
	 * Current position in frameOffsets, advanced by advanceFrame.
	 */
	private static byte frameIndex = 0;
	/**
	 * Sprite set file names, where set i loads from "/gfx/<name>.png". The array has 31 entries,
	 * so set indices that go through it run 0 to 30. Set 16 is never loaded by this name, because
	 * loadSprite takes its frames from objectImages.
	 */
	private static String[] spriteFileNames = {
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"007_item",
		"008_bullet",
		"009_effect",
		"010_prisoner",
		"011_p1",
		"012_p2",
		"013_slug",
		"014_flyer",
		"015_slug_battery",
		"016_object.dat",
		"017_boss0",
		"018_boss1",
		"019_boss2",
		"020_boss5-1",
		"021_boss5-2",
		"022_boss5-3",
		"023_enm_00",
		"024_enm_01",
		"025_enm_02",
		"026_enm_03",
		"027_enm_06",
		"028_enm_07",
		"029_enm_04",
		"030_enm_05"
	};
	// a negative value at index << 1 means the sprite has no recoloured variant
	private static byte[] spriteFlags = {
		-1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
		-1, -1, 0, 1, -1, -1, -1, -1, -1, -1,
		-1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
		-1, -1, -1, -1, 0, 0, 0, 0, 0, 0,
		-1, -1, -1, -1, 0, 0, -1, -2, -1, -1,
		-1, -1, -1, 1, 2, -1, -1, -1, -1, -1,
		-1
	};
	
	/**
	 * Palette hint per sprite set, which loadSprite passes when it builds a recoloured copy. Its
	 * top four bits pick the method in loadPngWithPalette and its low 24 bits are that method's
	 * argument.
	 */
	private static final int[] spritePalettes =
	{
		0, 0, 0, 0, 0, 0, 285147391, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 13584128, 11486976, 13584128,
		0, 0, 13584128, 0, 0, 0, 0, 553648128, 0, 0,
		0
	};
	 /**
	  * Current drawing target for every draw call. drawText skips drawing when it is null; the
	  * other draw methods need it set.
	  */
	 private static Painter painter;
	 /**
	  * One-level backup of painter, used by pushPainter and popPainter.
	  */
	 private static Painter savedPainter;
	 /**
	  * Width of one wide sample glyph and the font height, both cached by initFont.
	  */
	 private static int charWidth;
	 private static int fontHeight;
	 /**
	  * Object graphics for set 16. Slot 0 is an atlas addressed by Layout.objectFrames, and later
	  * slots are whole images reached by indices past the end of that table.
	  */
	 private static GameImage objectImages[];
	 /**
	  * 256-entry CRC-32 table, built once in the static block.
	  */
	 private static int crcTable[];
	 /**
	  * Effect images loaded together with sprite set 9, one per effectNames entry.
	  */
	 public static GameImage effectImages[];
	 /**
	  * Horizontal offset that centres a 240-pixel-wide area, set by initialize.
	  */
	 public static int originX;
	 public static int originY;

	/**
	 * Names for the extra sprite slots that follow the sprite sets in spriteImages; they load
	 * together with set 8.
	 */
	private static final String[] extraSpriteNames = Layout.extraSpriteNames;
	/**
	 * Per-set attribute bit masks, read once during class initialisation. loadSpriteGroup tests
	 * them against a mask, and the array's length sets the size of both sprite arrays.
	 */
	private static final int[] spriteAttributes = readAtbFile("gfx_attribute.atb");
	/**
	 * The first spriteAttributes.length slots hold sprite sets, and the slots after them hold
	 * extraSpriteNames images from index 31 onward.
	 */
	public static GameImage spriteImages[] = new GameImage[spriteAttributes.length + extraSpriteNames.length];
	/**
	 * Recoloured copies per sprite set. loadSprite fills them only for sets that have a variant.
	 */
	private static GameImage altSpriteImages[] = new GameImage[spriteAttributes.length];

	/**
	 * Runs after the field initialisers above, so spriteAttributes and the sprite arrays already
	 * exist when HUD image 0 loads and the CRC table is built.
	 */
	static 
	{
	    loadHudImage(0);
	    // CRC-32 lookup table, used to re-sign modified PNG palette chunks
	    if (crcTable == null)
	    {
	        // Reflected CRC-32 with polynomial 0xEDB88320, the checksum PNG uses for its chunks;
	        // each entry is the remainder after one byte goes through eight shift rounds.
	        crcTable = new int[256];
	        for (int n = 0; n < 256; n++)
	        {
	            int c = n;
	            for (int bit = 0; bit < 8; bit++)
	            {
	                if ((c & 1) != 0)
	                {
	                    c = 0xedb88320 ^ c >>> 1;
	                }
	                else
	                {
	                    c >>>= 1;
	                }
	            }
	            crcTable[n] = c;
	        }
	    }
	}

	 /**
	  * Loaded from "/gfx/<name>.png" into objectImages at the same index.
	  */
	 private static final String objectFileNames[] = Layout.objectImageNames;
	 private static String defaultEffectNames[] = new String[] {"ep0", "ep1", "ep2", "ep3"};
	 /**
	  * Names that loadEffectImages reads; the list starts out as the default one.
	  */
	 private static String effectNames[] = defaultEffectNames;
	 /**
	  * Sprite sets released by unloadUnusedSprites. Sets 0 to 6, the player sets 11 and 12, and
	  * sets 13 and 15 are not in the list, so they stay loaded.
	  */
	 private static int[] unloadList = {
	    7, 8, 9, 10, 14, 16, 17, 18, 19, 20, 21, 22,
	    23, 24, 25, 26, 27, 28, 29, 30
	 };

	 /**
	  * Loads a HUD image at most once; out-of-range indices and slots that are already loaded are
	  * ignored.
	  */
	 public static void loadHudImage(int index)
	{
	    if (index < 0 || index >= hudImageNames.length || hudImages[index] != null)
	    {
	        return;
	    }
	    hudImages[index] = GameImage.createImage(new StringBuffer("/").append(hudImageNames[index]).append(".png").toString());
	}

	/**
	 * Drops the cached image, so the next loadHudImage call for this index reads it again.
	 */
	public static void unloadHudImage(int index)
	{
	    if (index < 0 || index >= hudImages.length)
	    {
	        return;
	    }
	    hudImages[index] = null;
	}

	/**
	 * Returns null both for a bad index and for a slot that is not loaded.
	 */
	public static GameImage getHudImage(int index)
	{
	    if (index < 0 || index >= hudImages.length)
	    {
	        return null;
	    }
	    return hudImages[index];
	}

	/**
	 * Uses the same load-once pattern as loadHudImage, for overlays.
	 */
	public static void loadOverlayImage(int index)
	{
	    if (index < 0 || index >= OVERLAY_IMAGES.length)
	    {
	        return;
	    }
	    if (OVERLAY_IMAGES[index] == null)
	    {
	        OVERLAY_IMAGES[index] = GameImage.createImage(new StringBuffer("/").append(overlayNames[index]).append(".png").toString());
	    }
	}

	public static void unloadOverlayImage(int index)
	{
	    if (index < 0 || index >= OVERLAY_IMAGES.length)
	    {
	        return;
	    }
	    OVERLAY_IMAGES[index] = null;
	}

	public static GameImage getOverlayImage(int index)
	{
	    if (index < 0 || index >= OVERLAY_IMAGES.length)
	    {
	        return null;
	    }
	    return OVERLAY_IMAGES[index];
	}

	public static GameImage loadImage(String path)
	{
	    return GameImage.createImage(path);
	}
	
	/**
	 * HUD image 14 holds three frames stacked vertically, and only the top one is drawn, anchored
	 * top-centre (17) at titleY. HUD image 15, when loaded, is drawn centred two pixels below that
	 * frame. Image 14 must be loaded.
	 */
	public static void drawTitleBar(boolean showScore, int titleY)
	{
	    GameImage img = getHudImage(14);
	    int frameH = img.getHeight() / 3;
	    int w = img.getWidth();

	    drawImageIfPresent(getHudImage(15), GameScreen.centerX, titleY + frameH + 2, 17);
	    drawImageRegion(img, 0, 0, w, frameH, 0, GameScreen.centerX, titleY, 17);
	}

	/**
	 * Copies the painter's current clip into the single saved slot.
	 */
	public static void saveClip()
	{
	    savedClipX = painter.getClipX();
	    savedClipY = painter.getClipY();
	    savedClipW = painter.getClipWidth();
	    savedClipH = painter.getClipHeight();
	}

	public static void restoreClip()
	{
	    painter.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
	}

	/**
	 * Draws one third of img: index 0, 1 or 2 picks the band at index * height / 3, centred
	 * (anchor 3) on fx, fy. For example, a 90-pixel-high image with index 2 draws rows 60 to 89.
	 */
	public static void drawFrame(GameImage img, int index, int fx, int fy)
	{
	    int h = img.getHeight() / 3;
	    int w = img.getWidth();
	    drawImageRegion(img, 0, h * index, w, h, 0, fx, fy, 3);
	}
	
	/**
	 * Draws one of the preset window panels and returns the y just below it, so callers can place
	 * content after it. Example with a 480-pixel-wide screen: typeOne gives a 320-wide panel at x
	 * 80, y 18, height 320, and returns 338. Types two, three and seven draw the same panel; an
	 * unknown type draws nothing and returns 0.
	 */
	public static int drawPanel(byte panelType)
	{
	    if (typeOne == panelType)
	    {
	        int pw = GameScreen.screenWidth - 160;
	        return drawWindowPanel(80, 18, pw, 320, 30);
	    }
	    else if (typeTwo == panelType)
	    {
	        int pw = GameScreen.screenWidth - 280;
	        return drawWindowPanel(140, 45, pw, 272, 30);
	    }
	    else if (typeThree == panelType || typeSeven == panelType)
	    {
	        int pw = GameScreen.screenWidth - 280;
	        return drawWindowPanel(140, 45, pw, 272, 30);
	    }
	    else if (typeSix == panelType)
	    {
	        int pw = GameScreen.screenWidth - 280;
	        return drawWindowPanel(140, 40, pw, 92, 30);
	    }
	    else if (typeFour == panelType)
	    {
	        int pw = GameScreen.screenWidth - 280;
	        return drawWindowPanel(140, 77, pw, 184, 30);
	    }
	    else if (typeFive == panelType)
	    {
	        int pw = GameScreen.screenWidth - 280;
	        return drawWindowPanel(140, 54, pw, 218, 30);
	    }
	    return 0;
	}

	/**
	 * Fills the rectangle with HUD image 27 tiled downward, using the tile's first width columns.
	 * Example: with tile height 30 and height 100, full tiles go at offsets 0, 30 and 60, then a
	 * 10-pixel slice anchored bottom-left (36) at y + height covers 90 to 100. A tile taller than
	 * the area draws one cropped slice.
	 */
	public static void drawTiledPanel(int x, int y, int width, int height)
	{
	    int tileH = getHudImage(27).getHeight();
	    if (tileH > height)
	    {
	        drawImageRegion(getHudImage(27), 0, 0, width, height, 0, x, y, 0);
	        return;
	    }

	    int drawn = 0;
	    int remainder = height % tileH;
	    if (remainder == 0)
	    {
	        while (drawn < height)
	        {
	            drawImageRegion(getHudImage(27), 0, 0, width, tileH, 0, x, y + drawn, 0);
	            drawn += tileH;
	        }
	    }
	    else
	    {
	        while (drawn < height - remainder)
	        {
	            drawImageRegion(getHudImage(27), 0, 0, width, tileH, 0, x, y + drawn, 0);
	            drawn += tileH;
	        }
	        drawImageRegion(getHudImage(27), 0, 0, width, remainder, 0, x, y + height, 36);
	    }
	}

	/**
	 * Draws the panel background, four corners and two animated side borders inside a clip limited
	 * to the panel, then restores the caller's clip and returns y + height. It calls saveClip
	 * itself, so any clip a caller saved before this call is overwritten.
	 */
	private static int drawWindowPanel(int x, int y, int width, int height, int borderInset)
	{
	    saveClip();
	    painter.setClip(x, y, width, height);
	    painter.setColor(0);
	    drawTiledPanel(x, y, width, height);

	    GameImage corner = getHudImage(13);
	    int cornerW = corner.getWidth();
	    int cornerH = corner.getHeight();

	    // The anchors 0 (top-left), 24 (top-right), 36 (bottom-left) and 40 (bottom-right) keep
	    // each corner image inside its own panel corner.
	    drawImageIfPresent(corner, x + 2, y + 2, 0);
	    drawImageIfPresent(corner, x + width - 1, y + 2, 24);
	    drawImageIfPresent(corner, x + 2, y + height - 1, 36);
	    drawImageIfPresent(corner, x + width - 1, y + height - 1, 40);

	    // HUD image 12 holds the left border in its left half and the right border in its right
	    // half, which is why the width is halved.
	    corner = getHudImage(12);
	    cornerH = corner.getHeight();
	    cornerW = corner.getWidth() >> 1;

	    // This narrower clip keeps the scrolling borders two pixels clear of the panel's top and
	    // bottom edges.
	    painter.setClip(x, y + 2, width, height - 4);

	    // the two side borders scroll in opposite directions
	    int scrollY = leftScrollOffset;
	    // Tiles downward from the phase offset to the bottom; the next loop then tiles upward with
	    // bottom anchors to fill the gap above the offset.
	    while (scrollY < height)
	    {
	        drawImageRegion(corner, 0, 0, cornerW, cornerH, 0, x + 30, scrollY + y, 0);
	        scrollY += cornerH;
	    }
	    scrollY = leftScrollOffset;
	    while (scrollY >= 0)
	    {
	        drawImageRegion(corner, 0, 0, cornerW, cornerH, 0, x + 30, scrollY + y, 36);
	        scrollY -= cornerH;
	    }
	    scrollY = rightScrollOffset;
	    while (scrollY < height)
	    {
	        drawImageRegion(corner, cornerW, 0, cornerW, cornerH, 0, x + width - 30, scrollY + y, 24);
	        scrollY += cornerH;
	    }
	    scrollY = rightScrollOffset;
	    while (scrollY >= -cornerH)
	    {
	        drawImageRegion(corner, cornerW, 0, cornerW, cornerH, 0, x + width - 30, scrollY + y, 40);
	        scrollY -= cornerH;
	    }

	    ++leftScrollOffset;
	    --rightScrollOffset;
	    // leftScrollOffset stays within 0 to cornerH - 1, rightScrollOffset within 1 - cornerH to 0.
	    if (leftScrollOffset >= cornerH)
	    {
	        leftScrollOffset -= cornerH;
	    }
	    if (rightScrollOffset <= -cornerH)
	    {
	        rightScrollOffset = 0;
	    }

	    restoreClip();
	    return y + height;
	}
	
	public static void advanceFrame()
	{
	    // The frame counter cycles through the 11 entries of frameOffsets, so the arrow moves 0,
	    // 0, 1, 1, 2, 2, 3, 2, 2, 1, 1 pixels and back.
	    frameIndex = (byte) (++frameIndex >= frameOffsets.length ? 0 : frameIndex);
	}
	
	public static void drawScrollArrow(int direction, int listTop, int listBottom)
	{
	    // Direction -1 draws the up arrow above the list and bobs it upward. Any other value
	    // draws the down arrow below the list and bobs it downward.
	    int arrowY = direction == -1 ? 94 - frameOffsets[frameIndex] : 316 + frameOffsets[frameIndex];
	    int arrowAnchor = direction == -1 ? 33 : 17;
	    int idx = direction == -1 ? 2 : 3;
	    // Row idx of Layout.cursorRects holds the source rectangle x, y, w, h inside HUD image 16:
	    // row 2 is the up arrow and row 3 the down arrow.
	    drawImageRegion(getHudImage(16), Layout.cursorRects[idx][0], Layout.cursorRects[idx][1], Layout.cursorRects[idx][2], Layout.cursorRects[idx][3], 0, GameScreen.centerX, arrowY, arrowAnchor);
	}

	/**
	 * Draws menu rows from items[start] up to, but not including, items[count], clipped to the
	 * list window, then restores the previous clip. The window runs from 95 to 312 in state 7 and
	 * from 129 to 288 otherwise.
	 */
	public static void drawMenuList(String[] items, int start, int rowSpacing, int textAnchor, int count, int listX)
	{
	    saveClip();

	    int top = GameScreen.currentState == 7 ? 95 : 129;
	    int bot = GameScreen.currentState == 7 ? 312 : 288;
	    clipRect(0, top, GameScreen.screenWidth, bot - top);
	    painter.setColor(0xFFFF66);
	    // Width of one wide sample glyph, used as the unit for digit indents.
	    int cw = painter.stringWidth("\u5B57");

	    int idx = start;
	    int y = top;

	    while (idx < count)
	    {
	        int x = listX;
	        // Rows are 34 pixels apart from item start, drawn at the top. Drawing stops at the first
	        // row that starts at or below the clip bottom.
	        y = top + (idx - start) * 34;
	        if (y >= bot)
	        {
	            break;
	        }
	        String text = items[idx];
	        int anchor = 20;
	        // A row longer than three characters that starts with '^' has its first three
	        // characters dropped; "c" as the second character centres the row, and a digit n
	        // indents it by n glyph widths. For example, "^2 Sound" draws "Sound" 2 * cw right of
	        // listX. A second character that is neither 'c' nor a digit makes Integer.valueOf
	        // throw NumberFormatException.
	        if (text.length() > 3 && text.charAt(0) == '^')
	        {
	            boolean center = "c".equals(text.charAt(1) + "");
	            if (center)
	            {
	                x = GameScreen.centerX;
	                anchor = 17;
	            }
	            else
	            {
	                x += Integer.valueOf(text.charAt(1) + "").intValue() * cw;
	            }
	            drawText(items[idx].substring(3), x, y, anchor);
	        }
	        else
	        {
	            drawText(items[idx], x, y, 20);
	        }
	        ++idx;
	    }

	    restoreClip();
	}
	

	/**
	 * Draws lineCount lines from startLine, each centred (anchor 17) at lineHeight intervals
	 * inside the same window as drawMenuList, and stops at the window bottom. Unlike drawMenuList,
	 * it does not save the clip; it leaves the clip set to the full screen.
	 */
	public static void drawTextBlock(String[] lines, int startLine, int lineHeight, int lineAnchor, int lineCount)
	{
	    int top = GameScreen.currentState == 7 ? 95 : 129;
	    int bot = GameScreen.currentState == 7 ? 312 : 288;
	    clipRect(0, top, GameScreen.screenWidth, bot - top);
	    painter.setColor(0xFFFF66);
	    painter.stringWidth("\u5B57");
	    int cx = GameScreen.centerX;
	    int idx = startLine;
	    while (idx < startLine + lineCount)
	    {
	        int py = top + (idx - startLine) * lineHeight;
	        if (py >= bot)
	        {
	            break;
	        }
	        drawText(lines[idx], cx, py, 17);
	        ++idx;
	    }
	    clipRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
	}
	
	/**
	 * Draws lines inside the fixed window from 129 to 288 (159 pixels high), each vertically
	 * centred in its row at 129 + lineHeight / 2 + j * lineHeight. Example: lineHeight 30 puts
	 * rows at 144, 174, 204, 234 and 264, and the sixth row at 294 ends the loop.
	 */
	public static void drawTextLines(String[] lines, int startIndex, int lineHeight, int textDx, int lineCount, int startX, int clipTop, int clipBottom)
	{
	    saveClip();
	    clipRect(0, 129, GameScreen.screenWidth, 159);
	    painter.setColor(0xFFFF66);
	    int cw = painter.stringWidth("\u5B57");
	    int startY = 129;
	    int textY = startY;
	    int halfLine = lineHeight / 2;

	    int idx = startIndex;
	    for (int j = 0; idx < startIndex + lineCount; j++)
	    {
	        int col = startX;

	        textY = startY + halfLine + j * lineHeight;
	        if (textY >= 288)
	        {
	            break;
	        }

	        String lineText = lines[idx];
	        // Anchor 6 is vertical centre plus left; a centred line switches to 3, vertical and
	        // horizontal centre.
	        int anchor = 6;

	        // "^c" centres the line, "^<digit>" indents it by that many characters
	        if (lineText.length() > 3 && lineText.charAt(0) == '^')
	        {
	            boolean center = "c".equals(lineText.charAt(1) + "");
	            if (center)
	            {
	                col = GameScreen.centerX;
	                anchor = 3;
	                lineText = lineText.substring(3);
	            }
	            else
	            {
	                col += Integer.valueOf(lineText.charAt(1) + "").intValue() * cw;
	                lineText = lineText.substring(3);
	            }
	        }

	        // "(<n>)" embeds an icon into the line
	        int lb = lineText.indexOf("(<");
	        // Only the first icon marker in a line is handled, and the text after the first ">)"
	        // is drawn as plain text. Example: "Press (<3>) to jump" draws "Press ", then the cell
	        // of overlay 9 starting at x 135, then " to jump" 52 pixels past the end of "Press ".
	        if (lb >= 0)
	            {
	            drawText(lineText.substring(0, lb), col, textY, anchor);
	            col += painter.stringWidth(lineText.substring(0, lb));
	            int rb = lineText.indexOf(">)");
	            // The text between "(<" and ">)" must be an integer. Icon numbers 0 to 4 pick a 45-pixel
	            // cell from overlay 9; any other number draws overlay 8. The text then goes on 50
	            // pixels past the icon.
	            int iconIndex = Integer.valueOf(lineText.substring(lb + 2, rb));
	            col += 2;
	            if (iconIndex < 5)
	                {
	                drawImageRegion(getOverlayImage(9), iconIndex * 45, 0, 45, 45, 0, col, textY, anchor);
	            }
	                else
	                {
	                drawImageRegion(getOverlayImage(8), 0, 0, 48, 48, 0, col, textY, anchor);
	            }
	            col += 50;
	            lineText = lineText.substring(rb + 2);
	        }

	        drawText(lineText, col, textY, anchor);
	        ++idx;
	    }

	    restoreClip();
	}
	/**
	 * Gives a bold look by drawing the string twice, the second copy one pixel to the right.
	 */
	public static void drawTextBold(String txt, int x, int y, int anchor)
	{
		drawText(txt, x, y, anchor);
		drawText(txt, x + 1, y, anchor);
	}
	
	public static final int halve(int value)
	{
	    return value / 2;
	}

	public static final int doubleValue(int value)
	{
	    return value << 1;
	}

	/**
	 * Turns logical coordinates into screen pixels by doubling them, so 120 becomes 240; the
	 * Scaled methods and translate all go through it.
	 */
	public static final int scale2x(int value)
	{
	    return value << 1;
	}

	/**
	 * Maps a sprite set index to its Layout frame table. Each row starts with source x, y, width
	 * and height in the set's image, and a fifth entry, when present, names the image set that
	 * actually holds the frame. Sets with no table here, including 0 to 6, give null, so the
	 * drawing methods need a set that has a table.
	 */
	public static short[][] getSpriteTable(int index)
	{
	    if (index == 11)
	    {
	        return Layout.p1Frames;
	    }
	    if (index == 12)
	    {
	        return Layout.p2Frames;
	    }
	    if (28 == index)
	    {
	        return Layout.enemy07Frames;
	    }
	    if (27 == index)
	    {
	        return Layout.enemy06Frames;
	    }
	    if (30 == index)
	    {
	        return Layout.enemy05Frames;
	    }
	    if (26 == index)
	    {
	        return Layout.enemy03Frames;
	    }
	    if (29 == index)
	    {
	        return Layout.enemy04Frames;
	    }
	    if (7 == index)
	    {
	        return Layout.itemFrames;
	    }
	    if (16 == index)
	    {
	        return Layout.objectFrames;
	    }
	    if (9 == index)
	    {
	        return Layout.effectFrames;
	    }
	    if (13 == index)
	    {
	        return Layout.slugFrames;
	    }
	    if (14 == index)
	    {
	        return Layout.flyerFrames;
	    }
	    if (20 == index)
	    {
	        return Layout.boss51Frames;
	    }
	    if (21 == index)
	    {
	        return Layout.boss52Frames;
	    }
	    if (22 == index)
	    {
	        return Layout.boss53Frames;
	    }
	    if (25 == index)
	    {
	        return Layout.enemy02Frames;
	    }
	    if (24 == index)
	    {
	        return Layout.enemy01Frames;
	    }
	    if (23 == index)
	    {
	        return Layout.enemy00Frames;
	    }
	    if (17 == index)
	    {
	        return Layout.boss0Frames;
	    }
	    if (18 == index)
	    {
	        return Layout.boss1Frames;
	    }
	    if (19 == index)
	    {
	        return Layout.boss2Frames;
	    }
	    if (8 == index)
	    {
	        return Layout.bulletFrames;
	    }
	    if (15 == index)
	    {
	        return Layout.slugBatteryFrames;
	    }
	    if (10 == index)
	    {
	        return Layout.prisonerFrames;
	    }
	    return null;
	}
	
	private GameGraphics()
	{
	}

	/**
	 * Centres a 240-wide area horizontally. The subtraction binds before the shift, so a 480-wide
	 * screen gives (480 - 240) >> 1 = 120.
	 */
	public static void initialize()
	{
	    originX = Screen.width - 240 >> 1;
	    originY = 0;
	}

	/**
	 * Moves the painter's origin by logical units doubled to pixels; translateUnscaled moves it by
	 * raw pixels.
	 */
	public static void translate(int x, int y)
	{
	    painter.translate(scale2x(x), scale2x(y));
	}

	public static void translateUnscaled(int x, int y)
	{
	    painter.translate(x, y);
	}
	public static void setClipRectScaled(int x, int y, int w, int h)
	{
	    painter.setClip(scale2x(x), scale2x(y), scale2x(w), scale2x(h));
	}
	
	public static void setPainter(Painter painter)
	{
	    GameGraphics.painter = painter;
	}
	/**
	 * Sends drawing into the image's own painter and keeps the previous painter in a single slot,
	 * so a second push before popPainter loses the original painter.
	 */
	public static void pushPainter(GameImage image)
	{
	    savedPainter = painter;
	    painter = image.getPainter();
	}

	public static Painter getPainter()
	{
	    return painter;
	}

	public static void popPainter()
	{
	    painter = savedPainter;
	}

	/**
	 * Selects font 0 and caches the width of one wide glyph and the font height for getCharWidth
	 * and getFontHeight; a painter must be set first.
	 */
	public static void initFont(int style)
	{
	    painter.setFont(0);
	    charWidth = painter.stringWidth("\u6D4B");
	    fontHeight = painter.getFontHeight();
	}

	public static int getCharWidth()
	{
	    return charWidth;
	}

	public static int getFontHeight()
	{
	    return fontHeight;
	}
	

	public static int measureText(String txt)
	{
	    return painter.stringWidth(txt);
	}
	public static void setColor(int rgb)
	{
	    painter.setColor(rgb);
	}

	public static void resetStyle()
	{
	    painter.setFont(0);
	}

	/**
	 * Packs three components into 0xRRGGBB, masking each to eight bits: setRgb(300, 0, 0) keeps
	 * 300 & 0xFF = 44 for red.
	 */
	public static void setRgb(int r, int g, int b)
	{
	    painter.setColor((r & 0xFF) << 16 | (g & 0xFF) << 8 | b & 0xFF);
	}

	/**
	 * Limits a colour component to 0 to 255, so -20 gives 0 and 300 gives 255.
	 */
	private static int clampColor(int v)
	{
	    if (v < 0)
	    {
	        v = 0;
	    }
	    if (v > 255)
	    {
	        v = 255;
	    }
	    return v;
	}

	/**
	 * The clip always starts at x 0 and spans w pixels, whatever x is.
	 */
	public static void clipRect(int x, int y, int w, int h)
	{
	    painter.setClip(0, y, w, h);
	}

	public static void fillRect(int x, int y, int w, int h)
	{
	    painter.fillRect(x, y, w, h);
	}

	public static void drawRect(int x, int y, int w, int h)
	{
	    painter.drawRect(x, y, w, h);
	}

	public static void fillRectScaled(int x, int y, int w, int h)
	{
	    x = scale2x(x);
	    y = scale2x(y);
	    w = scale2x(w);
	    h = scale2x(h);
	    painter.fillRect(x, y, w, h);
	}

	public static void drawLine(int x1, int y1, int x2, int y2)
	{
	    painter.drawLine(x1, y1, x2, y2);
	}

	/**
	 * Fills 32 nested bands that shrink toward the centre, each followed by a lighter diagonal
	 * line across it. The inset px grows by w / 64 per band, plus one extra pixel for each of the
	 * first (w / 2) & 31 bands. Example: w 240 gives a step of 3 with 24 extra pixels, so after 32
	 * bands the inset is 24 * 4 + 8 * 3 = 120, half the width. A width under 64 uses a step of 1
	 * and no extra pixels.
	 */
	public static void drawBackgroundStripes(int x, int y, int w, int bottomY, int clipX, int clipY)
	{
	    int stepX = w >> 6;
	    int stepW = w >> 1 & 0x1F;
	    if (stepX == 0)
	    {
	        stepW = 0;
	        stepX = 1;
	    }
	    int px = 0;
	    int i;
	    for (i = 0; i < 32; ++i)
	    {
	        // The fill colour rises by 4 per band and the line colour by 8; red stays 0 in every
	        // fill because -248 + 4 * 31 is still negative.
	        setRgb(clampColor(-248 + (i << 2)), clampColor(-112 + (i << 2)), clampColor(7 + (i << 2)));
	        fillRect(0 + px, y - 1, w - (px << 1), bottomY - y + 2);
	        setRgb(clampColor(-248 + (i << 3)), clampColor(-112 + (i << 3)), clampColor(7 + (i << 3)));
	        drawLine(0 + px, y, w - px, bottomY);
	        px += stepX;
	        if (stepW > 0)
	        {
	            stepW--;
	            px++;
	        }
	    }
	}
	/**
	 * The only draw method that allows a missing painter; in that case it returns without drawing.
	 */
	public static void drawText(String text, int x, int y, int anchor)
	{
		if(painter == null)
			return;
		painter.drawString(text, x, y, anchor);
	}
	public static void drawImageScaled(GameImage image, int x, int y, int anchor)
	{
	    x = scale2x(x);
	    y = scale2x(y);
	    painter.drawImage(image, x, y, anchor);
	}

	/**
	 * Skips images that are not loaded instead of passing null to the painter.
	 */
	public static void drawImageIfPresent(GameImage image, int x, int y, int anchor)
	{
	    if (image == null)
	    {
	        return;
	    }
	    painter.drawImage(image, x, y, anchor);
	}

	public static void drawSprite(int spriteType, int frame, int x, int y, int flip)
	{
	    drawSpriteAt(spriteType, frame, x, y, flip, false);
	}

	/**
	 * Draws a frame anchored at its bottom centre: x moves left by half the frame width and y up
	 * by its full height. Example: a 40 by 30 frame at (100, 200) is drawn from (80, 170).
	 */
	public static void drawSpriteAt(int spriteType, int frame, int x, int y, int flip, boolean useAltImage)
	{
	    int sx = 0;
	    int sy = 0;
	    // frames of sprite set 25 may be redirected to another set
	    if (spriteType == 25)
	    {
	        // The lookup compares frame with column 5 of each enemy02 row and takes column 4 as
	        // the new set. The frame index itself is kept, and if no row matches the set stays 25.
	        for (int i = 0; i < Layout.enemy02Frames.length; i++)
	        {
	            if (frame == Layout.enemy02Frames[i][5])
	            {
	                spriteType = Layout.enemy02Frames[i][4];
	                break;
	            }
	        }
	    }
	    short[][] spriteArray = getSpriteTable(spriteType);

	    sx = x - (spriteArray[frame][2] >> 1);
	    sy = y - spriteArray[frame][3];
	    drawSpriteFrame(spriteType, frame, sx, sy, flip, 0, useAltImage);
	}
	public static final void drawRectScaled(int x, int y, int w, int h)
	{
	    x = scale2x(x);
	    y = scale2x(y);
	    w = scale2x(w);
	    h = scale2x(h);
	    painter.drawRect(x, y, w, h);
	}
	
	/**
	 * Draws the whole image, with the flip code turned into a Sprite transform.
	 */
	public static final void drawImageFull(GameImage img, int destX, int destY, int flipCode, int anchor)
	{
	    int rot = flipToTransform(flipCode);
	    painter.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), rot, destX, destY, anchor);
	}
	/**
	 * Draws one 16 by 16 logical tile: source and destination are doubled to pixels, and a 32 by
	 * 32 region is drawn top-left (anchor 20).
	 */
	public static void drawImagePart(GameImage img, int destX, int destY, int sourceX, int sourceY, int xoff, int yoff, int flipCode)
	{
	    sourceX <<= 1;
	    sourceY <<= 1;
	    int sw = 16 << 1;
	    int sh = 16 << 1;
	    int rot = flipToTransform(flipCode);
	    painter.drawRegion(img, sourceX, sourceY, sw, sh, rot, destX << 1, destY << 1, 20);
	}
	public static final void drawImageRegionScaled(GameImage img, int sx, int sy, int sw, int sh, int transform, int dx, int dy, int anchor)
	{
	    sx = scale2x(sx);
	    sy = scale2x(sy);
	    sw = scale2x(sw);
	    sh = scale2x(sh);
	    dx = scale2x(dx);
	    dy = scale2x(dy);
	    painter.drawRegion(img, sx, sy, sw, sh, transform, dx, dy, anchor);
	}

	public static final void drawImageRegion(GameImage img, int clipX, int clipY, int clipW, int clipH, int transform, int drawX, int drawY, int anchor)
	{
	    painter.drawRegion(img, clipX, clipY, clipW, clipH, transform, drawX, drawY, anchor);
	}
	/**
	 * Draws an object graphic from set 16, applying the anchor by hand because drawImageRaw draws
	 * top-left. Indices inside Layout.objectFrames use the atlas in objectImages[0]; larger ones
	 * map to a whole image at index + 1 - objectFrames.length, so with 40 frames, index 40 uses
	 * objectImages[1]. Anchor bits 0x20, 8, 1 and 2 shift the point for bottom, right, horizontal
	 * centre and vertical centre, using the unflipped size.
	 */
	public static void drawTile(int spriteIdx, int px, int py, int flipCode, int anchor)
	{
	    GameImage img = null;
	    int w = 0;
	    int h = 0;
	    int atlasX = 0;
	    int atlasY = 0;
	    if (spriteIdx < Layout.objectFrames.length)
	    {
	        img = objectImages[0];
	        w = Layout.objectFrames[spriteIdx][2];
	        h = Layout.objectFrames[spriteIdx][3];
	        atlasX = Layout.objectFrames[spriteIdx][0];
	        atlasY = Layout.objectFrames[spriteIdx][1];
	    }
	    else
	    {
	        img = objectImages[(spriteIdx + 1) - Layout.objectFrames.length];
	        w = img.getWidth();
	        h = img.getHeight();
	    }
	    if ((anchor & 0x20) != 0)
	    {
	        py -= h;
	    }
	    if ((anchor & 8) != 0)
	    {
	        px -= w;
	    }
	    if ((anchor & 1) != 0)
	    {
	        px -= w >> 1;
	    }
	    if ((anchor & 2) != 0)
	    {
	        py -= h >> 1;
	    }
	    drawImageRaw(img, px, py, atlasX, atlasY, w, h, flipCode);
	}
	
	/**
	 * Draws one frame of a sprite set at px, py with the given anchor. Set 16 finds its image the
	 * way drawTile does. Other sets take the rectangle from the frame row, follow its optional
	 * image-set entry, and use the recoloured copy when useAltImage is set, which needs loadSprite
	 * to have built that copy.
	 */
	public static void drawSpriteFrame(int spriteType, int frame, int px, int py, int flip, int anchor, boolean useAltImage)
	{
	    GameImage img = null;
	    int w = 0;
	    int h = 0;
	    int clipX = 0;
	    int clipY = 0;
	    short[][] spriteArray = getSpriteTable(spriteType);

	    if (spriteType == 16)
	    {
	        if (frame < Layout.objectFrames.length)
	        {
	            img = objectImages[0];
	            w = Layout.objectFrames[frame][2];
	            h = Layout.objectFrames[frame][3];
	            clipX = Layout.objectFrames[frame][0];
	            clipY = Layout.objectFrames[frame][1];
	        }
	        else
	        {
	            img = objectImages[(frame + 1) - Layout.objectFrames.length];
	            w = img.getWidth();
	            h = img.getHeight();
	        }
	    }
	    else
	    {
	        w = spriteArray[frame][2];
	        h = spriteArray[frame][3];
	        clipX = spriteArray[frame][0];
	        clipY = spriteArray[frame][1];
	        if (spriteArray[frame].length > 4)
	        {
	            spriteType = spriteArray[frame][4];
	        }
	        img = useAltImage ? altSpriteImages[spriteType] : spriteImages[spriteType];
	    }
	    
	    drawImageRegion(img, clipX, clipY, w, h, flipToTransform(flip), px, py, anchor);
	}
	
	/**
	 * Works like drawSpriteFrame for sets with frame tables, but always uses the normal image.
	 */
	public static void drawSpriteById(int spriteType, int id, int px, int py, int flipCode, int anchor)
	{
	    GameImage img = null;
	    int w = 0;
	    int h = 0;
	    int clipX = 0;
	    int clipY = 0;
	    short[][] spriteArray= getSpriteTable(spriteType);
	    w = spriteArray[id][2];
	    h = spriteArray[id][3];
	    clipX = spriteArray[id][0];
	    clipY = spriteArray[id][1];
	    if (spriteArray[id].length > 4)
	    {
	        spriteType = spriteArray[id][4];
	    }
	    img = spriteImages[spriteType];
	    drawImageRegion(img, clipX, clipY, w, h, flipToTransform(flipCode), px, py, anchor);
	}
	/**
	 * Every object draw ends here with anchor 20, so callers must already have adjusted px and py
	 * for any other anchor.
	 */
	private static void drawImageRaw(GameImage img, int px, int py, int clipX, int clipY, int w, int h, int flipCode)
	{
	    painter.drawRegion(img, clipX, clipY, w, h, flipToTransform(flipCode), px, py, 20);
	}
	
	/**
	 * Draws part of an object graphic. The position is first shifted by the full graphic size for
	 * the anchor. For atlas frames the requested width and height are then cut so the region stops
	 * at the frame's right and bottom edges; standalone images take the clip values unchanged.
	 */
	public static void drawTiledSprite(int spriteIdx, int px, int py, int clipX, int clipY, int w, int h, int flipCode, int anchor)
	{
	    GameImage img = null;
	    int fullW = 0;
	    int fullH = 0;
	    if (spriteIdx < Layout.objectFrames.length)
	    {
	        img = objectImages[0];
	        fullW = Layout.objectFrames[spriteIdx][2];
	        fullH = Layout.objectFrames[spriteIdx][3];
	        clipX = Layout.objectFrames[spriteIdx][0];
	        clipY = Layout.objectFrames[spriteIdx][1];
	    }
	    else
	    {
	        img = objectImages[(spriteIdx + 1) - Layout.objectFrames.length];
	        fullW = img.getWidth();
	        fullH = img.getHeight();
	    }
	    if ((anchor & 0x20) != 0)
	    {
	        py -= fullH;
	    }
	    if ((anchor & 8) != 0)
	    {
	        px -= fullW;
	    }
	    if ((anchor & 1) != 0)
	    {
	        px -= fullW >> 1;
	    }
	    if ((anchor & 2) != 0)
	    {
	        py -= fullH >> 1;
	    }
	    if (spriteIdx < Layout.objectFrames.length)
	    {
	        int atlasX = clipX < 0 ? Layout.objectFrames[spriteIdx][0] : Layout.objectFrames[spriteIdx][0] + clipX;
	        int atlasY = clipY < 0 ? Layout.objectFrames[spriteIdx][1] : Layout.objectFrames[spriteIdx][1] + clipY;
	        if (atlasX + w > Layout.objectFrames[spriteIdx][0] + Layout.objectFrames[spriteIdx][2])
	        {
	            w = Layout.objectFrames[spriteIdx][0] + Layout.objectFrames[spriteIdx][2] - atlasX;
	        }
	        if (atlasY + h > Layout.objectFrames[spriteIdx][1] + Layout.objectFrames[spriteIdx][3])
	        {
	            h = Layout.objectFrames[spriteIdx][1] + Layout.objectFrames[spriteIdx][3] - atlasY;
	        }
	        drawImageRaw(img, px, py, atlasX, atlasY, w, h, flipCode);
	    }
	    else
	    {
	        drawImageRaw(img, px, py, clipX, clipY, w, h, flipCode);
	    }
	}
	public static void drawSpriteEx(int spriteType, int frame, int x, int y, int srcX, int srcY, int width, int height, int flip, int anchor)
	{
		drawSpriteExFlag(spriteType, frame, x, y, srcX, srcY, width, height, flip, anchor, false);
	}
	/**
	 * Draws any source rectangle of a set's image, following the frame row's image-set entry;
	 * frame only chooses which row supplies that entry.
	 */
	public static void drawSpriteExFlag(int spriteType, int frame, int x, int y, int srcX, int srcY, int width, int height, int flip, int anchor, boolean useAltImage)
	{
		short table[][];
		if((table = getSpriteTable(spriteType))[frame].length > 4)
			spriteType = table[frame][4];
		drawImageRegion(useAltImage ? altSpriteImages[spriteType] : spriteImages[spriteType], srcX, srcY, width, height, flipToTransform(flip), x, y, anchor);
	}
	public static void drawDigits(GameImage image, int number, int x, int y, int anchor, int row, int digitW, int digitH)
	{
		drawDigitString(image, number, x, y, anchor, row, digitW, digitH, 0);
	}
	// draws the number right to left, one glyph per decimal digit
	public static void drawDigitString(GameImage image, int number, int x, int y, int anchor, int row, int digitW, int digitH, int digitOffset)
	{
		// The do-while draws at least one glyph, so 0 shows as a single zero, and x is the
		// position of the last digit. Example: 305 draws 5 at x, 0 at x - digitW and 3 at x - 2 *
		// digitW. digitOffset shifts the glyph column within the row.
		do
		{
			drawImageRegion(image, (number % 10 + digitOffset) * digitW, row * digitH, digitW, digitH, 0, x, y, anchor);
			number /= 10;
			x -= digitW;
		} while(number > 0);
	}
	/**
	 * Draws a three-tone frame whose vertical span is fixed at 107 to 374: white outer lines, a
	 * lilac fill, then darker inner lines.
	 */
	public static void drawFrameBorder(int x, int y, int w, int h)
	{
	    setRgb(255, 255, 255);
	    drawLine(x + 5 - 4, 107, x + w - 5 + 2, 107);
	    drawLine(x + 5 - 4, 372, x + w - 5 + 3, 372);
	    drawLine(x + 1, 108, x + 1, 373);
	    drawLine(x + w - 4, 108, x + w - 4, 373);

	    setRgb(204, 172, 252);
	    fillRect(x + 2, 108, w - 5, 265);

	    setRgb(110, 78, 190);
	    drawLine(x + 5 - 4 + 1, 109, x + w - 5 + 1 + 1, 109);
	    drawLine(x + 5 - 4, 374, x + w - 5 + 3, 374);
	    drawLine(x + 3, 109, x + 3, 371);
	    drawLine(x + w - 2, 108, x + w - 2, 373);
	}

	/**
	 * Draws three one-pixel lines at y 276, 277 and 278 in the same white, lilac and dark tones as
	 * drawFrameBorder, from x + 1 to the x coordinate width.
	 */
	public static void drawSeparators(int x, int y, int width, int rows)
	{
	    setRgb(255, 255, 255);
	    drawLine(x + 1, 276, width, 276);

	    setRgb(204, 172, 252);
	    drawLine(x + 1, 277, width, 277);

	    setRgb(110, 78, 190);
	    drawLine(x + 1, 278, width, 278);
	}

	/**
	 * Loads the object images once; later calls return at once until unloadSprite(16) clears the
	 * array. In mission 5, slots 0 to 4 stay null, and slots with an empty name are skipped.
	 */
	private static void loadObjectImages()
	{
	    if (objectImages != null)
	    {
	        return;
	    }
	    objectImages = new GameImage[objectFileNames.length];
	    for (int nameIndex = 0; nameIndex < objectImages.length; nameIndex++)
	    {
	        if (GameConfig.missionNumber == 5 && nameIndex <= 4)
	        {
	            continue;
	        }
	        if ("".equals(objectFileNames[nameIndex]))
	        {
	            continue;
	        }
	        objectImages[nameIndex] = GameImage.createImage(new StringBuffer("/gfx/").append(objectFileNames[nameIndex]).append(".png").toString());
	    }
	}

	/**
	 * Fills the extra sprite slots from 31 onward and keeps any that are already loaded; it runs
	 * when set 8 loads, and unloading set 8 clears these slots.
	 */
	private static void loadExtraSpriteImages()
	{
	    for (int nameIndex = 0; nameIndex < extraSpriteNames.length; nameIndex++)
	    {
	        if (spriteImages[nameIndex + 31] != null)
	        {
	            continue;
	        }
	        if ("".equals(extraSpriteNames[nameIndex]))
	        {
	            continue;
	        }
	        spriteImages[nameIndex + 31] = GameImage.createImage(new StringBuffer("/gfx/").append(extraSpriteNames[nameIndex]).append(".png").toString());
	    }
	}

	/**
	 * Loads every effect image once; unloadSprite(9) resets the array so the next load reads them
	 * again.
	 */
	private static void loadEffectImages()
	{
	    if (effectImages != null)
	    {
	        return;
	    }
	    effectImages = new GameImage[effectNames.length];
	    for (int nameIndex = 0; nameIndex < effectImages.length; nameIndex++)
	    {
	        effectImages[nameIndex] = GameImage.createImage(new StringBuffer("/gfx/").append(effectNames[nameIndex]).append(".png").toString());
	    }
	}
	

	/**
	 * Makes the loaded sprite sets match a mask: a set is wanted only when every bit of mask is
	 * set in its attribute. Example: mask 0x5 keeps a set with 0x7 and unloads one with 0x4.
	 * Unwanted sets are released first, then wanted sets load, skipping sets 0 to 6, the player
	 * sets 11 and 12, set 25, and sets 13 and 15 in mission 2 level 3. An exception stops the
	 * loading, and the remaining sets stay unloaded.
	 */
	public static void loadSpriteGroup(int mask)
	{
	    try
	    {
	        int setIndex;
	        for (setIndex = spriteAttributes.length - 1; setIndex >= 0; setIndex--)
	        {
	            if ((spriteAttributes[setIndex] & mask) != mask)
	            {
	                unloadSprite(setIndex);
	            }
	        }

	        for (setIndex = 0; setIndex < spriteAttributes.length; setIndex++)
	        {
	            if (setIndex == 11 || setIndex == 12)
	            {
	                continue;
	            }
	            if (setIndex == 3 || setIndex == 4 || setIndex == 5 || setIndex == 6)
	            {
	                continue;
	            }
	            if (setIndex == 1 || setIndex == 25 || setIndex == 2 || setIndex == 0)
	            {
	                continue;
	            }
	            if (GameConfig.missionNumber == 2 && GameConfig.level == 3)
	            {
	                if (setIndex == 13 || setIndex == 15)
	                {
	                    continue;
	                }
	            }
	            if ((spriteAttributes[setIndex] & mask) == mask)
	            {
	                loadSprite(setIndex);
	            }
	        }
	    }
	    catch (Exception exception)
	    {
	    }
	}

	/**
	 * Loads a sprite set together with its dependent images and its recoloured copy. Sets 9, 16
	 * and 8 also load the effect images, the object images and the extra sprites. A copy that
	 * already exists is kept. Set 14 gets its copy from a fixed file when its main image loads,
	 * and set 13 from another fixed file. Other sets get one only when their spriteFlags entry is
	 * not negative; the PNG is then rebuilt with spritePalettes[index], so index must be at most
	 * 30 here.
	 */
	public static void loadSprite(int index)
	{
	    // Set 16 has no image of its own. Its frames come from objectImages, which
	    // loadObjectImages fills below.
	    if (spriteImages[index] == null && index != 16)
	    {
	        // In mission 4, set 27 loads from a paletted file instead of the PNG.
	        if (index == 27 && GameConfig.missionNumber == 4)
	        {
	            spriteImages[index] = GameImage.loadPaletted("/gfx/027_enm_06.pal");
	        }
	        else
	        {
	            spriteImages[index] = GameImage.createImage(new StringBuffer("/gfx/").append(spriteFileNames[index]).append(".png").toString());
	        }
	        if (index == 14)
	        {
	            altSpriteImages[index] = GameImage.createImage("/gfx/014_23.png");
	        }
	    }

	    if (index == 9)
	    {
	        loadEffectImages();
	    }
	    if (index == 16)
	    {
	        loadObjectImages();
	    }
	    if (index == 8)
	    {
	        loadExtraSpriteImages();
	    }

	    if (altSpriteImages[index] != null)
	    {
	        return;
	    }
	    if (index == 13)
	    {
	        altSpriteImages[index] = GameImage.createImage("/gfx/slugpal.png");
	        return;
	    }
	    if (index == 13)
	    {
	        altSpriteImages[index] = GameImage.loadPaletted("/gfx/slug.pal");
	        return;
	    }
	    if (spriteFlags[index << 1] < 0)
	    {
	        return;
	    }
	    altSpriteImages[index] = loadPngWithPalette(
	            new StringBuffer("/gfx/").append(spriteFileNames[index]).append(".png").toString(),
	            spritePalettes[index]);
	}

	/**
	 * Decodes PNG bytes through MIDP Image.createImage and wraps the result in a GameImage.
	 */
	private static GameImage decodeImage(byte data[])
	{
	    return GameImage.fromImage(Image.createImage(data, 0, data.length));
	}

	/**
	 * Reads a whole "/<name>.pal" resource; on failure it returns null or a partly filled array.
	 */
	private static byte[] readPalette(String name)
	{
	    InputStream stream = null;
	    byte data[] = null;
	    System.gc();
	    try
	    {
	        stream = ResourceLoader.openStream(new StringBuffer("/").append(name).append(".pal").toString());
	        data = new byte[stream.available()];
	        stream.read(data);
	    }
	    catch (Exception exception) { }
	    finally
	    {
	        try
	        {
	            if (stream != null)
	            {
	                stream.close();
	            }
	            System.gc();
	        }
	        catch (Exception ex)
	        {
	        }
	    }
	    return data;
	}
	
	/**
	 * This maps the game's flip codes to MIDP Sprite transforms. For example, 1 gives TRANS_MIRROR
	 * (2) and 4 gives TRANS_ROT270 (6). Unknown codes draw untransformed.
	 */
	private static int flipToTransform(int mode)
	{
	    switch (mode)
	    {
	        case 1:
	            return 2;

	        case 2:
	            return 1;

	        case 3:
	            return 3;

	        case 4:
	            return 6;

	        case 5:
	            return 5;
	    }
	    return 0;
	}
	
	/**
	 * Maps the same flip codes as flipToTransform, except that 4 gives 4 (TRANS_MIRROR_ROT270) and
	 * 5 gives 7 (TRANS_MIRROR_ROT90); other codes give 0.
	 */
	public static int transform(int index)
	{
	    int result = -1;
	    switch (index)
	    {
	        case 1:
	            result = 2;
	            break;

	        case 2:
	            result = 1;
	            break;

	        case 3:
	            result = 3;
	            break;

	        case 4:
	            result = 4;
	            break;

	        case 5:
	            result = 7;
	            break;

	        default:
	            result = 0;
	            break;
	    }
	    return result;
	}

	// scans until the four-character chunk tag is found or the data ends
	private static int indexOfChunk(byte[] data, String chunkType)
	{
	    // Returns the offset of the tag's first byte. Any matching four bytes count, and reading
	    // past the end throws ArrayIndexOutOfBoundsException, which is caught to return -1.
	    int i = 0;
	    while (true)
	    {
	        try
	        {
	            if (data[i] == chunkType.charAt(0) && data[i + 1] == chunkType.charAt(1)
	                    && data[i + 2] == chunkType.charAt(2)
	                    && data[i + 3] == chunkType.charAt(3))
	            {
	                return i;
	            }
	        }
	        catch (Exception exception)
	        {
	            return -1;
	        }
	        i++;
	    }
	}

	/**
	 * PNG stores each chunk's length as a big-endian int in the four bytes before its tag, so
	 * offset is the tag's position. Example: bytes 00 00 00 30 give 48, a 16-colour palette. An
	 * offset of -1 from indexOfChunk throws here.
	 */
	private static int readChunkLength(byte[] data, int offset)
	{
	    return ((data[offset - 4] & 0xFF) << 24) |
	            ((data[offset - 3] & 0xFF) << 16) |
	            ((data[offset - 2] & 0xFF) << 8) |
	            (data[offset - 1] & 0xFF);
	}

	// adds the tint to every palette entry and rewrites the chunk CRC
	private static byte[] applyTint(byte[] data, int tintValue)
	{
	    int plteIdx = indexOfChunk(data, "PLTE");
	    int plteLen = readChunkLength(data, plteIdx);

	    int rAdd = (tintValue >> 16) & 0xFF;
	    int gAdd = (tintValue >> 8) & 0xFF;
	    int bAdd = tintValue & 0xFF;

	    int channelValue = 0;
	    // Each palette entry is three bytes, starting right after the tag, and each component is
	    // raised and clamped. Example: tint 0x102030 turns entry (250, 10, 0) into (255, 42, 48).
	    for (int i = 0; i < plteLen; i += 3)
	    {
	        int rIdx = i + plteIdx + 4;
	        int gIdx = i + plteIdx + 4 + 1;
	        int bIdx = i + plteIdx + 4 + 2;

	        channelValue = data[rIdx] & 0xFF;
	        data[rIdx] = (byte) clampColor(channelValue + rAdd);

	        channelValue = data[gIdx] & 0xFF;
	        data[gIdx] = (byte) clampColor(channelValue + gAdd);

	        channelValue = data[bIdx] & 0xFF;
	        data[bIdx] = (byte) clampColor(channelValue + bAdd);
	    }

	    // A PNG CRC covers the tag plus the data, plteLen + 4 bytes from plteIdx, and is stored
	    // right after the data.
	    writeInt(data, crc32(data, plteIdx, plteLen + 4), plteIdx + 4 + plteLen);
	    return data;
	}

	// swaps the two channels that are non-zero in the hint for every palette entry
	private static byte[] swapChannels(byte[] data, int swapMask)
	{
	    int count = 0;
	    int plteIdx = indexOfChunk(data, "PLTE");
	    int plteLen = readChunkLength(data, plteIdx);

	    // Index 0 is red, 1 green and 2 blue. The loop scans from blue to red, so mask 0xFF00FF
	    // gives swapIdx {2, 0} and swaps blue with red.
	    int[] maskChannels = new int[]
	    {
	        (swapMask >> 16) & 0xFF, (swapMask >> 8) & 0xFF, swapMask & 0xFF
	    };

	    int[] swapIdx = new int[2];
	    for (int i = 2; i >= 0; i--)
	    {
	        if (maskChannels[i] != 0)
	        {
	            swapIdx[count] = i;
	            count++;
	        }
	    }

	    for (int i = 0; i < plteLen; i += 3)
	    {
	        int idx0 = i + plteIdx + 4 + swapIdx[0];
	        int idx1 = i + plteIdx + 4 + swapIdx[1];
	        int val0 = data[idx0] & 0xFF;
	        int val1 = data[idx1] & 0xFF;

	        data[idx0] = (byte) val1;
	        data[idx1] = (byte) val0;
	    }

	    writeInt(data, crc32(data, plteIdx, plteLen + 4), plteIdx + 4 + plteLen);
	    return data;
	}

	/**
	 * Builds a recoloured copy of a PNG resource by editing its palette chunk. The whole file is
	 * read byte by byte, copied, changed as the hint's top four bits choose, and decoded. Any
	 * exception, such as a missing resource or a missing PLTE chunk, makes it return null.
	 */
	private static GameImage loadPngWithPalette(String path, int paletteHint)
	{
	    try
	    {
	        InputStream is = ResourceLoader.openStream(path);
	        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	        int b;
	        while ((b = is.read()) != -1)
	        {
	            buffer.write(b);
	        }
	        is.close();
	        byte[] data = buffer.toByteArray();
	        buffer.close();

	        byte[] copy = new byte[data.length];
	        System.arraycopy(data, 0, copy, 0, data.length);

	        // the top nibble selects tint, channel swap or an external palette file
	        int mode = paletteHint >> 28 & 0xF;
	        if (mode == 0)
	        {
	            copy = applyTint(copy, paletteHint & 0xFFFFFF);
	            return decodeImage(copy);
	        }
	        if (mode == 1)
	        {
	            copy = swapChannels(copy, paletteHint & 0xFFFFFF);
	            return decodeImage(copy);
	        }

	        // Modes 2 and up load palette file mode - 2, so a hint whose top nibble is 2 reads
	        // "/0.pal". The & 0xF strips sign extension, so a negative hint with top nibble F
	        // reads "/13.pal".
	        String paletteName = String.valueOf(mode - 2);
	        byte[] palette = readPalette(paletteName);

	        int plteIdx = indexOfChunk(copy, "PLTE");
	        int plteLen = readChunkLength(copy, plteIdx);
	        // The palette file is copied over the chunk data, starting just after the tag, four
	        // bytes past plteIdx. At most plteLen + 4 bytes are copied, so the copy may reach into
	        // the CRC but not past it.
	        System.arraycopy(palette, 0, copy, plteIdx + 4,
	                palette.length < plteLen + 4 ? palette.length : plteLen + 4);
	        writeInt(copy, crc32(copy, plteIdx, plteLen + 4), plteIdx + 4 + plteLen);

	        return decodeImage(copy);
	    }
	    catch (Exception ex)
	    {
	    }
	    return null;

	}
	/**
	 * CRC-32 as PNG uses it: start from all ones, take one table lookup per byte, and return the
	 * complement.
	 */
	private static int crc32(byte[] data, int offset, int length)
	{
	    int crc = -1;
	    int end = length + offset;
	    for (int i = offset; i < end; i++)
	    {
	        int idx = (crc ^ data[i]) & 0xFF;
	        crc = crcTable[idx] ^ (crc >>> 8);
	    }
	    return ~crc;
	}

	/**
	 * Stores value big-endian, as PNG expects, in the four bytes at offset.
	 */
	private static byte[] writeInt(byte[] data, int value, int offset)
	{
	    data[offset] = (byte) (value >>> 24);
	    data[offset + 1] = (byte) (value >>> 16);
	    data[offset + 2] = (byte) (value >>> 8);
	    data[offset + 3] = (byte) value;
	    return data;
	}
	
	/**
	 * Returns the frame's width, or 0 when index is past the end of the set's table.
	 */
	public static int getSpriteWidth(int setType, int index)
	{
		short table[][];
		if(index >= (table = getSpriteTable(setType)).length)
			return 0;
		return table[index][2];
	}
	
	/**
	 * Reads a big-endian int count and then that many ints from "/atb/<name>"; any read failure
	 * returns null.
	 */
	private static int[] readAtbFile(String name)
	{
		DataInputStream stream = null;
		int values[] = null;
		try
		{
			stream = new DataInputStream(ResourceLoader.openStream(new StringBuffer("/atb/").append(name).toString()));
			int count = stream.readInt();
			values = new int[count];

			for(int i = 0; i < count; i++)
				values[i] = stream.readInt();
		}
		catch(Exception e)
		{
			return null;
		}
		finally
		{
			try
			{
				if(stream != null)
					stream.close();
			}
			catch(Exception e) { }
		}
		return values;
	}
	
	/**
	 * Loads only a set's plain image, without the dependent images or recoloured copy that
	 * loadSprite adds.
	 */
	public static void ensureSpriteLoaded(int index)
	{
	    if (index < 0 || index >= spriteImages.length)
	    {
	        return;
	    }
	    if (spriteImages[index] == null)
	    {
	        spriteImages[index] = GameImage.createImage(new StringBuffer("/gfx/").append(spriteFileNames[index]).append(".png").toString());
	    }
	}
	
	/**
	 * Releases every set in unloadList through unloadSprite.
	 */
	public static void unloadUnusedSprites()
	{
	    for (int i = 0; i < unloadList.length; i++)
	    {
	        unloadSprite(unloadList[i]);
	    }
	}
	
	/**
	 * Releases a set and everything loadSprite attached to it: the effect images for 9, the object
	 * images for 16, all extra slots for 8, and the recoloured copy. For 30 it also clears the
	 * last slot of spriteImages, which lies in the extra range.
	 */
	public static final void unloadSprite(int index)
	{
	    if (index < 0 || index >= spriteImages.length)
	    {
	        return;
	    }
	    if (spriteImages[index] != null)
	    {
	        spriteImages[index] = null;
	    }
	    if (index == 9 && effectImages != null)
	    {
	        for (int i = 0; i < effectImages.length; i++)
	        {
	            effectImages[i] = null;
	        }
	        effectImages = null;
	    }
	    if (index == 16 && objectImages != null)
	    {
	        for (int i = 0; i < objectImages.length; i++)
	        {
	            objectImages[i] = null;
	        }
	        objectImages = null;
	    }
	    if (index == 8)
	    {
	        for (int i = 0; i < extraSpriteNames.length; i++)
	        {
	            spriteImages[i + 31] = null;
	        }
	    }
	    if (altSpriteImages[index] != null)
	    {
	        altSpriteImages[index] = null;
	    }
	    if (index == 30)
	    {
	        spriteImages[spriteImages.length - 1] = null;
	    }
	}

	/**
	 * Loads player sets 11 and 12 if they are missing; loadSpriteGroup never loads these two.
	 */
	public static void loadPlayerSprites()
	{
	    if (spriteImages[11] == null)
	    {
	        spriteImages[11] = GameImage.createImage(new StringBuffer("/gfx/").append(spriteFileNames[11]).append(".png").toString());
	    }
	    if (spriteImages[12] == null)
	    {
	        spriteImages[12] = GameImage.createImage(new StringBuffer("/gfx/").append(spriteFileNames[12]).append(".png").toString());
	    }
	}

	// -1 unloads both players
	public static void unloadPlayerSprites(int player)
	{
	    // Player 0 clears set 12 and player 1 clears set 11.
	    if (player == 0 || player == -1)
	    {
	        spriteImages[12] = null;
	    }
	    if (player == 1 || player == -1)
	    {
	        spriteImages[11] = null;
	    }
	}
	
	/**
	 * Draws the menu background centred on the screen centre (anchor 3); nothing is drawn when it
	 * is not loaded.
	 */
	public static void drawMenuBackground()
	{
	    drawImageIfPresent(GameScreen.menuBackground, GameScreen.centerX, GameScreen.centerY, 3);
	}
}
