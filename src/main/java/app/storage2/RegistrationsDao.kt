/*
 * Stores the filled-in values of one dynamic form as rows of a SQLite table whose name and extra
 * columns come from the form's metadata. getCreateStatement builds the table from form.valueFields
 * after five fixed columns. putFieldValue turns each field's in-memory value into a column value
 * for insert and update, and populateField/populateForm or readRecord turn a cursor row back into
 * field values or a Record. setDatabase and a non-null form must come before any call that needs
 * the table name, because getTableName dereferences form. Many write and count methods do nothing
 * or return -1 without a database, while the query and find methods assume one is set.
 */
package app.storage2

import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteConstraintException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.util.Log
import app.map.layers.MapLayerHelper
import no.soldetec.ApplicationController
import no.soldetec.data.model.metadata.Field
import no.soldetec.data.model.metadata.Field.InputType.*
import no.soldetec.data.model.metadata.Form
import no.soldetec.data.model.metadata.Record
import java.util.Date

/**
 * One instance serves one form's table; the SqlTable overrides supply that table's create, index
 * and upgrade statements from the same form.
 */
class RegistrationsDao : SqlTable {
    /**
     * Handle used by every statement here. It stays null until setDatabase, and the methods that
     * check it then return -1 or skip their work.
     */
    @JvmField
    var database: SQLiteDatabase? = null

    /**
     * Read by getTableName, getCreateStatement, readRecord and the joined queries, which all throw
     * while it is null.
     */
    @JvmField
    var form: Form? = null  // The form for which this DAO was made

    // The same database handle, under the name the export tasks read.
    @JvmField
    var db: SQLiteDatabase? = null

    // Rows found by the last refresh.
    private var loadedCount = 0

    /**
     * The name is taken from the form on every call, so assigning another form redirects all later
     * statements to that form's table.
     */
    override fun getTableName(): String {
        return form!!.tableName
    }

    /**
     * Both fields get the same handle so code reading either name sees this database.
     */
    override fun setDatabase(db: SQLiteDatabase) {
        this.database = db
        this.db = db
    }

    // Return -1 if the operation fails
    fun insertRegistration(form: Form, locShapeId: Long?, reported: Boolean, idField: String?): Long {
        // Builds the new row from the fixed columns first and then the value fields, and returns
        // the new _id or -1. The row id is also stored in form.id, so a later updateRegistration
        // on the same form targets this row.
        if (database != null) {
            val values = ContentValues()
            // A null idField becomes SQL NULL, which countUnreported treats as a row with no
            // external id yet.
            if (idField == null) {
                values.putNull("externalid")
            }
            else {
                values.put("externalid", idField)
            }
            if (reported) {
                values.put("reported", 1)
            }
            else {
                values.put("reported", 0)
            }
            // Without a shape id the column is left out of the insert, so shapeid stays NULL for
            // this row.
            if (locShapeId != null) {
                values.put("shapeid", locShapeId)
            }
            values.put("roweditable", form.isRowEditable)
            val helper =
                ApplicationController.instance.serviceRegistry.syncState
            // Visible fields, dialog-only fields and data or key fields are written with their
            // current values. Any other hidden field is written only when it is text or numeric
            // and has a non-empty default; otherwise it is left out and stays NULL.
            for (f in form.valueFields) {
                if (!f.isVisible && f.occurence != Field.Occurence.dialog_full_only && f.occurence != Field.Occurence.dialog_short_only && f.fieldType != Field.FieldType.data && f.fieldType != Field.FieldType.foreign_key_external && f.fieldType != Field.FieldType.foreign_key_local) {
                    if (f.defaultValue != null && f.defaultValue.length > 0 && (f.inputType == Field.InputType.text || f.inputType == Field.InputType.numeric)) {
                        // Trimming drops leading and trailing characters up to the space
                        // character, so a default of " 12 " becomes "12". It is stored in the
                        // field itself before being written, so the form also holds the default
                        // afterwards.
                        f.valueText = f.defaultValue.trim { it <= ' ' }
                        putFieldValue(values, f) // Put default value
                    }
                } else {
                    putFieldValue(values, f)
                }
            }
            // CONFLICT_FAIL makes a clash on a UNIQUE value column throw
            // SQLiteConstraintException, which is turned into -1 here. On success the new id is
            // also written to form.id.
            return try {
                database!!.insertWithOnConflict(getTableName(), null, values, SQLiteDatabase.CONFLICT_FAIL)
                    .toInt()
                    .toLong()
                    .also { form.id = it }

            }
            catch (e: SQLiteConstraintException) {
                -1 // If insert fails, return -1
            }
        }

        // Reached only when no database handle is set.
        return -1
    }

    /**
     * Loads the row with this _id into f through populateForm. populateForm clears f first, so
     * when no row has this id, f ends up emptied and the boolean result is not passed on.
     */
    fun populateFormById(f: Form, id: Long) {
        val cursor =
            database!!.query(getTableName(), null, "_id = $id", null, null, null, null)
        try {
            populateForm(f, cursor)
        } finally {
            cursor.close()
        }
    }

    /**
     * Removes every row attached to the given shape. SQLite errors are caught and dropped, and the
     * caller gets no result either way.
     */
    fun deleteByShapeId(shapeId: Long) {
        try {
            if (database != null) {
                database!!.delete(getTableName(), "shapeId = $shapeId", null)
            }
        } catch (e: SQLiteException) {
        }
    }

