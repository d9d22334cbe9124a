/*
 * Describes a message query as an ordered list of named criteria plus an optional priority and
 * category. Each criterion subclass (mask, string, number, range) parcels its name first through
 * the base class and then its own fields, and reads them back in the same order. The filter writes
 * priority and category with -1 standing for null, then the criteria through writeList. writeList
 * records each element's class name, so readArrayList can restore the right subclass through its
 * CREATOR. The add methods append criteria, and the lookup methods find the first one whose name
 * matches.
 */
package com.garrobex.message.service;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MessageFilter implements Parcelable {

    /**
     * The name is the key that findCriterion matches on. Subclasses call super.writeToParcel and
     * super(in) before handling their own fields, so the name always comes first in the parcel.
     */
    public static class Criterion implements Parcelable {
        public String name;

        public Criterion() {
        }

        public Criterion(Parcel in) {
            name = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
        }

        public static final Creator<Criterion> CREATOR = new Creator<Criterion>() {
            @Override
            public Criterion[] newArray(int size)
            {
                return new Criterion[size];
            }

            @Override
            public Criterion createFromParcel(Parcel in)
            {
                return new Criterion(in);
            }
        };
    }

    /**
     * Carries two ints, written after the name in the order mask then value and read back in that
     * order.
     */
    public static class MaskCriterion extends Criterion {
        public int mask, value;

        public MaskCriterion() {
        }

        public MaskCriterion(Parcel in) {
            super(in);
            mask = in.readInt();
            value = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(mask);
            dest.writeInt(value);
        }

        public static final Creator<MaskCriterion> CREATOR = new Creator<MaskCriterion>() {
            @Override
            public MaskCriterion[] newArray(int size)
            {
                return new MaskCriterion[size];
            }

            @Override
            public MaskCriterion createFromParcel(Parcel in)
            {
                return new MaskCriterion(in);
            }
        };
    }

    /**
     * values may be null; Parcel.createStringArray returns null for a null array written by
     * writeStringArray, so null survives parcelling. matchFlags is a plain int carried as is and
     * is not checked against the two CriterionFlags constants.
     */
    public static class StringCriterion extends Criterion {
        public static final String TEXT_COLUMN = "_text";

        public interface CriterionFlags {
            public static final int CASE_INSENSITIVE = 1;
            public static final int CASE_SENSITIVE = 2;
        }

        public String[] values;
        public int matchFlags;

        public StringCriterion() {
        }

        /**
         * The read order must match writeToParcel: name, values array, then matchFlags.
         */
        public StringCriterion(Parcel in) {
            super(in);
            values = in.createStringArray();
            matchFlags = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeStringArray(values);
            dest.writeInt(matchFlags);
        }

        public static final Creator<StringCriterion> CREATOR = new Creator<StringCriterion>() {
            @Override
            public StringCriterion[] newArray(int size)
            {
                return new StringCriterion[size];
            }

            @Override
            public StringCriterion createFromParcel(Parcel in)
            {
                return new StringCriterion(in);
            }
        };
    }

    /**
     * A null values array survives parcelling, since createLongArray reads back null for one
     * written as null.
     */
    public static class NumberCriterion extends Criterion {
        public long values[];

        public NumberCriterion() {
        }

        public NumberCriterion(Parcel in) {
            super(in);
            values = in.createLongArray();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeLongArray(values);
        }

        public static final Creator<NumberCriterion> CREATOR = new Creator<NumberCriterion>() {
            @Override
            public NumberCriterion[] newArray(int size)
            {
                return new NumberCriterion[size];
            }

            @Override
            public NumberCriterion createFromParcel(Parcel in)
            {
                return new NumberCriterion(in);
            }
        };
    }

    public static class RangeCriterion extends Criterion {
        /**
         * Boxed so they can be absent in memory, but they are parcelled as plain longs, a missing
         * bound as Long.MIN_VALUE or Long.MAX_VALUE.
         */
        public Long min, max;

        public RangeCriterion() {
        }

        /**
         * readLong is autoboxed, so both bounds are non-null after unparcelling. For example, min
         * null and max 10 come back as min Long.MIN_VALUE and max 10, making a bound that was
         * absent indistinguishable from one explicitly set to the extreme value.
         */
        public RangeCriterion(Parcel in) {
            super(in);
            min = in.readLong();
            max = in.readLong();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeLong(min != null ? min : Long.MIN_VALUE);
            dest.writeLong(max != null ? max : Long.MAX_VALUE);
        }

        public static final Creator<RangeCriterion> CREATOR = new Creator<RangeCriterion>() {
            @Override
            public RangeCriterion[] newArray(int size)
            {
                return new RangeCriterion[size];
            }

            @Override
            public RangeCriterion createFromParcel(Parcel in)
            {
                return new RangeCriterion(in);
            }
        };
    }

    /**
     * Order matters, because lookups return the first criterion with a given name.
     */
    public List<Criterion> criteria;

    /**
     * null means not set, and each is parcelled as -1 in that case. Any negative value is read
     * back as null: 3 survives as 3, while -5 arrives as null.
     */
    public Integer priority;
    public Integer category;

    /**
     * Appends without removing an earlier criterion of the same name, and findCriterion will keep
     * returning that earlier one. A caller passing an explicit array shares it with the criterion.
     * Calling with no values stores an empty array, for which getStringValue returns null.
     */
    public StringCriterion addStringCriterion(String name, String... values) {
        StringCriterion criterion = new StringCriterion();

        criterion.name = name;
        criterion.values = values;

        criteria.add(criterion);

        return criterion;
    }

    public NumberCriterion addNumberCriterion(String name, long... values) {
        NumberCriterion criterion = new NumberCriterion();

        criterion.name = name;
        criterion.values = values;

        criteria.add(criterion);

        return criterion;
    }

    /**
     * Gives a value only when the first criterion with this name is a StringCriterion holding
     * exactly one value. For example, {"a"} yields "a", while {"a","b"}, an empty or null array, a
     * missing name or a NumberCriterion all yield null.
     */
    public String getStringValue(String name) {
        Criterion criterion = findCriterion(name);
        String result;

        if (criterion instanceof StringCriterion) {
            StringCriterion stringCriterion = (StringCriterion)criterion;

            result = (stringCriterion.values != null && stringCriterion.values.length == 1)
                    ? stringCriterion.values[0] : null;
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Same rule as getStringValue for NumberCriterion. For example, {42} yields 42 boxed as a
     * Long, and {1,2} yields null.
     */
    public Long getNumberValue(String name) {
        Criterion criterion = findCriterion(name);
        Long result;

        if (criterion instanceof NumberCriterion) {
            NumberCriterion numberCriterion = (NumberCriterion)criterion;

            result = (numberCriterion.values != null && numberCriterion.values.length == 1)
                    ? numberCriterion.values[0] : null;
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Linear scan that stops at the first match and returns null when nothing matches.
     * TextUtils.equals treats two nulls as equal, so a null name finds the first unnamed
     * criterion.
     */
    public Criterion findCriterion(String name) {
        Criterion result = null;
        Iterator<Criterion> criterionIterator = criteria.iterator();

        while(criterionIterator.hasNext()) {
            Criterion criterion = criterionIterator.next();

            if (TextUtils.equals(criterion.name, name)) {
                result = criterion;
                break;
            }
        }

        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is priority, category, then criteria, and the Parcel constructor reads them
     * back in exactly this order.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(priority != null ? priority : -1);
        out.writeInt(category != null ? category : -1);
        out.writeList(criteria);
    }

    public MessageFilter() {
        criteria = new ArrayList<>();
    }

    /**
     * Maps the -1 written for an unset value back to null. Any other negative value is also turned
     * into null.
     */
    public MessageFilter(Parcel in) {
        priority = in.readInt();
        if (priority < 0) { priority = null; }
        category = in.readInt();
        if (category < 0) { category = null; }
        // The Criterion class loader resolves the class names recorded by writeList. All
        // subclasses are nested in this file, so that one loader serves them all.
        criteria = in.readArrayList(Criterion.class.getClassLoader());
    }

    public static final Creator<MessageFilter> CREATOR = new Creator<MessageFilter>() {
        @Override
        public MessageFilter[] newArray(int size)
        {
            return new MessageFilter[size];
        }

        @Override
        public MessageFilter createFromParcel(Parcel in)
        {
            return new MessageFilter(in);
        }
    };
}
