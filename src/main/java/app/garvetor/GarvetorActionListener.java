/*
 * Callbacks for each action on a trail: details, delete, open, share, sign-up and withdrawal.
 */
package app.garvetor;

import tours.Trail;

public interface GarvetorActionListener {
    void onDetailsRequested(Trail obj);

    void onDeleteRequested(Trail obj);

    void onOpenRequested(Trail obj);

    void onShareRequested(Trail obj);

    void onSignupRequested(Trail obj);

    void onWithdrawRequested(Trail obj);
}
