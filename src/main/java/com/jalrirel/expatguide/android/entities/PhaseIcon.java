/*
 * Picks a phase's drawable resource id from a phase key and two display flags. The constructor
 * resolves the key once into four ids: colour and monochrome artwork, each with a default and a
 * done variant. getIconId then chooses among these four without any further lookup. Phase creates
 * one instance per phase key and passes in its own finished state.
 */
package com.jalrirel.expatguide.android.entities;

import com.jalrirel.expatguide.android.R;

public class PhaseIcon {

        /**
         * Colour variants come first and the monochrome variants follow; all are taken from the
         * generated R class.
         */
        private static final int ICON_RESEARCH_DEFAULT = R.drawable.icon_phase_research_default;
        private static final int ICON_RESEARCH_DONE = R.drawable.icon_phase_research_done;
        private static final int ICON_DECISION_DEFAULT = R.drawable.icon_phase_decision_default;
        private static final int ICON_DECISION_DONE = R.drawable.icon_phase_decision_done;
        private static final int ICON_PREPARATION_DEFAULT = R.drawable.icon_phase_preparation_default;
        private static final int ICON_PREPARATION_DONE = R.drawable.icon_phase_preparation_done;
        private static final int ICON_SETTLE_DEFAULT = R.drawable.icon_phase_settle_default;
        private static final int ICON_SETTLE_DONE = R.drawable.icon_phase_settle_done;

        private static final int ICON_RESEARCH_BLACK_DEFAULT = R.drawable.icon_phase_research_black_default;
        private static final int ICON_RESEARCH_BLACK_DONE = R.drawable.icon_phase_research_black_done;
        private static final int ICON_DECISION_BLACK_DEFAULT = R.drawable.icon_phase_decision_black_default;
        private static final int ICON_DECISION_BLACK_DONE = R.drawable.icon_phase_decision_black_done;
        private static final int ICON_PREPARATION_BLACK_DEFAULT = R.drawable.icon_phase_preparation_black_default;
        private static final int ICON_PREPARATION_BLACK_DONE = R.drawable.icon_phase_preparation_black_done;
        private static final int ICON_SETTLE_BLACK_DEFAULT = R.drawable.icon_phase_settle_black_default;
        private static final int ICON_SETTLE_BLACK_DONE = R.drawable.icon_phase_settle_black_done;

        /**
         * Filled once by the constructor and never changed afterwards.
         */
        private int mIconDefault;
        private int mIconDone;
        private int mIconBlackDefault;
        private int mIconBlackDone;

        /**
         * Switching on a String calls hashCode, so a null key throws NullPointerException. A key
         * that matches none of the four Phase constants leaves every id at 0.
         */
        public PhaseIcon(String phaseKey) {
            switch (phaseKey) {
                case Phase.KEY_RESEARCH:
                    mIconDefault = ICON_RESEARCH_DEFAULT;
                    mIconDone = ICON_RESEARCH_DONE;
                    mIconBlackDefault = ICON_RESEARCH_BLACK_DEFAULT;
                    mIconBlackDone = ICON_RESEARCH_BLACK_DONE;

                    break;
                case Phase.KEY_DECISION:
                    mIconDefault = ICON_DECISION_DEFAULT;
                    mIconDone = ICON_DECISION_DONE;
                    mIconBlackDefault = ICON_DECISION_BLACK_DEFAULT;
                    mIconBlackDone = ICON_DECISION_BLACK_DONE;
                    break;
                case Phase.KEY_PREPARATION:
                    mIconDefault = ICON_PREPARATION_DEFAULT;
                    mIconDone = ICON_PREPARATION_DONE;
                    mIconBlackDefault = ICON_PREPARATION_BLACK_DEFAULT;
                    mIconBlackDone = ICON_PREPARATION_BLACK_DONE;
                    break;
                case Phase.KEY_SETTLE:
                    mIconDefault = ICON_SETTLE_DEFAULT;
                    mIconDone = ICON_SETTLE_DONE;
                    mIconBlackDefault = ICON_SETTLE_BLACK_DEFAULT;
                    mIconBlackDone = ICON_SETTLE_BLACK_DONE;
                    break;
            }
        }

        /**
         * monochrome chooses the artwork set and isFinished the variant. For example, monochrome
         * true with isFinished false returns the black default icon, and false with true returns
         * the coloured done icon.
         */
        public int getIconId(boolean monochrome, boolean isFinished) {
            if (monochrome) {
                return isFinished ? mIconBlackDone : mIconBlackDefault;
            }
            return isFinished ? mIconDone : mIconDefault;
        }
}
