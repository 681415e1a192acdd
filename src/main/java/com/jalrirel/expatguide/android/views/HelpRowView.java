/*
 * A row with a switch that shows and changes whether a Help item is hidden. bind sets the switch
 * from the Help and then installs a listener. The listener forwards user toggles to whatever
 * OnHelpActionListener was registered through setOnActionListener.
 */
package com.jalrirel.expatguide.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.jalrirel.expatguide.android.DataManager;
import com.jalrirel.expatguide.android.R;
import com.jalrirel.expatguide.android.entities.Help;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.rowview_help)
public class HelpRowView extends LinearLayout {
    @ViewById(R.id.switch_help)
    CompoundButton switchHelp;

    private OnHelpActionListener mOnActionListener;
    @Bean
    DataManager dataManager;

    public HelpRowView(Context context) {
        super(context);
        init();
    }

    public HelpRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * The argument must be a Help, or the cast throws ClassCastException.
     */
    public void bind(final Object object) {
        Help help = (Help) object;

        // A checked switch means help is shown, the opposite of isHidden. The listener of an
        // earlier bind is dropped first, so this state is not reported as a change.
        switchHelp.setOnCheckedChangeListener(null);
        switchHelp.setChecked(!help.isHidden());

        // mOnActionListener is read when the switch changes, not when bind runs.
        // setOnActionListener therefore works before or after bind, and with no listener set,
        // toggles are silently dropped.
        switchHelp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mOnActionListener != null) {
                    mOnActionListener.onChanged(isChecked);
                }
            }
        });
    }


    /**
     * Replaces any earlier listener. Passing null stops forwarding.
     */
    public void setOnActionListener(OnHelpActionListener onActionListener) {
        mOnActionListener = onActionListener;
    }

    /**
     * isChecked true means the user wants the help shown, and false means hidden.
     */
    public static interface OnHelpActionListener {
        public void onChanged(boolean isChecked);
    }

}
