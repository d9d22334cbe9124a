/*
 * Describes an alert with a color style, a header holding an icon and a title, a message inherited
 * from the base alert, and zero, one or two buttons. It also writes all of this to a Parcel and
 * reads it back in one fixed field order. The fluent AlertBuilder and its single- and dual-button
 * subclasses all write into one shared PredefinedAlert instance, and build() hands back that same
 * instance. Choosing a button mode replaces any spec from the other mode. On realization the
 * content and button specs are validated first, then the alert is marked realized and a
 * PredefinedAlertView is created and kept for getTransition.
 */
package com.garrobex.widget.alertview;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Most setters start with checkModifiable, inherited from BaseAlert, and realizeView calls
 * markRealized, so configuration belongs before realization.
 */
public final class PredefinedAlert extends BaseAlert {

    /**
     * Both createFromParcel variants build through the private Parcel constructor; the loader
     * passed to the second one is not handed on, and bitmaps are read with this class's own class
     * loader.
     */
    public static final Parcelable.Creator<PredefinedAlert> CREATOR = new Parcelable.ClassLoaderCreator<PredefinedAlert>() {

        @Override
        public PredefinedAlert createFromParcel(Parcel source) {
            return PredefinedAlert.readFromParcel(source);
        }

        @Override
        public PredefinedAlert createFromParcel(Parcel source, ClassLoader loader) {
            return PredefinedAlert.readFromParcelWithLoader(source, loader);
        }

        @Override
        public PredefinedAlert[] newArray(int size) {
            return newPredefinedAlertArray(size);
        }
    };

    /**
     * Style, header and buttons are final and created once; setters change them in place, which is
     * why the Parcel constructor first chains to this() and then fills them.
     */
    private final AlertStyle style;
    private final AlertHeader header;
    private final AlertButtons buttons;

