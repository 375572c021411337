package com.evvatro.driver;

import com.evvatro.driver.syncdata.ShipmentChangeValue;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Holds the annotations used by Evvatro Driver
 * 
 * 
 */
public class Annotations {

    /**
     * Lets one field carry several ChangeableProperty entries.
     */
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface ChangeableProperties {
        ChangeableProperty[] props();
    }

    /**
     * Runtime retention with a field target, so the values can be read from fields through
     * reflection while the app runs.
     */
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface ChangeableProperty {
        // Used for when there is no getter to acquire data from.
        String getterPropertyName() default "";

        // Used when the property getter method itself will trigger a dialog or some other means of collecting data.
        String getterMethodName() default "";

        String setterMethodName() default "";

        Class<?> setterMethodType() default Object.class;

        // Used for names in the shipment status changes page and their settings.
        String resourceId() default "";

        int maxLength() default 10000;

        boolean isEditable() default true;

        // Is used for the connection between menu and settings page
        String nameSettingName() default "";

        String optionsList() default "";

        // Tells whether the change is an image element. Used to connect getter image id.
        boolean isImage() default false;

        // Used togheter with changeType to acquire automatic change-dialog.
        ShipmentChangeValue.CET_ChangeElementType ChangeType() default ShipmentChangeValue.CET_ChangeElementType.None;

        int order() default 0;

        boolean isRequired() default false;
    }
}
