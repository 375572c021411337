/*
 * Lets the user build a multi-key sort order by tapping rows of the static sortTypes list, and
 * returns the result through the static ordering field. Callers must fill sortTypes before
 * starting the activity, because onCreate passes it straight to the adapter. Each tap moves an
 * entry from unused, to the default direction, to the next direction, and then to removed. The
 * adapter redraws every row with its rank and arrow and writes that rank back into the SortType.
 * Save sets RESULT_OK and publishes mOrdering, while the neutral button cancels and leaves
 * ordering as it was.
 */
package com.evvatro.driver;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evvatro.driver.shipment.ShipmentComparator.SortType;
import com.evvatro.driver.shipment.ShipmentComparator.SortType.Direction;

import java.util.ArrayList;
import java.util.List;

public class SortDialogActivity extends Activity implements OnClickListener, OnItemClickListener {

    /**
     * Shared with the caller: ordering is replaced only by save, so after RESULT_CANCELED it still
     * holds the previous order.
     */
    public static List<SortType> ordering = new ArrayList<SortType>();
    public static List<SortType> sortTypes;
    /**
     * Starts empty for each new instance, so every dialog builds its order from scratch.
     */
    private List<SortType> mOrdering = new ArrayList<SortType>();
    private SortTypeAdapter mAdapter;
    private OnClickListener mClickListener;
    private OnItemClickListener mItemClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sort_action_dialog_listview);
        // Reads an int resource id from the "Title" extra and falls back to the platform's
        // untitled string.
        setTitle(getIntent().getIntExtra("Title", android.R.string.untitled));
        mAdapter = new SortTypeAdapter(this, R.layout.ordered_list_item, android.R.id.text1, sortTypes);
        ListView list = (ListView) findViewById(android.R.id.list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        ((Button) findViewById(R.id.button_positive)).setOnClickListener(v -> save());
        ((Button) findViewById(R.id.button_neutral)).setOnClickListener(v -> {
            SortDialogActivity.this.setResult(RESULT_CANCELED);
            SortDialogActivity.this.finish();
        });
        updateSaveButtonEnabled();
    }

    private void save() {
        SortDialogActivity.this.setResult(RESULT_OK);
        // Publishes this instance's list itself rather than a copy made here.
        ordering = mOrdering;
        SortDialogActivity.this.finish();
    }

    private void updateSaveButtonEnabled() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mClickListener != null) {
            mClickListener.onClick(dialog, which);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SortType sort = sortTypes.get(position);
        if (sort.getPosition() == null) {
            mOrdering.add(sort);
            sort.setDirection(Direction.getDefaultDirection());
        } else if (sort.getDirection() == Direction.getDefaultDirection()) {
            sort.setDirection(sort.getDirection().getNextDirection());
        } else {
            mOrdering.remove(sort);
        }
        mAdapter.notifyDataSetChanged();
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(parent, view, position, id);
        }
        // Choosing Manual ends the dialog at once and saves the order as it stands after this tap.
        if (sort == SortType.Manual) {
            save();
        }
    }

    public void setOnClickListener(OnClickListener listener) {
        mClickListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    private class SortTypeAdapter extends ArrayAdapter<SortType> {
        /**
         * The same list that was passed to the constructor, which in this activity is sortTypes.
         */
        private List<SortType> items;

        public SortTypeAdapter(Context context, int textViewResourceId, List<SortType> objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
        }

        public SortTypeAdapter(Context context, int layout, int id, List<SortType> objects) {
            super(context, layout, id, objects);
            this.items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            SortType i = items.get(position);
            if (v == null) {
                // Only when no recycled view exists does super.getView inflate ordered_list_item;
                // recycled rows reuse their existing text views.
                v = super.getView(position, convertView, parent);
            }
            if (i != null) {
                TextView tt = (TextView) v.findViewById(android.R.id.text1);
                tt.setTextColor(Color.BLACK);
                tt.setText(i.getResName());
                TextView bt = (TextView) v.findViewById(android.R.id.text2);
                bt.setTextColor(Color.BLACK);
                // The rank is the entry's index in mOrdering and is stored on the SortType for
                // onItemClick. For example, the second entry picked in ascending order shows "2"
                // with a downward arrow, and other directions get an upward arrow.
                int pos = mOrdering.indexOf(i);
                if (pos == -1) {
                    i.setPosition(null);
                    bt.setText("");
                } else if (i != null) {
                    i.setPosition(pos);
                    bt.setText(String.valueOf(pos + 1) + " " + (i.getDirection() == Direction.Ascending ? "\u2193" : "\u2191"));
                }

            }
            return v;
        }
    }
}
