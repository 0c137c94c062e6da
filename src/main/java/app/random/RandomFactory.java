package app.random;

import random.ThreadLocalRandomProvider;

/*
 * Holds the shared provider and the provider picked for the platform version.
 */
public abstract class RandomFactory {
    public static final kotlin.internal.jdk8.JDK8PlatformImplementations defaultProvider = new kotlin.internal.jdk8.JDK8PlatformImplementations();
    /**
     * Per-thread provider below version 34, thread-local provider otherwise.
     */
    public static final kotlin.random.AbstractPlatformRandom provider;

    static {
        Integer version = android.os.Build.VERSION.SDK_INT;
        // A null version counts as not below 34 and gets the thread-local provider. The choice is
        // made once, when the class loads.
        provider = (version != null && version.intValue() < 34 ? (kotlin.random.AbstractPlatformRandom)(new PerThreadRandomProvider()) : (kotlin.random.AbstractPlatformRandom)(new ThreadLocalRandomProvider()));
    }
}
