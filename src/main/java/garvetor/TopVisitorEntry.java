/*
 * One top-visitors row: the visitor's nickname and visit count.
 */
package garvetor;

public final class TopVisitorEntry
{
    public String nickName;
    public int    visits;
}
