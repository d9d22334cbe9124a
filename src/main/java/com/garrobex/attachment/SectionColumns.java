package com.garrobex.attachment;

/**
 * The columns in a row of section information.
 */
public final class SectionColumns {

    /**
     * Not instantiable.
     */
    private SectionColumns() {}

    /**
     * A projection holding only the name column.
     */
    public static final String[] NAME_COLUMNS = {
        ColumnNames.NAME
    };

    /**
     * Section columns.
     */
    public interface ColumnNames {
        /** The name of the section */
         public static final String NAME = "name";
    }

    public static final String TAG_COLUMN = "tag";
}
