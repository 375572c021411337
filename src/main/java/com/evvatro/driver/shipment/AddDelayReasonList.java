/*
 * Collects a delay reason and a comment as two editable rows and reports the outcome through the
 * activity result. Once the communication service connects, active TimeFailureReason entries from
 * the DataContainer fill a spinner and the rows are built into mChanges. Tapping a row opens
 * either that spinner or a text dialog, and every adapter refresh re-runs EnableSave. EnableSave
 * gates the Save button and copies valid entries into the static timeFailureReasonId and
 * timeFailureComment, which clear() resets on every cancel path. Closing goes through
 * SaveOrCancel, which calls super.finish() itself.
 */
package com.evvatro.driver.shipment;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvatro.driver.AlphanumericComparator;
import com.evvatro.driver.Change;
import com.evvatro.driver.CommunicationBinding;
import com.evvatro.driver.IChange;
import com.evvatro.driver.MySpinner;
import com.evvatro.driver.R;
import com.evvatro.driver.TextViewDialog;
import com.evvatro.driver.syncdata.DataContainer;
import com.evvatro.driver.syncdata.Setting;
import com.evvatro.driver.syncdata.ShipmentChangeValue;
import com.evvatro.driver.syncdata.TimeFailureReason;
import com.evvatro.driver.utility.Util;

import event.BooleanEventObject;
import event.SimpleEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implementing OnTextSetListener lets the comment dialog's OK button return its text through
 * onTextSet.
 */
public class AddDelayReasonList extends ListActivity implements TextViewDialog.OnTextSetListener<AddDelayReasonList.TimeFailureProperty> {
    private TimeFailureAdapter mAdapter;
    /**
     * One row per editable property. TimeFailureAdapter wraps this same list, so adding or sorting
     * here and then calling notifyDataSetChanged updates the view.
     */
    private final ArrayList<Change<?, TimeFailureProperty>> mChanges = new ArrayList<>();
    /**
     * Holds only active reasons. The spinner adapter holds this same list, so the spinner shows
     * whatever the service callback adds.
     */
    private ArrayList<TimeFailureReason> timeFailureReasons = new ArrayList<>();
    /**
     * Built in code and not added to the layout here; tapping the reason row calls performClick on
     * it to open its picker.
     */
    private MySpinner mSpinner;
    private ArrayAdapter<TimeFailureReason> mSpinnerAdapter;
    private Button btnSave;
    /**
     * Static so the last valid choice outlives this activity. EnableSave writes both fields, the
     * service callback reads them to preselect values, and clear() resets them to 0 and the empty
     * string.
     */
    public static int timeFailureReasonId = 0;
    public static String timeFailureComment = "";
    /**
     * When true, finish() asks before saving; it is read from SHOW_DIALOG_ON_EXIT with true as the
     * default.
     */
    private boolean mShowDialogOnExit;

    public static final String SHOW_DIALOG_ON_EXIT = "ShowDialogOnExit";

