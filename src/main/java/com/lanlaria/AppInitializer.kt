package com.lanlaria

import android.app.Application
import android.content.Context
import android.util.Log
import com.lanlaria.aws.sns.SnsRegistrar
import com.lanlaria.backup.BackupScheduler
import com.lanlaria.base.AppPreferences
import com.lanlaria.contacts.ContactSyncManager
import com.lanlaria.database.RealmManager
import com.lanlaria.delegates.BadgeCounter
import com.lanlaria.helper.CrashReportingHelper
import com.lanlaria.jobs.heartbeat.HeartbeatSender
import com.lanlaria.network.ActivityTracker
import com.lanlaria.network.NetworkManager
import com.lanlaria.service.AppServices
import com.lanlaria.xmpp.XMPPServiceClient

/**
 * Process set-up. init prepares what every entry point needs (preferences, database, REST client,
 * service holder, badges, activity tracking, crash reporting) once per process; init2 also starts
 * the logged-in services (XMPP, push, heartbeat, backups, contact sync); onLoggedIn starts them right after
 * a registration.
 */
object AppInitializer {

    private var context: Context? = null
    private var servicesStarted = false

    @JvmStatic
    fun init(context: Context, caller: String) {
        val appContext = context.applicationContext
        synchronized(this) {
            if (this.context == null) {
                Log.d("App Init", "Initialized by $caller")
                this.context = appContext
                CrashReportingHelper.initCrashReporting(appContext)
                AppPreferences.getInstance().init(appContext)
                NetworkManager.getInstance().init(appContext)
                AppServices.getInstance().init(appContext)
                BadgeCounter.getInstance().init(appContext)
                (appContext as Application).registerActivityLifecycleCallbacks(ActivityTracker.getInstance())
            }
        }
        // Opens the main thread's database once a caller runs on the main thread
        RealmManager.getInstance().initAndGetRealm(appContext, true)
    }

    @JvmStatic
    fun init2(context: Context, caller: String) {
        init(context, caller)
        if (AppPreferences.getInstance().isLoggedIn) {
            startServices()
        }
    }

    @JvmStatic
    fun getContext(): Context {
        return context!!
    }

    @JvmStatic
    fun onLoggedIn() {
        startServices()
    }

    private fun startServices() {
        synchronized(this) {
            if (servicesStarted) return
            servicesStarted = true
        }
        val appContext = getContext()
        XMPPServiceClient.getInstance(appContext).runPendingTasks()
        SnsRegistrar.getInstance().init(appContext)
        HeartbeatSender.schedule(appContext)
        if (!BackupScheduler.isScheduled(appContext)) {
            val prefs = AppPreferences.getInstance()
            BackupScheduler.schedule(appContext, prefs.backupFrequency, prefs.backupWifi)
        }
        ContactSyncManager.getInstance(appContext).requestSync(false)
    }
}
