// Stand-in for the Google Drive API of Play services (com.google.android.gms.drive), which Maven Central does not
// serve and which needs a Google account and the Play services APK: the client connects to a plain Drive on this
// machine, a folder for each Google account of the device under target/services/drive/ (DriveFolder's files, kept
// there between starts), where files are created, listed newest first and read back; a call made while the client
// is not connected reports API_NOT_CONNECTED, as the real API does.
package com.google.android.gms.drive;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.File;
import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

public final class Drive {
    public static final Api.ClientKey<DriveClient> CLIENT_KEY = new Api.ClientKey<>();

    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("Drive.API",
            new Api.AbstractClientBuilder<DriveClient, Api.ApiOptions.NoOptions>() {
                @Override
                public DriveClient buildClient(Context context, Looper looper, ClientSettings settings,
                                               Api.ApiOptions.NoOptions options,
                                               GoogleApiClient.ConnectionCallbacks connectedListener,
                                               GoogleApiClient.OnConnectionFailedListener failedListener) {
                    Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
                    Account account = accounts.length > 0 ? accounts[0] : settings.getAccountOrDefault();
                    return new DriveClient(looper, connectedListener, new File(FOLDERS, account.name));
                }
            }, CLIENT_KEY);

    /** The Drive's files on this machine, beside Prosody's data (stubs/services.sh): a folder for each account. */
    static final File FOLDERS = new File("target/services/drive");

    public static final DriveApi DriveApi = new DriveApi();

    private Drive() {
    }

    /**
     * The Drive service client of the device's Google account (the app names none: the first, as the account picker
     * would offer it; with none, the client's default account): connecting succeeds, and the service is there as soon
     * as asked for, each reported on the GoogleApiClient's handler thread as the client requires.
     */
    static final class DriveClient implements Api.Client {
        private final Handler handler;
        private final GoogleApiClient.ConnectionCallbacks connectedListener;
        /** The account's folder. */
        final File folder;
        private volatile boolean connecting;
        private volatile boolean connected;

        DriveClient(Looper looper, GoogleApiClient.ConnectionCallbacks connectedListener, File folder) {
            handler = new Handler(looper);
            this.connectedListener = connectedListener;
            this.folder = folder;
        }

        @Override
        public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            connecting = true;
            handler.post(() -> {
                connecting = false;
                connected = true;
                callbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
            });
        }

        @Override
        public void disconnect() {
            connecting = false;
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            return connecting;
        }

        @Override
        public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
            // the service is the Drive on this machine, there at once
            handler.post(() -> connectedListener.onConnected(null));
        }

        @Override
        public boolean requiresSignIn() {
            return false;
        }

        @Override
        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
            callbacks.onSignOutComplete();
        }

        @Override
        public boolean requiresAccount() {
            return false;
        }

        @Override
        public boolean requiresGooglePlayServices() {
            return false;
        }

        @Override
        public boolean providesSignIn() {
            return false;
        }

        @Override
        public Intent getSignInIntent() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
            writer.append(prefix).append("Drive stand-in client, connected: ").append(String.valueOf(connected)).println();
        }

        @Override
        public IBinder getServiceBrokerBinder() {
            return null;
        }

        @Override
        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }

        @Override
        public String getEndpointPackageName() {
            return "com.google.android.gms";
        }

        @Override
        public int getMinApkVersion() {
            return 0;
        }

        @Override
        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }
    }
}