    /*
	 * delete all rows in table and reset the autoincrement sequence
	 */
    fun deleteAll() {
        // Without a database the call does nothing. Clearing the table's SQLITE_SEQUENCE entry
        // makes the next AUTOINCREMENT id start again at 1 instead of continuing from the old
        // highest id.
        try {
            if (database != null) {
                database!!.delete(getTableName(), null, null)
                // Resetting the primary key/_id to zero
                val sqlQuery = "UPDATE SQLITE_SEQUENCE SET seq = 0 WHERE name = '${getTableName()}'"
                database!!.execSQL(sqlQuery)
            }
        } catch (e: SQLiteException) {
            // An error from either statement is only logged; rows already deleted stay deleted if
            // the sequence update fails.
            Log.e("RegistrationsDao", "Exception while deleting from registration dao", e)
        }
    }

    /**
     * Rewrites reported, roweditable and every value field of the row whose _id is form.id, so
     * form.id must come from insertRegistration or populateForm first. Unlike an insert, hidden
     * fields get no default values here.
     */
    fun updateRegistration(form: Form) {
        if (database != null) {
            val values = ContentValues()
            values.put("reported", if (form.isReported) 1 else 0)
            values.put("roweditable", if (form.isRowEditable) 1 else 0)

            val helper =
                ApplicationController.instance.serviceRegistry.syncState
            // Hidden fields outside dialogs and key/data fields are stored as NULL
            for (f in form.valueFields) {
                if (f.inputType == Field.InputType.date || f.inputType == Field.InputType.date_edit) {
                    Log.d(
                            "RegistrationsDao",
                            "Setting date field " + f.name + " " + f.valueText
                    )
                }
                if (f.isVisible || f.occurence == Field.Occurence.dialog_full_only || f.occurence == Field.Occurence.dialog_short_only || f.fieldType == Field.FieldType.data || f.fieldType == Field.FieldType.foreign_key_external || f.fieldType == Field.FieldType.foreign_key_local) {
                    putFieldValue(values, f)
                } else {
                    values.putNull(f.name)
                }
            }
            // If form.id matches no row, nothing changes and nothing is reported back.
            database!!.update(getTableName(), values, "_id = " + form.id, null)
        }
    }

    fun isOpen(): Boolean {
        return database != null && database!!.isOpen
    }

    /**
     * whereClause is pasted into the SQL as raw text, and null counts every row; for example
     * "reported = 1" gives SELECT COUNT(_id) FROM <table> WHERE reported = 1. COUNT always yields
     * one row, so moveToFirst and getInt(0) are safe to call. Without a database this throws.
     */
    fun countWhere(whereClause: String?): Int {
        val sqlString: String
        sqlString = if (whereClause == null) {
            "SELECT COUNT(_id) FROM " + getTableName()
        } else {
            "SELECT COUNT(_id) FROM " + getTableName() + " WHERE " + whereClause
        }
        var count = 0
        var cursor: Cursor? = null
        try {
            cursor = database!!.rawQuery(sqlString, null)
            cursor.moveToFirst()
            count = cursor.getInt(0)
        } finally {
            cursor?.close()
        }
        return count
    }

    /**
     * Gives the same count as countWhere but returns -1 instead of throwing when no database is
     * set. refresh relies on that so isLoaded reads false then.
     */
    fun countIfOpen(whereClause: String?): Int {
        return if (database != null) {
            var sqlString = "SELECT COUNT(_id) FROM " + getTableName()
            if (whereClause != null) {
                sqlString = "$sqlString WHERE $whereClause"
            }
            var count = 0
            var cursor: Cursor? = null
            try {
                cursor = database!!.rawQuery(sqlString, null)
                cursor.moveToFirst()
                count = cursor.getInt(0)
            } finally {
                cursor?.close()
            }
            count
        } else {
            -1
        }
    }

    /**
     * Counts rows that have neither an external id nor the reported flag; getInsertCount exposes
     * this number.
     */
    fun countUnreported(): Int {
        val sqlString = "SELECT COUNT(_id) FROM " + getTableName() + " WHERE externalid IS NULL AND reported = 0"
        var count = 0
        var cursor: Cursor? = null
        try {
            cursor = database!!.rawQuery(sqlString, null)
            cursor.moveToFirst()
            count = cursor.getInt(0)
        } finally {
            cursor?.close()
        }
        return count
    }

    /**
     * Counts rows that have an external id but a reported flag of 0; getUpdateCount exposes it.
     * For example, a row inserted with idField "A1" and reported false counts here and not in
     * countUnreported.
     */
    fun countReported(): Int {
        val sqlString = "SELECT COUNT(_id) FROM " + getTableName() + " WHERE externalid IS NOT NULL AND reported = 0"
        var count = 0
        var cursor: Cursor? = null
        try {
            cursor = database!!.rawQuery(sqlString, null)
            cursor.moveToFirst()
            count = cursor.getInt(0)
        } finally {
            cursor?.close()
        }
        return count
    }

    /**
     * Sets reported to 1 on row rowid. A null externalId keeps whatever external id the row
     * already has, because the column is left out of the update.
     */
    fun markReported(externalId: String?, rowid: Long) {
        if (database != null) {
            val values = ContentValues()
            values.put("reported", 1)
            if (externalId != null) {
                values.put("externalid", externalId)
            }
            database!!.update(getTableName(), values, "_id = $rowid", null)
        }
    }

