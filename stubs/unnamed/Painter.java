// Stand-in for the unavailable phone framework, written from the game's calls.
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws through an lcdui Graphics. Between begin() and end() images get the tint of setTint
 * (added to each colour channel); between beginAlpha() and endAlpha() they get the opacity of
 * setAlpha (0..255). A null image draws nothing.
 */
public class Painter {
    Graphics g;
    private boolean tinting, fading;
    private int tintR, tintG, tintB, alpha = 255;

    public Painter(Graphics g) {
        this.g = g;
    }

    /** MFMain paints each frame through one Painter over the Canvas's Graphics. */
    public void setGraphics(Graphics g) {
        this.g = g;
    }

    public void begin() {
        tinting = true;
        tintR = tintG = tintB = 0;
    }

    public void end() {
        tinting = false;
    }

    public void setTint(int r, int gr, int b) {
        tintR = r;
        tintG = gr;
        tintB = b;
    }

    public void beginAlpha() {
        fading = true;
        alpha = 255;
    }

    public void setAlpha(int a) {
        alpha = a < 0 ? 0 : a > 255 ? 255 : a;
    }

    public void endAlpha() {
        fading = false;
    }

    public void drawImage(GameImage img, int x, int y, int anchor) {
        if (img != null) {
            drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 0, x, y, anchor);
        }
    }

    public void drawRegion(GameImage img, int sx, int sy, int sw, int sh, int transform, int x, int y, int anchor) {
        if (img == null) {
            return;
        }
        // An anchor that names no side of an axis (0, or BOTTOM alone) takes its left or top.
        if ((anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) == 0) {
            anchor |= Graphics.LEFT;
        }
        if ((anchor & (Graphics.TOP | Graphics.VCENTER | Graphics.BOTTOM | Graphics.BASELINE)) == 0) {
            anchor |= Graphics.TOP;
        }
        // A region reaching past the image is cut at its edge; one wholly outside draws nothing.
        sw = Math.min(sw, img.getWidth() - sx);
        sh = Math.min(sh, img.getHeight() - sy);
        if (sx < 0 || sy < 0 || sw <= 0 || sh <= 0) {
            return;
        }
        if (!tinting && !fading) {
            g.drawRegion(img.image, sx, sy, sw, sh, transform, x, y, anchor);
            return;
        }
        Image part = Image.createImage(img.image, sx, sy, sw, sh, transform);
        int w = part.getWidth();
        int h = part.getHeight();
        int[] rgb = new int[w * h];
        part.getRGB(rgb, 0, w, 0, 0, w, h);
        for (int i = 0; i < rgb.length; i++) {
            int c = rgb[i];
            int a = (c >>> 24) * (fading ? alpha : 255) / 255;
            int r = (c >> 16) & 0xFF, gr = (c >> 8) & 0xFF, b = c & 0xFF;
            if (tinting) {
                r = clamp(r + tintR);
                gr = clamp(gr + tintG);
                b = clamp(b + tintB);
            }
            rgb[i] = a << 24 | r << 16 | gr << 8 | b;
        }
        x -= (anchor & Graphics.HCENTER) != 0 ? w / 2 : (anchor & Graphics.RIGHT) != 0 ? w : 0;
        y -= (anchor & Graphics.VCENTER) != 0 ? h / 2 : (anchor & Graphics.BOTTOM) != 0 ? h : 0;
        g.drawRGB(rgb, 0, w, x, y, w, h, true);
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : v > 255 ? 255 : v;
    }

    /** Strings take image anchors: VCENTER centres the text line on y. */
    public void drawString(String text, int x, int y, int anchor) {
        if (anchor == 0) {
            anchor = Graphics.TOP | Graphics.LEFT;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
            y -= g.getFont().getHeight() / 2;
        }
        g.drawString(text, x, y, anchor);
    }

    public void setColor(int rgb) {
        g.setColor(rgb);
    }

    public int getColor() {
        return g.getColor();
    }

    public void fillRect(int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    /** The game clears the screen and draws its bars with it: a filled rectangle. */
    public void drawRect(int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    public void setClip(int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    public int getClipX() {
        return g.getClipX();
    }

    public int getClipY() {
        return g.getClipY();
    }

    public int getClipWidth() {
        return g.getClipWidth();
    }

    public int getClipHeight() {
        return g.getClipHeight();
    }

    /** Sets the origin to (x, y): the game calls translate(0, 0) to put it back. */
    public void translate(int x, int y) {
        g.translate(x - g.getTranslateX(), y - g.getTranslateY());
    }

    /** style: lcdui Font style bits (0 plain). */
    public void setFont(int style) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, style, Font.SIZE_MEDIUM));
    }

    public int stringWidth(String text) {
        return g.getFont().stringWidth(text);
    }

    public int getFontHeight() {
        return g.getFont().getHeight();
    }
}
