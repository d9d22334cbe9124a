package com.garrobex.message.service;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.garrobex.common.CommonConstants;
import com.garrobex.common.content.query.ContentQuery;
import com.garrobex.common.content.query.ContentQueryBuilder;
import com.garrobex.common.content.query.criteria.Criterion;
import com.garrobex.common.util.BitmaskUtils;
import com.garrobex.common.util.Logger;
import com.garrobex.contract.EntityLinkContract;
import com.garrobex.contract.UriUtils;
import com.garrobex.profile.ProfileValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Value object for one account row of the status table, parceled as ContentValues followed by the
 * attribute list and the extras bundle.
 */
public class AccountValue implements Parcelable {

  public static final Creator<AccountValue> CREATOR = new Creator<AccountValue>() {
    @Override
    public AccountValue createFromParcel(Parcel in) {
      return new AccountValue(in);
    }

    @Override
    public AccountValue[] newArray(int size) {
      return new AccountValue[size];
    }
  };

  public static final int INVALID_ID = -1;

  /**
   * The row id of the account.
   */
  public long rowId = INVALID_ID;
  public String displayName;
  public String mName;
  public String accountType;
  public String cpAuthority;
  public int status;
  public long capabilities;
  // package this client account belongs to
  public String packageName;
  // name of application that owns this client account
  public String applicationName;
  // icon for application to use when showing this client account
  public int applicationIcon;
  public String applicationIconResName;
  // long description of this client account
  public String description;
  // id of local account the client account belongs to
  public long localAcctId;
  // keeps track of the profile corresponding to this account id
  public ProfileValue profile = null;
  public int mColor;
  // account specific extra attributes
  private List<AccountAttributeValue> attributes;
  // Extra properties carried along with this account entry in a parcel
  public Bundle extras;
  // Flag: Show Splat
  protected long showSplat;
  // Internal use only: Flag bits: Show Splat
  private long showSplatBits;
  // Internal use only: Saved flag bits: Show Splat
  private long showSplatSaved;
  public int autoAddAddressesFieldType;
  public String autoAddAddressesList;

  /**
   * Counts rows by walking the cursor; returns 0 when the cursor is null.
   */
  public static int count(Context context) {
    int count = 0;
    Cursor cursor = context.getContentResolver()
        .query(EntityLinkContract.AccountTable.CONTENT_URI,
            EntityLinkContract.AccountTable.PROJECTION_ID, null, null, null);
    if (cursor != null) {
      try {
        while (cursor.moveToNext()) {
          count++;
        }
      } finally {
        cursor.close();
      }
    } else {
      Logger.e(CommonConstants.LOG_TAG, "%s - null database cursor", Logger.getCallerName());
    }
    return count;
  }
  /**
   * Returns an account with a given id.
   *
   * @param context The Context
   * @param id      the account id
   * @return the account value
   */
  public static AccountValue loadById(Context context, long id) {
    AccountValue value = null;
    // Build appropriate URI by id.
    final Uri uri = UriUtils.withProviderAuthority(ContentUris.withAppendedId(
        EntityLinkContract.AccountTable.CONTENT_URI, id));
    final ContentResolver resolver = context.getContentResolver();
    final Cursor cursor = resolver.query(uri, EntityLinkContract.AccountTable.PROJECTION, null, null,
        null);

    if (cursor != null) {
      try {
        if (cursor.moveToFirst()) {
          value = new AccountValue(cursor);
        }
      } finally {
        cursor.close();
      }
    } else {
      Logger.e(CommonConstants.LOG_TAG, "%s - null database cursor", Logger.getCallerName());
    }
    return value;
  }

  /**
   * Returns an account with a given id with its attributes.
   *
   * @param context The Context
   * @param id      the account id
   * @return the account value
   */
  public static AccountValue loadByIdWithAttributes(Context context, long id) {
    AccountValue value = loadById(context, id);
    if (value != null) {
      value.loadAttributes(context);
    }
    return value;
  }

  /**
   * Returns an account with a given name and type.
   *
   * @param context The Context
   * @param name    the account name
   * @param type    the account type
   * @return the account value
   */
  public static AccountValue loadByNameAndType(Context context, String name, String type) {
    AccountValue value = null;
    final ContentQueryBuilder queryBuilder = new ContentQueryBuilder();
    queryBuilder.select(EntityLinkContract.AccountTable.PROJECTION)
      .from(EntityLinkContract.AccountTable.CONTENT_URI)
      .addCondition(
          Criterion.equalToNoCase(
              "name", name))
      .addCondition(
          Criterion.equalTo(
              "type", type));

    final ContentQuery query = queryBuilder.build();
    final Cursor cursor = context.getContentResolver()
        .query(query.getUri(), query.getProjection(), query.getSelection(), query.getSelectionArgs(),
            query.getSortOrder());
    if (cursor != null) {
      try {
        if (cursor.moveToFirst()) {
          value = new AccountValue(cursor);
        }
      } finally {
        cursor.close();
      }
    } else {
      Logger.e(CommonConstants.LOG_TAG, "%s - null database cursor", Logger.getCallerName());
    }
    return value;
  }

