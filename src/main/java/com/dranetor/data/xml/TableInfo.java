package com.dranetor.data.xml;

/**
 * The description of a RowSet's table, and of each of its rows.
 */
public class TableInfo
{
}
