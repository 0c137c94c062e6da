package app.callbacks;

import app.category.CategoryItem;
import app.selection.AlertDialogWrapper;
import app.selection.DialogAction;
import app.selection.SelectionCallback;
import app.storage2.RegistrationsDao;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.ui.fragments.MyDataCategoryFragment;
import registration.RegistrationsModel;

/**
 * Deletes a category once its delete dialog is confirmed: the objects of the category (with their
 * images), then the category's row in the category table. The category list is then read again.
 */
public final class DeleteCategoryCallback implements SelectionCallback {
    public final MyDataCategoryFragment fragment;
    public final CategoryItem item;
    // The category table and its form.
    public final RegistrationsDao dao;
    public final Form categoryForm;

    public DeleteCategoryCallback(MyDataCategoryFragment fragment, CategoryItem item, RegistrationsDao dao, Form categoryForm) {
        this.fragment = fragment;
        this.item = item;
        this.dao = dao;
        this.categoryForm = categoryForm;
    }

    @Override
    public void onSelectionChanged(AlertDialogWrapper dialog, DialogAction action) {
        RegistrationsModel.getInstance().deleteByCode(fragment.form.getTableName(), item.code, false);
        dao.deleteWhere("code = " + item.code);
        // The category entries are cached per category table; they are read again without it.
        ApplicationController.instance.getServiceRegistry().codelists.cache.remove(fragment.categoryTableName);
        fragment.loadCategories();
    }
}
