/*
 * Plain holder for one row of the live_point_services table, filled by LivePointServiceDao.
 */
package app.storage2;

public final class LivePointService {
    public long id;
    public String name;
    public String description;
    public String uri;
    public long autoRefreshTime;
    public long timeOfRefresh;
}
