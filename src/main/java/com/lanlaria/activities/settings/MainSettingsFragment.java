/*
 * Builds the main settings screen: a list of setting rows that open sub-screens or run actions,
 * plus the user's name, status and profile picture. onCreate fills settingItems and the adapter,
 * whose click callback dispatches on each item's id; onCreateView binds views and attaches that
 * adapter. Tapping the picture starts an image pick, and the result goes through a square UCrop
 * crop into a local file. uploadAvatar sends that file to S3, and on completion UploadListener
 * reports the new public URL to the server and stores it in preferences. avatarPath is the state
 * shared between the upload and its listener.
 */
package com.lanlaria.activities.settings;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.lanlaria.R;
import com.lanlaria.base.AppPreferences;
import com.lanlaria.base.adapter.ValueCallback;
import com.lanlaria.base.util.FileStorage;
import com.lanlaria.base.util.ImageUtils;
import com.lanlaria.aws.s3.S3Clients;
import com.lanlaria.response.ResponseCallback;
import com.lanlaria.database.RealmManager;
import com.lanlaria.delegates.BadgeCounter;
import com.lanlaria.helper.AlertDialogHelper;
import com.lanlaria.helper.InviteHelper;
import com.lanlaria.helper.UserConfigHelper;
import com.lanlaria.network.NetworkManager;
import com.lanlaria.views.CircularTextAwesome;
import com.yalantis.ucrop.UCrop;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainSettingsFragment extends Fragment {

    /**
     * Created once in onCreate and reattached in each onCreateView, so the rows survive the view
     * being destroyed and rebuilt.
     */
    protected SettingsAdapter adapter;
    @BindView(R.id.view_settingslist)
    RecyclerView settListView;
    @BindView(R.id.chat_image)
    CircleImageView imageProfile;
    @BindView(R.id.textuser)
    TextView textuser;
    @BindView(R.id.textstatus)
    TextView textstatus;
    /**
     * Set by Builder. A fragment made without it (SettingsActivity's, or one the framework made
     * again) takes its activity when that is a FragmentNavigator. When this is null, navigateTo
     * does nothing.
     */
    private FragmentNavigator parentListener = null;
    private List<SettingItem> settingItems = new ArrayList<>();
    /**
     * Obtained in onCreate from S3Clients; uploadAvatar uses it, so it must be set before any crop
     * result arrives.
     */
    private TransferUtility transferUtility;
    private Unbinder unbinder;
    /**
     * Object key of the last upload, set by uploadAvatar and read by UploadListener when a
     * transfer completes, so the two share it through the fragment.
     */
    private String avatarPath = "";

    public MainSettingsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        transferUtility = S3Clients.getTransferUtility(getContext());
        // The null check keeps a navigator already set by Builder, since build() assigns the field
        // before the framework calls onCreate.
        if (parentListener == null && getActivity() instanceof FragmentNavigator) {
            parentListener = (FragmentNavigator) getActivity();
        }

        // The last argument is the id checked in the click switch. Id 7 is unused, so the
        // ids are not list positions, and ids must stay unique and match the switch cases.
        settingItems.add(new SettingItem(R.string.fa_user, R.color.settings1,
                R.string.profile, false, 0));
        settingItems.add(new SettingItem(R.string.fa_comment_o, R.color
                .settings2, R.string.chat, false, 1));

        // Rows with the divider flag true, here ids 2 and 6, show both separator views; the rest
        // hide them.
        settingItems.add(new SettingItem(R.string.fa_dot_circle_o, R.color
                .settings3, R.string.notifications, true, 2));

        settingItems.add(new SettingItem(R.string.fa_map_marker, R.color
                .settings4, R.string.pings, false, 3));

        settingItems.add(new SettingItem(R.string.fa_users, R.color
                .settings5, R.string.contatti, false, 4));

        settingItems.add(new SettingItem(R.string.fa_calendar, R.color.settings6,
                R.string.events, false, 5));

        settingItems.add(new SettingItem(R.string.fa_wifi, R.color
                .settings7, R.string.data_usage, true, 6));

        settingItems.add(new SettingItem(R.string.fa_info, R.color
                .settings8, R.string.info, false, 8));

        settingItems.add(new SettingItem(R.string.fa_share_alt, R.color
                .settings9, R.string.tell_friend, false, 9));

        settingItems.add(new SettingItem(R.string.fa_cloud_upload, R.color
                .settings10, R.string.backup_app, false, 10));

        settingItems.add(new SettingItem(R.string.fa_cog, R.color
                .settings11, R.string.ripristino, false, 11));

        // The adapter keeps this same list object, so later changes to settingItems appear after
        // refreshAdapter().
        this.adapter = new SettingsAdapter(settingItems);

        // Ids with no case here do nothing when tapped. Each navigation case makes a fresh
        // fragment, so state from an earlier visit is not reused.
        adapter.setItemClickListener((item) -> {
            switch (item.getId()) {
                case 0: {
                    navigateTo(new ProfileSettingsFragment());
                    break;
                }
                case 1: {
                    navigateTo(new ChatSettingsFragment());
                    break;
                }
                case 2: {
                    navigateTo(new NotificationSettingsFragment());
                    break;
                }
                case 3: {
                    navigateTo(new PingSettingsFragment());
                    break;
                }
                case 4: {
                    navigateTo(new ContactSettingsFragment());
                    break;
                }
                case 5: {
                    navigateTo(new EventSettingsFragment());
                    break;
                }
                case 6: {
                    navigateTo(new UseSettingsFragment());
                    break;
                }
                case 8: {
                    navigateTo(new InfoSettingsFragment());
                    break;
                }
                case 9: {
                    // Sharing opens no sub-screen; the context goes straight to InviteHelper.
                    InviteHelper.inviteFriends(getContext());
                    break;
                }
                case 10: {
                    navigateTo(new BackupSettingsFragment());
                    break;
                }
                case 11: {
                    // Resetting needs confirmation. Yes writes default user configs into the Realm
                    // database and recounts the badge total; No just closes the dialog.
                    new AlertDialog.Builder(getContext()).setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(getString(R.string.ripristino)).setMessage(getString(R.string.ripristinodesc)).setPositiveButton(R.string.yes, (DialogInterface dialog, int which) -> {
                        UserConfigHelper.populateDefaults(RealmManager.getDb());
                        BadgeCounter.getInstance().refreshTotal();
                    }).setNegativeButton(R.string.no, null).show();
                    break;
                }
            }
        });
    }

    /**
     * The navigator decides how the fragment is shown; this class never adds or replaces fragments
     * itself.
     */
    private void navigateTo(Fragment fragment) {
        if (parentListener != null) {
            parentListener.showFragment(fragment);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_main,
                container, false);
        unbinder = ButterKnife.bind(this, view);


        // setHasFixedSize tells the RecyclerView that adapter changes do not alter its own size,
        // letting it skip a relayout of itself on updates.
        settListView.setHasFixedSize(true);
        settListView.setLayoutManager(new LinearLayoutManager(getContext()));

        settListView.setAdapter(adapter);

        // A non-empty stored picture URL only acts as a flag here: the image itself is read from
        // the local profile_pic file, not downloaded.
        if (!AppPreferences.getInstance().getProfilePicture().isEmpty()) {
            loadProfilePicture();
        }
        textuser.setText(AppPreferences.getInstance().getUsername());
        String userstatus = AppPreferences.getInstance().getUserStatus();
        // A null or empty status falls back to the default_status string for display only; the
        // preference is not changed.
        if (userstatus == null || userstatus.isEmpty()) {
            userstatus = getString(R.string.default_status);
        }
        textstatus.setText(userstatus);

        refreshAdapter();

        return view;
    }

    @OnClick
    void openGallery() {
        // Started on the activity, not the fragment, with request code 101. The result therefore
        // reaches the activity's onActivityResult first, and reaches this fragment's handler only
        // if the activity forwards it.
        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setType("image/*");
        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
        getActivity().startActivityForResult(Intent.createChooser(photoPickerIntent, getString(R
                .string
                .select_picture)), 101);

    }

    public void refreshAdapter() {

        adapter.notifyDataSetChanged();
    }

    private void loadProfilePicture() {
        try {

            // The same profile_pic_<uuid>.jpg path is the crop destination in onActivityResult and
            // the upload source, so all three refer to one file.
            File pp = new File(FileStorage.getDirectory(4), "profile_pic_"
                    + AppPreferences.getInstance().getUserUuid() + ".jpg");
            // Decoded against a 200 by 200 bound. If the file is missing, the stack trace is
            // printed and the image view keeps whatever it showed.
            Bitmap muser = ImageUtils.decodeStream(new FileInputStream(pp), 200, 200, 0);
            imageProfile.setImageBitmap(muser);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent
            dataimg) {
        // The picture flow has two steps. Request 101 returns the picked image and starts UCrop,
        // whose result comes back with request 69 and is shown and uploaded. Cancelled results do
        // nothing, except for request 100.
        if (resultCode == Activity.RESULT_OK) {
            ContentResolver cr = getContext().getContentResolver();
            // 69 is the request code of the UCrop crop screen
            if (requestCode == 69) {
                Bitmap bitmapimg;
                try {
                    // The cropped image is decoded from UCrop's output URI for display, while the
                    // upload sends the file at the local path, which is where the crop was asked
                    // to write.
                    bitmapimg = ImageUtils.decodeUri(cr, UCrop.getOutput(dataimg),
                            200, 200);

                    imageProfile.setImageBitmap(bitmapimg);
                    File pp = new File(FileStorage.getDirectory(4), "profile_pic_"
                            + AppPreferences.getInstance().getUserUuid() + ".jpg");
                    uploadAvatar(pp);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestCode == 101) {
                // A missing result intent leaves nothing to crop.
                if (dataimg == null) {
                    return;
                }

                // Crop screen styling: a 2 by 1 grid, a circular dimmed overlay matching the round
                // avatar view, and primary colours for the toolbar and status bar.
                UCrop.Options options = new UCrop.Options();
                options.setCropGridColor(ContextCompat.getColor(getContext(), R.color
                        .colorPrimary));
                options.setCropGridColumnCount(2);
                options.setCropGridRowCount(1);
                options.setCircleDimmedLayer(true);
                options.setToolbarColor(ContextCompat.getColor(getContext(), R.color
                        .colorPrimary));
                options.setStatusBarColor(ContextCompat.getColor(getContext(), R.color
                        .colorPrimary));
                options.setActiveWidgetColor(ContextCompat.getColor(getContext(), R.color
                        .colorPrimary));
                options.setToolbarWidgetColor(ContextCompat.getColor(getContext(), R.color
                        .white));
                options.setToolbarTitle(getString(R.string.modificafoto));
                File photo = new File(FileStorage.getDirectory(4),
                        "profile_pic_" + AppPreferences.getInstance()
                                .getUserUuid() + ".jpg");
                // Forces a square crop of at most 200 by 200 pixels into the profile_pic file.
                // UCrop is started from the activity, so its result also arrives at the activity.
                UCrop.of(Uri.parse(dataimg.getData().toString
                        ()), Uri.parse
                        (photo
                                .getAbsolutePath
                                        ())).withAspectRatio(1, 1)
                        .withMaxResultSize(200, 200)
                        .withOptions(options)
                        .start(getActivity());

            }
        } else if (requestCode == 100) {
            // A non-OK result for request 100 closes the host activity.
            getActivity().finish();
        }

    }

    private void uploadAvatar(File photo) {
        // With no file there is no upload and no progress indicator is shown.
        if (!photo.exists()) {
            return;
        }
        // Example: user id 42 and uuid ab12 give the key public/42/profile_pic_ab12.jpg, which
        // UploadListener appends to the bucket URL.
        avatarPath = "public/" + AppPreferences.getInstance().getUserId() +
                "/" + photo.getName();

        // Uploaded with a public-read ACL, so the URL built on completion can be read without
        // credentials.
        TransferObserver observer = transferUtility.upload("example-userfiles-bucket",
                avatarPath, photo, new ObjectMetadata(),
                CannedAccessControlList.PublicRead
        );

        // UploadListener's FAILED branch hides the progress indicator shown next.
        observer.setTransferListener(new UploadListener());
        NetworkManager.getInstance().showProgress(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view bindings; the adapter and item list stay with the fragment.
        unbinder.unbind();
    }

    /**
     * Creates a fragment with its navigator set. build() throws IllegalStateException until
     * setParent() has been given a non-null navigator.
     */
    public static class Builder {

        private FragmentNavigator parent;

        public MainSettingsFragment.Builder setParent(FragmentNavigator parent) {
            this.parent = parent;
            return this;
        }

        public MainSettingsFragment build() {
            if (parent == null) {
                throw new IllegalStateException("use setParent() first!");
            }

            MainSettingsFragment settingsFragment = new MainSettingsFragment();
            settingsFragment.parentListener = parent;

            return settingsFragment;
        }
    }

    private class SettingViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private CircularTextAwesome iconView;
        private View separatorView;
        private View separatorBottomView;

        /**
         * The casts throw ClassCastException if row_settings declares other view types for these
         * ids, and findViewById yields null if an id is missing.
         */
        SettingViewHolder(View itemView) {
            super(itemView);
            this.nameText = (TextView) itemView.findViewById(R.id
                    .namesett);
            this.iconView = (CircularTextAwesome) itemView.findViewById(R.id
                    .icon);
            this.separatorView = itemView.findViewById(R.id
                    .separator);
            separatorBottomView = itemView.findViewById(R.id
                    .separatorbottom);
        }
    }

    /**
     * Reads rows from the shared settingItems list and reports taps through clickCallback, which
     * onCreate sets right after construction.
     */
    private class SettingsAdapter extends RecyclerView.Adapter<SettingViewHolder> {

        private List<SettingItem> items;
        private ValueCallback<SettingItem> clickCallback;

        SettingsAdapter(List<SettingItem> items) {
            this.items = items;
        }

        void setItemClickListener(ValueCallback<SettingItem> callback) {
            this.clickCallback = callback;
        }

        @Override
        public SettingViewHolder onCreateViewHolder(
                ViewGroup parent,
                int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_settings, parent, false);

            return new SettingViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SettingViewHolder holder, int position) {

            final SettingItem item = items.get(position);

            holder.nameText.setText(item.getTitle());
            holder.iconView.setText(item.getIconRes());
            // The colour resource is resolved against the fragment's context at bind time, so
            // binding needs the fragment attached.
            holder.iconView.setBackgroundColor(ContextCompat.getColor(getContext(), item.getColorRes()));
            holder.separatorView.setVisibility(item.isDividerVisible() ? View
                    .VISIBLE : View.GONE);
            holder.separatorBottomView.setVisibility(item.isDividerVisible() ?
                    View
                            .VISIBLE : View.GONE);

            // The lambda captures this row's item, so a recycled holder reports whichever item it
            // was last bound to. The same listener goes on the row and on its two child views, so
            // a tap on any of them reaches the callback.
            View.OnClickListener l = view -> clickCallback.accept(item);

            holder.itemView.setOnClickListener(l);
            holder.nameText.setOnClickListener(l);
            holder.iconView.setOnClickListener(l);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

    }

    /**
     * Non-static so the constructor can call the fragment's getString. The title is resolved once,
     * at construction, so the fragment must be attached then.
     */
    private class SettingItem {

        int iconRes;
        String title;
        int colorRes;
        Boolean showDivider;
        int id;

        SettingItem(int icon,
                    int bgColor,
                    int name, Boolean divider, int _id) {
            this.iconRes = icon;
            this.title = getString(name);
            this.colorRes = bgColor;
            this.showDivider = divider;
            this.id = _id;
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getTitle() {
            return title;
        }

        public int getColorRes() {
            return colorRes;
        }

        public Boolean isDividerVisible() {
            return showDivider;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Reacts to the avatar transfer. Progress is only logged, and only the COMPLETED and FAILED
     * states change anything.
     */
    private class UploadListener implements TransferListener {

        @Override
        public void onError(int id, Exception e) {
            Log.e("Socialapp S3", "Error during upload: " + id, e);
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long
                bytesTotal) {
            Log.d("Socialapp S3", String.format("onProgressChanged: %d, total: " +
                    "%d, current: %d", id, bytesTotal, bytesCurrent)
            );
        }

        @Override
        public void onStateChanged(int id, TransferState newState) {
            if (newState == TransferState.COMPLETED) {
                // Built from avatarPath as it stands when the transfer completes.
                String avatarUrl = "https://s3.amazonaws.com/example-userfiles-bucket/" + avatarPath;

                Map<String, String> params = new HashMap<>();
                params.put("name", AppPreferences.getInstance().getUsername());
                params.put("status", AppPreferences.getInstance().getUserStatus());
                params.put("url_picture", avatarUrl);

                // Tells the server the new picture URL, sending the current name and status
                // alongside it.
                NetworkManager.getInstance().request("https://api.socialapp.example/public/api/user/changename",
                        1,
                        params,
                        true,
                        new ResponseCallback((success) -> {
                            // On success the URL is saved and the picture is reloaded from the
                            // local file; on failure the preference keeps its old value.
                            if (success) {
                                AppPreferences.getInstance()
                                        .setProfilePicture(avatarUrl)
                                        .commit();
                                loadProfilePicture();
                            } else {
                                AlertDialogHelper
                                        .showError(getActivity());
                            }
                        }));
            } else if (newState == TransferState.FAILED) {
                // A failed transfer hides the progress indicator and shows the generic error
                // dialog; the server is not contacted.
                NetworkManager.getInstance().hideProgress();
                AlertDialogHelper.showError(getActivity());
            }
        }
    }

}
