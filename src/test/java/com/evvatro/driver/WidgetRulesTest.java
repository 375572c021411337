/*
 * Robolectric tests that drive three custom widgets through their real Android entry points: touch
 * events sent to the shipment list, text committed into the number dialog's field, and section
 * lookups on the content adapter. Each test builds its widget in an activity that setUp creates
 * fresh. It then idles the main looper so that posted layout and dialog work runs before events
 * are sent or results are read. The touch helper aims each event at the centre of a row, and the
 * dialog helper collects the listener's result in a shared field.
 */
package com.evvatro.driver;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.evvatro.driver.scanning.ProofOfDelivery;
import com.evvatro.driver.widget.IndexableListViewItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Own widgets the app's screens rest on: dragging rows in the shipment list, decimal entry in the
 * number dialog and fast-scroll sections with the Swedish letters.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest
{
    /**
     * Host for every widget under test; setUp replaces it before each test.
     */
    private Activity mActivity;
    /**
     * Written only by the number dialog's listener; enterNumber sets it to null before pressing
     * the button, so a value left from an earlier call cannot satisfy a later assertion.
     */
    private BigDecimal mNumber;

    @Before
    public void setUp()
    {
        // setup() takes the activity through create, start and resume, so views attached to it get
        // measured and laid out.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void dragDropsRowOnRowAndTapClicksWhenDraggingIsOff()
    {
        // the shipment list's own layout, as ShipmentListFragment inflates it
        DraggableListView lcList = (DraggableListView) LayoutInflater.from(mActivity).inflate(R.layout.shipmentlistview, null);
        mActivity.setContentView(lcList);
        lcList.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, Arrays.asList("A", "B", "C")));
        List<String> lcDrops = new ArrayList<>();
        List<Integer> lcClicks = new ArrayList<>();
        lcList.setDropListener((from, to) -> lcDrops.add(from + ">" + to));
        lcList.setOnItemClickListener((parent, view, position, id) -> lcClicks.add(position));
        // Lets the list lay out its rows; touch reads child views and their bounds, which exist
        // only after layout.
        ShadowLooper.idleMainLooper();

        lcList.setDraggingEnabled(true);
        long lcDown = SystemClock.uptimeMillis();
        // Drags from row 0 through row 1 to row 2, with one down time shared by all four events so
        // the list sees a single gesture; expects exactly one drop, "0>2", and no click.
        touch(lcList, lcDown, MotionEvent.ACTION_DOWN, 0);
        touch(lcList, lcDown, MotionEvent.ACTION_MOVE, 1);
        touch(lcList, lcDown, MotionEvent.ACTION_MOVE, 2);
        touch(lcList, lcDown, MotionEvent.ACTION_UP, 2);
        // Runs posted callbacks with the clock moved one second forward, so delayed drop or click
        // handling has fired before the assertions.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("0>2"), lcDrops);
        assertEquals(0, lcClicks.size());

        // With dragging off, a down and up on row 1 must act as a plain tap: the click listener
        // gets position 1, and the drop list still holds only the earlier entry.
        lcList.setDraggingEnabled(false);
        lcDown = SystemClock.uptimeMillis();
        touch(lcList, lcDown, MotionEvent.ACTION_DOWN, 1);
        touch(lcList, lcDown, MotionEvent.ACTION_UP, 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList(1), lcClicks);
        assertEquals(1, lcDrops.size());
    }

    private static void touch(DraggableListView list, long downTime, int action, int row)
    {
        // Visible child index equals adapter position here only because the list is unscrolled and
        // all three rows fit on screen.
        View lcRow = list.getChildAt(row);
        // The point is the row's centre in list coordinates; downTime stays fixed for the gesture
        // while eventTime is the current time.
        MotionEvent lcEvent = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
                lcRow.getLeft() + lcRow.getWidth() / 2f, lcRow.getTop() + lcRow.getHeight() / 2f, 0);
        list.dispatchTouchEvent(lcEvent);
        // Events taken from the pool are returned once dispatched.
        lcEvent.recycle();
    }

    @Test
    public void numberDialogReadsCommaOrPointOnlyWithDecimalCommaEnabled()
    {
        // Traced: with the comma enabled, both "3,25" and "3.25" read as 3.25; with it disabled,
        // the separator never enters the field, so the remaining digits read as 325.
        assertEquals(new BigDecimal("3.25"), enterNumber(true, "3,25"));
        assertEquals(new BigDecimal("3.25"), enterNumber(true, "3.25"));
        // without the decimal comma the separator cannot be typed
        assertEquals(new BigDecimal("325"), enterNumber(false, "3,25"));
        assertEquals(new BigDecimal("325"), enterNumber(false, "3.25"));
    }

    /**
     * Opens the dialog as AddServicesList does, types into the empty field through the input method
     * and presses the positive button.
     */
    private BigDecimal enterNumber(boolean decimalComma, String typed)
    {
        Change<BigDecimal, ProofOfDelivery.PodProperty> lcChange = new Change<>("Count", null, BigDecimal.class,
                ProofOfDelivery.PodProperty.PackageCount, 0, null, false);
        NumberPickerDialog<ProofOfDelivery.PodProperty> lcDialog = new NumberPickerDialog<>(mActivity, lcChange, lcChange.ChooseHoursMinutes());
        lcDialog.setDecimalCommaEnabled(decimalComma);
        lcDialog.setOnNumberSetListener((number, change) -> mNumber = number);
        lcDialog.show();
        // show() posts window work; the dialog's views can be found only after the looper runs it.
        ShadowLooper.idleMainLooper();

        EditText lcField = (EditText) ((NumberPicker) lcDialog.findViewById(R.id.pref_num_picker1)).getChildAt(1);
        // The text is committed through an input connection, the path a soft keyboard takes, so
        // the field's own input rules decide what is accepted.
        InputConnection lcInput = lcField.onCreateInputConnection(new EditorInfo());
        lcInput.commitText(typed, 1);
        mNumber = null;
        // The positive button hands the parsed number to the listener; idling then runs any posted
        // dismissal.
        lcDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return mNumber;
    }

    @Test
    public void swedishLettersFindTheirOwnSection()
    {
        List<IndexableListViewItem> lcItems = new ArrayList<>();
        // a header row as Resources puts on top of its lists, excluded from fast scroll
        lcItems.add(new IndexableListViewItem(0, "All", 0, true, true));
        for (String lcName : new String[] { "12 Depot", "Anna", "Bertil", "Zeta", "\u00C5sa", "\u00F6rjan" })
            lcItems.add(new IndexableListViewItem(1, lcName, lcItems.size(), false, false));
        ContentAdapter lcAdapter = new ContentAdapter(mActivity, R.layout.simple_list_item_1_white, lcItems);
        List<Object> lcSections = Arrays.asList(lcAdapter.getSections());

        // The "#" section holds the name that starts with a digit, at 1; the header at 0 is not
        // counted. The lower-case ö of örjan still lands under Ö, at 6.
        assertEquals(1, lcAdapter.getPositionForSection(lcSections.indexOf("#")));
        assertEquals(2, lcAdapter.getPositionForSection(lcSections.indexOf("A")));
        assertEquals(5, lcAdapter.getPositionForSection(lcSections.indexOf("\u00C5")));
        // no item under Ä: the nearest earlier section, Å, is used
        assertEquals(5, lcAdapter.getPositionForSection(lcSections.indexOf("\u00C4")));
        assertEquals(6, lcAdapter.getPositionForSection(lcSections.indexOf("\u00D6")));
    }
}
