package game;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

/**
 * All helpers are static and share one Random and one angle, so every caller sees the same state.
 */
public final class MathUtil {

    private static final Random generator = new Random();
    /** Sine of 1024 steps per turn, 1024 standing for 1; read from /system/math.dat. */
    private static final short[] sinTable = new short[1024];
    /** The direction that randomDirectionX picked, which directionY goes on with. */
    private static int angle;

    /** A number from min to max, both included. */
    public static int randomRange(int min, int max) {
        // max must be at least min, or nextInt gets a bound below 1 and throws.
        return min + generator.nextInt(max - min + 1);
    }

    /**
     * The x part of a random upward direction of the given length; directionY gives its y part.
     */
    public static int randomDirectionX(int length) {
        // Steps 512 to 1023 are the second half turn, where the sine is not above zero, so y
        // points up (negative y rises).
        angle = randomRange(512, 1023);
        // The table stores 1024 for 1, so >> 10 scales back: length 100 at step 768 has cos 0 and
        // gives x 0.
        return length * cos(angle) >> 10;
    }

    /**
     * Uses the angle chosen by the last randomDirectionX call.
     */
    public static int directionY(int length) {
        return length * sin(angle) >> 10;
    }

    public static int sin(int a) {
        // & 1023 wraps any int, negatives too: -1 reads step 1023.
        return sinTable[a & 1023];
    }

    public static int cos(int a) {
        // A quarter turn (256 steps) ahead of the sine.
        return sinTable[(a + 256) & 1023];
    }

    /** Reads the sine table: 1024 big-endian shorts. */
    public static void loadTable(DataInputStream in) throws IOException {
        // Reads exactly 1024 values; a shorter stream ends in an EOFException from readShort.
        for (int i = 0; i < sinTable.length; i++) {
            sinTable[i] = in.readShort();
        }
    }

    /** Sorts values[from..to] (both included), highest first. */
    public static void sort(int[] values, int from, int to) {
        for (int i = from + 1; i <= to; i++) {
            int value = values[i];
            int j = i - 1;
            // Strict < keeps equal values in order; a range with to <= from is left unchanged.
            for (; j >= from && values[j] < value; j--) {
                values[j + 1] = values[j];
            }
            values[j + 1] = value;
        }
    }

    /** Whether the point (x, y) lies in the window {x, y, width, height}. */
    public static boolean isInside(int[] window, int x, int y) {
        // Right and bottom edges are excluded: a window {0, 0, 10, 10} holds x from 0 to 9.
        return x >= window[0] && y >= window[1]
                && x < window[0] + window[2] && y < window[1] + window[3];
    }

    /**
     * Puts into point[0], point[1] the position at progress t (0 to 1024) along the curve from
     * (x0, y0) bent toward (x1, y1) to (x2, y2).
     */
    public static void curvePoint(int[] point, int x0, int y0, int x1, int y1, int x2, int y2,
            int t) {
        int s = 1024 - t;
        // Weights s*s, 2*s*t and t*t sum to 1024*1024, so >> 20 divides back: t 512 from x 0, 512
        // and 1024 gives 512. Coordinates of 2048 or more overflow int.
        point[0] = (x0 * s * s + 2 * x1 * s * t + x2 * t * t) >> 20;
        point[1] = (y0 * s * s + 2 * y1 * s * t + y2 * t * t) >> 20;
    }
}