  /**
   * Constructor.
   */
  public AccountValue() {
    attributes = new ArrayList<>();
  }

  /**
   * Constructor.
   *
   * @param in the parcel of data to build value object from
   */
  public AccountValue(Parcel in) {
    // Read order must match writeToParcel: values, then attributes, then extras.
    fromContentValues(ContentValues.CREATOR.createFromParcel(in));
    // Read the attributes as well
    attributes = new ArrayList<>();
    in.readList(attributes, AccountAttributeValue.class.getClassLoader());
    extras = in.readBundle(getClass().getClassLoader());
  }

  /**
   * Constructor.
   *
   * @param cursor the data cursor to build object from
   */
  public AccountValue(Cursor cursor) {
    this();
    fromCursor(cursor);
  }

  public boolean isNew() {
    return rowId == INVALID_ID;
  }

  public void addAttribute(AccountAttributeValue attr) {
    this.attributes.add(attr);
  }

  public void addAttributes(List<AccountAttributeValue> attrs) {
    this.attributes.addAll(attrs);
  }

  public void clearAttributes() {
    this.attributes.clear();
  }

  public List<AccountAttributeValue> getAttributes() {
    return this.attributes;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Keep this order in step with the Parcel constructor.
    toContentValues(false).writeToParcel(dest, flags);
    // Write out the attributes to the parcel as well
    dest.writeList(attributes);
    dest.writeBundle(extras);
  }

  /**
   * Returns a representation of the Account saved in the Content Values format.
   *
   * @param isUpdate Not used; the row id is always included.
   * @return A {@link ContentValues} representation of the account
   */
  public ContentValues toContentValues(boolean isUpdate) {
    final ContentValues cv = new ContentValues();
    // The row id is always written, so isUpdate has no effect here.
    cv.put("_id", rowId);
    cv.put("display_name", displayName);
    cv.put("name", mName);
    cv.put("type", accountType);
    cv.put("cp_authority", cpAuthority);
    cv.put("status", status);
    cv.put("capabilities", capabilities);
    cv.put("package_name", packageName);
    cv.put("application_name", applicationName);
    cv.put("application_icon", applicationIcon);
    cv.put("application_icon_res_name", applicationIconResName);
    cv.put("color", mColor);
    cv.put("description", description);
    cv.put("local_acct_id", localAcctId);
    if (profile != null) {
      // With no profile the column is omitted, so a reader keeps whatever profile it already had.
      cv.put("profile_id", profile.serialNumber);
    }
    cv.put("color", mColor);
    // Only the include and exclude bits are written as a mask; the plain showSplat value is not
    // written directly.
    cv.put("show_splat",
        BitmaskUtils.formatMask("show_splat",
            showSplatBits, showSplatSaved));
    cv.put("automatic_add_addresses_field_type", autoAddAddressesFieldType);
    cv.put("automatic_add_addresses_list", autoAddAddressesList);

    return cv;
  }

  /**
   * Populates this object from {@link ContentValues}.
   *
   * @param cv The values to populate the object from.
   */
  public void fromContentValues(ContentValues cv) {
    if (cv.containsKey("_id")) {
      this.rowId = cv.getAsLong("_id");
    }
    if (cv.containsKey("status")) {
      this.status = cv.getAsInteger("status");
    }
    if (cv.containsKey("capabilities")) {
      this.capabilities = cv.getAsLong("capabilities");
    }
    if (cv.containsKey("application_icon")) {
      this.applicationIcon =
          cv.getAsInteger("application_icon");
    }
    if (cv.containsKey("application_icon_res_name")) {
      this.applicationIconResName =
          cv.getAsString("application_icon_res_name");
    }
    if (cv.containsKey("color")) {
      this.mColor = cv.getAsInteger("color");
    }
    if (cv.containsKey("local_acct_id")) {
      this.localAcctId = cv.getAsLong("local_acct_id");
    }
    if (cv.containsKey("profile_id")) {
      this.profile =
          ProfileValue.fromSerialNumber(cv.getAsLong("profile_id"));
    }
    // A Long comes from the database column and sets showSplat; a String comes from a parceled
    // mask and sets only the include and exclude bits, leaving showSplat unchanged.
    if (cv.containsKey("show_splat")) {
      final Object oShowSplat = cv.get("show_splat");
      if (oShowSplat instanceof Long) {
        this.showSplat = cv.getAsLong("show_splat");
      } else if (oShowSplat instanceof String) {
        final BitmaskUtils.ParsedMask mask = BitmaskUtils.parseMask(
            "show_splat",
            cv.getAsString("show_splat"));
        this.showSplatBits = mask.include;
        this.showSplatSaved = mask.exclude;
      }
    }
    if (cv.containsKey("color")) {
      this.mColor = cv.getAsInteger("color");
    }
    if (cv.containsKey("automatic_add_addresses_field_type")) {
      this.autoAddAddressesFieldType =
          cv.getAsInteger("automatic_add_addresses_field_type");
    }
    if (cv.containsKey("automatic_add_addresses_list")) {
      this.autoAddAddressesList =
          cv.getAsString("automatic_add_addresses_list");
    }
    // These are always overwritten and become null when the key is absent.
    this.displayName = cv.getAsString("display_name");
    this.mName = cv.getAsString("name");
    this.accountType = cv.getAsString("type");
    this.cpAuthority = cv.getAsString("cp_authority");
    this.packageName = cv.getAsString("package_name");
    this.applicationName = cv.getAsString("application_name");
    this.description = cv.getAsString("description");
  }

