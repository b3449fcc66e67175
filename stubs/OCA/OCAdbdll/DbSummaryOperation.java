// Stand-in for the host's OCA.OCAdbdll.DbSummaryOperation.
package OCA.OCAdbdll;

public enum DbSummaryOperation
{
    NoOp
}