    /* These do not update the "reported flag" */
    fun updateBooleanField(fieldName: String?, newTextValue: Boolean?, whereClause: String?) {
        // whereClause goes straight to update, and null changes every row. true and false are
        // stored as 1 and 0, and a null value is stored as NULL.
        if (database != null) {
            val values = ContentValues()
            if (newTextValue != null) {
                values.put(fieldName, if (newTextValue) 1 else 0)
            } else {
                values.putNull(fieldName)
            }

            database!!.update(getTableName(), values, whereClause, null)
        }
    }

    /* These do not update the "reported flag" */
    fun updateTextField(rowid: Long, fieldName: String, newTextValue: String?) {
        // Targets a single row by _id; a null value is stored as SQL NULL, not as the text "null".
        if (database != null) {
            val values = ContentValues()
            if (newTextValue == null) {
                values.putNull(fieldName)
            } else {
                values.put(fieldName, newTextValue)
            }

            database!!.update(getTableName(), values, "_id = $rowid", null)
        }
    }

    /* These do not update the "reported flag" */
    fun updateLongField(fieldName: String?, newValue: Long, whereClause: String?) {
        // Follows the same rules as updateBooleanField: a null whereClause writes newValue into
        // every row of the table.
        if (database != null) {
            val values = ContentValues()
            values.put(fieldName, newValue)
            database!!.update(getTableName(), values, whereClause, null)
        }
    }

    /**
     * Sets custom_category to NULL on rows whose shapeId appears in a join of p1Table (alias j)
     * with this table (alias f) filtered by whereString. whereString can therefore name columns of
     * either side through the j. or f. prefixes.
     */
    fun clearCategoryWhere(p1Table: String?, whereString: String) {
        if (database != null) {
            val values = ContentValues()
            // Casting null to Int? picks the put(String, Integer) overload, which stores NULL; a
            // bare null would not choose between the overloads.
            values.put("custom_category", null as Int?)
            val tn = getTableName()

            @Suppress("SpellCheckingInspection") val selection = ("shapeId IN (SELECT j._id FROM " + p1Table
                    + " j JOIN " + tn + " f ON j._id=f.shapeId WHERE " + whereString + ")")
            database!!.update(getTableName(), values, selection, null)
        }
    }

    /**
     * Returns the number of rows removed, 0 when nothing matched, and -1 when no database is set
     * or SQLite threw.
     */
    fun deleteWhere(where: String): Int {
        var deleted = -1
        try {
            if (database != null) {
                deleted = database!!.delete(getTableName(), where, null)
            }
        } catch (e: SQLiteException) {
        }
        return deleted
    }

    /**
     * Returns the _id of the first matching row in whatever order SQLite yields them, or -1 when
     * none match. Without a database this throws.
     */
    fun findIdWhere(where: String): Long {
        var cursor: Cursor? = null
        try {
            cursor = database!!.query(
                    getTableName(),
                    arrayOf("_id"),
                    where,
                    null,
                    null,
                    null,
                    null
            )
            return if (cursor.moveToFirst()) {
                cursor.getLong(0)
            } else -1
        } finally {
            cursor?.close()
        }
    }

    /**
     * Reads only the first matching row through readRecord, or returns null when nothing matches.
     * The cursor is closed even if readRecord throws.
     */
    fun findFirstRecord(whereClause: String?): Record? {
        var result: Record? = null
        val recordCursor = queryCursor(whereClause, null)
        try {
            if (recordCursor.count != 0 && recordCursor.moveToFirst()) {
                val r = readRecord(recordCursor)
                result = r
            }
        } finally {
            recordCursor.close()
        }
        return result
    }

    /**
     * Gives the same result as findFirstRecord. The early return for an empty result still closes
     * the cursor, because it runs inside the try block.
     */
    fun findRecordWhere(whereClause: String?): Record? {
        var record: Record? = null
        val recordCursor = queryCursor(whereClause, null)
        try {
            if (recordCursor.count == 0) {
                return null
            }
            if (recordCursor.moveToFirst()) {
                record = readRecord(recordCursor)
            }
        } finally {
            recordCursor.close()
        }
        return record
    }

