/*
 * Exercises DoctorDB's Area and Doctor tables directly. Before each test, three areas and three
 * doctors are inserted, with locations "0","0", "0.0","0.0" and real coordinates. The tests show
 * that only the text "0" counts as unlocated and that a changed doctor is held out of the lists
 * until reset. They also show how duplicate inserts, delete and Upgrade behave.
 */
package com.dornetia.DoctorLocation;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.dornetia.DoctorLocation.Class.DataTable;
import com.dornetia.DoctorLocation.Database.DoctorDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DoctorDBTest {

    private final DoctorDB db = new DoctorDB(RuntimeEnvironment.getApplication());

    /** Inserts rows the way home_Home's sync does: a DataTable with DoctorDB's header, row by row. */
    private void insert(String table, String[] header, String rows) {
        // SetHeader swaps the default field names for DoctorDB's column names, so each
        // ContentValues key matches a column. It needs exactly as many names as the rows have
        // fields.
        DataTable data = new DataTable(rows);
        data.SetHeader(header);
        for (int i = 0; i < data.GetRowCount(); i++)
            db.InsertRow(table, data.ToContentValues(i));
    }

    private static String codes(Cursor cursor) {
        return Arrays.toString(new DataTable(cursor).GetField(0));
    }

    @Before
    public void fill() {
        insert("Area", DoctorDB.AreaHeader, "A1,Area A1;A2,Area A2;A3,Area A3");
        insert("Doctor", DoctorDB.DoctorHeader,
                "D1,Adam,A1,GP,GP,0,0;D2,Basil,A2,GP,GP,0.0,0.0;D3,Carla,A3,GP,GP,30.1,31.2");
    }

    @Test
    public void zeroIsUnlocated_zeroPointZeroIsLocated() {
        // A1's doctor has "0" and is listed for setting. A2's "0.0" puts it with A3 among the
        // located areas.
        assertEquals("[A1]", codes(db.getAreas()));
        assertEquals("[A2, A3]", codes(db.getAreaUpdate()));
        assertEquals("[D1]", codes(db.getDoctorByArea("A1")));
        assertEquals("[]", codes(db.getDoctorByArea("A2")));
        assertEquals("[D2]", codes(db.getDoctorByAreaUpdate("A2")));
    }

    @Test
    public void updatedDoctorsArePendingUntilReset() {
        // Setting D1 to "0","0" still marks it changed, and a changed doctor drops out of
        // getDoctorByArea.
        db.UpdateDoctorloc("D1", "0", "0");
        assertEquals("[D1]", codes(db.getUpdatedDoctors()));
        assertEquals("[]", codes(db.getDoctorByArea("A1")));
        db.UpdateDoctorloc("D3", "29.9", "31.1");
        assertEquals("D3,Carla,A3,GP,GP,29.9,31.1,;", new DataTable(db.getDoctor("D3")).ToString());

        // After reset, each doctor returns to whichever list its stored latitude selects.
        db.ResetDoctor("D1");
        db.ResetDoctor("D3");
        assertEquals("[]", codes(db.getUpdatedDoctors()));
        assertEquals("[D1]", codes(db.getDoctorByArea("A1")));
        assertEquals("[D3]", codes(db.getDoctorByAreaUpdate("A3")));
    }

    @Test
    public void duplicateKeepsTheFirstRow_deleteAndUpgradeRemoveRows() {
        // A second insert with code D1 leaves the first row unchanged.
        insert("Doctor", DoctorDB.DoctorHeader, "D1,Other,A2,GP,GP,1,1");
        assertEquals("D1,Adam,A1,GP,GP,0,0,;", new DataTable(db.getDoctor("D1")).ToString());

        db.DeleteDoctor("D1");
        assertEquals(0, new DataTable(db.getDoctor("D1")).GetRowCount());
        assertEquals("[D2, D3]", codes(db.getReadableDatabase().rawQuery("select DoctorCode from Doctor", null)));

        db.Upgrade();
        assertEquals(0, new DataTable(db.getReadableDatabase().rawQuery("select * from Doctor", null)).GetRowCount());
        assertEquals(0, new DataTable(db.getReadableDatabase().rawQuery("select * from Area", null)).GetRowCount());
    }
}
