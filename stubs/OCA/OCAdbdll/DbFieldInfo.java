// Stand-in for the host's OCA.OCAdbdll.DbFieldInfo: the description of one result field.
package OCA.OCAdbdll;

public final class DbFieldInfo
{
    public int table;
    public String procName;
    public DbFieldKind kind;
    public String name;
    public String formula;
    public DbSummaryOperation summaryOperation;
    public String summaryField;
    public DbValueType dataType;
    public int length;
    public int attributes;
    public int precision;

    public DbFieldInfo(int table, String procName, DbFieldKind kind, String name, String formula,
                       DbSummaryOperation summaryOperation, String summaryField, DbValueType dataType,
                       int length, int attributes, int precision)
    {
        this.table = table;
        this.procName = procName;
        this.kind = kind;
        this.name = name;
        this.formula = formula;
        this.summaryOperation = summaryOperation;
        this.summaryField = summaryField;
        this.dataType = dataType;
        this.length = length;
        this.attributes = attributes;
        this.precision = precision;
    }
}