    /**
     * Reads the cursor's current row into a Record. A cursor still before its first row is moved
     * there, so callers may pass a fresh cursor, while findRecords passes one already positioned.
     * An empty or exhausted cursor yields null.
     */
    fun readRecord(recordCursor: Cursor): Record? {
        if (recordCursor.isBeforeFirst) {
            if (!recordCursor.moveToFirst()) { // Empty recordCursor
                return null
            }
        }
        if (recordCursor.isAfterLast) {
            return null
        }
        // These three columns are looked up by name, so the cursor must come from a query that
        // selects them, such as the full-row query of queryCursor.
        val rowId = recordCursor.getLong(recordCursor.getColumnIndex("_id"))
        val shapeId = recordCursor.getLong(recordCursor.getColumnIndex("shapeid"))
        val externalId = recordCursor.getString(recordCursor.getColumnIndex("externalid"))
        // LinkedHashMap keeps the form's field order in the record's values.
        val fieldValues: MutableMap<String, Any?> = LinkedHashMap()
        // Walks form.fields rather than only the value fields. A field with no column of the same
        // name in the cursor gets a null value.
        for (field in form!!.fields) {
            var value: Any? = null
            val index = recordCursor.getColumnIndex(field.name)
            if (index != -1) {
                when (field.inputType) {

                    // SQLite reads a NULL check column as 0 through getInt, so it becomes false
                    // rather than null.
                    check, check_required -> value = recordCursor.getInt(index) != 0

                    // Dates are stored as millisecond counts, so a stored 1000 gives Date(1000);
                    // text that is not a number makes toLong throw.
                    date, date_edit -> if (recordCursor.isNull(index)) {
                        value = null
                    } else {
                        val time = recordCursor.getString(index).toLong()
                        value = Date(time)
                    }

                    image -> value = recordCursor.getString(index)
                    url, acl, text -> value = recordCursor.getString(index)
                    multiselect_list -> value = recordCursor.getString(index)

                    // decimalDigits decides the Kotlin type: with 2 digits a stored 3.5 reads as
                    // the Double 3.5, and with 0 digits the column reads as a Long.
                    numeric, phone -> value =
                            if (field.decimalDigits > 0) recordCursor.getDouble(index) else recordCursor.getLong(
                                    index
                            )

                    // Plain list columns hold the list code that putFieldValue wrote, not the
                    // position in the list.
                    list -> value = recordCursor.getInt(index)
                    // A list with an otherField stores an integer code, and one without stores the
                    // title text, matching how putFieldValue wrote it.
                    list_numeric, list_text -> {
                        val otherField = field.otherField
                        value = if (otherField != null && otherField != "") {
                            recordCursor.getInt(index)
                        } else {
                            recordCursor.getString(index)
                        }
                    }

                    multiselect_list_text -> value = recordCursor.getString(index)
                    editable_list -> value = recordCursor.getString(index)
                    else -> value = null
                }
            }
            fieldValues[field.name] = value
        }
        return Record(form!!, fieldValues, rowId, shapeId, externalId)
    }

    fun findById(rowId: Long): Record? {
        return findRecordWhere("_id=$rowId")
    }

    fun findByShapeId(shapeId: Long): Record? {
        return findRecordWhere("shapeid=$shapeId")
    }

    /**
     * Reads every matching row in the given order. Rows for which readRecord returns null are
     * skipped, and an empty match gives an empty list, never null.
     */
    fun findRecords(where: String?, order: String?): List<Record> {
        val recordCursor = queryCursor(where, order)
        try {
            if (recordCursor.count != 0 && recordCursor.moveToFirst()) {
                val records = ArrayList<Record>()
                do {
                    val record = readRecord(recordCursor)
                    if (record != null) {
                        records.add(record)
                    }
                } while (recordCursor.moveToNext())
                return records
            }
            return emptyList()
        } finally {
            recordCursor.close()
        }
    }

    /**
     * Resets every row to reported 0 with no external id. Afterwards countUnreported equals the
     * row count and countReported is 0.
     */
    fun clearAllReports() {
        if (database != null) {
            val values = ContentValues()
            values.put("reported", 0)
            values.putNull("externalid")
            database!!.update(getTableName(), values, null, null)
        }
    }

    /**
     * Returns populateForm's result for the rows with this shape id; when several match,
     * populateForm reads the first one.
     */
    fun populateFormByShapeId(form: Form, shapeId: Long): Boolean {
        val cursor = database!!.query(
                getTableName(),
                null,
                "shapeId = $shapeId",
                null,
                null,
                null,
                null
        )
        try {
            return populateForm(form, cursor)
        } finally {
            cursor.close()
        }
    }

    // Populates the form from the last row matching the where clause
    fun populateFormWhere(where: String, form: Form): Boolean {
        // The table name comes from the form argument, not from this DAO's form, so another form's
        // table can be read through this handle. moveToLast leaves the cursor positioned, and
        // populateForm then reads that row without moving it.
        val sqlQuery = "SELECT * FROM " + form.tableName + " WHERE " + where
        val cursor = database!!.rawQuery(sqlQuery, null)
        try {
            return if (!cursor.moveToLast()) false else populateForm(form, cursor)
        } finally {
            cursor.close()
        }
    }

    /**
     * Selects every column, which readRecord needs; a null clause returns all rows.
     */
    fun queryCursor(whereClause: String?, orderByClause: String?): Cursor {
        return database!!.query(getTableName(), null, whereClause, null, null, null, orderByClause)
    }

    /**
     * Fixes the column positions that populateForm reads by index: _id 0, externalid 1, reported 2
     * and shapeid 3, so reordering them would break loading. For example, value fields a (marked
     * unique) and b yield "... roweditable integer, a <type> UNIQUE, b <type>)".
     */
    override fun getCreateStatement(): String {
        val f = form!!
        val b = StringBuilder("create TABLE IF NOT EXISTS ")
        b.append(getTableName())
        b.append(" (_id integer primary key autoincrement, externalid text, reported integer, shapeid integer, roweditable integer, ")
        for (field in f.valueFields) {
            b.append(field.name)
            b.append(" ")
            b.append(FieldSqlTypes.sqlTypeForField2(field))
            if (field.isUnique) {
                b.append(" UNIQUE")
            }
            b.append(", ")
        }
        // The fixed part already ends with ", ", so with no value fields the result still closes
        // correctly as "... roweditable integer)".
        b.replace(b.length - 2, b.length, ")") // Replace last ", " with ")"
        return b.toString()
    }

