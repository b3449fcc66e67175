/*
 * Exercises the record containers. RecordSet gathers Record objects from single adds and from
 * other sets, and returns one data list per record for a table of asked field names. RowSet keeps
 * a table description together with its rows and a flags value.
 */
package com.dranetor.data.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;

public class RecordSetTest
{
    /**
     * Builds a record with the fields id and then name, in that order.
     */
    private static Record record(Object id, Object name)
    {
        Record record = new Record();
        record.addField("id", id);
        record.addField("name", name);
        return record;
    }

    @Test
    public void collectsTheDataOfTheAskedFields()
    {
        RecordSet first = new RecordSet();
        Record one = record("1", "Chai");
        first.add(one);
        RecordSet second = new RecordSet();
        second.add(record("2", "Tea"));
        first.addAll(second);
        assertEquals(2, first.size());
        assertSame(one, first.getRecord(0));
        assertEquals(2, first.getRecords().size());

        // Only the keys of the table decide which fields are read. With just name asked for, each
        // record yields a one-element list.
        Hashtable names = new Hashtable();
        names.put("name", "p1");
        assertEquals(Arrays.asList(Arrays.asList("Chai"), Arrays.asList("Tea")), first.getAllRecordData(names));
        names.put("id", "p2");
        // With both keys present, the test expects id before name, which matches the order the
        // fields were added to the record.
        assertEquals(Arrays.asList("1", "Chai"), first.getAllRecordData(names).get(0));
        names.clear();
        names.put("other", "p3");
        // A table that names no field of the records yields an empty outer list, not a list of
        // empty rows.
        assertEquals(0, first.getAllRecordData(names).size());
    }

    @Test
    public void holdsRowsWithTheirTable()
    {
        TableInfo table = new TableInfo();
        RowSet rows = new RowSet(table);
        TableInfo row = new TableInfo();
        rows.addRow(row);
        rows.setFlags(3);
        assertSame(table, rows.getTableInfo());
        assertSame(row, rows.getRow(0));
        assertEquals(1, rows.size());
        assertEquals(3, rows.getFlags());
    }
}
