// Stand-in for the host's OCA.OCAdbdll.DbParameterInfo: the description of one query parameter.
package OCA.OCAdbdll;

public final class DbParameterInfo
{
    public int ordinal;
    public String name;
    public String baseName;
    public DbParameterDirection direction;
    public DbValueType dataType;
    public int characterLengthSemantics;
    public int length;
    public int precision;
    public boolean nullable;
    public boolean isInputOutput;
    public boolean isReturnValue;
    public DbValue defaultValue;
    public boolean isActive;
    public boolean isUniqueKey;
    public short numericScale;
    public boolean isFixedPrecisionAndScale;
    public boolean isSearchable;
    public boolean isAutoincrement;

    public DbParameterInfo(int ordinal, String name, String baseName, DbParameterDirection direction,
                           DbValueType dataType, int characterLengthSemantics, int length, int precision,
                           boolean nullable, boolean isInputOutput, boolean isReturnValue, DbValue defaultValue,
                           boolean isActive, boolean isUniqueKey, short numericScale,
                           boolean isFixedPrecisionAndScale, boolean isSearchable, boolean isAutoincrement)
    {
        this.ordinal = ordinal;
        this.name = name;
        this.baseName = baseName;
        this.direction = direction;
        this.dataType = dataType;
        this.characterLengthSemantics = characterLengthSemantics;
        this.length = length;
        this.precision = precision;
        this.nullable = nullable;
        this.isInputOutput = isInputOutput;
        this.isReturnValue = isReturnValue;
        this.defaultValue = defaultValue;
        this.isActive = isActive;
        this.isUniqueKey = isUniqueKey;
        this.numericScale = numericScale;
        this.isFixedPrecisionAndScale = isFixedPrecisionAndScale;
        this.isSearchable = isSearchable;
        this.isAutoincrement = isAutoincrement;
    }
}
