/*
 * Holds one shared MultiPurposeHelper, built with 9, as a constant.
 */
package app.threading;

import app.support.MultiPurposeHelper;

public interface QueueKeys {

    MultiPurposeHelper keyQueue = new MultiPurposeHelper(9);

}
