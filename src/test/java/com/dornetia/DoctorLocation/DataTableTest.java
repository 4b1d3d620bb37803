/*
 * Checks DataTable's text parsing, cursor loading, header handling, row lookup, text output and
 * ContentValues conversion. It runs under Robolectric because MatrixCursor and ContentValues are
 * Android classes. In the text format each row ends with a row separator and each field ends with
 * a field separator, and the first row's field count sets the table's width.
 */
package com.dornetia.DoctorLocation;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.MatrixCursor;

import com.dornetia.DoctorLocation.Class.DataTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DataTableTest {

    @Test
    public void stringConstructorsTrimFieldsCutLongerRowsAndTakeRegexSeparators() {
        // The first row has two fields, so the width is two. Spaces are trimmed, the extra "e" is
        // dropped and the trailing ";" adds no row. An unset error reads as the text "null".
        DataTable table = new DataTable(" a , b ;c,d,e;");
        assertEquals("[[a, b], [c, d]]", Arrays.deepToString(table.GetTable()));
        assertEquals("[field0, field1]", Arrays.toString(table.GetHeader()));
        assertEquals("null", table.GetError());

        // One row shorter than the first turns the whole table into a single error cell.
        DataTable shorter = new DataTable("a,b;c");
        assertEquals("cant split fields", shorter.GetError());
        assertEquals("[[cant split fields]]", Arrays.deepToString(shorter.GetTable()));

        // Custom separators are regular expressions, row separator first, so "." and "|" are
        // escaped. ToString takes the same order as plain text and ends every field and every row
        // with its separator.
        DataTable piped = new DataTable("a|b.c|d", "\\.", "\\|");
        assertEquals("[[a, b], [c, d]]", Arrays.deepToString(piped.GetTable()));
        assertEquals("a|b|#c|d|#", piped.ToString("#", "|"));
    }

    @Test
    public void cursorConstructorTakesColumnNamesAndRows() {
        MatrixCursor cursor = new MatrixCursor(new String[] {"AreaCode", "AreaName"});
        cursor.addRow(new Object[] {"A1", "North"});
        cursor.addRow(new Object[] {"A2", "South"});
        DataTable table = new DataTable(cursor);
        assertEquals("[AreaCode, AreaName]", Arrays.toString(table.GetHeader()));
        assertEquals("A1,North,;A2,South,;", table.ToString());
        assertEquals(0, new DataTable(new MatrixCursor(new String[] {"AreaCode"})).GetRowCount());
    }

    @Test
    public void headersRowsTextAndContentValues() {
        DataTable table = new DataTable("1,x;2,y;3,x");
        table.SetHeader(new String[] {"id"});
        assertEquals("[field0, field1]", Arrays.toString(table.GetHeader()));
        table.SetHeader(new String[] {"id", "name"});
        // Rows 1 and 3 both match "x", and the later one is expected. With no match the first row
        // comes back.
        assertEquals("[3, x]", Arrays.toString(table.GetRow("name", "x")));
        assertEquals("[1, x]", Arrays.toString(table.GetRow("name", "z")));

        assertEquals("1,x,;2,y,;3,x,;", table.ToString());
        assertEquals(Arrays.deepToString(table.GetTable()),
                Arrays.deepToString(new DataTable(table.ToString()).GetTable()));

        ContentValues values = table.ToContentValues(1);
        assertEquals(2, values.size());
        assertEquals("2|y", values.getAsString("id") + "|" + values.getAsString("name"));
    }
}
