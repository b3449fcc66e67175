/*
 * Collects Record objects in insertion order and turns them into a list of per-record field lists.
 * Records come in one at a time through add or in bulk through addAll; getAllRecordData then asks
 * each record for its data using the caller's field-name map.
 */
package com.dranetor.data.xml;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class RecordSet
{
    /**
     * Created empty in the constructor and never replaced; getRecords returns this same list, so
     * changes made through it show here.
     */
    private List records;

    public RecordSet()
    {
        DriverResources.logger.debug("Entering  RecordSet.RecordSet()");
        records = new ArrayList();
        DriverResources.logger.debug("Exiting  RecordSet.RecordSet()");
    }

    public void add(Record rd)
    {
        DriverResources.logger.debug("Entering  RecordSet.add()");
        records.add(rd);
        DriverResources.logger.debug("Exiting  RecordSet.add()");
    }

    public void addAll(RecordSet rs)
    {
        DriverResources.logger.debug("Entering  RecordSet.add(RecordSet rs)");
        // Appends the other set's records after the current ones in their order; both sets then
        // hold the same Record objects.
        for(int i=0;i<rs.records.size();i++)
            records.add(rs.records.get(i));
        DriverResources.logger.debug("Exiting  RecordSet.add(RecordSet rs)");
    }



    public Record getRecord(int index)
    {
        DriverResources.logger.debug("Entering  RecordSet.get()");
        DriverResources.logger.debug("Exiting  RecordSet.get()");
        // Both log calls run before the lookup, so an out-of-range index throws after the exit
        // message is logged.
        return (Record)records.get(index);
    }

    public List getRecords()
    {
        DriverResources.logger.debug("Entering  RecordSet.getRecords()");
        DriverResources.logger.debug("Exiting  RecordSet.getRecords()");
        return records;
    }

    public int size()
    {
        DriverResources.logger.debug("Entering  RecordSet.size()");
        DriverResources.logger.debug("Exiting  RecordSet.size()");
        return records.size();
    }

    public List getAllRecordData(Hashtable paramFieldNameMap)
    {
        DriverResources.logger.debug("Entering  RecordSet.getAllRecordData()");
        int recNum = records.size();
        List recordsData = new ArrayList(recNum);
        for (int index = 0; index < recNum; index++)
        {
            Record record = (Record)records.get(index);
            List fields = record.getRecordData(paramFieldNameMap);
            // Records yielding no fields are dropped, so three records with one empty result give
            // two entries.
            if (fields.size()>0)
            {
                recordsData.add(fields);
            }
        }
        DriverResources.logger.debug("Exiting  RecordSet.getAllRecordData()");
        return recordsData;
    }
}
