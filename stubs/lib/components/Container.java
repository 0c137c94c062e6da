// Stand-in for Firebase's ComponentContainer (com.google.firebase:firebase-components, which no
// registry here serves), under the name the in-tree dynamic-links copies use: only the member they call.
package components;

public interface Container {
    /** The instance registered for the given class. */
    Object get(Class type);
}
