/*
 * Event posted after a server delete, carrying its type, name, shape and form id; rowId stays -1
 * unless the five-argument constructor sets it.
 */
package app.category;

import no.soldetec.data.model.metadata.Form;

public final class ServerDeleteEvent {
    public final Form.Shape shape;
    public final String name;
    public final int type;
    public final Long formId;
    public long rowId = -1;

    public ServerDeleteEvent(int type, String name, Form.Shape shape, Long formId) {
        this.type = type;
        this.name = name;
        this.shape = shape;
        this.formId = formId;
    }

    public ServerDeleteEvent(int type, String name, Form.Shape shape, Long formId, long rowId) {
        this(type, name, shape, formId);
        this.rowId = rowId;
    }
}
