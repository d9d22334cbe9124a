package com.garrobex.profile;

/**
 * The object providing the ProfileValue
 * <p/>
 * Currently used for ProfileCursor implementations
 * 
 * @see com.garrobex.profile.ProfileCursor
 */
public interface ProfileValueProvider {
    /**
     * Returns a ProfileValue
     * 
     * @return The ProfileValue for this object provider
     */
    public ProfileValue getProfileValue();
}
