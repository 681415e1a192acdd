// Replacement of androidannotations-api 3.3.2's HasViews: since API 26 View.findViewById is final
// and generic, so the generated view classes can only implement it in this generic form.
package org.androidannotations.api.view;

import android.view.View;

public interface HasViews {

    <T extends View> T findViewById(int id);
}
