// Stand-in for the host's OCA.OCAdbdll.DbParameterDirection.
package OCA.OCAdbdll;

public enum DbParameterDirection
{
    InputParameter
}
