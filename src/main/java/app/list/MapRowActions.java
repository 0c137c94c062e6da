/*
 * Lists the events a map row reports, each by adapter position: delete, check change, load area,
 * select and show details.
 */
package app.list;

public interface MapRowActions {
    void onDeleteItem(int position);

    void onItemCheckedChanged(int position, boolean checked);

    void onLoadArea(int position);

    void onSelectItem(int position);

    void onShowDetails(int position);
}
