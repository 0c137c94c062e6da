package executor;

import com.bumptech.glide.load.engine.executor.GlideExecutor;

/**
 * How the threads of a Glide executor run their work: strictMode makes any network access on
 * them fatal, strategy decides what an uncaught throwable does.
 */
public final class ExecutorConfig {
    public final boolean strictMode;
    public final GlideExecutor.UncaughtThrowableStrategy strategy;

    public ExecutorConfig(boolean strictMode, GlideExecutor.UncaughtThrowableStrategy strategy) {
        this.strictMode = strictMode;
        this.strategy = strategy;
    }
}
