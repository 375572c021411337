/*
 * Groups one-line static helpers, each forwarding to a single Android framework or AndroidX call.
 * They build media-capability, job-work-item and shortcut objects, create an inspection exception,
 * and read compound-drawable tint lists and modes from nine AppCompat text-based widgets. Others
 * fetch a dialog's back dispatcher and write two integer fields. The methods share no state and
 * need no call order, and each factory or getter returns exactly what the wrapped call returns.
 * Every method is @JvmStatic on an object, so Java code can call them as plain static methods
 * without going through INSTANCE.
 */
package androidx.activity

import android.app.job.JobWorkItem
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.media.ApplicationMediaCapabilities
import android.view.WindowManager
import android.view.inspector.InspectionCompanion
import android.window.OnBackInvokedDispatcher

import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatCheckedTextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.AppCompatToggleButton

object ComponentDialogExternalSyntheticApiModelOutline0 {
    @JvmStatic
    fun createApplicationMediaCapabilitiesBuilder(): ApplicationMediaCapabilities.Builder {
        return ApplicationMediaCapabilities.Builder()
    }

    @JvmStatic
    fun createJobWorkItem(intent: Intent): JobWorkItem {
        return JobWorkItem(intent)
    }

    /**
     * The str argument becomes the shortcut id passed to the builder, which is returned unbuilt so
     * the caller still sets fields and calls build.
     */
    @JvmStatic
    fun createShortcutInfoBuilder(context: Context, str: String): ShortcutInfo.Builder {
        return ShortcutInfo.Builder(context, str)
    }

    /**
     * Only constructs the exception and returns it without throwing, so the caller must throw it
     * for it to take effect.
     */
    @JvmStatic
    fun createUninitializedPropertyMapException(): InspectionCompanion.UninitializedPropertyMapException {
        return InspectionCompanion.UninitializedPropertyMapException()
    }

    /**
     * The return type is nullable, so callers of this and every later tint-list getter must handle
     * null, which the widget gives when no compound-drawable tint was set.
     */
    @JvmStatic
    fun getAutoCompleteTextViewTintList(obj: AppCompatAutoCompleteTextView): ColorStateList? {
        return obj.getCompoundDrawableTintList()
    }

    /**
     * Pairs with the tint-list getter above: the mode says how that tint blends with the drawable,
     * and it may likewise be null.
     */
    @JvmStatic
    fun getAutoCompleteTextViewTintMode(obj: AppCompatAutoCompleteTextView): PorterDuff.Mode? {
        return obj.getCompoundDrawableTintMode()
    }

    @JvmStatic
    fun getButtonTintList(obj: AppCompatButton): ColorStateList? {
        return obj.getCompoundDrawableTintList()
    }

    @JvmStatic
    fun getButtonTintMode(obj: AppCompatButton): PorterDuff.Mode? {
        return obj.getCompoundDrawableTintMode()
    }

    @JvmStatic
    fun getCheckBoxTintList(obj: AppCompatCheckBox): ColorStateList? {
        return obj.getCompoundDrawableTintList()
    }

    @JvmStatic
    fun getCheckBoxTintMode(obj: AppCompatCheckBox): PorterDuff.Mode? {
        return obj.getCompoundDrawableTintMode()
    }

    @JvmStatic
    fun getCheckedTextViewTintList(obj: AppCompatCheckedTextView): ColorStateList? {
        return obj.getCompoundDrawableTintList()
    }

    @JvmStatic
    fun getCheckedTextViewTintMode(obj: AppCompatCheckedTextView): PorterDuff.Mode? {
        return obj.getCompoundDrawableTintMode()
    }

    /**
     * Unlike the tint getters, this is declared non-null, so Kotlin callers get no null check on
     * the dispatcher.
     */
    @JvmStatic
    fun getDialogBackInvokedDispatcher(obj: ComponentDialog): OnBackInvokedDispatcher {
        return obj.getOnBackInvokedDispatcher()
    }

    @JvmStatic
    fun getEditTextTintList(obj: AppCompatEditText): ColorStateList? {
        return obj.getCompoundDrawableTintList()
    }

    @JvmStatic
    fun getEditTextTintMode(obj: AppCompatEditText): PorterDuff.Mode? {
        return obj.getCompoundDrawableTintMode()
    }

    @JvmStatic
    fun getMultiAutoCompleteTextViewTintList(
        obj: AppCompatMultiAutoCompleteTextView
    ): ColorStateList? {
        return obj.getCompoundDrawableTintList()
    }

    @JvmStatic
    fun getMultiAutoCompleteTextViewTintMode(
        obj: AppCompatMultiAutoCompleteTextView
    ): PorterDuff.Mode? {
        return obj.getCompoundDrawableTintMode()
    }

    @JvmStatic
    fun getRadioButtonTintList(obj: AppCompatRadioButton): ColorStateList? {
        return obj.getCompoundDrawableTintList()
    }

    @JvmStatic
    fun getRadioButtonTintMode(obj: AppCompatRadioButton): PorterDuff.Mode? {
        return obj.getCompoundDrawableTintMode()
    }

    @JvmStatic
    fun getTextViewTintList(obj: AppCompatTextView): ColorStateList? {
        return obj.getCompoundDrawableTintList()
    }

    @JvmStatic
    fun getTextViewTintMode(obj: AppCompatTextView): PorterDuff.Mode? {
        return obj.getCompoundDrawableTintMode()
    }

    @JvmStatic
    fun getToggleButtonTintList(obj: AppCompatToggleButton): ColorStateList? {
        return obj.getCompoundDrawableTintList()
    }

    @JvmStatic
    fun getToggleButtonTintMode(obj: AppCompatToggleButton): PorterDuff.Mode? {
        return obj.getCompoundDrawableTintMode()
    }

    /**
     * Has an empty body, so calling it has no effect and returns Unit.
     */
    @JvmStatic
    fun noOp() {}

    /**
     * Stores the int straight into the public colorMode field with no range check. Callers should
     * pass bits built from the Configuration COLOR_MODE constants, since that field packs
     * wide-gamut and HDR flags together.
     */
    @JvmStatic
    fun setColorMode(obj: Configuration, i: Int) {
        obj.colorMode = i
    }

    /**
     * Assigns the cutout mode as given. The value is meant to be one of the LayoutParams
     * LAYOUT_IN_DISPLAY_CUTOUT_MODE constants and only matters once these params are applied to a
     * window.
     */
    @JvmStatic
    fun setLayoutInDisplayCutoutMode(obj: WindowManager.LayoutParams, i: Int) {
        obj.layoutInDisplayCutoutMode = i
    }
}