    public PredefinedAlert() {
        style = new AlertStyle();
        header = new AlertHeader();
        buttons = new AlertButtons();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change on one side must be
     * matched on the other or every later read is shifted. Enum values come back from stored
     * ordinals, so reordering the constants of AlertColor, FontColor, ButtonMode or ButtonType
     * changes what a parcel decodes to.
     */
    private PredefinedAlert(Parcel source) {
        this();

        style.colorScheme = AlertColor.values()[source.readInt()];
        style.colorResource = source.readInt();
        style.fontColor = FontColor.values()[source.readInt()];
        style.backgroundColor = source.readInt();

        // Each optional value is preceded by an int flag, with 1 meaning present; with flag 0 the
        // field keeps its default, so an empty title written as 0 reads back as the default empty
        // string.
        if (source.readInt() == 1) {
            // The bitmap was taken from a BitmapDrawable on the writing side, so it is wrapped in
            // a new BitmapDrawable here.
            Bitmap bmp = source.readParcelable(getClass().getClassLoader());
            header.icon = new BitmapDrawable(bmp);
        }
        header.iconResource = source.readInt();

        if (source.readInt() == 1) {
            header.title = source.readString();
        }

        if (source.readInt() == 1) {
            // content and dismissable are fields inherited from BaseAlert.
            content.message = source.readString();
        }
        content.resourceId = source.readInt();
        // dismissable is written as a byte, unlike the int flags around it, and must be read back
        // as a byte to keep the stream aligned.
        dismissable = (source.readByte() != 0);

        // The mode decides how many button records follow: none for NONE, one for SINGLE, two for
        // DUAL.
        buttons.mode = AlertButtons.ButtonMode.values()[source.readInt()];

        if (buttons.mode == AlertButtons.ButtonMode.SINGLE) {
            buttons.singleButton = new SingleButtonSpec();
            readButton(source, buttons.singleButton.button);
        } else if (buttons.mode == AlertButtons.ButtonMode.DUAL) {
            buttons.dualButton = new DualButtonSpec();
            // Dual buttons are stored secondary first, then primary, matching writeToParcel.
            readButton(source, buttons.dualButton.secondaryButton);
            readButton(source, buttons.dualButton.primaryButton);
        }
    }

    private static PredefinedAlert readFromParcel(Parcel source) {
        return new PredefinedAlert(source);
    }

    private static PredefinedAlert readFromParcelWithLoader(Parcel source, ClassLoader loader) {
        return new PredefinedAlert(source);
    }

    private static PredefinedAlert[] newPredefinedAlertArray(int size) {
        return new PredefinedAlert[size];
    }

    /**
     * Mirrors writeButton field by field: type ordinal, flagged label, flagged icon bitmap,
     * flagged message, resourceId, timeout as a long, then the dismissOnClick int. A label written
     * with flag 0 keeps the ButtonSpec default of an empty string.
     */
    private void readButton(Parcel source, ButtonSpec button) {
        button.type = ButtonSpec.ButtonType.values()[source.readInt()];

        if (source.readInt() == 1) {
            button.label = source.readString();
        }

        if (source.readInt() == 1) {
            Bitmap bmp = source.readParcelable(getClass().getClassLoader());
            button.icon = new BitmapDrawable(bmp);
        }

        if (source.readInt() == 1) {
            // The message was written through toString, so spans in a styled CharSequence do not
            // survive; it comes back as a plain String.
            button.message = source.readString();
        }
        button.resourceId = source.readInt();

        button.timeout = source.readLong();
        // This flag is written as an int, unlike dismissable.
        button.dismissOnClick = (source.readInt() == 1);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Writes the layout read by the Parcel constructor. Any header or button icon must be a
     * BitmapDrawable, since its Bitmap is taken through a cast.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(style.colorScheme.ordinal());
        dest.writeInt(style.colorResource);
        dest.writeInt(style.fontColor.ordinal());
        dest.writeInt(style.backgroundColor);

        if (header.icon != null) {
            dest.writeInt(1);
            dest.writeParcelable(((BitmapDrawable) header.icon).getBitmap(), flags);
        } else {
            dest.writeInt(0);
        }
        dest.writeInt(header.iconResource);

        // Titles and labels are tested only for emptiness; an empty string is written as absent.
        if (!header.title.isEmpty()) {
            dest.writeInt(1);
            dest.writeString(header.title);
        } else {
            dest.writeInt(0);
        }

        // A message counts as present only when non-null and non-empty after toString; otherwise
        // flag 0 is written and the reading side keeps its own default.
        if (content.message != null && !content.message.toString().isEmpty()) {
            dest.writeInt(1);
            dest.writeString(content.message.toString());
        } else {
            dest.writeInt(0);
        }

        dest.writeInt(content.resourceId);
        dest.writeByte((byte) (dismissable ? 1 : 0));

        dest.writeInt(buttons.mode.ordinal());

        if (buttons.mode == AlertButtons.ButtonMode.SINGLE) {
            writeButton(dest, flags, buttons.singleButton.button);
        } else if (buttons.mode == AlertButtons.ButtonMode.DUAL) {
            writeButton(dest, flags, buttons.dualButton.secondaryButton);
            writeButton(dest, flags, buttons.dualButton.primaryButton);
        }
    }

    /**
     * Static because it touches only the given ButtonSpec; flags are forwarded to writeParcelable
     * for the icon bitmap.
     */
    private static void writeButton(Parcel dest, int flags, ButtonSpec button) {
        dest.writeInt(button.type.ordinal());

        if (!button.label.isEmpty()) {
            dest.writeInt(1);
            dest.writeString(button.label);
        } else {
            dest.writeInt(0);
        }

        if (button.icon != null) {
            dest.writeInt(1);
            dest.writeParcelable(((BitmapDrawable) button.icon).getBitmap(), flags);
        } else {
            dest.writeInt(0);
        }

        if (button.message != null && !button.message.toString().isEmpty()) {
            dest.writeInt(1);
            dest.writeString(button.message.toString());
        } else {
            dest.writeInt(0);
        }

        dest.writeInt(button.resourceId);
        dest.writeLong(button.timeout);

        if (button.dismissOnClick) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
        }
    }

