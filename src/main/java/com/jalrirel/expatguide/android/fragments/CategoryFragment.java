/*
 * Dialog that lets the user pick a category, make a new one by typing a name, or clear the pick.
 * Each outcome is handed to the optional ChoiceListener as a Category and then closes the dialog;
 * with no listener set the dialog only closes. Categories are read from and added to the
 * DataManager's shared data list, and the placeholder with key NO_CATEGORY_KEY is hidden from the
 * list but returned by the remove button.
 */
package com.jalrirel.expatguide.android.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrirel.expatguide.android.DataManager;
import com.jalrirel.expatguide.android.R;
import com.jalrirel.expatguide.android.adapter.CustomAdapter;
import com.jalrirel.expatguide.android.entities.Category;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_category)
public class CategoryFragment extends DialogFragment {

    @ViewById(R.id.edit_category)
    EditText editCategory;

    @ViewById(R.id.list_categories)
    ListView listCategories;

    @Bean
    DataManager dataManager;

    @Bean
    CustomAdapter customAdapter;

    /**
     * Listener to detect a choice is made.
     */
    private ChoiceListener mChoiceListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title bar is removed on the dialog before DialogFragment sets its content view,
        // which requestFeature requires.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @AfterViews
    void afterViews() {

        customAdapter.setClassViewExtension("SimpleRowView");

        // Rows are added in the data list's order, skipping the no-category placeholder.
        for (Category category : dataManager.getData().getCategories()) {
            if (!category.getKey().equals("NO_CATEGORY_KEY")) {
                customAdapter.add(category);
            }
        }

        listCategories.setAdapter(customAdapter);

        editCategory.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (v.getText().toString().length() != 0) {

                    // the list length serves as the key of the new category
                    Category category = new Category(String.valueOf(dataManager.getData().getCategories().size()), v.getText().toString());
                    // The new category goes in at index size minus one, ahead of the current last
                    // entry; with four categories it gets key "4", goes to index 3, and the old
                    // last entry moves to index 4.
                    dataManager.getData().getCategories().add(dataManager.getData().getCategories().size() - 1, category);

                    if (mChoiceListener != null) {
                        mChoiceListener.choiceMade(category);
                    }

                    dismiss();

                } else {
                    Toast.makeText(getActivity(), R.string.category_missing_name, Toast.LENGTH_LONG).show();
                }
                // Returning true consumes the editor action in both cases, so an empty name leaves
                // the dialog open with a toast.
                return true;
            }
        });
    }

    @Click(R.id.button_remove)
    void removeButtonClicked() {
        if (mChoiceListener != null) {
            mChoiceListener.choiceMade(dataManager.getData().getCategory("NO_CATEGORY_KEY"));
        }
        dismiss();
    }

    @ItemClick(R.id.list_categories)
    void itemClicked(Object o) {
        if (mChoiceListener != null) {
            mChoiceListener.choiceMade((Category) o);
        }
        dismiss();
    }

    public void setChoiceListener(ChoiceListener choiceListener) {
        mChoiceListener = choiceListener;
    }

    public interface ChoiceListener {
        void choiceMade(Category choice);
    }
}
