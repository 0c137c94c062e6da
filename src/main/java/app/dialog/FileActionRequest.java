/*
 * Event carrying a store or cancel choice, a file name and a target fragment.
 */
package app.dialog;

public final class FileActionRequest {
    
    // 1=STORE, 2=CANCEL
    public int actionType;
    
    public String fileName;
    public String target;
}
