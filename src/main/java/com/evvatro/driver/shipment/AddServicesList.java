/*
 * Lets the user compose one additional service for a shipment as a three-row list of type,
 * quantity and description, and hands the result back through static fields. The caller sets the
 * static shipment before starting the activity. onCreate fills a spinner with that shipment's
 * non-revoked service types and builds one Change per row. Row taps open the spinner, a number
 * picker or a text dialog, and their callbacks write into the matching Change. The save button,
 * the cancel button and finish() all end the screen, leaving shipmentAddService set with RESULT_OK
 * or null with RESULT_CANCELED.
 */
package com.evvatro.driver.shipment;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.evvatro.driver.Change;
import com.evvatro.driver.CommunicationBinding;
import com.evvatro.driver.IChange;
import com.evvatro.driver.MySpinner;
import com.evvatro.driver.NumberPickerDialog;
import com.evvatro.driver.R;
import com.evvatro.driver.TextViewDialog;
import com.evvatro.driver.data.ObjectListWithParent;
import com.evvatro.driver.syncdata.ShipmentAddService;
import com.evvatro.driver.syncdata.ShipmentAddServiceType;
import com.evvatro.driver.syncdata.ShipmentAddServiceType.AddServiceType;
import com.evvatro.driver.utility.Util;

import java.math.BigDecimal;
import java.util.ArrayList;

