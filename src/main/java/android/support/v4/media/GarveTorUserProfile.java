package android.support.v4.media;

import garvetor.FetchUserDataTask;

/**
 * The GarveTor user's profile data, read by FetchUserDataTask from GetGarveTorUserData
 * (user_data) and kept on the service registry for the profile screen.
 */
public final class GarveTorUserProfile {
    /** The task that read it. */
    public final FetchUserDataTask task;
    /** address_city: the municipality code. */
    public String b;
    /** company */
    public String c;
    /** first_name */
    public String d;
    /** last_name */
    public String e;
    /** mobile */
    public String f;
    /** nick_name */
    public String g;
    /** description */
    public String h;

    public GarveTorUserProfile(FetchUserDataTask task) {
        this.task = task;
    }
}
