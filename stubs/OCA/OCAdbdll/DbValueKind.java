// Stand-in for the host's OCA.OCAdbdll.DbValueKind.
package OCA.OCAdbdll;

public enum DbValueKind
{
    DbSingleValueKind
}
