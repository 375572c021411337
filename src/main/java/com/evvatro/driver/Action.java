package com.evvatro.driver;

import android.content.Intent;

/**
 * An implementation of this interface holds data regarding Actions to display in {@link ActionDialogActivity}.
 *
 */
public interface Action {
    /**
     * Get the {@link OptionsItemBase} for this Action.
     * This provides other applications with a term to define the Action.
     * 
     * @return the OPTION
     */
    OptionsItemBase getItem();

    /**
     * Get the order on which to display this Action.
     * 
     * @return the order number as int
     */
    int getOrder();

    /**
     * Check to see if a value has been added.
     * Value would typically set by calling startActivityForResult().
     * 
     * @return true if a value has been added, false if otherwise.
     */
    boolean hasValue();

    /**
     * Check to see if user is required to set data.
     * If false, user should be able to leave page without setting a value for this Action.
     * 
     * @return true if setting data is required, false if not
     */
    boolean isRequired();

    /**
     * Set whether action contains a value.
     * Possible to set from inside {@link Action}, if the activity is opened inside same application.
     * se {@link Action}.{@link #getIntent()}.
     * 
     * @param hasValue true if action has value or was "done"
     */
    void setHasValue(boolean hasValue);

    /**
     * Set a delegate for child-classes to use when a value has been added to this action.
     * 
     * @param doneDelegate
     */
    void setOnDoneDelegate(DoneDelegate doneDelegate);

    /**
     * Get a description of this Action, giving the user a short description of what will happen if the Action is opened
     * 
     * @return short description of the action
     */
    @Override
    String toString();

    /**
     * Get an {@link Intent} which to launch {@link Activity} to add necessary data
     * 
     * @return the {@link Intent} to launch
     */
    Intent getIntent();

    /**
     * Set the order in which this Action occurs in a list.
     * 
     * @param order the order which to display the Action in an Action List
     */
    void setOrder(int order);

    /**
     * Set whether this action requires a value to be set in order to be considered "done" when the user is done.
     * 
     * @param required
     */
    void setRequired(boolean required);

    /**
     * Set the action as "done"
     */
    void done();

    /**
     * Callback registered through setOnDoneDelegate. Its done() takes no arguments, so an
     * implementation that needs to know which Action finished must capture that Action itself.
     */
    public interface DoneDelegate {
        /**
         * Set the action as "done"
         */
        public void done();
    }
}
