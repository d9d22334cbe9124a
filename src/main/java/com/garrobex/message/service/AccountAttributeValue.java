/*
 * Represents one per-account attribute row that is read and written through the attributes content
 * provider URI, with its value held as raw bytes plus the cursor column type it was read with.
 * Every cursor load goes through fromCursor, which copies the row into ContentValues and hands
 * them to fromContentValues, so both paths share one conversion. Parceling writes
 * toContentValues(false) and reads back through fromContentValues, and mType is not part of those
 * values, so an unparceled object has mType 0 and its value is treated as raw bytes. insert and
 * update use rowId to decide whether the row may be created or changed.
 */
package com.garrobex.message.service;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.garrobex.common.CommonConstants;
import com.garrobex.common.util.Logger;
import com.garrobex.contract.EntityLinkContract;

import java.util.ArrayList;
import java.util.List;

public class AccountAttributeValue implements Parcelable {

  public static final Creator<AccountAttributeValue> CREATOR =
      new Creator<AccountAttributeValue>() {
        @Override
        public AccountAttributeValue createFromParcel(Parcel in) {
          return new AccountAttributeValue(in);
        }

        @Override
        public AccountAttributeValue[] newArray(int size) {
          return new AccountAttributeValue[size];
        }
      };

  public static final int INVALID_ID = -1;

  /**
   * INVALID_ID marks an object not yet stored: isNew tests it, insert refuses a positive id and
   * update requires one.
   */
  public long rowId = INVALID_ID;

  public long accountKey;
  public String mName;
  public String pimType;
  /**
   * Booleans are kept as the single character '1' or '0', and strings and integers as their text
   * encoded with the platform default charset.
   */
  public byte[] valueBytes;

  // used to keep track of what datatype the attribute value is
  public int mType;

  /**
   * Returns null when no row matches or the provider gives no cursor.
   */
  public static AccountAttributeValue loadById(Context context, long id) {
    AccountAttributeValue attrValue = null;
    Uri queryUri = ContentUris.withAppendedId(EntityLinkContract.Attributes.CONTENT_URI, id);

    Cursor cursor = context.getContentResolver()
        .query(queryUri, EntityLinkContract.Attributes.PROJECTION, null, null, null);
    if (cursor != null) {
      try {
        if (cursor.moveToFirst()) {
          attrValue = new AccountAttributeValue(cursor);
        }
      } finally {
        cursor.close();
      }
    } else {
      Logger.e(CommonConstants.LOG_TAG, "%s - null database cursor", Logger.getCallerName());
    }
    return attrValue;
  }


  /**
   * Returns an empty list, never null, when nothing matches or the cursor is null.
   */
  public static List<AccountAttributeValue> loadByAccountKey(Context context, long accountKey) {
    ArrayList<AccountAttributeValue> attrValues = new ArrayList<>();
    Cursor cursor = context.getContentResolver()
        .query(EntityLinkContract.Attributes.CONTENT_URI,
            EntityLinkContract.Attributes.PROJECTION, "account_key=?",
            new String[] { Long.toString(accountKey) }, null);
    if (cursor != null) {
      try {
        while (cursor.moveToNext()) {
          attrValues.add(new AccountAttributeValue(cursor));
        }
      } finally {
        cursor.close();
      }
    } else {
      Logger.e(CommonConstants.LOG_TAG, "%s - null database cursor", Logger.getCallerName());
    }
    return attrValues;
  }

  /**
   * Same as loadByAccountKey but also filters on pim_type.
   */
  public static List<AccountAttributeValue>
      loadByAccountKeyAndType(Context context, long accountKey, String type) {
    ArrayList<AccountAttributeValue> attrValues = new ArrayList();
    Cursor cursor = context.getContentResolver()
        .query(EntityLinkContract.Attributes.CONTENT_URI,
            EntityLinkContract.Attributes.PROJECTION,
            "account_key=? AND pim_type=?",
            new String[] { Long.toString(accountKey), type }, null);
    if (cursor != null) {
      try {
        while (cursor.moveToNext()) {
          attrValues.add(new AccountAttributeValue(cursor));
        }
      } finally {
        cursor.close();
      }
    } else {
      Logger.e(CommonConstants.LOG_TAG, "%s - null database cursor", Logger.getCallerName());
    }
    return attrValues;
  }

  /**
   * Constructor.
   */
  public AccountAttributeValue() {
  }

