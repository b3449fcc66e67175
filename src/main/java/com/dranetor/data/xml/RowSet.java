/*
 * Holds row entries, each kept as a TableInfo, under one TableInfo supplied at construction, along
 * with an integer flags value that callers set and read. Rows keep their insertion order and are
 * fetched by position.
 */
package com.dranetor.data.xml;

import java.util.ArrayList;
import java.util.List;

public class RowSet {
    private TableInfo tableInfo;
    private List rows;
    /**
     * Starts at 0 and is only stored and returned here; nothing in this class reads its bits.
     */
    private int flags = 0;
    
    public RowSet(TableInfo tfi) {
        DriverResources.logger.debug("Entering  RowSet.RowSet()");
        this.tableInfo = tfi;
        rows = new ArrayList();
        DriverResources.logger.debug("Exiting  RowSet.RowSet()");
    }
    
    public void addRow(TableInfo dr) {
        DriverResources.logger.debug("Entering  RowSet.add()");
        rows.add(dr);
        DriverResources.logger.debug("Exiting  RowSet.add()");
    }

    public TableInfo getTableInfo() {
        DriverResources.logger.debug("Entering  RowSet.getTableInfo()");
        DriverResources.logger.debug("Exiting  RowSet.getTableInfo()");
        return tableInfo;
    }

    public int size() {
        DriverResources.logger.debug("Entering  RowSet.size()");
        DriverResources.logger.debug("Exiting  RowSet.size()");
        return rows.size();
    }

    public TableInfo getRow(int index) {
        DriverResources.logger.debug("Entering  RowSet.get()");
        DriverResources.logger.debug("Exiting  RowSet.get()");
        // Both log calls run before the lookup, so an index outside 0 to size()-1 throws after the
        // exit message is logged.
        return (TableInfo)rows.get(index);
    }
    
    public int getFlags() {
        return flags;
    }
    
    public void setFlags(int in_flags) {
        flags = in_flags;
    }
}
