// Stand-in for the host's CORBA Any: holds one value and its kind.
package com.dranetor.thirdparty.org.omg.CORBA;

/**
 * Unlike a CORBA Any, which carries a TypeCode that type() returns, this one keeps only a kind
 * name; as in CORBA, extracting any other kind than the last one inserted throws BAD_OPERATION.
 */
public class Any
{
    private String kind;
    private Object value;

    private void insert(String inKind, Object inValue)
    {
        kind = inKind;
        value = inValue;
    }

    private Object extract(String wanted)
    {
        if (!wanted.equals(kind))
            throw new BAD_OPERATION("Any holds " + kind + ", not " + wanted);
        return value;
    }

    public void insert_char(char v) { insert("char", Character.valueOf(v)); }
    public void insert_short(short v) { insert("short", Short.valueOf(v)); }
    public void insert_ushort(short v) { insert("ushort", Short.valueOf(v)); }
    public void insert_long(int v) { insert("long", Integer.valueOf(v)); }
    public void insert_ulong(int v) { insert("ulong", Integer.valueOf(v)); }
    public void insert_longlong(long v) { insert("longlong", Long.valueOf(v)); }
    public void insert_ulonglong(long v) { insert("ulonglong", Long.valueOf(v)); }
    public void insert_float(float v) { insert("float", Float.valueOf(v)); }
    public void insert_double(double v) { insert("double", Double.valueOf(v)); }
    public void insert_boolean(boolean v) { insert("boolean", Boolean.valueOf(v)); }
    public void insert_wstring(String v) { insert("wstring", v); }

    public char extract_char() { return ((Character) extract("char")).charValue(); }
    public short extract_short() { return ((Short) extract("short")).shortValue(); }
    public short extract_ushort() { return ((Short) extract("ushort")).shortValue(); }
    public int extract_long() { return ((Integer) extract("long")).intValue(); }
    public int extract_ulong() { return ((Integer) extract("ulong")).intValue(); }
    public long extract_longlong() { return ((Long) extract("longlong")).longValue(); }
    public long extract_ulonglong() { return ((Long) extract("ulonglong")).longValue(); }
    public float extract_float() { return ((Float) extract("float")).floatValue(); }
    public double extract_double() { return ((Double) extract("double")).doubleValue(); }
    public boolean extract_boolean() { return ((Boolean) extract("boolean")).booleanValue(); }
    public String extract_wstring() { return (String) extract("wstring"); }
}