  /**
   * Constructor.
   *
   * @param in the parcel of data to build value object from
   */
  public AccountAttributeValue(Parcel in) {
    // Expects the ContentValues that writeToParcel wrote, _id included.
    fromContentValues(ContentValues.CREATOR.createFromParcel(in));
  }

  /**
   * Sets the account attribute value.
   *
   * @param value the new value
   */
  public void setValue(Object value) {
    // Does not change mType, which later decides how toContentValues and getValue read these
    // bytes. Example: true becomes {'1'} and Integer 42 becomes the bytes of "42"; a null value
    // leaves valueBytes null, and any other type must be a byte[] or the cast throws
    // ClassCastException.
    if (value instanceof Boolean) {
      valueBytes = new byte[1];
      valueBytes[0] = (Boolean) value ? (byte) '1' : (byte) '0';
    } else if (value instanceof String) {
      valueBytes = ((String) value).getBytes();
    } else if (value instanceof Integer) {
      valueBytes = ((Integer) value).toString().getBytes();
    } else {
      valueBytes = (byte[]) value;
    }
  }

  /**
   * Constructor.
   *
   * @param cursor the data cursor to build object from
   */
  public AccountAttributeValue(Cursor cursor) {
    this();
    fromCursor(cursor);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    toContentValues(false).writeToParcel(dest, flags);
  }

  public boolean isNew() {
    return rowId == INVALID_ID;
  }

  /**
   * Returns a representation of the attribute value in the Content Values format.
   *
   * @param excludeId Leave out the row id when true.
   * @return A {@link ContentValues} representation of this attribute value
   */
  public ContentValues toContentValues(boolean excludeId) {
    final ContentValues cv = new ContentValues();

    if (!excludeId) {
      cv.put("_id", rowId);
    }

    cv.put("account_key", accountKey);
    cv.put("name", mName);
    cv.put("pim_type", pimType);

    // explicitly set type based on previous type
    switch (mType) {
      // Covers every type other than integer and string, including the 0 an unparceled object
      // carries, so the bytes go out unchanged.
      default:
        cv.put("value", valueBytes);
        break;
      // Re-parses the stored text, so bytes "42" become Integer 42; bytes that are not a decimal
      // int throw NumberFormatException.
      case Cursor.FIELD_TYPE_INTEGER:
        cv.put("value",
            new Integer(Integer.parseInt(new String(valueBytes))));
        break;
      case Cursor.FIELD_TYPE_STRING:
        cv.put("value", new String(valueBytes));
        break;
    }

    return cv;
  }

  public Object getValue() {
    Object value;
    // Mirrors the mapping in toContentValues: integers are parsed from text, strings decoded, and
    // every other type returned as the byte array itself.
    switch (mType) {
      case Cursor.FIELD_TYPE_BLOB:
        value = valueBytes;
        break;
      case Cursor.FIELD_TYPE_INTEGER:
        value = new Integer(Integer.parseInt(new String(valueBytes)));
        break;
      case Cursor.FIELD_TYPE_STRING:
        value = new String(valueBytes);
        break;
      default:
        value = valueBytes;
        break;
    }
    return value;
  }

  /**
   * Populates this object from {@link ContentValues}.
   *
   * @param cv The values to populate the object from.
   */
  public void fromContentValues(ContentValues cv) {
    // rowId and accountKey are only replaced when present, but name and pimType are always
    // assigned, so a missing key sets them to null.
    if (cv.containsKey("_id")) {
      rowId = cv.getAsLong("_id");
    }
    if (cv.containsKey("account_key")) {
      accountKey = cv.getAsLong("account_key");
    }
    if (cv.containsKey("value")) {
      // An Integer becomes its decimal text bytes, matching how setValue stores integers.
      if (cv.get("value") instanceof String ||
          cv.get("value") instanceof Integer) {
        valueBytes =
            cv.getAsString("value").getBytes();
      } else if (cv.get("value") instanceof Boolean) {
        valueBytes = new byte[1];
        valueBytes[0] =
            ((cv.getAsBoolean("value"))) ? (byte) '1' :
            (byte) '0';
      } else {
        valueBytes = cv.getAsByteArray("value");
      }
    }
    mName = cv.getAsString("name");
    pimType = cv.getAsString("pim_type");
  }