    private final CommunicationBinding mBinding = new CommunicationBinding();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.listactivitylayout);
        Intent intent = getIntent();
        mShowDialogOnExit = intent.getBooleanExtra(SHOW_DIALOG_ON_EXIT, true);

        // Bind to the communication service
        mBinding.doBindService(this, ev -> {

                // Runs once the service is bound; the other two callbacks do nothing. It uses
                // mSpinner and mAdapter, which are assigned later in onCreate, so it depends on
                // running after onCreate returns.
                Resources res = getResources();
                DataContainer dc = mBinding.getServerProxy().getDataContainer();

                // Inactive reasons are skipped, so they cannot be chosen.
                for (TimeFailureReason timeFailureReason : dc.getTimeFailureReasons()) {
                    if (timeFailureReason.getTFR_Active())
                        timeFailureReasons.add(timeFailureReason);
                }

                if (timeFailureReasons.size() > 0) {
                    // Restores the stored choice by id. With ids [3, 7, 9] and timeFailureReasonId
                    // 7, the loop selects index 1; if no id matches, the spinner keeps its current
                    // selection. With no active reasons nothing is selected and the reason row
                    // starts empty.
                    if (timeFailureReasonId != 0) {
                        for (int i = 0; i < timeFailureReasons.size(); i++) {
                            if (timeFailureReasons.get(i).getTFR_Id() == timeFailureReasonId)
                                mSpinner.setSelection(i);
                        }
                    }
                    else
                        mSpinner.setSelection(0);
                }

                Change<List<TimeFailureReason>, TimeFailureProperty> reason = new Change<>(
                        res.getString(R.string.delay_reason), timeFailureReasons, TimeFailureReason.class,
                        TimeFailureProperty.TFR_Reason, 1, null, false);
                // Seeds the row from the spinner so the restored choice counts toward EnableSave
                // and row coloring.
                reason.setSelectedValue(mSpinner.getSelectedItem());
                reason.setIsRequired(true);
                mChanges.add(reason);

                // The label comes from the settings, with the delay_comment string as fallback.
                // The initial text is the stored timeFailureComment, so a comment kept from an
                // earlier session reappears until clear() runs.
                Change<String, TimeFailureProperty> comment = new Change<>(
                        Setting.getString(ShipmentChangeValue.CET_ChangeElementType.SHI_TimeFailureComment, dc.getSettings(), res.getString(R.string.delay_comment)),
                        timeFailureComment, String.class,
                        TimeFailureProperty.TFR_Comment, 2, null, false);
                comment.setIsRequired(true);
                mChanges.add(comment);

                // Order follows Change's own comparison.
                if(mChanges.size() > 0)
                    Collections.sort(mChanges);
                // Refreshes the list and, through the adapter override, re-checks Save.
                mAdapter.notifyDataSetChanged();
        }, ev -> {
        }, ev -> {
        });

        // Prepare spinner
        mSpinner = new MySpinner(this);
        mSpinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, timeFailureReasons);
        mSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(mSpinnerAdapter);
        // Each pick copies the spinner's selected item into the reason row and refreshes it, which
        // also re-runs EnableSave.
        mSpinner.addClickListener(new SimpleEventListener<BooleanEventObject>() {

            @Override
            public void handleEvent(BooleanEventObject ev) {
                // Apply the chosen reason to the reason change
                for (Change<?, TimeFailureProperty> change : mChanges) {
                    switch (change.getType()) {
                        case TFR_Reason:
                            change.setSelectedValue(mSpinner.getSelectedItem());
                            mAdapter.notifyDataSetChanged();
                            break;
                    }
                }
            }
        });

        TextView header = findViewById(R.id.header);
        header.setText(getString(R.string.delay));

        final ListView listView = getListView();

        btnSave = findViewById(R.id.btnSave);
        // btnSave must be assigned before this first check, because the check sets its enabled
        // state.
        EnableSave();
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves without the confirmation prompt when complete; when incomplete,
                // SaveOrCancel shows the discard-or-complete dialog instead.
                SaveOrCancel(true);
            }
        });

        Button btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the stored values and calls super.finish() so the overridden finish() and
                // its prompt are bypassed.
                clear();
                AddDelayReasonList.this.setResult(RESULT_CANCELED);
                AddDelayReasonList.super.finish();
            }
        });

        // Define listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Determine item
                final Change<?, TimeFailureProperty> tmpChange = mChanges.get(position);

                // The row's value class chooses the editor: the reason row opens the hidden
                // spinner, and the comment row opens a text dialog.
                if (tmpChange.cls == TimeFailureReason.class) {
                    // Perform a click on the spinner
                    mSpinner.performClick();
                    mSpinner.requestFocus();
                } else if (tmpChange.cls == String.class) {
                    // Create text picker
                    final LayoutInflater inflater = getLayoutInflater();
                    final View layout = inflater.inflate(R.layout.edittext_picker, null);
                    final MySpinner spinner = (MySpinner) layout.findViewById(R.id.spinner);
                    final EditText editText = (EditText) layout.findViewById(R.id.text);
                    // Multi-line input of at least three lines for the comment.
                    editText.setMinLines(3);
                    editText.setSingleLine(false);

                    // With preset options, a spinner above the text lets the user pick one, which
                    // overwrites the text; without options the spinner is hidden.
                    if (tmpChange.getOptionsList().size() > 0) {

                        final ArrayAdapter<String> adapter = new ArrayAdapter<>(AddDelayReasonList.this, android.R.layout.simple_spinner_item,
                                ((Change<String, ?>) tmpChange).getOptionsList());
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        adapter.sort(new AlphanumericComparator());
                        spinner.setAdapter(adapter);
                        spinner.setPromptId(R.string.choose_name);
                        spinner.addClickListener(new SimpleEventListener<BooleanEventObject>() {
                            @Override
                            public void handleEvent(BooleanEventObject ev) {
                                editText.setText(adapter.getItem(spinner.getSelectedItemPosition()));
                            }
                        });

                    } else spinner.setVisibility(View.GONE);
                    // Starts from the row's current value.
                    editText.setText((String) tmpChange.getValue());

                    // Build dialog
                    final AlertDialog dialog = new AlertDialog.Builder(AddDelayReasonList.this).setView(layout).setTitle(tmpChange.getName()).setCancelable(true)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only OK applies the text through onTextSet; the neutral
                                    // button and cancelling the dialog leave the row unchanged.
                                    AddDelayReasonList.this.onTextSet(editText.getText().toString(), (Change<String, TimeFailureProperty>) tmpChange);
                                }
                            }).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create();
                    dialog.show();
                }
            }
        });

        // Prepare adapter
        mAdapter = new TimeFailureAdapter(this, android.R.layout.simple_list_item_2, mChanges);
        setListAdapter(mAdapter);

    }

    @Override
    public void onTextSet(String newText, IChange<? extends String, TimeFailureProperty> change) {
        // Only the comment row is handled, and both its value and selected value are set. getView
        // colors text rows only when getSelectedValue is non-null or the row is required, and it
        // shows getValue; EnableSave also reads getValue.
        switch (change.getType()) {
            case TFR_Comment:
                Change chg = ((Change)change);

                chg.setValue(newText);
                chg.setSelectedValue(newText);

                mAdapter.notifyDataSetChanged();
                break;

        }
    }

    /////// Custom Adapter. Override to check correctness before saving
    private class TimeFailureAdapter extends ArrayAdapter<Change<?, TimeFailureProperty>> {

        private ArrayList<Change<?, TimeFailureProperty>> items;

        public TimeFailureAdapter(Context context, int textViewResourceId, ArrayList<Change<?, TimeFailureProperty>> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A recycled convertView is reused; otherwise the app's own two-line layout is
            // inflated.
            final Change<?, TimeFailureProperty> change = items.get(position);
            if (v == null) {
                LayoutInflater vil = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vil.inflate(R.layout.simple_list_item_2, null);
            }

            if (change != null) {
                TextView main = (TextView) v.findViewById(android.R.id.text1);
                main.setTextColor(Color.BLACK);
                TextView secondary = (TextView) v.findViewById(android.R.id.text2);
                secondary.setTextColor(Color.BLACK);

                // A fresh rounded background is set on every bind so a recycled row does not keep
                // the previous row's color. mutate() keeps later color changes from spreading to
                // other drawables that share the same state.
                v.setBackgroundDrawable(Util.getBackgroundRoundedItemDrawable());

                main.setText(change.getName());

                // Add color
                if (change.getValue() instanceof List<?>) {

                    GradientDrawable shape = (GradientDrawable) v.getBackground();
                    shape.mutate();

                    if (change.getSelectedValue() == null) {
                        shape.setColor(Color.argb(192, 240, 228, 66));
                    } else {
                        shape.setColor(Color.argb(192, 0, 158, 115));
                    }
                    v.setBackgroundDrawable(shape);

                    secondary.setText(change.getSelectedValue() != null ? String.valueOf(change.getSelectedValue()) : "-");
                } else {

                    // Text rows are colored only when required or already set. An empty or null
                    // value gets the first color, otherwise the second at full alpha, and the
                    // second line shows a dash for null.
                    if (change.isRequired() || change.getSelectedValue() != null) {
                        GradientDrawable shape = (GradientDrawable) v.getBackground();
                        shape.mutate();

                        if (change.getValue() == null || change.getValue().toString().equals("")) {
                            shape.setColor(Color.argb(192, 240, 228, 66));
                        } else {
                            shape.setColor(Color.argb(255, 0, 158, 115));
                        }
                        v.setBackgroundDrawable(shape);
                    }
                    secondary.setText(change.getValue() != null ? String.valueOf(change.getValue()) : "-");
                }
            }
            return v;
        }

        @Override
        public void notifyDataSetChanged() {
            // Running EnableSave on every refresh keeps the Save button in step with each edit.
            EnableSave();
            super.notifyDataSetChanged();
        }
    }

    /**
     * Returns whether every row is valid, enables Save to match, and copies each valid entry into
     * the static fields. The break inside each if leaves only the switch, so the remaining rows
     * are still checked. Example: reason id 7 with an empty comment returns false, yet
     * timeFailureReasonId already becomes 7.
     */
    private boolean EnableSave() {
        boolean enable = true;

        for (Change<?, TimeFailureProperty> change : mChanges) {
            switch (change.getType()) {
                case TFR_Reason:
                    try {
                        // A null selection makes getTFR_Id throw, and the catch turns that into a
                        // disabled Save; an id of 0 also counts as no reason.
                        TimeFailureReason reason =(TimeFailureReason) change.getSelectedValue();
                        if (reason.getTFR_Id() == 0) {
                            enable = false;
                            break;
                        }
                        timeFailureReasonId = reason.getTFR_Id();
                    } catch (Exception e) {
                        enable = false;
                    }
                    break;

                case TFR_Comment:
                    // At least one character is required, so a comment made only of spaces passes.
                    if (change.getValue() == null || change.getValue().toString().length() < 1) {
                        enable = false;
                        break;
                    }
                    timeFailureComment = change.getValue().toString();
                    break;
            }
        }

        btnSave.setEnabled(enable);
        return enable;
    }

    @Override
    public void finish() {
        // finish() goes through the save prompt, or saves at once when the caller turned the
        // prompt off. Actual closing uses super.finish() to avoid looping back here.
        SaveOrCancel(!mShowDialogOnExit);
    }

    /**
     * When everything is valid and saveOnly is true, the result is RESULT_OK with no prompt. When
     * valid but not saveOnly, the user chooses Yes to save, No to clear and cancel, or Cancel to
     * stay. When invalid, saveOnly is ignored and the user can only discard, which clears and
     * cancels, or stay to complete.
     */
    private void SaveOrCancel(boolean saveOnly) {
        if(EnableSave()) {
            if(saveOnly) {
                this.setResult(RESULT_OK);
                super.finish();
            } else {
        new AlertDialog.Builder(this).setIcon(R.mipmap.opterdrivericon)
                .setTitle(R.string.would_you_like_to_save_changes)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AddDelayReasonList.this.setResult(RESULT_OK);
                        AddDelayReasonList.super.finish();
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clear();
                        AddDelayReasonList.this.setResult(RESULT_CANCELED);
                        AddDelayReasonList.super.finish();
                    }
                }).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
            }
        }
        else {
        new AlertDialog.Builder(this).setIcon(R.mipmap.opterdrivericon)
                .setTitle(R.string.incomplete)
                .setMessage(R.string.incomplete_no_changes_will_be_saved)
                .setPositiveButton(R.string.discard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clear();
                        AddDelayReasonList.this.setResult(RESULT_CANCELED);
                        AddDelayReasonList.super.finish();
                    }
                }).setNeutralButton(R.string.complete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
          }
        }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds the service bound in onCreate.
        mBinding.doUnbindService();
    }

    /**
     * Row kinds that the switches in the spinner listener, onTextSet and EnableSave branch on.
     */
    public enum TimeFailureProperty {
        TFR_Reason,
        TFR_Comment
    }

    /**
     * Resets the stored values to the state EnableSave treats as missing; each path that returns
     * RESULT_CANCELED calls it first.
     */
    public static void clear() {
        timeFailureReasonId = 0;
        timeFailureComment = "";
    }
}
