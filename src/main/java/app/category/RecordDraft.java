/*
 * Mutable holder for a record's form, texts, code, sync style, flags, parent link, count limits,
 * timestamps and shape id, with no logic. Boxed fields start as null and the two long timestamps
 * start at 0.
 */
package app.category;

import app.sync.SyncState;
import no.soldetec.data.model.metadata.Form;

public final class RecordDraft {
    public Form form;
    public String title;
    public String description;
    public String code;
    public SyncState style;
    public Boolean visible;
    public Boolean editable;
    public Boolean selectable;
    public Boolean deletable;
    public Long parentId;
    public Integer minCount;
    public Integer maxCount;
    public long createdDate;
    public long updatedDate;
    public Long shapeId;
}