public class AddServicesList extends ListActivity implements NumberPickerDialog.OnNumberSetListener<AddServiceType>, TextViewDialog.OnTextSetListener<AddServiceType> {
    /**
     * Input shared with the launching code; it must be non-null before onCreate runs, since its
     * service type list feeds both the spinner and the Type row.
     */
    public static com.evvatro.driver.syncdata.Shipment shipment;
    /**
     * Output of the screen, read by the caller once the activity returns; it holds the new service
     * on save and null on cancel.
     */
    public static ShipmentAddService shipmentAddService;
    /**
     * Intent extra key; when the extra is absent the flag defaults to true, so leaving the screen
     * asks whether to save.
     */
    public final static String SHOW_DIALOG_ON_EXIT = "ShowDialogOnExit";
    /**
     * Rows of the list in display order (Type, Quantity, Description); a tapped row's position in
     * the list view indexes straight into this list.
     */
    private final ArrayList<Change<?, AddServiceType>> mChanges = new ArrayList<>();
    private AddServiceAdapter mAdapter;
    private ArrayAdapter<ShipmentAddServiceType> mSpinnerAdapter;
    private MySpinner mSpinner;
    /**
     * Backing list of mSpinnerAdapter; it is filled after the adapter is built, which works
     * because the adapter reads this same list object.
     */
    private ArrayList<ShipmentAddServiceType> mAddServiceTypes = new ArrayList<>();
    private boolean mShowDialogOnExit;
    /**
     * Bound in onCreate and unbound in onDestroy, so the binding spans the activity's life.
     */
    private final CommunicationBinding mBinding = new CommunicationBinding();
    private Button btnSave;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.listactivitylayout);
        mShowDialogOnExit = getIntent().getBooleanExtra(SHOW_DIALOG_ON_EXIT, true);
        mBinding.doBindService(this);
        mSpinner = new MySpinner(this);
        mSpinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, mAddServiceTypes);
        mSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(mSpinnerAdapter);
        // Revoked types are left out of the picker, though the Type row itself still holds the
        // full type list as its value.
        for (ShipmentAddServiceType type : shipment.getShipmentAddServiceType()) {
            if (!type.getSAT_Revoked()) {
                mAddServiceTypes.add(type);
            }
        }
        // With no selectable types the spinner has no selection, so the Type row starts with a
        // null selected value.
        if (mAddServiceTypes.size() > 0) {
            mSpinner.setSelection(0);
        }
        // When the spinner is used, its current selection is copied into the Type row; the loop
        // visits every row but only the Type case acts, and then the list is redrawn.
        mSpinner.addClickListener(v -> {
            for (Change iChange : mChanges) {
                Change c = iChange;
                AddServiceType type1 = (AddServiceType) c.getType();
                switch (type1) {
                    case Type:
                        c.setSelectedValue(mSpinner.getSelectedItem());
                        mAdapter.notifyDataSetChanged();
                        break;
                }

            }
        });
        Resources res = getResources();
        String typeStr = res.getString(R.string.type);
        String quantityStr = res.getString(R.string.quantity);
        String descriptionStr = res.getString(R.string.description);
        // The Type row keeps the whole type list as its value and the chosen type as its selected
        // value; SaveOrCancel reads the selected value for this row but the plain value for the
        // other two.
        Change typeChange = new Change<>(typeStr, shipment.getShipmentAddServiceType(), ShipmentAddServiceType.class, AddServiceType.Type, 0, null, false);
        typeChange.setSelectedValue(mSpinner.getSelectedItem());
        mChanges.add(typeChange);
        // Quantity starts at zero but is declared as Integer, so a tap goes through the Integer
        // branch below and opens a picker with no decimal comma; onNumberSet still stores a
        // BigDecimal, which matches the cast in SaveOrCancel.
        mChanges.add(new Change(quantityStr, BigDecimal.ZERO, Integer.class, AddServiceType.Quantity, 0, null, false));
        mChanges.add(new Change(descriptionStr, "", String.class, AddServiceType.Description, 0, null, false));
        ((TextView) findViewById(R.id.header)).setText(getString(R.string.new_addservice));

        // Chooses the editor from the row's declared class: the spinner for the type row, number
        // pickers for BigDecimal and Integer rows, and a text dialog for String rows; each dialog
        // reports back to this activity through onNumberSet or onTextSet.
        getListView().setOnItemClickListener((arg0, v, position, id) -> {
            Change c = mChanges.get(position);
            if (c.cls == ShipmentAddServiceType.class) {
                mSpinner.performClick();
                mSpinner.requestFocus();
            }
            if (c.cls == BigDecimal.class) {
                NumberPickerDialog d = new NumberPickerDialog<>(AddServicesList.this, c, c.ChooseHoursMinutes());
                d.setDecimalCommaEnabled(true);
                d.setTitle(c.getName());
                d.setOnNumberSetListener(AddServicesList.this);
                d.show();
            }
            if (c.cls == Integer.class) {
                NumberPickerDialog d = new NumberPickerDialog<>(AddServicesList.this, c, c.ChooseHoursMinutes());
                d.setDecimalCommaEnabled(false);
                d.setTitle(c.getName());
                d.setOnNumberSetListener(AddServicesList.this);
                d.show();
            }
            if (c.cls == String.class) {
                TextViewDialog d = new TextViewDialog<>(AddServicesList.this, c);
                d.setTitle(c.getName());
                d.setOnTextSetListener(AddServicesList.this);
                d.show();
            }
        });
        btnSave = findViewById(R.id.btnSave);
        // Save is enabled only when the Type row is marked changed and holds a non-null selected
        // type.
        enableSaveButton();
        btnSave.setOnClickListener(v -> SaveOrCancel(true));
        Button btnCancel = findViewById(R.id.btnCancel);
        // Cancel calls super.finish() directly, which skips the save prompt that the overridden
        // finish() would show.
        btnCancel.setOnClickListener(v -> {
            shipmentAddService = null;
            setResult(RESULT_CANCELED);
            AddServicesList.super.finish();
        });

        // The adapter shares mChanges, so the notifyDataSetChanged calls in the listeners redraw
        // the rows from the edited Change objects.
        mAdapter = new AddServiceAdapter(AddServicesList.this, android.R.layout.simple_list_item_2, mChanges);
        setListAdapter(mAdapter);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onNumberSet(BigDecimal number, IChange<? extends BigDecimal, AddServiceType> icChange) {
        AddServiceType type = icChange.getType();
        switch (type) {
            case Quantity:
                Change c = (Change) icChange;
                c.setValue(number);
                c.setSelectedValue(number);
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onTextSet(String text, IChange<? extends String, AddServiceType> icChange) {
        AddServiceType type = icChange.getType();
        switch (type) {
            case Description:
                Change c = (Change) icChange;
                c.setValue(text);
                c.setSelectedValue(text);
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Looks for a changed Type row and takes its selected type; Save stays disabled if no such row
     * has a non-null type.
     */
    private void enableSaveButton() {
        ShipmentAddServiceType type = null;
        for (Change<?, AddServiceType> iChange : mChanges) {
            Change<?, AddServiceType> c = iChange;
            if (c.isChanged()) {
                AddServiceType type1 = c.getType();
                switch (type1) {
                    case Type:
                        type = (ShipmentAddServiceType) c.getSelectedValue();
                        break;
                }
            }
        }
        btnSave.setEnabled(type != null);
    }

    @Override
    public void finish() {
        SaveOrCancel(false);
    }

    /**
     * Rows not marked changed keep their defaults here (zero quantity, empty description, no
     * type). Without a type the screen ends as cancelled. With a type, performSave true saves at
     * once, while false either asks or saves silently, depending on mShowDialogOnExit. Each exit
     * calls super.finish(), because calling finish() here would re-enter this method.
     */
    private void SaveOrCancel(boolean performSave) {
        BigDecimal quantity = BigDecimal.ZERO;
        String description = "";
        ShipmentAddServiceType type = null;
        for (Change<?, AddServiceType> iChange : mChanges) {
            Change<?, AddServiceType> c = iChange;
            if (c.isChanged()) {
                AddServiceType type1 = c.getType();
                switch (type1) {
                    case Quantity:
                        quantity = (BigDecimal) c.getValue();
                        break;
                    case Description:
                        description = (String) c.getValue();
                        break;
                    case Type:
                        type = (ShipmentAddServiceType) c.getSelectedValue();
                        break;
                }
            }
        }
        if (type != null) {
            if (performSave) {
                shipmentAddService = new ShipmentAddService(type, quantity, description);
                setResult(RESULT_OK);
                AddServicesList.super.finish();
            } else {
                // Yes saves and No discards; the neutral Cancel button only closes the dialog,
                // leaving the activity open for more edits.
                if (mShowDialogOnExit) {
                    // Copied into final locals so the dialog lambdas can capture them.
                    ShipmentAddServiceType finalType = type;
                    BigDecimal finalQuantity1 = quantity;
                    String finalDescription = description;
                    new AlertDialog.Builder(this)
                            .setIcon(R.mipmap.opterdrivericon)
                            .setTitle(R.string.would_you_like_to_save_add_service)
                            .setPositiveButton(R.string.yes,
                                    (dialog, whichButton) -> {
                                        shipmentAddService = new ShipmentAddService(finalType, finalQuantity1, finalDescription);
                                        setResult(RESULT_OK);
                                        AddServicesList.super.finish();
                                    }
                            )
                            .setNegativeButton(R.string.no,
                                    (dialog, whichButton) -> {
                                        shipmentAddService = null;
                                        setResult(RESULT_CANCELED);
                                        AddServicesList.super.finish();
                                    }
                            )
                            .setNeutralButton(R.string.cancel,
                                    (dialog, whichButton) -> {
                                    }
                            )
                            .create()
                            .show();
                } else {
                    shipmentAddService = new ShipmentAddService(type, quantity, description);
                    setResult(RESULT_OK);
                    AddServicesList.super.finish();
                }
            }
        } else {
            shipmentAddService = null;
            setResult(RESULT_CANCELED);
            AddServicesList.super.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBinding.doUnbindService();
    }

    /**
     * Renders each Change as a two-line row, with the name on top and the value below, and a
     * background colour that shows the row's state.
     */
    private class AddServiceAdapter extends ArrayAdapter<Change<?, AddServiceType>> {

        private ArrayList<Change<?, AddServiceType>> items;

        public AddServiceAdapter(Context context, int textViewResourceId, ArrayList<Change<?, AddServiceType>> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @SuppressWarnings("unchecked")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row view when the list supplies one, and otherwise inflates the
            // app's own two-line layout.
            View v = convertView;
            Change<?, AddServiceType> o = items.get(position);
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.simple_list_item_2, null);
            }
            if (o != null) {
                TextView text1 = v.findViewById(android.R.id.text1);
                text1.setTextColor(Color.BLACK);
                TextView text2 = v.findViewById(android.R.id.text2);
                text2.setTextColor(Color.BLACK);
                // Each draw starts from a new rounded background; the mutate() calls below let a
                // colour change apply to this view's drawable without altering others that share
                // its state.
                v.setBackgroundDrawable(Util.getBackgroundRoundedItemDrawable());
                text1.setText(o.getName());
                // List-valued rows show the selected item and turn yellow while none is chosen and
                // green once one is; a dash is shown for no selection.
                if (o.getValue() instanceof ObjectListWithParent) {
                    GradientDrawable background = (GradientDrawable) v.getBackground();
                    background.mutate();
                    if (o.getSelectedValue() == null) {
                        background.setColor(getResources().getColor(R.color.yellow));
                    } else {
                        background.setColor(getResources().getColor(R.color.green));
                    }
                    v.setBackgroundDrawable(background);
                    text2.setText(o.getSelectedValue() != null ? String.valueOf(o.getSelectedValue()) : "-");
                } else {
                    // Other rows are coloured only when required or given a selected value: green
                    // when the value's text is non-empty, and white otherwise.
                    if (o.isRequired() || o.getSelectedValue() != null) {
                        GradientDrawable background = (GradientDrawable) v.getBackground();
                        background.mutate();
                        if (o.getValue() != null && !o.getValue().toString().equals("")) {
                            background.setColor(getResources().getColor(R.color.green));
                        } else {
                            background.setColor(Color.WHITE);
                        }
                        v.setBackgroundDrawable(background);
                    }
                    text2.setText(o.getValue() != null ? String.valueOf(o.getValue()) : "-");
                }
            }
            return v;
        }
    }

    /**
     * Resets both statics, so the next launch must set shipment again before the activity starts.
     */
    public static void clear() {
        shipment = null;
        shipmentAddService = null;
    }

}
