/*
 * Builds one CPCL label job as text in a buffer. The public methods append TEXT, LINE, CONCAT, ML
 * and EG commands and move a running vertical cursor, yOff, down by a per-font-size step. print()
 * inserts the job header at the front, using the larger of the configured height and the final
 * cursor as the label height. It then appends PRINT and returns the whole string. print() must
 * therefore be called last, and only once, because each call inserts another header. measureChar
 * supplies per-character widths in dots for sizing text outside this class.
 */
package com.evvatro.driver.zebra;

import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Cpcl
{
    /**
     * Vertical step in dots for each font size: 24 for size 0 and 48 for size 1. Any other key
     * yields null, and unboxing that null throws, so callers must pass size 0 or 1.
     */
    private static final HashMap<Integer, Integer> _Y_OFFSET_INCREMENT = new HashMap<>();

    static
    {
        _Y_OFFSET_INCREMENT.put(0, 24);
        _Y_OFFSET_INCREMENT.put(1, 48);
    }

    // Character widths of the printable ASCII characters, starting at the space character.
    private final static int[] mLookup =
        { 6, 8, 12, 13, 12, 19, 21, 7, 8
            , 8, 13, 14, 10, 16, 10, 7, 12
            , 12, 12, 12, 12, 12, 12, 12, 12
            , 12, 8, 8, 14, 14, 14, 12, 23
            , 18, 16, 18, 18, 17, 15, 19, 19
            , 10, 12, 19, 16, 24, 18, 19, 15
            , 19, 18, 14, 16, 18, 18, 24, 18
            , 18, 17, 8, 7, 8, 10, 12, 8
            , 12, 13, 11, 14, 11, 8, 12, 14
            , 7, 7, 15, 7, 21, 14, 13, 14
            , 14, 11, 10, 8, 14, 12, 18, 12
            , 12, 11, 10, 5, 10, 10 };
    /**
     * Label width in dots, used by the column and line layout below.
     */
    private final int mWidth = 832;
    private final int mFont;
    private final int mFontSize;
    private final int mOffset;
    private final int mhRes;
    private final int mvRes;
    private final int mMaxHeight;
    private final int mQuantity;
    private int xOff = 0;
    /**
     * Running vertical position; each text, concat and line call adds to it. xOff stays 0 in this
     * code.
     */
    private int yOff = 0;
    private final StringBuffer cpcl = new StringBuffer();

    public Cpcl(int font, int fontSize, int offset, int hRes, int vRes, int maxHeight, int quantity)
    {
        mFont = font;
        mFontSize = fontSize;
        mOffset = offset;
        mhRes = hRes;
        mvRes = vRes;
        mMaxHeight = maxHeight;
        mQuantity = quantity;
    }

    public Cpcl appendText(int font, int fontSize, int xOffset, int yOffset, String formatText)
    {
        append(font, fontSize, xOffset, yOffset, formatText);
        // Moves the cursor down one text row for this font size, for example 48 dots for size 1.
        yOff += _Y_OFFSET_INCREMENT.get(fontSize);
        return this;
    }
    public void appendText(int font, int fontSize, String label, String formatText)
    {
        // The label is written uppercased as its own command line before the text, and LEFT
        // follows after it, so the setting covers only this text.
        cpcl.append(label.toUpperCase(Locale.ROOT)).append("\r\n");
        appendText(font, fontSize, 30, 40, formatText);
        cpcl.append("LEFT").append("\r\n");
    }

    public Cpcl appendText(String formatText)
    {
        return appendText(mFont, mFontSize, 30, 40, formatText);
    }

    private void append(final int font, final int fontSize, final int xOffset, final int yOffset, final String formatText)
    {
        // The vertical position written is always the running cursor yOff.
        cpcl.append("TEXT " + font + " " + fontSize + " " + xOffset + " " + yOff + " " + formatText).append("\r\n");
    }

    private void begin(final int offset, final int hRes, final int vRes, final int maxHeight, final int quantity)
    {
        // Inserting at index 0 places the header ahead of every command appended so far.
        cpcl.insert(0, "! " + offset + " " + hRes + " " + vRes + " "  + maxHeight +  " "  + quantity + "\r\n" + encoding() + "SETMAG 0 0" + "\r\n");
    }

    public String print()
    {
        // The label is never shorter than its content: with maxHeight 400 and yOff 520, the height
        // sent is 520.
        begin(mOffset, mhRes, mvRes, Math.max(mMaxHeight, yOff), mQuantity);
        cpcl.append("PRINT").append("\r\n");
        return this.toString();
    }

    public void form()
    {
        cpcl.append("FORM").append("\r\n");
    }

    public Cpcl multiline(String value)
    {
        // The value is appended unchanged, so its own line breaks separate the printed lines, and
        // yOff does not advance.
        cpcl.append("ML 47").append("\r\n").append(encoding()).append("TEXT " + mFont + " " + mFontSize  + " 10 20").append("\r\n");
        cpcl.append(value);
        cpcl.append("ENDML").append("\r\n");
        return this;
    }

    private String encoding()
    {
        return "ENCODING ASCII\r\n";
    }

    private String country()
    {
        return "COUNTRY SWEDEN\r\n";
    }

    public Cpcl concat(int primaryFont, int primaryFontSize, int xOffset, int yOffset, int colGap, ArrayList<Pair<Pair<Integer, Integer>, String>> strings)
    {
        // Splits the width into equal columns: 3 strings, xOffset 30 and colGap 10 give
        // (832-60-20)/3 = 250. An empty list divides by zero.
        int colWidth = (mWidth - (xOffset * 2) - ((strings.size() - 1) * colGap)) / strings.size();
        int xAdjust = 0;
        int maxSize = primaryFontSize;
        for (int i = 0; i < strings.size(); i++)
        {
            if (i > 0)
            {
                xOffset += colWidth;
                // Columns after the first start one column width further, plus the gap: with the
                // numbers above they start at 30, 290 and 540.
                xAdjust = colGap;
            }
            Pair<Integer, Integer> fontAttr = strings.get(i).first;
            append(fontAttr.first, fontAttr.second, xOffset + xAdjust, yOff + yOffset, strings.get(i).second);
            maxSize = Math.max(fontAttr.second, maxSize);
        }
        // Advances by the step of the largest font size used, plus yOffset: sizes 0 and 1 with
        // yOffset 5 give 48+5 = 53.
        yOff += _Y_OFFSET_INCREMENT.get(maxSize) + yOffset;
        return this;
    }

    public Cpcl concatenate(int primaryFont, int primaryFontSize, int xOffset, int yOffset, int colGap, List<String> strings)
    {
        // Each string becomes one "xOffset yOffset xAdjust text" line. yOffset is also the key for
        // the cursor step, so it must be 0 or 1.
        cpcl.append("CONCAT " + xOff + " " + yOff ).append("\r\n");
        int xAdjust = 0;
        for (int i = 0; i < strings.size(); i++)
        {
            if (i > 0)
            {
                xAdjust = colGap;
            }
            cpcl.append(xOffset + " " + yOffset + " " + xAdjust + " "  ).append(strings.get(i)).append("\r\n");
            yOff += _Y_OFFSET_INCREMENT.get(yOffset);
        }
        cpcl.append("ENDCONCAT").append("\r\n");
        return this;
    }

    public String toString()
    {
        return cpcl.toString();
    }

    public Cpcl line(int xOffset, int yUppOffset, int width, int yLowOffset, int size, int partitions, int widthPercent)
    {
        // widthPercent is a percentage of the label width. Example: 100, xOffset 30, 2 partitions gives
        // (832-60)/2 = 386 dots each. Zero partitions divides by zero.
        int partWidth = ((mWidth * widthPercent) / 100 - (xOffset * 2)) / partitions;
        int xAdjust = 0;
        for (int i = 0; i < partitions; i++)
        {
            if (i > 0)
            {
                xOffset += partWidth;
                // Segments after the first begin 20 dots after the end of the previous segment,
                // leaving a visible gap.
                xAdjust = 20;
            }
            cpcl.append("LINE " + (xOffset + xAdjust) +  " " +  (yOff + yUppOffset) + " " + (xOffset+partWidth) + " " + (yOff + yLowOffset) + " " + size).append("\r\n");
        }
        // Advances by the size-0 step plus the larger vertical offset: offsets 0 and 10 give 24+10
        // = 34.
        yOff += _Y_OFFSET_INCREMENT.get(0) + Math.max(yUppOffset,yLowOffset);
        return this;
    }

    public void line(int size, int partitions, int widthPercent)
    {
        // Draws a flat line at the cursor, 30 dots in from each side.
        line(30, 0, 0, 0, size, partitions, widthPercent);
    }

    public void image(String pixelCols, String pixelRows, String bitmap)
    {
        // Places the bitmap at the cursor without moving it, so the caller must advance yOff for
        // what follows.
        cpcl.append("EG " + pixelCols + " " + pixelRows + " " + xOff + " " + yOff + " " + bitmap).append("\r\n");
    }

    public int getColumnWidth(int xOffset, int xSpace, int columns)
    {
        // Same formula as concat: 3 columns, xOffset 30 and xSpace 10 give 250.
        return (mWidth-(xOffset*2)-((columns-1)*xSpace))/columns;
    }

    public int measureChar(char c)
    {
        // ** Check specific Swedish characters
        if (c == '\u00E5' || c == '\u00E4' || c == '\u00F6' || c == '\u00C5' || c == '\u00C4' || c == '\u00D6' || c == '\u009B')
        {
            return 14;
        }

        int index = c - ' ';
        // The table starts at the space character, so 'A' gives index 33 and a width of 18.
        // Characters below space or beyond the table measure 15.
        if (index >= 0 && index < mLookup.length) return mLookup[index];
        else                                       return 15;
    }
}
