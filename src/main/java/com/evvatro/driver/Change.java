/*
 * Holds one editable field: its name, value, type enum, option list, visibility and requirement
 * flags, an initial object and a sort order. setValue and setSelectedValue both set the changed
 * flag, and no method here clears it. getHourValue and getMinuteValue split a value that is a
 * count of minutes. compareTo sorts ordered changes by their order first, then unordered ones by
 * name.
 */
package com.evvatro.driver;

import com.evvatro.driver.utility.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the "Representation" of a change
 */
public class Change<E, F extends Enum<F>> implements IChange<E, F>, Comparable<Change>
{
    /**
     * Starts false and turns true on any call to setValue or setSelectedValue, even when the same
     * value is set again.
     */
    private       boolean changed = false;
    private       String name = null;
    private       boolean isRequired = false;
    private       E value = null;
    /**
     * Class object given at construction; this class only stores it.
     */
    public final  Class<?> cls;
    private       F changeType = null;
    private       Object selectedValue;
    private       List<E> mOptions = new ArrayList<>();
    private       boolean isVisible = true;
    private       boolean requireScanComment = false;
    /**
     * Holds the constructor's typeHandler argument, read back by getInitialValue and replaced by
     * updateInitialValue.
     */
    private       Object initialObject;
    /**
     * Null means unordered; the constructor maps an Order of 0 to null.
     */
    private       Integer mOrder = null;
    private       boolean hoursMinutesPicker = false;

    /**
     * An Order of 0 means "unordered" and is stored as null, which makes compareTo place it after
     * ordered changes and fall back to names among unordered ones.
     */
    public Change(String name, E initialValue, Class<?> cls, F changeType, int Order, Object typeHandler, boolean hoursMinutesPicker)
    {
        this.name = name;
        this.value = initialValue;
        this.cls = cls;
        this.changeType = changeType;
        mOrder = Order == 0 ? null : Order;
        initialObject = typeHandler;
        this.hoursMinutesPicker = hoursMinutesPicker;
    }

    public void setName(String value)
    {
        name = value;
    }
    public String getName()
    {
        return name;
    }
    public E getValue()
    {
        return value;
    }

    /**
     * Parses the value's string form as whole minutes and returns what is left after the whole
     * hours, so "135" gives 15. A null value or non-numeric text is logged and yields 0.
     */
    @Override
    public Long getMinuteValue() {
        Long returnDuration;

        try {
            returnDuration = Long.valueOf(value.toString()) % 60;
        } catch (Exception e) {
            Util.logError(e);
            returnDuration = 0L;
        }
        return returnDuration;
    }

    /**
     * Same parse with integer division by 60, so "135" gives 2; a null value or non-numeric text
     * is logged and yields 0.
     */
    @Override
    public Long getHourValue() {
        Long returnDuration;

        try {
            returnDuration = Long.valueOf(value.toString()) / 60;
        } catch (Exception e) {
            Util.logError(e);
            returnDuration = 0L;
        }
        return returnDuration;
    }

    /**
     * Marks the change as changed whether or not the new value differs.
     */
    public void setValue(E value)
    {
        this.value = value;
        changed = true;
    }

    public boolean isChanged()
    {
        return changed;
    }

    public F getType()
    {
        return changeType;
    }

    public Object getSelectedValue()
    {
        return selectedValue;
    }

    public Object getInitialValue(){
        return initialObject;
    }

    public void updateInitialValue(Object value){
        initialObject = value;
    }

    /**
     * If the setter is used then the change is set to changed.
     */
    public void setSelectedValue(Object selectedValue)
    {
        this.selectedValue = selectedValue;
        changed = true;
    }

    @Override
    public boolean isRequired() {
        return isRequired;
    }

    public void setIsRequired(boolean value) {
        isRequired = value;
    }

    public boolean isVisible(){
        return isVisible;
    }

    public boolean ChooseHoursMinutes(){
        return hoursMinutesPicker;
    }

    public void setIsVisible(boolean value){
        isVisible = value;
    }

    public void setScanCommentRequired(boolean value){
        requireScanComment = value;
    }

    public boolean isScanCommentRequired(){
        return this.requireScanComment;
    }

    /**
     * Returns the stored list itself, so a caller's edits alter this change's options.
     */
    public List<E> getOptionsList(){
        return mOptions;
    }

    /**
     * Keeps the caller's list reference as given.
     */
    public void setOptionsList(List<E> value){
        mOptions = value;
    }

    /**
     * Orders are compared when both sides have one. Unordered changes come after ordered ones,
     * and names decide between two unordered changes.
     */
    public int compareTo(Change change)
    {
        // Example: orders 2 and 5 compare as negative, and order 3 sorts before any unordered
        // change. Two unordered changes need non-null names, because getName().compareTo is
        // called.
        if (getOrder() == null && change.getOrder() == null)
        {
            return getName().compareTo(change.getName());
        }
        else if (getOrder() == null)
        {
            return 1;
        }
        else if (change.getOrder() == null)
        {
            return -1;
        }
        else
        {
            return getOrder().compareTo(change.getOrder());
        }
    }

    public Integer getOrder(){
        return mOrder;
    }
}
