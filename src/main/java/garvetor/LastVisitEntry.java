/*
 * One last-visitors row: the visitor's nickname and visit time in milliseconds.
 */
package garvetor;

public final class LastVisitEntry
{
    public String nickName;
    public Long   visitDate;
}