    /**
     * Compares buttons, content, header and style; the inherited dismissable flag is not part of
     * the comparison.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (obj instanceof PredefinedAlert) {
            final PredefinedAlert other = (PredefinedAlert) obj;
            return buttons.equals(other.buttons)
                    && content.equals(other.content)
                    && header.equals(other.header)
                    && style.equals(other.style);
        }
        return false;
    }

    /**
     * NONE is only the unset default; setColors rejects it, so colors set through setColors carry
     * DARK or BRIGHT.
     */
    public enum FontColor {

        NONE, DARK, BRIGHT
    }

    /**
     * Selects the CUSTOM scheme with a literal background color and leaves colorResource as it
     * was; setColorResource, by contrast, zeroes backgroundColor.
     */
    public void setColors(int backgroundColor, FontColor fontColor) {
        checkModifiable();

        if (fontColor == FontColor.NONE) {
            throw new IllegalArgumentException("Only DARK or BRIGHT are allowed as valid font colors");
        }
        style.colorScheme = AlertColor.CUSTOM;
        style.fontColor = fontColor;
        style.backgroundColor = backgroundColor;
    }

    /**
     * CUSTOM is rejected because it has no predefined style; any other scheme stores its
     * getStyle() value in colorResource, leaving fontColor and backgroundColor untouched.
     */
    public void setColor(AlertColor color) {
        checkModifiable();

        if (color == AlertColor.CUSTOM) {
            throw new IllegalArgumentException("For custom colors, use the setColors method");
        }
        style.colorScheme = color;
        style.colorResource = color.getStyle();
    }

    /**
     * Also CUSTOM, but resource-based: backgroundColor is reset to 0 while fontColor is kept.
     * validateResourceId runs before any field changes, so if it throws the style stays as it was.
     */
    public void setColorResource(int colorResource) {
        checkModifiable();

        validateResourceId(colorResource);

        style.colorScheme = AlertColor.CUSTOM;
        style.colorResource = colorResource;
        style.backgroundColor = 0;
    }

    /**
     * Package-private accessors return the live objects held in the final fields, for the view
     * code in this package.
     */
    AlertStyle getStyle() {
        return style;
    }

    /**
     * Unlike the other alert setters, this one does not call checkModifiable.
     */
    public void setTitle(String title) {
        header.title = title;
    }

    /**
     * The two icon setters exclude each other: a Drawable resets iconResource to 0, and a resource
     * id clears the Drawable.
     */
    public void setIcon(Drawable drawable) {
        checkModifiable();
        header.icon = drawable;
        header.iconResource = 0;
    }

    public void setIcon(int resourceId) {
        checkModifiable();
        validateResourceId(resourceId);
        header.icon = null;
        header.iconResource = resourceId;
    }

    AlertHeader getHeader() {
        return header;
    }

    /**
     * Entering SINGLE mode creates a fresh spec and drops any dual spec; when already SINGLE the
     * existing spec is returned, so repeated calls and repeated SingleButtonBuilder instances edit
     * the same button.
     */
    public SingleButtonSpec getSingleButton() {
        checkModifiable();

        if (buttons.mode != AlertButtons.ButtonMode.SINGLE) {
            buttons.singleButton = new SingleButtonSpec();
            buttons.dualButton = null;
            buttons.mode = AlertButtons.ButtonMode.SINGLE;
        }
        return buttons.singleButton;
    }

    /**
     * Same pattern for DUAL: calling getSingleButton and then getDualButton leaves singleButton
     * null and mode DUAL, discarding the earlier single-button settings.
     */
    public DualButtonSpec getDualButton() {
        checkModifiable();

        if (buttons.mode != AlertButtons.ButtonMode.DUAL) {
            buttons.singleButton = null;
            buttons.dualButton = new DualButtonSpec();
            buttons.mode = AlertButtons.ButtonMode.DUAL;
        }
        return buttons.dualButton;
    }

    AlertButtons getButtons() {
        return buttons;
    }

    /**
     * Validates the inherited content and then the button specs; only the spec of the current mode
     * is checked.
     */
    private void validate() {
        content.validate();
        buttons.validate();
    }

