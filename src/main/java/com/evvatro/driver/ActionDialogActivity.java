/*
 * Shows a list of Actions supplied through static fields, lets the user open each one for a
 * result, and colours each row by whether it is required and has a value. onCreate reads intent
 * extras to set the title and to configure the save, close and continue buttons. onItemClick
 * launches an Action's intent with its list position as the request code, and onActivityResult
 * uses that code to find the Action again and record whether it now has a value. The save button
 * is enabled only while every required Action has a value. The overridden finish picks the
 * returned result and whether a confirmation dialog comes first, based on shouldSave and
 * mContinueScanning.
 */
package com.evvatro.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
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

import com.evvatro.driver.shipment.ChangeableItemsList;
import com.evvatro.driver.shipment.LooseItem;
import com.evvatro.driver.shipment.PriceItem;
import com.evvatro.driver.syncdata.Shipment;
import com.evvatro.driver.syncdata.ShipmentStatus;

import java.util.List;

public class ActionDialogActivity extends Activity implements OnClickListener, OnItemClickListener {
    private Button mSave;

    /**
     * List of changes to display to the user
     */
    public static List<Action> actions;
    public static Shipment shipment;
    public static ShipmentStatus selectedStatus;

    /**
     * Only the save button sets this to true. finish reads it to close with the result that save
     * already set, without asking again.
     */
    boolean shouldSave = false;

