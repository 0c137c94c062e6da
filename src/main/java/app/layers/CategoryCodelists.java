package app.layers;

import java.util.ArrayList;
import java.util.HashMap;

import app.map.layers.MapLayerHelper;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.model.metadata.MetadataModel;
import no.soldetec.data.model.metadata.codelist.Codelist;

/**
 * The registry's codelists: the metadata's named codelists (getCodelist, addCodelist) and the
 * category lists of points, routes, tracks and areas (getEntries), which the map layer settings
 * build and this keeps in cache until it is cleared.
 */
public final class CategoryCodelists {
    public final HashMap<String, ArrayList> cache = new HashMap<>();
    public final MetadataModel metadata;

    public CategoryCodelists(MetadataModel metadata) {
        this.metadata = metadata;
    }

    public final ArrayList getEntries(String codelistName) {
        ArrayList entries = cache.get(codelistName);
        if (entries == null) {
            entries = ApplicationController.instance.getServiceRegistry().syncState.getCodelistEntries(codelistName);
            cache.put(codelistName, entries);
        }
        return entries;
    }

    public final Codelist getCodelist(String codelistName) {
        return metadata.getCodelist(codelistName);
    }

    public final void addCodelist(Codelist codelist) {
        metadata.addCodelist(codelist);
    }

    public final boolean hasShape(Form form) {
        return MapLayerHelper.hasShape(form);
    }
}
