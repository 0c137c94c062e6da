// Stand-in for Firebase's ComponentFactory (com.google.firebase:firebase-components, which no
// registry here serves), under the name the in-tree dynamic-links copies use: only the member they call.
package components;

public interface InstanceFactory {
    /** Builds the component, taking what it depends on from the container. */
    Object create(Container container);
}
