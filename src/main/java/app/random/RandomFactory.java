package app.random;

import platform.VersionInfo;

import random.ThreadLocalRandomProvider;

/*
 * Holds the shared provider and the provider picked for the platform version.
 */
public abstract class RandomFactory {
    public static final SharedRandomProvider defaultProvider = new SharedRandomProvider();
    /**
     * Per-thread provider below version 34, thread-local provider otherwise.
     */
    public static final RandomProvider provider;

    static {
        Integer version = VersionInfo.version;
        // A null version counts as not below 34 and gets the thread-local provider. The choice is
        // made once, when the class loads.
        provider = (version != null && version.intValue() < 34 ? (RandomProvider)(new PerThreadRandomProvider()) : (RandomProvider)(new ThreadLocalRandomProvider()));
    }
}
