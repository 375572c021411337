/*
 * Compares strings by splitting each into runs of digits and runs of non-digits, then comparing
 * the runs pairwise from the left. getChunk extracts the run that starts at a position, compare
 * advances both positions by the run lengths, and isDigit decides where runs break. Digit runs
 * compare as numbers, by length and then character by character; other runs compare
 * case-insensitively.
 */
package com.evvatro.driver;

import java.util.Comparator;

/**
 * A Comparator class for sorting strings which contain Letters and Numbers.
 * Will sort by Numbers so the order is 1, 9, 10, 99, 100, 999 compared to
 * Strings.compareTo giving the order of 1, 10, 100, 9, 99, 999
 * 
 * 
 */
public class AlphanumericComparator implements Comparator<String>
{
    /**
     * Returns the longest run from marker whose characters are all digits or all non-digits,
     * matching the first character. marker must be below slength. Example: for "ab12c", marker 0
     * gives "ab" and marker 2 gives "12".
     */
    private final String getChunk(String s, int slength, int marker)
    {
        StringBuilder chunk = new StringBuilder();
        char c = s.charAt(marker);
        chunk.append(c);
        marker++;
        if (isDigit(c))
        {
            while (marker < slength)
            {
                c = s.charAt(marker);
                if (!isDigit(c))
                {
                    break;
                }
                chunk.append(c);
                marker++;
            }
        }
        else
        {
            while (marker < slength)
            {
                c = s.charAt(marker);
                if (isDigit(c))
                {
                    break;
                }
                chunk.append(c);
                marker++;
            }
        }
        return chunk.toString();
    }

    public int compare(String str1, String str2)
    {
        int r = 0;
        if (str1 instanceof String && str2 instanceof String)
        {
            int thisMarker = 0;
            int thatMarker = 0;
            int s1Length = str1.length();
            int s2Length = str2.length();

            while (thisMarker < s1Length && thatMarker < s2Length)
            {
                String thisChunk = getChunk(str1, s1Length, thisMarker);
                thisMarker += thisChunk.length();

                String thatChunk = getChunk(str2, s2Length, thatMarker);
                thatMarker += thatChunk.length();

                if (isDigit(thisChunk.charAt(0)) && isDigit(thatChunk.charAt(0)))
                {
                    // A longer digit run is larger, and equal lengths fall back to character
                    // order. Example: "9" vs "10" gives 1 - 2 = -1. Leading zeros count toward
                    // length, so "010" sorts after "9".
                    int resultLength = thisChunk.length() - thatChunk.length();
                    if (resultLength == 0)
                    {
                        for (int i = 0; i < thisChunk.length(); i++)
                        {
                            resultLength = thisChunk.charAt(i) - thatChunk.charAt(i);
                            if (resultLength != 0)
                            {
                                r = resultLength;
                                break;
                            }
                        }
                    }
                    else
                    {
                        r = resultLength;
                    }
                }
                else
                {
                    // Also used when one run is digits and the other is not, comparing them as
                    // plain text.
                    r = thisChunk.compareToIgnoreCase(thatChunk);
                }
                if (r != 0)
                {
                    return r;
                }
            }
            // When every compared run is equal, the shorter string sorts first; for example, "a1"
            // comes before "a1b".
            return s1Length - s2Length;
        }
        return r;
    }

    private final boolean isDigit(char ch)
    {
        // True only for the characters '0' to '9'.
        return ch >= 48 && ch <= 57;
    }
}