    /**
     * The single index on shapeid serves the lookups by shape and the joins with points and
     * tracks.
     */
    override fun getIndexStatements(): Array<String> {
            return arrayOf(
                    "create INDEX " + getTableName() + "_shapeid_idx ON " + getTableName() + "(shapeid)"
            )
    }

    /**
     * Only upgrades from a version below 5 add roweditable, and DEFAULT 1 makes existing rows
     * editable. When the column already exists, ALTER throws and the exception is logged and
     * ignored.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 5) {
            // Add row editable to the database
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN roweditable integer DEFAULT 1")
            } catch (e: SQLException) {
                Log.i("RegistrationsDao", "roweditable column already exist in " + getTableName())
                // Already exists, just ignore
            }
        }
    }

    @JvmOverloads
    fun queryPointRecords(whereClause: String?, orderByClause: String?, whereArgs: Array<String>? = null): Cursor {
        // Joins this table with points on shapeid. Value fields are prefixed with this table's
        // name so names shared with points do not clash. whereArgs bind "?" placeholders in
        // whereClause; for example, "visible = ?" with ["1"] adds " AND visible = ?" after the
        // join condition.
        @Suppress("SpellCheckingInspection") val b = StringBuilder(
                "SELECT " + getTableName() + "._id AS _id, shapeid, externalid, visible, roweditable, state, code, color, "
        )
        for (field in form!!.valueFields) {
            b.append(getTableName())
            b.append('.')
            b.append(field.name)
            b.append(", ")
        }
        b.append("latitude, longitude, altitude, timestamp FROM ")
        b.append(getTableName())
        b.append(",points WHERE shapeid = points._id")
        if (whereClause != null) {
            b.append(" AND ")
            b.append(whereClause)
        }
        if (orderByClause != null) {
            b.append(" ORDER BY $orderByClause")
        }
        return database!!.rawQuery(b.toString(), whereArgs)
    }

    /**
     * Needs a uuid column in this table. It collects that column for rows whose shape in
     * locationShapeTableName has visible = 0, in cursor order, and returns an empty list when none
     * match.
     */
    fun findHiddenUuids(locationShapeTableName: String?): java.util.ArrayList<String> {

        val uuids: ArrayList<String> = ArrayList()

        val query = StringBuilder("SELECT " + getTableName() + ".uuid FROM " + getTableName() + "," +
            locationShapeTableName + " WHERE visible = 0 AND shapeid = " + locationShapeTableName + "._id")

        var nr = 0
        var cursor: Cursor? = null
        try {
            cursor = database!!.rawQuery(query.toString(), null)
            if (cursor != null) {
                if (cursor.count > 0) {
                    nr = cursor.count
                    cursor.moveToFirst()
                    for (i in 0 until nr) {
                        uuids.add(cursor.getString(0))
                        cursor.moveToNext()
                    }
                }
            }
        } finally {
            cursor?.close()
        }
        return uuids
    }

    /**
     * Follows the same pattern as queryPointRecords but joins tracks and its distance, numpoints
     * and duration columns, with no bind arguments.
     */
    fun queryTrackRecords(whereClause: String?, orderByClause: String?): Cursor {
        val b = StringBuilder(
                "SELECT " + getTableName() + "._id AS _id, shapeid, externalid, visible, roweditable, state, distance, numpoints, duration, "
        )
        for (field in form!!.valueFields) {
            b.append(getTableName())
            b.append('.')
            b.append(field.name)
            b.append(", ")
        }
        b.append("timestamp FROM ")
        b.append(getTableName())
        b.append(",tracks WHERE shapeid = tracks._id")
        if (whereClause != null) {
            b.append(" AND ")
            b.append(whereClause)
        }
        if (orderByClause != null) {
            b.append(" ORDER BY $orderByClause")
        }
        return database!!.rawQuery(b.toString(), null)
    }