  /**
   * Populates this object from a cursor row.
   *
   * @param cursor Table row from database to populate from.
   */
  public void fromCursor(Cursor cursor) {

    final ContentValues cv = new ContentValues();

    DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, "_id");
    DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, "display_name");
    DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, "name");
    DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, "type");
    DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, "cp_authority");
    DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, "package_name");
    DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, "application_name");
    DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, "description");
    DatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, "status");
    DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, "capabilities");
    DatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, "application_icon");
    DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv,
        "application_icon_res_name");
    DatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, "color");
    DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, "profile_id");
    DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, "local_acct_id");
    // show_splat is read as a Long here, so fromContentValues takes the Long branch for cursor
    // rows.
    DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, "show_splat");
    DatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, "color");
    DatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv,
        "automatic_add_addresses_field_type");
    DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv,
        "automatic_add_addresses_list");

    fromContentValues(cv);
  }

  /**
   * Saves the account value through the account provider.
   *
   * @param context Required parameter, can't be null
   * @return The {@link Uri} of the saved object, <code>null</code> if saving failed.
   */
  public Uri save(Context context) {
    return saveWithExtras(context,null);
  }


  /**
   * Saves the account value through the account provider.
   *
   * @param context Required parameter, can't be null
   * @param extras  Not used.
   * @return The {@link Uri} of the saved object, <code>null</code> if saving failed.
   */

  public Uri saveWithExtras(Context context, Bundle extras) {
    Uri uri = null;
    final ContentResolver resolver = context.getContentResolver();
    // A positive row id selects the update call; otherwise the provider is asked to add the
    // account, and the whole object travels in the bundle.
    String method = rowId > 0 ? "com.garrobex.account.ACTION_UPDATE_ACCOUNT"
        : "com.garrobex.account.ACTION_ADD_ACCOUNT";
    Bundle arg = new Bundle(1);
    arg.putParcelable("ACCOUNT_VALUE_PARCEL",this);
    Bundle ret = resolver.call(EntityLinkContract.AccountTable.CONTENT_URI, method, null, arg);
    if (ret == null) {
      // make a shell bundle so we don't have to keep checking for null
      ret = new Bundle();
    }
    // The provider may answer with a Uri or with an Integer status code plus an account id.
    Object responseObj = ret.get(android.content.Intent.EXTRA_RETURN_RESULT);
    if (responseObj instanceof Uri) {
      uri = (Uri)responseObj;
      // get row id from uri
      rowId = Long.parseLong(uri.getPathSegments().get(1));
    } else if (responseObj instanceof Integer){
      int ret_res = ((Integer) responseObj);
      long acctId = ret.getLong("ACCOUNT_SETUP_RET_ACCOUNT_ID", INVALID_ID);
      Logger.i(CommonConstants.LOG_TAG, "Account setup - ret:%x; acc id:%d",
          ret_res, acctId );
      // Codes 0 to 0x2F with a known account id are taken as success and the URI is built from the
      // id; rowId is not updated on this path.
      if (acctId != INVALID_ID && ret_res >= 0 && ret_res < 0x30) {
        // just in case -- consider returned value as success
        uri = Uri.withAppendedPath(EntityLinkContract.AccountTable.CONTENT_URI,String.valueOf(acctId));
      } else if (ret_res >= 0x30) {
        Logger.d(CommonConstants.LOG_TAG, "Account setup failed - ret:%x; acc id:%d",
                                                ret_res, acctId );
      } else {
        Logger.e(CommonConstants.LOG_TAG, "Account setup failed - ret:%x; acc id:%d",
            ret_res, acctId );
        // Failures are recorded as 0x30 in the local bundle only; the caller sees a null return.
        ret.putInt(android.content.Intent.EXTRA_RETURN_RESULT,0x30);
      }
    } else {
      Logger.d(CommonConstants.LOG_TAG, "Account save failed");
      ret.putInt(android.content.Intent.EXTRA_RETURN_RESULT,0x30);
    }
    return uri;
  }

  /**
   * Load the attributes from the database
   *
   * @param context Required parameter, can't be null
   */
  public void loadAttributes(Context context) {
    // Appends to the existing list, so calling twice duplicates the attributes.
    List<AccountAttributeValue> list = AccountAttributeValue.loadByAccountKey(context, rowId);
    this.addAttributes(list);
  }

  /**
   * Fill in the account id using the name and type
   */
  public void loadIdByNameAndType(Context context) {
    // Only runs for a new object with both name and type set; the name match ignores case, the
    // type match does not, and the first match wins.
    if (rowId == INVALID_ID
        && !TextUtils.isEmpty(mName) && !TextUtils.isEmpty(accountType)) {
      final ContentQueryBuilder builder = new ContentQueryBuilder();
      builder.select(EntityLinkContract.AccountTable.PROJECTION_ID)
          .from(EntityLinkContract.AccountTable.CONTENT_URI)
          .addCondition(Criterion.equalToNoCase("name", mName))
          .addCondition(Criterion.equalTo("type", accountType));
      final ContentQuery query = builder.build();
      final Cursor cursor = context.getContentResolver()
          .query(query.getUri(), query.getProjection(), query.getSelection(),
              query.getSelectionArgs(), query.getSortOrder());
      if (cursor != null) {
        try {
          final int idCol = cursor.getColumnIndex("_id");
          if (idCol > -1 && cursor.moveToFirst()) {
            rowId = cursor.getLong(idCol);
          }
        } finally {
          cursor.close();
        }
      } else {
        Logger.e(CommonConstants.LOG_TAG, "%s - null database cursor", Logger.getCallerName());
      }
    }
  }

  // Check if a capability enabled
  public boolean hasCapability(long capability) {
    // A capability mask with the sign bit set makes the result negative, so a test of that bit
    // alone returns false.
    return (capabilities & capability) > 0;
  }

  // Set capability
  public void setCapability(boolean enable, long capability) {
    if (enable) {
      capabilities |= capability;
    } else {
      capabilities &= ~capability;
    }
  }

  // Check if a showSplatFlag enabled
  public boolean hasShowSplatFlag(long showSplatFlag) {
    // Flag 0 means "no flags set" rather than a bit test.
    if (showSplatFlag == 0L) {
      return showSplat == 0L;
    } else {
      return (showSplat & showSplatFlag) > 0;
    }
  }

  // Set showSplatFlag
  public void setShowSplatFlag(boolean enable, long showSplatFlag) {
    if (enable) {
      // Setting flag 0 clears all bits and saves the previous mask in showSplatSaved; for example
      // showSplat 0b101 becomes 0 with saved 0b101.
      if (showSplatFlag == 0L) {
        showSplatSaved = showSplat;
        showSplatBits = 0;
        showSplat = showSplatFlag;
      } else {
        showSplatBits |= showSplatFlag;
        showSplatSaved &= ~showSplatFlag;
        showSplat |= showSplatFlag;
      }
    } else {
      // Clearing a flag records it as excluded and drops it from both the live and included bits.
      showSplatSaved |= showSplatFlag;
      showSplatBits &= ~showSplatFlag;
      showSplat &= ~showSplatFlag;
    }
  }

  /**
   * Looks up the account id using the name.
   *
   * @param context The Context
   * @param accountName the account name
   * @return the account id, or {@link #INVALID_ID} if none was found
   */
  public static long getIdByName(Context context, String accountName) {
    // The name match ignores case and only the first matching row is used.
    long idVal = INVALID_ID;

    final ContentQueryBuilder builder = new ContentQueryBuilder();
    builder.select(EntityLinkContract.AccountTable.PROJECTION_ID)
        .from(EntityLinkContract.AccountTable.CONTENT_URI)
        .addCondition(Criterion.equalToNoCase("name", accountName));
    final ContentQuery query = builder.build();
    final Cursor cursor = context.getContentResolver()
        .query(query.getUri(), query.getProjection(), query.getSelection(),
            query.getSelectionArgs(), query.getSortOrder());
    if (cursor != null) {
      try {
        final int idCol = cursor.getColumnIndex("_id");
        if (idCol > -1 && cursor.moveToFirst()) {
          idVal = cursor.getLong(idCol);
        }
      } finally {
        cursor.close();
      }
    } else {
      Logger.e(CommonConstants.LOG_TAG, "%s - null database cursor", Logger.getCallerName());
    }

    return idVal;
  }

  public int getAutoAddAddressesFieldType() {
    return this.autoAddAddressesFieldType;
  }

  public String getAutoAddAddressesList() {
    return this.autoAddAddressesList;
  }
}
