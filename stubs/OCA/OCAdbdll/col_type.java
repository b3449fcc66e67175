// Stand-in for the host's OCA.OCAdbdll.col_type: the branches of a datum_value.
package OCA.OCAdbdll;

public enum col_type
{
    ct_null, ct_string, ct_bool, ct_blob, ct_number, ct_s32, ct_s16, ct_datetime, ct_date, ct_time
}