  /**
   * Populates this object from a cursor row.
   *
   * @param cursor Table row from database to populate from.
   */
  public void fromCursor(Cursor cursor) {
    final ContentValues cv = new ContentValues();
    DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, "_id");
    DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, "account_key");
    DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, "name");
    DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, "pim_type");

    // prefetch column index for values
    final int vci = cursor.getColumnIndex("value");
    // getColumnIndex returns -1 when the projection lacks "value"; mType then keeps its previous
    // value and valueBytes is not touched.
    if (vci != -1) {
      mType = cursor.getType(vci);
      switch (mType) {
        default:
          cv.put("value", cursor.getBlob(vci));
          break;
        case Cursor.FIELD_TYPE_INTEGER:
          // Stored as an Integer so fromContentValues turns it into decimal text bytes that the
          // integer branch of getValue can parse back.
          cv.put("value", cursor.getInt(vci));
          break;
        case Cursor.FIELD_TYPE_STRING:
          // Converted to bytes here, so fromContentValues takes its byte-array branch rather than
          // the String one.
          cv.put("value",
              cursor.getString(vci).getBytes());
          break;
      }
    }

    fromContentValues(cv);
  }

  /**
   * Inserts the Account Attribute Value value into the database.
   *
   * @param context Required parameter, can't be null
   * @return The {@link Uri} of the saved object.
   */
  public Uri insert(Context context) {
    // Excluding _id lets the provider assign it; the new id is then parsed from the last path
    // segment of the returned Uri.
    if (rowId > 0) {
      throw new UnsupportedOperationException();
    }

    final ContentResolver resolver = context.getContentResolver();
    final ContentValues cv = toContentValues(true);
    final Uri newAccountAttr = resolver.insert(EntityLinkContract.Attributes.CONTENT_URI,
        cv);

    rowId = ContentUris.parseId(newAccountAttr);

    return newAccountAttr;
  }

  /**
   * Updates the attribute value.
   *
   * @param context Required parameter, can't be null
   * @return The number of rows updated
   */
  public int update(Context context) {
    // A positive rowId is needed to address the single row Uri; the result is the provider's count
    // of updated rows.
    if (rowId <= 0) {
      throw new UnsupportedOperationException();
    }

    Logger.i(CommonConstants.LOG_TAG, "update: %d", rowId );

    final Uri baseUri = EntityLinkContract.Attributes.CONTENT_URI;
    final Uri uri = ContentUris.withAppendedId(baseUri, rowId);
    final ContentResolver resolver = context.getContentResolver();

    final ContentValues cv = toContentValues(true);

    return resolver.update(uri, cv, null, null);
  }

  /**
   * Both selections are filled positionally by the selectionArgs arrays in the two loaders below.
   */
  private static final String SELECTION_ACCOUNT_NAME_TYPE =
      "account_key=? AND name=? AND pim_type=?";

  private static final String SELECTION_NAME_TYPE =
      "name=? AND pim_type=?";


  /**
   * Fixes pim_type to "ContentSyncRelationship" and reads only the first match. The projection
   * holds just value and account_key, so the result keeps rowId INVALID_ID and has null name and
   * pimType; a null cursor returns null without logging.
   */
  public static AccountAttributeValue loadByAccountKeyNameType(Context context, long accountKey,
                                                               String attributeName) {
    AccountAttributeValue attrValue = null;
    String[] projection = {
        "value",
        "account_key",
    };
    String[] selectionArgs = {
        String.valueOf(accountKey),
        attributeName,
        "ContentSyncRelationship"
    };
    Cursor cursor = context.getContentResolver()
        .query(EntityLinkContract.Attributes.CONTENT_URI, projection, SELECTION_ACCOUNT_NAME_TYPE,
            selectionArgs, null);
    if (cursor != null) {
      try {
        if (cursor.moveToNext()) {
          attrValue = new AccountAttributeValue(cursor);
        }
      } finally {
        cursor.close();
      }
    }
    return attrValue;
  }

  /**
   * Searches every account for the name under the same fixed pim_type and returns an empty list
   * when none match or the cursor is null.
   */
  public static ArrayList<AccountAttributeValue> loadByName(Context context,
                                                            String attributeName) {
    ArrayList<AccountAttributeValue> attrValues = new ArrayList();
    String[] projection = {
        "value",
        "account_key",
    };
    String[] selectionArgs = {
        attributeName,
        "ContentSyncRelationship"
    };
    Cursor cursor = context.getContentResolver()
        .query(EntityLinkContract.Attributes.CONTENT_URI, projection, SELECTION_NAME_TYPE,
            selectionArgs, null);
    if (cursor != null) {
      try {
        while (cursor.moveToNext()) {
          attrValues.add(new AccountAttributeValue(cursor));
        }
      } finally {
        cursor.close();
      }
    }
    return attrValues;
  }
}
