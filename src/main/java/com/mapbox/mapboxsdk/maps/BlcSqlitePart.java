/*
 * Public strings naming a source database, its table and x, y, z and data columns, plus a target
 * database and table.
 */
package com.mapbox.mapboxsdk.maps;

public class BlcSqlitePart
{
    //from
    public String from_dbpath;
    public String from_tablename;
    public String from_xcol;
    public String from_ycol;
    public String from_zcol;
    public String from_datacol;
    //to
    public String to_dbpath;
    public String to_tablename;
}
