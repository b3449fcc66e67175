// Stand-in for the host's OCA.OCAdbdll.datum_value: an IDL union of one value, tagged by col_type.
package OCA.OCAdbdll;

public final class datum_value
{
    private col_type discriminator = col_type.ct_null;
    private Object value = Boolean.TRUE;

    public col_type discriminator()
    {
        return discriminator;
    }

    private void set(col_type branch, Object branchValue)
    {
        discriminator = branch;
        value = branchValue;
    }

    public void _null(boolean v) { set(col_type.ct_null, Boolean.valueOf(v)); }
    public void text(String v) { set(col_type.ct_string, v); }
    public void bool(boolean v) { set(col_type.ct_bool, Boolean.valueOf(v)); }
    public void blob(byte[] v) { set(col_type.ct_blob, v); }
    public void number(double v) { set(col_type.ct_number, Double.valueOf(v)); }
    public void s32(int v) { set(col_type.ct_s32, Integer.valueOf(v)); }
    public void s16(short v) { set(col_type.ct_s16, Short.valueOf(v)); }
    public void datetime(datetime_value v) { set(col_type.ct_datetime, v); }
    public void date(datetime_value v) { set(col_type.ct_date, v); }
    public void time(datetime_value v) { set(col_type.ct_time, v); }

    /**
     * These readers do not check the discriminator, so reading a branch of another Java type
     * throws ClassCastException, and date(), time() and datetime() read one another's values,
     * whereas IDL-mapped unions throw BAD_OPERATION.
     */
    public String text() { return (String) value; }
    public boolean bool() { return ((Boolean) value).booleanValue(); }
    public byte[] blob() { return (byte[]) value; }
    public double number() { return ((Double) value).doubleValue(); }
    public int s32() { return ((Integer) value).intValue(); }
    public short s16() { return ((Short) value).shortValue(); }
    public datetime_value datetime() { return (datetime_value) value; }
    public datetime_value date() { return (datetime_value) value; }
    public datetime_value time() { return (datetime_value) value; }
}
