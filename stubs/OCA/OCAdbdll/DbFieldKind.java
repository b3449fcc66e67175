// Stand-in for the host's OCA.OCAdbdll.DbFieldKind.
package OCA.OCAdbdll;

public enum DbFieldKind
{
    DbFieldKind_Database
}