    /**
     * Returns the shape id and visible flag of rows joined to otherTable that belong to ownerId.
     * For the table named "Media" the owner is matched through owner_type and owner_local_id, for
     * other tables through foreignKey = ownerId, and with neither every joined row is returned.
     * Any exception is logged, and the rows gathered so far are returned.
     */
    fun queryShapeVisibilities(
        ownerId: Long,
        parentTableName: String,
        foreignKey: String?,
        otherTable: String?
    ): java.util.ArrayList<ShapeRow> {

        val rows: ArrayList<ShapeRow> = ArrayList()
        if (database == null) {
            Log.e("RegistrationDAO", "DB is null!!! when querying Shape ids")
            return rows
        }
        var cursor: Cursor? = null
        try {
            // The foreign key column, when given, becomes column 2 and is read back only for the
            // debug log.
            val b = StringBuilder("SELECT shapeid, visible")
            if (foreignKey != null) {
                b.append(", $foreignKey")
            }
            b.append(" FROM ")
            b.append(getTableName())
            b.append(',')
            b.append(otherTable)
            b.append(" WHERE shapeid = ")
            b.append(otherTable)
            b.append("._id")
            if (getTableName() == "Media") {
                MapLayerHelper.getInstance()
                MapLayerHelper.getInstance()
                b.append(
                        " AND owner_type='" + parentTableName + "'"
                )
                b.append(" AND owner_local_id=" + ownerId)
            } else if (foreignKey != null) {
                b.append(" AND ")
                b.append(foreignKey)
                b.append(" = ")
                b.append(ownerId)
            }
            b.append(';')
            cursor = database!!.rawQuery(b.toString(), null)

            if (cursor != null) {

                // When nothing matches, the miss is logged and the loop below is not entered, so
                // an empty list is returned.
                var found = cursor.moveToFirst()
                if (!found) {
                    if (getTableName() == "Media") {
                        Log.e(
                                "RegistrationsDao",
                                "Found NO visibility for media with " + ownerId + " for owner " + parentTableName
                        )
                    } else {
                        Log.e(
                                "RegistrationsDao",
                                "Found NO visibility for foreign key " + foreignKey + " " + ownerId + " for table " + form!!.name
                        )
                    }
                }
                while (found) {
                    val row = ShapeRow()
                    row.id = cursor.getLong(0)
                    // visible counts as true only when the column holds exactly 1.
                    row.visible = cursor.getInt(1) == 1
                    rows.add(row)
                    if (getTableName() == "Media") {
                        Log.d(
                                "RegistrationsDao",
                                "Found visibility " + row.visible + " for shapeid " + row.id + " for table " + form!!.name + " owner_type " + parentTableName + " owner id" + ownerId
                        )
                    } else {
                        Log.d(
                                "RegistrationsDao",
                                "Found visibility " + row.visible + " for shapeid " + row.id + " for table " + form!!.name + " foreign key " + foreignKey + " " + (if (foreignKey != null) cursor.getLong(
                                        2
                                ) else null)
                        )
                    }
                    found = cursor.moveToNext()
                }
            }
        }catch (e: java.lang.Exception) {
            Log.e("RegistrationDAO", "Exception when querying Shape ids", e)
        }finally {
            cursor?.close()
        }
        return rows
    }

    // The operations above under the names their callers use.
    fun count(whereClause: String?): Int = countWhere(whereClause)

    /**
     * Returns deleteWhere's count, or -1 without a database or after an SQLite error.
     */
    fun delete(where: String): Int = deleteWhere(where)

    // Clears the custom category of the rows whose shape in shapeTable matches the where clause.
    fun deleteFromTable(shapeTable: String?, where: String) = clearCategoryWhere(shapeTable, where)

    /**
     * Empties the table and restarts its id sequence through deleteAll.
     */
    fun clear() = deleteAll()

    /**
     * This and the next three names all load the last row matching where into form and return
     * populateForm's result.
     */
    fun populateFormLast(where: String, form: Form): Boolean = populateFormWhere(where, form)

    fun loadRegistration(where: String, form: Form): Boolean = populateFormWhere(where, form)

    fun loadForm(where: String, form: Form): Boolean = populateFormWhere(where, form)

    fun load(where: String, form: Form): Boolean = populateFormWhere(where, form)

    /**
     * save and updateForm both rewrite the row whose _id is form.id.
     */
    fun save(form: Form) = updateRegistration(form)

    fun updateForm(form: Form) = updateRegistration(form)

    /**
     * Returns the new row id or -1, exactly as insertRegistration does.
     */
    fun insertRow(form: Form, locShapeId: Long?, reported: Boolean, idField: String?): Long =
        insertRegistration(form, locShapeId, reported, idField)

    /**
     * Returns the raw full-row cursor, which the caller must close.
     */
    fun query(whereClause: String?, orderByClause: String?): Cursor = queryCursor(whereClause, orderByClause)

    // The point registrations joined with their points (position, datatable), as the GPX export reads them.
    fun createCursorQueryWith(whereClause: String?, orderByClause: String?): Cursor =
        queryPointRecords(whereClause, orderByClause)

    /** The record of a selected point: the selection cards pass the point's id, which is the record's shape id. */
    fun getRecord(shapeId: Long): Record? = findByShapeId(shapeId)

    /**
     * A null whereClause writes the value into every row.
     */
    fun updateValue(fieldName: String?, newValue: Long, whereClause: String?) =
        updateLongField(fieldName, newValue, whereClause)

    /**
     * Any value is stored as its toString text, so 42 becomes "42", while null is stored as NULL.
     */
    fun updateColumn(rowid: Long, fieldName: String, newValue: Any?) =
        updateTextField(rowid, fieldName, newValue?.toString())

    /**
     * Counts rows with no external id and no reported flag.
     */
    fun getInsertCount(): Int = countUnreported()

    /**
     * Counts rows that have an external id and a reported flag of 0.
     */
    fun getUpdateCount(): Int = countReported()

    // Counts the rows matching the where clause (all rows for null); isLoaded tells whether any were found.
    fun refresh(whereClause: String?) {
        // countIfOpen yields -1 without a database, so isLoaded is false in that case too.
        loadedCount = countIfOpen(whereClause)
    }

    /**
     * Reflects only the last refresh; inserts and deletes made since then do not change it.
     */
    fun isLoaded(): Boolean = loadedCount > 0

