package common;

import bratevel.GarvetorProfileFragment;

/**
 * A delayed step posted by a screen. Code 22: the GarveTor profile update has finished without
 * errors, so the profile screen closes (if it is still shown).
 */
public final class DispatchRunnable implements Runnable {
    public final Object owner;
    public final int code;

    public DispatchRunnable(Object owner, int code) {
        this.owner = owner;
        this.code = code;
    }

    @Override
    public void run() {
        switch (code) {
            case 22:
            default: {
                GarvetorProfileFragment fragment = (GarvetorProfileFragment) owner;
                if (fragment.isAdded()) {
                    fragment.cancelAllAndClose();
                }
                break;
            }
        }
    }
}