    private OnClickListener mClickListener;
    private OnItemClickListener mItemClickListener;
    private ActionAdapter mAdapter;
    /**
     * Custom result code returned when the user chooses to continue scanning, alongside the
     * standard RESULT_OK and RESULT_CANCELED.
     */
    public static final int RESULT_CONTINUE = 15;
    private boolean mContinueScanning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.action_dialog_listview);

        TextView title = (TextView)findViewById(R.id.changes_title);
        // The Title extra is a string resource id; without it, the platform's untitled string is
        // shown.
        title.setText(getIntent().getIntExtra("Title", android.R.string.untitled));

        boolean disableCancel = getIntent().getBooleanExtra("disable_cancel_btn", false);
        boolean saveButtonTextChange = false;
        try {
            saveButtonTextChange = getIntent().getBooleanExtra("save_button_change_text", false);
        } catch (Exception e) {
        }

        boolean cancelBtnVisible = true;
        try{
            cancelBtnVisible = getIntent().getBooleanExtra("cancel_btn_visible",true);
        }catch (Exception e){ }


        // The static actions list must be assigned before this activity starts. The adapter wraps
        // that same list, so later setHasValue changes appear after notifyDataSetChanged.
        mAdapter = new ActionAdapter(this, R.layout.simple_list_item_1, actions);
        ListView list = (ListView)findViewById(R.id.listview_changes);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);

        mSave = (Button)findViewById(R.id.button_positive);
        if (saveButtonTextChange) {
            mSave.setText(getText(R.string.end_scanning));
        }
        mSave.setOnClickListener(view ->
        {
            if (isRequirementsFulfilled()) {
                // The launching intent is returned as data. shouldSave must be set before
                // finish(), because the overridden finish reads it to skip the discard prompts.
                setResult(RESULT_OK, getIntent());
                shouldSave = true;
                finish();
            }
        });

        Button btnClose = (Button)findViewById(R.id.button_neutral);
        btnClose.setVisibility(cancelBtnVisible ? View.VISIBLE : View.GONE);

        btnClose.setOnClickListener(view ->
        {
            shouldSave = false;
            finish();
        });
        if (disableCancel) {
            btnClose.setEnabled(false);
        }

        // When this extra is true, the continue button replaces the close button, and finish takes
        // the continue-scanning branch unless save was pressed.
        mContinueScanning = getIntent().getBooleanExtra("continue_btn_visible", false);

        Button btnContinue = (Button)findViewById(R.id.button_continue);
        btnContinue.setVisibility(View.GONE);

        if (mContinueScanning) {
            btnContinue.setVisibility(View.VISIBLE);
            btnClose.setVisibility(View.GONE);
        }

        btnContinue.setOnClickListener(view ->
        {
            // Setting this flag is what sends finish into the continue branch.
            mContinueScanning = true;
            finish();
        });

        // Runs once at start, so a list with no required Actions, or with all of them already
        // filled, opens with save enabled.
        updateSaveButtonEnabled();
    }

    private void updateSaveButtonEnabled() {
        mSave.setEnabled(isRequirementsFulfilled());
    }

    /**
     * Starts from true and ANDs in hasValue for required Actions only; optional Actions never
     * affect the result, and a null or empty list counts as fulfilled. Example: required A with a
     * value and required B without one gives true & true & false = false.
     */
    private boolean isRequirementsFulfilled() {
        boolean resul = true;
        if (actions != null) {
            for (Action a : actions) {
                if (a.isRequired()) {
                    resul &= a.hasValue();
                }
            }
        }
        return resul;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is the list position that onItemClick passed in. This lookup therefore
        // relies on the list keeping its order while the child activity is open.
        Action action = ActionDialogActivity.actions.get(requestCode);

        // Mark it as done only if the result was OK
        action.setHasValue(resultCode == Activity.RESULT_OK);
        // Refreshes the row colours and the save button to match the new value.
        mAdapter.notifyDataSetChanged();
        updateSaveButtonEnabled();
    }

    private class ActionAdapter extends ArrayAdapter<Action> {

        private List<Action> items;

        public ActionAdapter(Context context, int resId, List<Action> objects) {
            super(context, resId, objects);
            items = objects;
        }

        /**
         * When no recycled view is given, the base adapter builds the row from simple_list_item_1.
         * Text, text colour and background are set again on every call, so a reused row never
         * keeps an old state.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Action item = items.get(position);
            if (convertView == null) {
                convertView = super.getView(position, convertView, parent);
            }

            if (item != null) {
                TextView text = (TextView)convertView.findViewById(android.R.id.text1);
                text.setTextColor(0xFF000000);

                text.setText(item.toString());
                // Required rows are yellow until they have a value and green after. Optional rows
                // are green with a value and white without one.
                if (item.isRequired()) {
                    if (!item.hasValue()) {
                        text.setBackgroundColor(Color.argb(255, 240, 228, 66));    // Yellow
                        return convertView;
                    } else {
                        text.setBackgroundColor(Color.argb(255, 0, 158, 115));        // Green
                        return convertView;
                    }
                } 
                
                if (item.hasValue()) {
                    text.setBackgroundColor(Color.argb(255, 0, 158, 115));            // Green
                    return convertView;
                }
                
                text.setBackgroundColor(0xFFFFFFFF);                            // White
            }
            return convertView;
        }
    }

    /**
     * Forwards dialog clicks to the listener set through setOnClickListener, if one is set.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mClickListener != null) {
            mClickListener.onClick(dialog, which);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Action action = actions.get(position);
        // For article and loose-item Actions, the shared ChangeableItemsList.cls is set to the
        // matching item type, and a title resource is added to the Action's intent before launch.
        // The started screen is configured through both.
        if (action.getItem() == ShipmentListFragment.OptionsItem.Articles) {
            ChangeableItemsList.cls = new PriceItem();
            action.getIntent().putExtra("Title", R.string.articles);
        } else if (action.getItem() == ShipmentListFragment.OptionsItem.LooseItems) {
            ChangeableItemsList.cls = new LooseItem();
            action.getIntent().putExtra("Title", R.string.loose_items);
        }

        // The position doubles as the request code, which onActivityResult uses to find the Action
        // again.
        int requestCode = position;
        startActivityForResult(action.getIntent(), requestCode);

        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(parent, view, position, id);
        }

    }

    public void setOnClickListener(OnClickListener listener) {
        this.mClickListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    /**
     * Save, close and continue all end here. In continue mode without save, met requirements bring
     * a confirm-continue dialog, while unmet ones return RESULT_CONTINUE at once. Otherwise, an
     * incomplete list asks whether to discard, and a complete but unsaved list asks whether to
     * discard its data. Only a saved list closes directly.
     */
    @Override
    public void finish() {
        if (mContinueScanning && !shouldSave) {
            if (isRequirementsFulfilled()) {
                new AlertDialog.Builder(this)
                        .setIcon(R.mipmap.opterdrivericon)
                        .setTitle(R.string.continue_scanning_question)
                        .setMessage(R.string.continue_scanning_warning)
                        .setPositiveButton(R.string.continue_scanning,
                                (dialogInterface, i) ->
                                {
                                    // Calling super.finish bypasses this override, so the dialog
                                    // is not shown again.
                                    setResult(RESULT_CONTINUE);

                                    super.finish();
                                })
                        .setNeutralButton(R.string.go_back,
                                (dialogInterface, i) ->
                                {

                                }).create()
                        .show();
            } else {
                // Reached in continue mode while some required Action still has no value.
                setResult(RESULT_CONTINUE);

                super.finish();
            }
        } else {
            // Outside continue mode, this also covers the close button when required Actions are
            // unfilled, since save cannot reach finish in that state.
            if (!isRequirementsFulfilled()) {

                new AlertDialog.Builder(this)
                        .setIcon(R.mipmap.opterdrivericon)
                        .setTitle(R.string.incomplete)
                        .setMessage(R.string.incomplete_no_changes_will_be_saved)
                        .setPositiveButton(R.string.discard,
                                (dialogInterface, i) ->
                                {
                                    setResult(RESULT_CANCELED);

                                    super.finish();
                                })
                        .setNeutralButton(R.string.complete,
                                (dialogInterface, i) ->
                                {

                                }).create()
                        .show();

            } else if (!shouldSave) {
                new AlertDialog.Builder(this)
                        .setIcon(R.mipmap.opterdrivericon)
                        .setTitle(R.string.discard).setMessage(R.string.discard_data)
                        .setPositiveButton(R.string.discard,
                                (dialogInterface, i) ->
                                {
                                    // Regardless of if the user has set everything or not,
                                    // Cancel the dialog...
                                    setResult(RESULT_CANCELED);

                                    super.finish();
                                })
                        .setNeutralButton(R.string.cancel,
                                (dialogInterface, i) ->
                                {

                                }).create().show();
            } else {
                // Reached only after save, with requirements met, so the RESULT_OK and launching
                // intent set by the save button are returned.
                super.finish();
            }
        }
    }
}
