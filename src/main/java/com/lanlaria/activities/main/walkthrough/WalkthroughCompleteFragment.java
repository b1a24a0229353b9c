/*
 * Final walkthrough page that inflates layout_5. Its button calls finish() on getActivity().
 */
package com.lanlaria.activities.main.walkthrough;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanlaria.R;

public class WalkthroughCompleteFragment extends BaseWalkthroughFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_5,container,false);
        // The generated binding connects bottoneFine to btnFineClick; no other view on this page
        // is bound.
        setUnbinder(ButterKnife.bind(this, v));
        return v;
    }

    @OnClick
    void btnFineClick() {
        getActivity().finish();
    }
}
