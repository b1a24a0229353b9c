/*
 * Shows the app's version on the info settings screen and opens web pages when one of its links is
 * tapped. onCreateView inflates the layout, binds views and fills the version label; onDestroyView
 * releases the bindings.
 */
package com.lanlaria.activities.settings;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanlaria.R;

public class InfoSettingsFragment extends Fragment {

    @BindView(R.id.version)
    TextView versionText;
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_info, container, false);
        unbinder = ButterKnife.bind(this, view);
        try {
            // Looks up this package's own info with no extra flags; any failure is printed and the
            // label keeps its layout text. For versionName 2.1 and versionCode 21 the label reads
            // the versione string followed by " 2.1 (21)".
            PackageInfo packageInfo = getContext().getPackageManager()
                    .getPackageInfo(getContext().getPackageName(), 0);
            String version = packageInfo.versionName;
            int versionCodePo = packageInfo.versionCode;
            versionText.setText(getString(R.string.versione) + " " + version + " (" +
                    versionCodePo + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick
    void link1Click() {
        openUrl("http://www.socialapp.example/termini");
    }

    @OnClick
    void link2Click() {
        openUrl("http://www.socialapp.example");
    }

    @OnClick
    void link3Click() {
        openUrl("http://www.socialapp.example");
    }

    private void openUrl(String url) {
        // startActivity throws ActivityNotFoundException when no installed app handles ACTION_VIEW
        // for the parsed address.
        startActivity(new Intent(
                Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
