/*
 * Event carrying a type code and record id, with an optional label and shape; the four-argument
 * constructor chains to the two-argument one, which leaves label and shape null.
 */
package app.category;

import no.soldetec.data.model.metadata.Form;

public final class FormEvent {
    public final int type;
    public final long recordId;
    public String label = null;
    public Form.Shape shape = null;

    public FormEvent(int type, long recordId) {
        this.type = type;
        this.recordId = recordId;
    }

    public FormEvent(int type, String label, Form.Shape shape, long recordId) {
        this(type, recordId);
        this.label = label;
        this.shape = shape;
    }
}