    /**
     * Throws unconditionally; realizeView is the path that builds this alert's view.
     */
    @Override
    protected View createView(Context context, ViewGroup container) {
        throw new UnsupportedOperationException("This method should never have been called");
    }

    /**
     * Validation runs before markRealized, so an invalid spec throws while the alert is still
     * unrealized. The created view is kept in alertView for getTransition.
     */
    @Override
    protected View realizeView(Context context, ViewGroup container, AlertHost host, int[] styles) {
        validate();
        markRealized();

        // Debuggable builds validate once more
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            validate();
        }
        alertView = new PredefinedAlertView(context, this, host, styles);
        return alertView;
    }

    @Override
    protected RealizedAlert getTransition() {
        // Null until realizeView has run.
        return alertView;
    }

    /**
     * Set by realizeView and returned by getTransition as the RealizedAlert.
     */
    private PredefinedAlertView alertView;

    /**
     * Holds the values set by the color setters; colorScheme is CUSTOM after setColors or
     * setColorResource and the chosen predefined scheme after setColor.
     */
    static class AlertStyle {

        AlertColor colorScheme = AlertColor.DEFAULT;
        int colorResource = 0;
        FontColor fontColor = FontColor.NONE;
        int backgroundColor;

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            if (obj instanceof AlertStyle) {
                final AlertStyle other = (AlertStyle) obj;
                return colorScheme == other.colorScheme
                        && colorResource == other.colorResource
                        && fontColor == other.fontColor
                        && backgroundColor == other.backgroundColor;
            }
            return false;
        }

    }

    /**
     * icon and iconResource are kept exclusive by the setIcon overloads; title defaults to an
     * empty string rather than null.
     */
    static class AlertHeader {

        Drawable icon;
        int iconResource = 0;
        String title = "";

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            if (obj instanceof AlertHeader) {
                final AlertHeader other = (AlertHeader) obj;
                boolean result = true;
                // A null icon or title on this side is skipped rather than compared.
                if (icon != null) {
                    result = result && icon.equals(other.icon);
                }
                if (title != null) {
                    result = result && title.equals(other.title);
                }
                return result && iconResource == other.iconResource;
            }
            return false;
        }
    }

    /**
     * mode tells which of singleButton and dualButton is in use; getSingleButton and getDualButton
     * set the spec and the mode together and null the other spec.
     */
    static class AlertButtons {

        enum ButtonMode {

            NONE, SINGLE, DUAL
        }

        SingleButtonSpec singleButton;
        DualButtonSpec dualButton;
        ButtonMode mode = ButtonMode.NONE;

        /**
         * NONE needs no check; in SINGLE or DUAL mode the matching spec has been set along with
         * the mode by the getters or the Parcel constructor.
         */
        void validate() {
            if (mode == ButtonMode.SINGLE) {
                singleButton.validate();
            } else if (mode == ButtonMode.DUAL) {
                dualButton.validate();
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            if (obj instanceof AlertButtons) {
                boolean result = true;
                final AlertButtons other = (AlertButtons) obj;
                if (singleButton != null) {
                    result = result && singleButton.equals(other.singleButton);
                }
                if (dualButton != null) {
                    result = result && dualButton.equals(other.dualButton);
                }
                return result && mode == other.mode;
            }
            return false;
        }

    }

    /**
     * Settings for one button. type records the last content setter used: TEXT for a message,
     * DRAWABLE for an icon, DISMISS for a timeout. resourceId is shared by message and icon
     * resources, and type decides how it is read. Setters of one kind do not clear the other
     * kind's value: setMessage("Ok") then setIcon(d) leaves message "Ok" but type DRAWABLE and
     * resourceId 0.
     */
    public static final class ButtonSpec {

        String label = "";
        ButtonType type = ButtonType.NONE;
        CharSequence message;
        Drawable icon;
        int resourceId;
        long timeout;
        boolean dismissOnClick;

        enum ButtonType {

            NONE, TEXT, DRAWABLE, DISMISS
        }

        /**
         * Package-private, so instances are created inside this package, here by SingleButtonSpec
         * and DualButtonSpec.
         */
        ButtonSpec() {
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            if (obj instanceof ButtonSpec) {
                final ButtonSpec other = (ButtonSpec) obj;
                boolean result = true;
                if (message != null) {
                    result = result && message.equals(other.message);
                }
                if (label != null) {
                    result = result && label.equals(other.label);
                }
                if (icon != null) {
                    result = result && icon.equals(other.icon);
                }
                return result
                        && type == other.type
                        && resourceId == other.resourceId
                        && timeout == other.timeout
                        && dismissOnClick == other.dismissOnClick;
            }
            return false;
        }

        public void setMessage(CharSequence message) {
            type = ButtonType.TEXT;
            this.message = message;
            this.resourceId = 0;
        }

        /**
         * The id is validated before any field changes.
         */
        public void setMessageResource(int resourceId) {
            validateResourceId(resourceId);
            type = ButtonType.TEXT;
            message = null;
            this.resourceId = resourceId;
        }

        public void setIcon(Drawable icon) {
            type = ButtonType.DRAWABLE;
            this.icon = icon;
            resourceId = 0;
        }

        public void setIconResource(int resourceId) {
            validateResourceId(resourceId);
            type = ButtonType.DRAWABLE;
            icon = null;
            this.resourceId = resourceId;
        }

        /**
         * Zero is allowed and negatives throw before any field changes. dismissOnClick is left as
         * it was, so an earlier setTimeoutAndDismissOnClick still applies.
         */
        void setTimeout(long timeoutMs) {
            if (timeoutMs < 0) {
                throw new IllegalArgumentException("Timeout cannot be negative");
            }
            type = ButtonType.DISMISS;
            timeout = timeoutMs;
        }

        void setTimeoutAndDismissOnClick(long timeoutMs) {
            if (timeoutMs < 0) {
                throw new IllegalArgumentException("Timeout cannot be negative");
            }
            type = ButtonType.DISMISS;
            timeout = timeoutMs;
            dismissOnClick = true;
        }

        /**
         * The label is independent of type and is not touched by the content setters.
         */
        public void setLabel(String label) {
            this.label = label;
        }

    }

    /**
     * Common supertype of the two button specs; its package-private constructor keeps subclasses
     * within this package.
     */
    public abstract static class ButtonSpecBase {

        ButtonSpecBase() {
        }

    }

    /**
     * Owns one ButtonSpec; each dismiss helper sets type DISMISS, and dismissOnClick is
     * dismissAfterOnClick with a timeout of 0.
     */
    public static final class SingleButtonSpec extends ButtonSpecBase {

        final ButtonSpec button = new ButtonSpec();

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            if (obj instanceof SingleButtonSpec) {
                final SingleButtonSpec other = (SingleButtonSpec) obj;
                return button.equals(other.button);
            }
            return false;
        }

        public ButtonSpec getButton() {
            return button;
        }

        public void dismissOnClick() {
            button.setTimeoutAndDismissOnClick(0);
        }

        public void dismissAfter(long timeoutMs) {
            button.setTimeout(timeoutMs);
        }

        public void dismissAfterOnClick(long timeoutMs) {
            button.setTimeoutAndDismissOnClick(timeoutMs);
        }

        /**
         * Only NONE is rejected, so the single button must have been given a message, an icon or a
         * timeout.
         */
        void validate() {
            if (button.type == ButtonSpec.ButtonType.NONE) {
                throw new UnsupportedOperationException("Button spec type NONE is not supported in the single button case");
            }
        }

    }

    /**
     * Owns the primary and secondary ButtonSpec, which must end with the same type.
     */
    public static final class DualButtonSpec extends ButtonSpecBase {

        final ButtonSpec primaryButton = new ButtonSpec();
        final ButtonSpec secondaryButton = new ButtonSpec();

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            if (obj instanceof DualButtonSpec) {
                final DualButtonSpec other = (DualButtonSpec) obj;
                return secondaryButton.equals(other.secondaryButton) && primaryButton.equals(other.primaryButton);
            }
            return false;
        }

        public ButtonSpec getPrimaryButton() {
            return primaryButton;
        }

        public ButtonSpec getSecondaryButton() {
            return secondaryButton;
        }

        /**
         * Both buttons must share a type other than NONE: a TEXT primary with a DRAWABLE secondary
         * throws the first exception, and two untouched buttons throw the second.
         */
        void validate() {
            if (secondaryButton.type != primaryButton.type) {
                throw new UnsupportedOperationException("Buttons must have the same type");
            }
            if (secondaryButton.type == ButtonSpec.ButtonType.NONE) {
                throw new UnsupportedOperationException("Buttons can't have type NONE");
            }
        }

    }

    /**
     * Every method writes straight into the wrapped alert, so the setter checks of PredefinedAlert
     * apply at once, and build returns that same instance.
     */
    public static class AlertBuilder {

        final PredefinedAlert alert;

        public AlertBuilder() {
            alert = new PredefinedAlert();
        }

        /**
         * Lets the button builders share the parent's alert.
         */
        AlertBuilder(PredefinedAlert alert) {
            this.alert = alert;
        }

        /**
         * Passes the options to the alert's addListener; nothing else in this builder reads them.
         */
        public AlertBuilder style(AlertOptions style) {
            alert.addListener(style);
            return this;
        }

        public AlertBuilder color(AlertColor color) {
            alert.setColor(color);
            return this;
        }

        public AlertBuilder colorResource(int colorResource) {
            alert.setColorResource(colorResource);
            return this;
        }

        public AlertBuilder colors(int backgroundColor, FontColor fontColor) {
            alert.setColors(backgroundColor, fontColor);
            return this;
        }

        public AlertBuilder icon(Drawable icon) {
            alert.setIcon(icon);
            return this;
        }

        public AlertBuilder iconResource(int resourceId) {
            alert.setIcon(resourceId);
            return this;
        }

        /**
         * Writes the header title field directly instead of calling setTitle.
         */
        public AlertBuilder title(String title) {
            alert.header.title = title;
            return this;
        }

        public AlertBuilder message(CharSequence message) {
            alert.setMessage(message);
            return this;
        }

        public AlertBuilder messageResource(int resId) {
            alert.setMessageResourceId(resId);
            return this;
        }

        /**
         * Same as message followed by cancelable(true).
         */
        public AlertBuilder cancelableMessage(CharSequence message) {
            alert.setMessage(message);
            alert.setCancelable(true);
            return this;
        }

        public AlertBuilder cancelableMessageResource(int resId) {
            alert.setMessageResourceId(resId);
            alert.setCancelable(true);
            return this;
        }

        public AlertBuilder cancelable(boolean cancelable) {
            alert.setCancelable(cancelable);
            return this;
        }

        /**
         * Each call wraps the same alert; settings made through an earlier SingleButtonBuilder
         * remain, because getSingleButton returns the existing spec while the mode is already
         * SINGLE.
         */
        public SingleButtonBuilder singleButton() {
            return new SingleButtonBuilder(alert);
        }

        /**
         * These shortcuts switch the alert to SINGLE mode, apply the dismiss setting to its
         * button, and return the button builder for further chaining.
         */
        public SingleButtonBuilder dismissOnClick() {
            return singleButton().dismissOnClick();
        }

        public SingleButtonBuilder dismissAfter(long timeoutMs) {
            return singleButton().dismissAfter(timeoutMs);
        }

        public SingleButtonBuilder dismissAfterOnClick(long timeoutMs) {
            return singleButton().dismissAfterOnClick(timeoutMs);
        }

        /**
         * Switching to dual buttons discards any single-button spec set earlier.
         */
        public DualButtonBuilder dualButtons() {
            return new DualButtonBuilder(alert);
        }

        public PredefinedAlert build() {
            return alert;
        }

    }

    /**
     * Extends AlertBuilder so alert-level methods stay chainable, while the methods with a 2
     * suffix and the dismiss overrides act on the single button.
     */
    public static class SingleButtonBuilder extends AlertBuilder {

        /**
         * The button.
         */
        private final ButtonSpec button;

        /**
         * Getting the button here also puts the alert into SINGLE mode.
         */
        SingleButtonBuilder(PredefinedAlert alert) {
            super(alert);
            button = alert.getSingleButton().getButton();
        }

        public SingleButtonBuilder message2(CharSequence message) {
            button.setMessage(message);
            return this;
        }

        public SingleButtonBuilder messageResource2(int resourceId) {
            button.setMessageResource(resourceId);
            return this;
        }

        public SingleButtonBuilder icon2(Drawable icon) {
            button.setIcon(icon);
            return this;
        }

        public SingleButtonBuilder iconResource2(int resourceId) {
            button.setIconResource(resourceId);
            return this;
        }

        /**
         * The overrides return this builder instead of creating a new one, acting on the button
         * already held.
         */
        @Override
        public SingleButtonBuilder dismissOnClick() {
            button.setTimeoutAndDismissOnClick(0);
            return this;
        }

        @Override
        public SingleButtonBuilder dismissAfter(long timeoutMs) {
            button.setTimeout(timeoutMs);
            return this;
        }

        @Override
        public SingleButtonBuilder dismissAfterOnClick(long timeoutMs) {
            button.setTimeoutAndDismissOnClick(timeoutMs);
            return this;
        }

        public SingleButtonBuilder label(String label) {
            return setLabel(label);
        }

        public SingleButtonBuilder setLabel(String label) {
            button.setLabel(label);
            return this;
        }

        /**
         * Sets the button label, the same field as label and setLabel, not the alert header title.
         */
        public SingleButtonBuilder title2(String title) {
            return setTitle(title);
        }

        public SingleButtonBuilder setTitle(String title) {
            button.setLabel(title);
            return this;
        }

    }

    /**
     * Holds both ButtonSpec objects of the alert's dual spec; validation later requires them to
     * share a type.
     */
    public static class DualButtonBuilder extends AlertBuilder {

        /**
         * The primary button.
         */
        private final ButtonSpec primaryButton;

        /**
         * The secondary button.
         */
        private final ButtonSpec secondaryButton;

        /**
         * Calling getDualButton switches the alert to DUAL mode here, before either button is
         * configured.
         */
        DualButtonBuilder(PredefinedAlert alert) {
            super(alert);
            final DualButtonSpec dualButton = alert.getDualButton();
            primaryButton = dualButton.getPrimaryButton();
            secondaryButton = dualButton.getSecondaryButton();
        }

        public DualButtonBuilder primaryMessage(CharSequence message) {
            primaryButton.setMessage(message);
            return this;
        }

        public DualButtonBuilder primaryMessageResource(int resourceId) {
            primaryButton.setMessageResource(resourceId);
            return this;
        }

        public DualButtonBuilder primaryLabel(String label) {
            return setPrimaryLabel(label);
        }

        public DualButtonBuilder setPrimaryLabel(String label) {
            primaryButton.setLabel(label);
            return this;
        }

        public DualButtonBuilder secondaryLabel(String label) {
            return setSecondaryLabel(label);
        }

        public DualButtonBuilder setSecondaryLabel(String label) {
            secondaryButton.setLabel(label);
            return this;
        }

        public DualButtonBuilder primaryIcon(Drawable icon) {
            primaryButton.setIcon(icon);
            return this;
        }

        public DualButtonBuilder primaryIconResource(int resourceId) {
            primaryButton.setIconResource(resourceId);
            return this;
        }

        public DualButtonBuilder secondaryMessage(CharSequence message) {
            secondaryButton.setMessage(message);
            return this;
        }

        public DualButtonBuilder secondaryMessageResource(int resourceId) {
            secondaryButton.setMessageResource(resourceId);
            return this;
        }

        public DualButtonBuilder secondaryIcon(Drawable icon) {
            secondaryButton.setIcon(icon);
            return this;
        }

        public DualButtonBuilder secondaryIconResource(int resourceId) {
            secondaryButton.setIconResource(resourceId);
            return this;
        }

    }
}
