package com.dranetor.data.xml;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * One record: the names and values of its fields, in order.
 */
public class Record
{
    private List names = new ArrayList();
    private List values = new ArrayList();

    public void addField(String name, Object value)
    {
        DriverResources.logger.debug("Entering  Record.addField()");
        names.add(name);
        values.add(value);
        DriverResources.logger.debug("Exiting  Record.addField()");
    }

    /**
     * Get the values of the fields whose names are keys of the map, in the record's order.
     */
    public List getRecordData(Hashtable paramFieldNameMap)
    {
        DriverResources.logger.debug("Entering  Record.getRecordData()");
        List data = new ArrayList();
        for (int index = 0; index < names.size(); index++)
        {
            if (paramFieldNameMap.containsKey(names.get(index)))
                data.add(values.get(index));
        }
        DriverResources.logger.debug("Exiting  Record.getRecordData()");
        return data;
    }
}
