/*
 * Holds tabular data as a two-dimensional String array, with a parallel list of column names. It
 * is built either by splitting a delimited string into rows and then fields, or by copying every
 * row of a database Cursor. Column names default to field0, field1 and so on; the Cursor
 * constructor replaces them with the real column names. Rows and columns can then be read by index
 * or by header name, written back out as a delimited string, or turned into ContentValues. A
 * failed parse sets error and replaces Table with a 1x1 array holding that message, while rowCount
 * and fieldCount may keep their parsed values.
 */
package com.dornetia.DoctorLocation.Class;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

public class DataTable {
    private int rowCount = 0;
    private int fieldCount = 0;
    private String[][] Table;
    /**
     * Holds the literal text "null" until a constructor catches a failure.
     */
    private String error="null";
    private ArrayList<String> header;
    public DataTable(String s){

        try {
            // Example: "a,b;c,d" gives rows ["a,b","c,d"], so rowCount is 2, and the first row
            // gives fieldCount 2. String.split drops trailing empty strings, so "a,b;" yields one
            // row.
            String[] rows = s.split(";");
            SetRowCount(rows.length);

            try {
                // The field count comes only from the first row. A later row with fewer fields
                // throws inside the loop and ends as "cant split fields"; extra fields in a later
                // row are dropped.
                String[] sArray = rows[0].split(",");
                SetFieldCount(sArray.length);
                header = new ArrayList<String>();
                for(int i = 0; i< fieldCount;i++)
                {
                    header.add(i,"field"+i);
                }
                header.trimToSize();
                Table = new String[GetRowCount()][GetFieldCount()];
                for (int i = 0; i < rowCount; i++) {
                    for (int j = 0; j < fieldCount; j++) {
                         // Each row is split again for every field, and each cell is trimmed of
                         // surrounding whitespace.
                         Table[i][j] = rows[i].split(",")[j].trim();
                    }
                }
            } catch (Exception ex) {
                error = "cant split fields";
                Table = new String[1][1];
                Table[0][0] = error;
            }
        }
        catch(Exception ex){
            error = "cant split rows";
            Table = new String[1][1];
            Table[0][0] = error;
        }
    }
    /**
     * Both separators go to String.split, so they are regular expressions; characters such as "|"
     * or "." must be escaped to be split on literally.
     */
    public DataTable(String s,String RowSeparator, String FieldSeparator){
        try {
            String[] rows = s.split(RowSeparator);
            SetRowCount(rows.length);

            try {

                String[] sArray = rows[0].split(FieldSeparator);
                SetFieldCount(sArray.length);
                header = new ArrayList<String>();
                for(int i = 0; i< fieldCount;i++)
                {
                    header.add(i,"field"+i);
                }
                Table = new String[GetRowCount()][GetFieldCount()];
                for (int i = 0; i < rowCount; i++) {
                    for (int j = 0; j < fieldCount; j++) {
                        Table[i][j] = rows[i].split(FieldSeparator)[j].trim();
                    }
                }
            } catch (Exception ex) {
                error = "cant split fields";
                Table = new String[1][1];
                Table[0][0] = error;
            }
        }
        catch(Exception ex){
            error = "cant split rows";
            Table = new String[1][1];
            Table[0][0] = error;
        }
    }
    /**
     * Copies every row of the cursor as strings, with the header taken from the cursor's column
     * names.
     */
    public DataTable(Cursor cursor){

            try {
                SetRowCount(cursor.getCount());

                try {
                    SetFieldCount(cursor.getColumnCount());
                    header = new ArrayList<String>();
                    for(int i = 0; i< fieldCount;i++)
                    {
                        header.add(i,"field"+i);
                    }
                    // getColumnNames has the same length as the field0… list just built, so
                    // SetHeader accepts it and replaces every name.
                    SetHeader(cursor.getColumnNames());
                    header.trimToSize();
                    Table = new String[GetRowCount()][GetFieldCount()];
                    // Each row is stored at the cursor's own position. On an empty cursor,
                    // isAfterLast is already true, so the loop is skipped. The cursor is left past
                    // its last row and is not closed here.
                    cursor.moveToFirst();
                    while(!cursor.isAfterLast()){
                        for (int j = 0; j < fieldCount; j++) {
                            Table[cursor.getPosition()][j] = cursor.getString(j);
                        }
                        cursor.moveToNext();
                    }
                } catch (Exception ex) {
                    error = "cant split fields";
                    Table = new String[1][1];
                    Table[0][0] = error;
                }
            }
            catch(Exception ex){
                error = "cant split rows";
                Table = new String[1][1];
                Table[0][0] = error;
            }

    }
    public int GetRowCount()
    {
        return this.rowCount;
    }
    public void  SetRowCount(int rowCount )
    {
        this.rowCount = rowCount;
    }
    public int GetFieldCount()
    {
        return this.fieldCount;
    }
    public void  SetFieldCount(int fieldCount)
    {
        this.fieldCount = fieldCount;
    }
    public String[][] GetTable()
    {
        return this.Table;
    }
    public String GetError()
    {
        return this.error;
    }
//get all headers
    public String[] GetHeader()
    {
        // Returns a new array of the current header names.
        String[] strA = new String[header.size()];
        return header.toArray(strA);
    }
//get indexed header
   public String GetHeader(int index){
        return header.get(index);
    }
//fill header
    public void SetHeader(String[] strA) {
        // An array whose length differs from the column count is ignored without any signal to the
        // caller.
        if(strA.length!=header.size())
        {return;}
        else{
            for (int i = 0; i < header.size(); i++)
            {
                header.set(i,strA[i]);
            }
        }
    }
//set at index
    public  void SetHeader(int index, String newName){
        // An out-of-range index throws inside the try and is silently ignored.
        try
        {
            header.set(index,newName);
        }
        catch(Exception ex)
        {}
    }
//set by value
    public  void SetHeader(String oldName,String newName){
        try
        {
            // indexOf gives -1 for an unknown name, which makes set throw, and that is swallowed.
            // Only the first column with a matching name is renamed.
            header.set(header.indexOf(oldName),newName);
        }
        catch(Exception ex)
        {}
    }
//get row
    public String[] GetRow(int indexedRow){
        String[] data = new String[GetFieldCount()];
      for(int j = 0; j<fieldCount;j++)
      {
          data[j] = Table[indexedRow][j];
      }
        return data;
    }
//get row by field value
    public String[] GetRow(String field, String value){
        // Scans every row and keeps the last row whose cell equals value. If no row matches, row 0
        // is returned. An unknown field name gives index -1 and throws.
        int index = header.indexOf(field);
        int row = 0;
        for(int i = 0; i<rowCount;i++)
        {
            if(Table[i][index].equals(value))
            {row = i;}
        }
        String[] data = new String[GetFieldCount()];
        for(int j = 0; j<fieldCount;j++)
        {
            data[j] = Table[row][j];
        }
        return data;
    }
//get field
    public String[] GetField(int index){
        String[] data = new String[GetRowCount()];
        for(int j = 0; j<rowCount;j++)
        {
            // An index outside 0..fieldCount-1 throws ArrayIndexOutOfBoundsException to the
            // caller.
            data[j] = Table[j][index];
        }
        return data;
    }
//get field by header name
    public String[] GetField(String name){
        // An unknown name gives index -1, so reading the first row throws.
        int index = header.indexOf(name);
        String[] data = new String[GetRowCount()];
        for(int j = 0; j<rowCount;j++)
        {
            data[j] = Table[j][index];
        }
        return data;
    }
//tostring default style
    public String ToString()
    {
        // Every cell is followed by a comma and every row by a semicolon. For example, a,b / c,d
        // becomes "a,b,;c,d,;". Parsing that with the first constructor gives the same 2x2 table
        // back, because split drops the trailing empty pieces.
        String result = "";
        for(int i=0;i<GetRowCount();i++) {
            for(int j=0; j<GetFieldCount();j++){
                result+=Table[i][j]+",";
            }
            result+= ";";
        }
        return result;
    }
//tostring on user defind
    public String ToString(String  RowSeparator,String FieldSeparator)
    {
        // Separators are appended literally here, unlike the constructor, where they are treated
        // as regular expressions.
        String result = "";
        for(int i=0;i<GetRowCount();i++) {
            for(int j=0; j<GetFieldCount();j++){
                result+=Table[i][j]+FieldSeparator;
            }
            result+= RowSeparator;
        }
        return result;
    }
//convert to ContentValues
    public ContentValues ToContentValues(int row){
        // Keys are the header names, so a Cursor-built table maps back to its column names, while
        // a parsed table uses field0, field1 and so on.
        ContentValues cv = new ContentValues();
        for(int i=0; i<GetFieldCount();i++)
        {
            cv.put(header.get(i),Table[row][i]);
        }
        return cv;
    }
}
