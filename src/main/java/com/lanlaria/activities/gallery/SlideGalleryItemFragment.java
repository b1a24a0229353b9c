/*
 * Base page for the gallery. It reads its item from the "OBJECT" argument, and
 * SlideGalleryActivity calls its show and hide hooks as pages change.
 */
package com.lanlaria.activities.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lanlaria.model.LiveObject;

import org.parceler.Parcels;

public class SlideGalleryItemFragment extends Fragment {
    protected LiveObject liveObject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        liveObject = Parcels.unwrap(getArguments().getParcelable("OBJECT"));
    }

    /**
     * Does nothing when the fragment is detached or the activity is already finishing.
     */
    protected void advanceToNextPage() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            ((SlideGalleryActivity) getActivity()).showNextOrFinish();
        }
    }

    public void onPageShown() {

    }

    public void onPageHidden() {

    }
}
