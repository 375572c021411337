/*
 * Checks AlphanumericComparator: digit runs compare by value, so "010" falls between "9" and
 * "100". Letters compare ignoring case, and the plain numbers sort before all the texts.
 */
package com.evvatro.driver;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class AlphanumericComparatorTest
{
    @Test
    public void sortsNumbersByValueAndTextIgnoringCase()
    {
        List<String> lcValues = new ArrayList<>(Arrays.asList("Box 10", "box 9", "100", "9", "Box 1", "010"));
        lcValues.sort(new AlphanumericComparator());
        assertEquals(Arrays.asList("9", "010", "100", "Box 1", "box 9", "Box 10"), lcValues);
    }
}
