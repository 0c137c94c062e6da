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
    public String municipalityCode;
    /** company */
    public String company;
    /** first_name */
    public String firstName;
    /** last_name */
    public String lastName;
    /** mobile */
    public String mobile;
    /** nick_name */
    public String nickName;
    /** description */
    public String description;

    public GarveTorUserProfile(FetchUserDataTask task) {
        this.task = task;
    }
}
