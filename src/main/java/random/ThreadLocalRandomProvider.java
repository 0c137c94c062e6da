package random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import w7.e_2;

public final class ThreadLocalRandomProvider extends i8.a_2 {
    @Override
    public final Random a() {
        // The generator belongs to the calling thread; don't hand it to another thread.
        ThreadLocalRandom current = ThreadLocalRandom.current();
        e_2.g(current, "current()");
        return current;
    }
}