    /**
     * The three lookups return the same registry entry for the same name.
     */
    companion object {
        @JvmStatic
        fun forTable(daoName: String): RegistrationsDao = getDao(daoName)

        @JvmStatic
        fun getInstance(daoName: String): RegistrationsDao = getDao(daoName)

        @JvmStatic
        fun getDao(daoName: String): RegistrationsDao {
            return ApplicationController.instance.serviceRegistry.getDao(daoName) as RegistrationsDao
        }

        /**
         * Util method to write value from a field to an sql representation
         */
        @JvmStatic
        fun putFieldValue(values: ContentValues, field: Field) {
            // Each branch picks how the value is stored from inputType. Text and numeric fields
            // fall back to defaultValue when empty, and input types not handled here leave the
            // column out.
            if (field.inputType == check || field.inputType == check_required) {
                if (field.valueBoolean != null) {
                    values.put(field.name, if (field.valueBoolean!!) 1 else 0)
                } else {
                    values.putNull(field.name)
                }
            } else if (field.inputType == date || field.inputType == date_edit) {
                val value = field.valueText
                if (value != null && value.isNotEmpty()) {
                    // valueText holds a millisecond count as text, and text that is not a number
                    // makes toLong throw here.
                    values.put(field.name, value.toLong())
                } else {
                    values.putNull(field.name)
                }
            } else if (field.inputType == image) {
                values.put(field.name, field.filePath)
            } else if ((field.inputType === text || field.inputType === url || field.inputType === acl)) {
                val value = field.valueText
                if (value != null && value.isNotEmpty()) {
                    values.put(field.name, value)
                } else {
                    // For example, an empty value with defaultValue "N/A" stores "N/A", and with
                    // no default the column is stored as NULL.
                    if (field.defaultValue != null && field.defaultValue.length > 0) {
                        values.put(field.name, field.defaultValue)
                    } else values.putNull(field.name)
                }
            } else if (field.inputType === numeric || field.inputType === phone) {
                // For example, with decimalDigits 1, "2.5" stores 2.5, while "2,5" fails to parse,
                // so NULL is stored and the failure is logged.
                val value = field.valueText
                if (value != null && value.isNotEmpty()) {
                    if (field.decimalDigits > 0) {
                        try {
                            values.put(field.name, value.toDouble())
                        } catch (ne: NumberFormatException) {
                            values.putNull(field.name)
                            Log.e(
                                    "RegistrationsDao",
                                    "Could not parse double:" + value + " for field " + field.name
                            )
                        }
                    } else {
                        try {
                            // Spaces are removed only before whole-number parsing, so "1 000"
                            // stores 1000.
                            values.put(
                                    field.name,
                                    value.replace(" ", "").toLong()
                            )
                        } catch (ne: NumberFormatException) {
                            values.putNull(field.name)
                            Log.e(
                                    "RegistrationsDao",
                                    "Could not parse Long:" + value + " for field " + field.name
                            )
                        }
                    }
                } else {
                    if (field.defaultValue != null && field.defaultValue.length > 0) {
                        values.put(field.name, field.defaultValue)
                    } else values.putNull(field.name)
                }
            } else if (field.inputType === list) {
                // Stores the list code that listIndexToCode maps the selected position to.
                values.put(
                        field.name,
                        field.listIndexToCode(field.valueListIndex)
                )
            } else if (field.inputType === list_text || field.inputType === editable_list) {
                val otherField = field.otherField
                if (otherField != null && otherField.isNotEmpty()) { // if this is a foreign key list field
                    values.put(
                            field.name,
                            field.listIndexToCode(field.valueListIndex)
                    )
                } else {
                    // For lists stored by title, an index of -1 means nothing is selected, so NULL
                    // is stored.
                    val listIndex = field.valueListIndex
                    if (listIndex == -1) {
                        values.putNull(field.name)
                        Log.e(
                                "RegistrationsDao",
                                "Could not set list value for field " + field.name + " "
                        )
                    } else {
                        values.put(
                                field.name,
                                field.listIndexToTitle(listIndex)
                        )
                    }
                }
            } else if (field.inputType === multiselect_list) {
                // Stores the codes of all selected positions through listIndexesToCodes; the title
                // variant below stores the titles instead.
                values.put(
                        field.name,
                        field.listIndexesToCodes(field.valueListIndexes)
                )
            } else if (field.inputType === multiselect_list_text) {
                values.put(
                        field.name,
                        field.listIndexesToTitles(field.valueListIndexes)
                )
            } else if (field.inputType === list_numeric) { // Store the numeric value of the selected list title,
                // or NULL if nothing is selected
                val value = field.listIndexToTitle(field.valueListIndex)
                // When parsing fails here nothing is put, so the column is left out: an update
                // keeps its old value and an insert leaves it NULL.
                if (value != null && value.isNotEmpty()) {
                    if (field.decimalDigits > 0) {
                        try {
                            values.put(field.name, value.toDouble())
                        } catch (ne: NumberFormatException) {
                            Log.e(
                                    "RegistrationsDao",
                                    "Could not parse double:" + value + " for field " + field.name
                            )
                        }
                    } else {
                        try {
                            values.put(
                                    field.name,
                                    value.replace(" ", "").toLong()
                            )
                        } catch (ne: NumberFormatException) {
                            Log.e(
                                    "RegistrationsDao",
                                    "Could not parse Long:" + value + " for field " + field.name
                            )
                        }
                    }
                } else values.putNull(field.name)
            } else {
                // The column is left out of the ContentValues, so an insert leaves it NULL and an
                // update keeps its old value.
                Log.e(
                        "RegistrationsDao",
                        "addFieldValue() - Unknown field type when adding field value " + field.inputType.name
                )
            }
        }


    /**
     * Util method to extract value from a field
     *
     */
    @JvmStatic
    fun populateField(
        field: Field,
        c: Cursor
    ) {
        // The column is looked up by the field's name, so the cursor must include a column with
        // that name.
        val index =
            c.getColumnIndex(field.name)
        // A NULL column clears the field and returns, so the branches below only ever see non-null
        // values.
        if (c.isNull(index)) {
            field.clear()
            return
        }
        if (field.inputType == check || field.inputType == check_required) {
            field.valueBoolean =
                c.getInt(index) != 0
        } else if (field.inputType == date || field.inputType == date_edit) {
            field.valueText =
                c.getString(index)
        } else if (field.inputType == image) {
            field.filePath = c.getString(index)
        } else if (field.inputType == text || field.inputType == url || field.inputType == acl) {
            field.valueText =
                c.getString(index)
        } else if (field.inputType == numeric || field.inputType == phone) {
            // Numbers come back as text: with decimalDigits above 0 a stored 3 reads as "3.0",
            // otherwise as "3".
            field.valueText = if (field.decimalDigits > 0) (("" + c.getDouble(index))) else (("" + c.getLong(index)))
        } else if (field.inputType == list) {
            // codeToListIndex turns the stored code back into the position that putFieldValue
            // converted from.
            field.valueListIndex = field.codeToListIndex(c.getInt(index))
        } else if (field.inputType == list_text || field.inputType == editable_list) {
            val otherField =
                field.otherField
            if (otherField != null && otherField.isNotEmpty()) {
                field.valueListIndex = field.codeToListIndex(c.getInt(index))
            } else { // not a foreign key list: the column holds the title text, set value text too
                val text = c.getString(index)
                // valueText keeps the stored title as well, because titleToListIndex may not find
                // it among the list titles.
                field.valueListIndex = field.titleToListIndex(text)
                field.valueText = text
            }
        } else if (field.inputType == multiselect_list_text) {
            val value =
                c.getString(index)
            // read out value, store in order to set valueText after we have set indexes
            field.valueListIndexes = field.titlesToListIndexes(value)
            field.valueText = value
        } else if (field.inputType == multiselect_list) {
            field.valueListIndexes = field.codesToListIndexes(c.getString(index))
        } else if (field.inputType == list_numeric) {
            // The stored number is turned into text and looked up among the titles; with
            // decimalDigits 0 a stored 5 becomes "5" and selects the title "5". When the index
            // lands on the last list element, the text is also kept as valueText, as the custom
            // value.
            val value = if (field.decimalDigits > 0) (("" + c.getDouble(index))) else (("" + c.getLong(index)))
            val listIndex = field.titleToListIndex(value)
            field.valueListIndex = listIndex
            if (listIndex == field.listElements.size - 1) { // set custom value in field
                field.valueText = value
            }
        } else {
            Log.e(
                "RegistrationsDao",
                "populateField() - Unknown field type when populating fields " + field.inputType.name
            )
        }
    }


    /**
     * Fills form from the cursor's current row, moving a fresh cursor to its first row. It returns
     * false on a null or empty cursor or on any exception, and true once every value field has
     * been read.
     */
    @JvmStatic
    fun populateForm(form: Form, c: Cursor?): Boolean {
        // Fields loaded before a failure are left in place, there is no rollback
        form.clearContent()
        try {
            val valueFields: List<Field> = form.valueFields
            // The form has already been cleared by this point, so a false return leaves it empty
            // rather than unchanged.
            if (c == null || c.count == 0) {
                return false
            }
            if (c.isBeforeFirst) {
                if (!c.moveToFirst()) { // Empty c
                    return false
                }
            }
            if (c.isAfterLast) {
                return false
            }
            form.isReported = c.getInt(2) != 0 // _id = 0, externalid = 1, reported = 2, shapeid = 3

            form.shapeId = c.getLong(3)
            form.id = c.getLong(0)  // This is the db id
            form.externalId = c.getString(1)  // The external id of the record
            // roweditable is read by name and counts as editable only when it holds 1.
            form.isRowEditable = c.getInt(c.getColumnIndex("roweditable")) == 1
            val sz = valueFields.size
            for (i in 0 until sz) {
                val field =
                    valueFields[i]
                // A field with a listSelectorField takes its codelist from the selecting field's
                // current choice. That choice reflects this row only if the selecting field came
                // earlier in valueFields and was populated earlier in this loop.
                val sf = field.listSelectorField
                if (sf != null) {
                    val selectingField =
                        form.getField(sf)
                    val codelist =
                        ApplicationController.instance.serviceRegistry.codelists.getCodelist(
                                selectingField.codelistName
                            )
                    if (selectingField.isNochoice) {
                        // With a no-choice entry at position 0, list index 1 maps to selector
                        // index 0. Index 0 gives -1 and leaves the field's codelist name as it
                        // was.
                        val selectorIndex = selectingField.valueListIndex-1 // The index corresponds to actual list items
                        if(selectorIndex == -1) {
                        // do nothing
                        }
                        else
                        {
                            field.codelistName = codelist.getSelectorCodelistFromIndex(selectorIndex)
                        }
                    }
                    else {
                        field.codelistName = codelist.getSelectorCodelistFromIndex(selectingField.valueListIndex)
                    }

                    // The list is refreshed before populateField, so the stored code or title is
                    // resolved against the newly chosen codelist.
                    field.refreshCodelist()
                }
                populateField(valueFields[i], c)
            }
        } catch (e: Exception) {
            // Any exception while loading is logged and returned as false.
            Log.e("RegistrationsDao", "Exception during populateForm()", e)
            return false
        }
        return true
    }
}}
