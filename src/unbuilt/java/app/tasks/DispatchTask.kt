/*
 * Runs one deferred action chosen by kind against target. It returns that action's result, or
 * UnitValue.INSTANCE for actions that run only for their effect. The branches map a status to an
 * index, open or build databases, attach a saved-state observer, build a share-provider authority,
 * enqueue a work chain and reset scheduled work. The remaining branches delegate to helpers or to
 * a nested provider. Target must be the type that the chosen branch casts to.
 */
package app.tasks

import android.app.job.JobScheduler
import android.content.Context
import android.database.sqlite.SQLiteOpenHelper
import android.os.Build
import androidx.lifecycle.N_2
import androidx.lifecycle.Z_2
import app.activity.ComponentHost
import app.activity.HostDispatcher
import app.bridge.ChannelAdapter
import app.camera.CameraController
import app.errors.UnexpectedValueException
import app.functions.Provider
import app.host.HostActivity
import app.jobs.JobSchedulers
import app.jobs.SystemJobs
import app.monitor.CameraInfo
import app.result.UnitValue
import app.room.RoomBlock
import app.roomutil.DatabaseCalls
import app.savedstate.AttachObserver
import app.savedstate.StateOwner
import app.share.ShareHelper
import app.sqlite.DatabaseOpenHelper
import app.sqlite.LazyOpenHelper
import app.support.ReferenceHolder
import app.workimpl.SchedulerRunner
import app.workimpl.WorkChain
import app.workimpl.WorkManagerCore
import app.workutil.ChainEnqueuer
import io.sentry.flutter.SafeReplayRecorderCallbacks
import io.sentry.flutter.SentryFlutterPlugin
import java.io.File

/**
 * Deferred action whose behaviour is selected by [kind]; [target] is the object it acts on.
 */
class DispatchTask(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
) : Provider {

    override fun invoke(): Any? {
        return when (kind) {
            // Ordinals 0 to 3 come back as the same Int, and any other ordinal throws
            // UnexpectedValueException.
            0 -> when ((target as StatusHolder).status().ordinal) {
                0 -> 0
                1 -> 1
                2 -> 2
                3 -> 3
                else -> throw UnexpectedValueException()
            }
            1 -> (target as ChannelAdapter).openDatabase(":memory:")
            2 -> {
                val owner = target as StateOwner
                owner.k().a(AttachObserver(0, owner))
                UnitValue.INSTANCE
            }
            3 -> {
                val config = target as LazyOpenHelper
                val helper: SQLiteOpenHelper
                // The no-backup path needs both a name and the flag. A null name always takes the
                // else branch and is passed through as null.
                if (config.name != null && config.useNoBackupDirectory) {
                    // Keep the database file out of backups.
                    val noBackupFilesDir = config.context.noBackupFilesDir
                    // For example, the name app.db places the file at noBackupFilesDir/app.db and
                    // passes it on as an absolute path.
                    val absolutePath = File(noBackupFilesDir, config.name).absolutePath
                    helper = DatabaseOpenHelper(
                        config.context,
                        absolutePath,
                        ReferenceHolder(6),
                        config.callback,
                        config.allowDataLossOnRecovery,
                    )
                } else {
                    helper = DatabaseOpenHelper(
                        config.context,
                        config.name,
                        ReferenceHolder(6),
                        config.callback,
                        config.allowDataLossOnRecovery,
                    )
                }
                // The setting is applied before the helper is returned, so callers get it already
                // configured.
                helper.setWriteAheadLoggingEnabled(config.writeAheadLoggingEnabled)
                helper
            }
            4 -> N_2.e(target as Z_2)
            5 -> HostDispatcher(target as ComponentHost)
            6 -> SentryFlutterPlugin.b(target as SafeReplayRecorderCallbacks)
            7 -> ((target as CameraController).info as CameraInfo).query(34)
            8 -> {
                val share = target as ShareHelper
                val activity = share.activity as HostActivity?
                (activity ?: share.context as Context).packageName + ".flutter.share_provider"
            }
            9 -> {
                val chain = target as WorkChain
                ChainEnqueuer.enqueue(chain)
                UnitValue.INSTANCE
            }
            10 -> {
                val workManager = target as WorkManagerCore
                val context = workManager.context
                // On API 34 and above, all jobs are first cancelled through the scheduler from
                // JobSchedulers, before the per-job loop below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    JobSchedulers.get(context).cancelAll()
                }
                // Looks up the system JobScheduler, which may be null. The pending jobs read
                // through it are then cancelled one by one by id.
                val jobScheduler = context.getSystemService("jobscheduler") as JobScheduler?
                val jobs = SystemJobs.getPendingJobs(context, jobScheduler)
                // A null or empty job list skips the cancellation loop.
                if (jobs != null && !jobs.isEmpty()) {
                    for (info in jobs) {
                        SystemJobs.cancelJob(jobScheduler, info.id)
                    }
                }
                val database = workManager.database
                val workSpecs = database.w()
                // The database block runs as a blocking call, and the schedulers run over the same
                // database only after it returns.
                DatabaseCalls.performBlocking(workSpecs.db, false, true, RoomBlock(25))
                SchedulerRunner.schedule(workManager.configuration, database, workManager.schedulers)
                UnitValue.INSTANCE
            }
            else -> {
                (target as Provider).invoke()
                // The nested provider's own result is discarded, and this branch returns
                // UnitValue.INSTANCE.
                UnitValue.INSTANCE
            }
        }
    }
}
