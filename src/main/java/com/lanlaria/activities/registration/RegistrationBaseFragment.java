/*
 * Base for the registration step fragments. It gives them access to the host RegistrationActivity
 * and its shared RegistrationData, plus forward and back navigation. Each fragment keeps links to
 * its previous and next steps; these are created lazily by the createNextFragment and
 * createPreviousFragment hooks the first time they are needed and reused after that. It also
 * offers an error dialog for verification failures that is shown only while the activity is alive.
 */
package com.lanlaria.activities.registration;

import com.lanlaria.R;
import com.lanlaria.activities.common.base.BaseFragment;
import com.lanlaria.helper.AlertDialogHelper;

public abstract class RegistrationBaseFragment extends BaseFragment {

    protected RegistrationBaseFragment previousFragment = null;
    protected RegistrationBaseFragment nextFragment = null;


    /**
     * previousFragment may be null; navigateToPrevious then asks createPreviousFragment for one.
     */
    public RegistrationBaseFragment(RegistrationBaseFragment previousFragment) {
        this.previousFragment = previousFragment;
    }

    public RegistrationBaseFragment() {
        this(null);
    }

    protected final RegistrationActivity getRegistrationActivity() {
        // Throws ClassCastException if getActivity() is not a RegistrationActivity.
        return ((RegistrationActivity) getActivity());
    }

    protected final RegistrationData getRegistrationData() {
        return ((RegistrationActivity) getActivity()).getRegistrationData();
    }


    /**
     * Can be called from API callbacks, so the dialog is posted to the UI thread. It is skipped
     * when the fragment is detached or the activity is finishing.
     */
    void showVerificationError() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(() -> AlertDialogHelper.showMessage(
                    R.string.verificatoerrore, getActivity()));
        }
    }

    protected void navigateToNext() {
        // A null result from createNextFragment means there is no next step, and nothing is shown.
        if (nextFragment == null) {
            nextFragment = createNextFragment();
        }

        if (nextFragment != null)
            getRegistrationActivity().showFragment(nextFragment);
    }

    protected void navigateToPrevious() {
        if (previousFragment == null) {
            previousFragment = createPreviousFragment();
        }

        if (previousFragment != null)
            getRegistrationActivity().showPreviousFragment(previousFragment);
    }

    /**
     * By default there is no previous step, so navigateToPrevious does nothing unless a subclass
     * overrides this or a previous fragment was passed to the constructor.
     */
    protected RegistrationBaseFragment createPreviousFragment() {
        return null;
    }

    protected abstract RegistrationBaseFragment createNextFragment();
}
