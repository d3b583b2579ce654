package org.dalnonix.twmanager;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAdapterView;

/**
 * Host setting: Robolectric's own spinner shadow reports a selection at once and without its
 * view; with this one Android's code runs, which reports it with the selected view on layout.
 */
@Implements(AbsSpinner.class)
public class AndroidSpinnerSelection extends ShadowAdapterView {
}
