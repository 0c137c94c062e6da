/*
 * Holds one shared MultiPurposeHelper, built with 11, as a constant.
 */
package app.threading;

import app.support.MultiPurposeHelper;

public interface FlagKeys {

    MultiPurposeHelper flagKey = new MultiPurposeHelper(11);

}
