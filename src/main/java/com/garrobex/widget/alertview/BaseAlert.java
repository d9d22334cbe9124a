package com.garrobex.widget.alertview;

/**
 * Base implementation of {@link AlertLifecycle} and its builder children.
 */
abstract class BaseAlert extends AlertLifecycle {
    /**
     * 0 means no resource; valid ids are greater than 0.
     */
    static final int NO_RESOURCE_ID = 0;
    /**
     * Holds the alert's data. Two alerts compare through Content.equals.
     */
    final Content content = new Content();

    /**
     * Helper method for checking elements as resource IDs
     *
     * @param resourceId The value to be set as the resource ID
     */
    static void validateResourceId(int resourceId) {
        if (resourceId <= NO_RESOURCE_ID) {
            throw new IllegalArgumentException("Resource ids must be greater than 0");
        }
    }

    /**
     * Helper method for validating strings
     *
     * @param message The string to be used for other work
     */
    static void validateMessage(CharSequence message) {
        if (message == null) {
            throw new IllegalArgumentException("Cannot set null string");
        }
        if (message.length() == 0) {
            throw new IllegalArgumentException("Cannot set an empty string");
        }
    }

    /**
     * Set the message for this alert. When displayed, this should never be null.
     *
     * @param message The new message for this alert.
     */
    public void setMessage(CharSequence message) {
        // checkModifiable runs before validation, so its check comes first.
        checkModifiable();
        validateMessage(message);

        content.message = message;
        // Message and resource id are exclusive; setting one clears the other.
        content.resourceId = NO_RESOURCE_ID;
    }

    /**
     * Set the message for this alert. When displayed, this should never be null.
     *
     * @param resourceId ID for a string resource to use as the display text.
     */
    public void setMessageResourceId(int resourceId) {
        checkModifiable();
        validateResourceId(resourceId);

        // Clearing the message makes the resource id the only text source.
        content.message = null;
        content.resourceId = resourceId;
    }

    /**
     * Mark the alert as cancelable or not.
     * By default, alerts are not cancelable.
     *
     * @param cancelable If true, the alert is cancelable.
     */
    public void setCancelable(boolean cancelable) {
        content.cancelable = cancelable;
    }

    /**
     * Returns the live object; changes made through it affect this alert.
     */
    Content getContent() {
        return content;
    }

    /**
     * Container class for managing the actual alert content
     */
    static class Content {
        CharSequence message;
        int resourceId = NO_RESOURCE_ID;
        boolean cancelable;

        @Override
        public boolean equals(Object obj) {
            boolean result = false;
            if (obj != null) {
                if (obj == this) {
                    result = true;
                } else if (obj instanceof Content) {
                    Content other = (Content) obj;
                    // A null message on this side matches any message on the other. resourceId and
                    // cancelable must still be equal.
                    result = (message != null) ? message.equals(other.message) : true;
                    result = result && (resourceId == other.resourceId);
                    result = result && (cancelable == other.cancelable);
                }
            }
            return result;
        }

        /**
         * Throws an exception if the content is invalid in any way.
         *
         * @throws IllegalStateException if the content is invalid
         */
        void validate() {
            // Valid when either a message or a resource id is set.
            if (message == null && resourceId == NO_RESOURCE_ID) {
                throw new IllegalStateException("Alert has no message set");
            }
        }
    }
}
