/*
 * Receives family-row checkbox toggles and delete taps by row position.
 */
package app.garvetor;

public interface FamilyRowListener {
    void onCheckedChanged(int position, boolean t);
    void onDeleteClicked(int position);
}
