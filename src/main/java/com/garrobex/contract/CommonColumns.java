package com.garrobex.contract;

/**
 * Columns common to the PIM provider tables (the note provider's NoteColumns extend them).
 */
public final class CommonColumns {

    /**
     * Not instantiable; only the nested Columns interface is used.
     */
    private CommonColumns() {
    }

    /**
     * The shared columns; the note contract names its own.
     */
    public interface Columns {
    }
}
