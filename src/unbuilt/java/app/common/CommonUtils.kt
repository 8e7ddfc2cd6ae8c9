/*
 * Groups unrelated static helpers in the companion of an abstract class whose own members are left
 * to subclasses. They cover notification delegation setup, double bit extraction, byte and stream
 * copying, JSON map writing with Moshi, camera capability checks, channel construction, message
 * handler registration, Handler creation and database transactions. The helpers share no state
 * except the mutable cameraUpdateFactory, which must be assigned before requireCameraUpdateFactory
 * is called. The transaction helpers either run a block directly on a database already inside a
 * transaction, or switch to the database scope's coroutine context.
 */
package app.common

import adapters.FutureResolver
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.camera2.CameraCharacteristics
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.b_2
import android.text.InputType
import android.util.Log
import android.widget.EditText
import app.camera.ViewModelProvider
import camerax.CardStore
import camerax.PigeonCodec
import camerax.ResolutionStrategyApi
import channels.ArrayChannel
import channels.BufferOverflow
import channels.ChannelCapacity
import channels.OverflowChannel
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import compat.CameraAccessFailure
import compat.CameraManagerWrapper
import core.AppComponent
import core.CameraUnavailableError
import coroutines.DeferredValue
import coroutines.withContext
import exif.ExifInputStream
import futures.PendingFuture
import guards.NullChecks
import handler.AsyncHandlers
import ir.dorravo.attribution.r_2
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.i_2
import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.Serializable
import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import logging.Loggers
import maps.CameraUpdateDelegate
import messaging.BinaryMessenger
import notifications.NotificationDelegationRunnable
import room.Database
import room.StatementBlock
import room.TransactionElement
import runner.BlockingRunner
import support.ByteOutput
import app.channel2.ChannelBase
import tasks.TaskCompletionSource
import time.Timestamp
import transaction.BlockingTransaction
import transaction.ContextTransaction
import transaction.PerformTransaction
import verify.ArgumentChecks

abstract class CommonUtils {
  /**
   * Listener registration and the reflective lookups below are abstract, so each subclass supplies
   * them.
   */
  abstract fun addListener(event: String, function: Function1<*, *>): CommonUtils

  abstract fun getInstance(): Any?
  abstract fun getFieldNames(clazz: Class<*>): Array<String>
  abstract fun isSupported(clazz: Class<*>): Boolean
  abstract fun findConstructor(clazz: Class<*>): Constructor<*>?
  abstract fun findMethod(clazz: Class<*>, field: Field): Method?

  companion object {

    @JvmStatic
    fun initNotificationDelegation(context: Context) {
      val pref = b_2.m(context)

      // Returns at once when the proxy_notification_initialized preference is already true in the
      // preferences obtained for context.
      if (pref.getBoolean("proxy_notification_initialized", false)) {
        return
      }

      // Delegation defaults to true when the manifest metadata lacks the key or the package lookup
      // fails, so only an explicit false in metadata disables it.
      val delegationEnabled = try {
        val appContext = context.applicationContext
        val packageManager = appContext.packageManager
        val applicationInfo = packageManager?.getApplicationInfo(
            appContext.packageName, PackageManager.GET_META_DATA)
        if (applicationInfo?.metaData != null &&
            applicationInfo.metaData.containsKey(
                "firebase_messaging_notification_delegation_enabled"
            )
        ) {
          applicationInfo.metaData.getBoolean(
              "firebase_messaging_notification_delegation_enabled"
          )
        } else {
          true
        }
      } catch (e: PackageManager.NameNotFoundException) {
        true
      }

      // On Q and later the setting goes to a runnable with a fresh completion source, and that
      // runnable runs on the calling thread. On earlier versions only a completed task is
      // produced.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        val task = TaskCompletionSource<Void>()
        NotificationDelegationRunnable(3, context, task, delegationEnabled).run()
      } else {
        ChannelBase.completedTask(null)
      }
    }

    /** Returns the significand bits of a finite double, with the implicit leading bit set for normal values. */
    @JvmStatic
    fun getMantissaBits(value: Double): Long {
      // NaN and infinities are rejected here. For example, 1.5 has raw mantissa 0x8000000000000
      // and returns 0x18000000000000, and 1.0 returns 0x10000000000000.
      ArgumentChecks.checkArgument(isFinite(value), "not a normal value")
      val exponent = Math.getExponent(value)
      val bits = value.toRawBits()
      val mantissa = bits and 0x000fffffffffffffL
      // Zero and subnormals both report exponent -1023 and have no implicit bit. Their bits are
      // shifted left one place instead, so 0.0 returns 0.
      if (exponent == Math.getExponent(0.0)) { // zero or subnormal.
        return mantissa shl 1
      } else {
        return mantissa or 0x0010000000000000L
      }
    }

    /** Returns true if the value is finite. */
    @JvmStatic
    fun isFinite(value: Double): Boolean {
      // NaN and infinities report exponent 1024, one above MAX_EXPONENT (1023). Every other value
      // passes, zero and subnormals included.
      return Math.getExponent(value) <= java.lang.Double.MAX_EXPONENT
    }

    @JvmStatic
    fun hasInputType(text: EditText): Boolean {
      // Only TYPE_NULL counts as having no input type; every other class or flag combination
      // returns true.
      return text.inputType != InputType.TYPE_NULL
    }

    @JvmStatic
    fun getRequiredBundle(bundle: Bundle, key: String): Bundle {
      // Throws IllegalArgumentException when the key is absent or holds no Bundle.
      return requireNotNull(bundle.getBundle(key)) {
        "No valid saved state was found for the key '$key'. It may be missing, null, or not of the expected type. " +
            "This can occur if the value was saved with a different type or if the saved state was modified unexpectedly."
      }
    }

    @JvmStatic
    fun startsWith(bytes: ByteArray, other: ByteArray?): Boolean {
      // A null or longer prefix fails, and an empty prefix matches any array. For example, [1,2,3]
      // starts with [1,2] but not with [2].
      return (other != null && bytes.size >= other.size &&
          other.indices.all { i -> bytes[i] == other[i] })
    }

    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
      try {
        // A null closeable does nothing. Runtime exceptions from close are rethrown, while checked
        // exceptions are dropped.
        closeable?.close()
      } catch (ignored: RuntimeException) {
        throw ignored
      } catch (ignored: Exception) {
      }
    }

    @JvmStatic
    fun toLongArray(value: Serializable?): LongArray? {
      // An IntArray is widened into a new LongArray, and a LongArray is returned as the same
      // instance. Anything else, null included, gives null.
      if (value is IntArray) {
        val result = LongArray(value.size)
        for (i in value.indices) result[i] = value[i].toLong()
        return result
      } else if (value is LongArray) {
        return value
      }
      return null
    }

    @JvmStatic
    @Throws(IOException::class)
    fun copyBytes(`in`: ExifInputStream, out: ByteOutput, byteCount: Int) {
      val buffer = ByteArray(8 * 1024)
      var remaining = byteCount
      // Copies exactly byteCount bytes in chunks of at most 8 KiB; 20000 bytes go as 8192, 8192
      // and 3616. A byteCount of zero or less copies nothing.
      while (remaining > 0) {
        val chunk = buffer.size.coerceAtMost(remaining)
        val read = `in`.read(buffer, 0, chunk)
        // A read returning fewer bytes than the chunk throws at once, and chunks already written
        // stay in out.
        if (chunk != read) {
          throw IOException("Failed to copy the given amount of bytes from the inputstream to the output stream.")
        }
        remaining -= chunk
        out.write(buffer, 0, chunk)
      }
    }

    @JvmStatic
    fun writeJsonMap(moshi: Moshi, writer: JsonWriter, map: Map<String, Any?>) {
      // Null values are skipped, so their keys never appear. Nested maps recurse into nested
      // objects, and unsupported types are reported and left out with no key written.
      writer.beginObject()
      for (entry in map) {
        val value = entry.value
        if (value != null) {
          val key = entry.key
          val isString = value is String
          if (isString || value is Boolean || value is Number ||
            value is Long || value is Double || value is Timestamp ||
            value is Map<*, *>
          ) {
            if (value is Map<*, *>) {
              writer.name(key)
              writeJsonMap(moshi, writer, value as Map<String, Any?>)
            } else {
              writer.name(key)
              // The first matching branch writes the value, and a Timestamp is written as the
              // millisecond value from toMillis.
              when (value) {
                is String -> {
                  writer.value(value)
                }

                is Boolean -> {
                  writer.value(value as Boolean?)
                }

                is Number -> {
                  writer.value(value)
                }

                is Long -> {
                  writer.value(value.toLong())
                }

                is Double -> {
                  writer.value(value.toDouble())
                }

                is Timestamp -> {
                  writer.value(value.toMillis())
                }
              }
            }
          } else {
            Loggers.logger.report("Utils", "Unhandled json type found in serializing",
              arrayOf("key" to key, "type" to value.javaClass.canonicalName))
          }
        }
      }
      writer.endObject()
    }

    @JvmStatic
    fun requireCameraUpdateFactory(): CameraUpdateDelegate {
      val factory = cameraUpdateFactory
      // Fails through NullChecks while no factory has been assigned to cameraUpdateFactory.
      NullChecks.checkNotNull(
        factory,
        "CameraUpdateFactory is not initialized"
      )
      return factory!!
    }

    /**
     * Checks whether the specified `camera` has backward-compatible
     * camera hardware.
     *
     * @param camera
     * The specified camera.
     * @param cameraManager
     * The manager used to read the camera characteristics.
     * @return
     * If `true`, the camera has backward-compatible hardware.
     */
    @JvmStatic
    @Throws(AppComponent::class)
    fun isBackwardCompatible(camera: String, cameraManager: CameraManagerWrapper): Boolean {
      // Robolectric camera doesn't hold value for REQUEST_AVAILABLE_CAPABILITIES,
      // return backward compatible here to pass test.
      if ("robolectric" == Build.FINGERPRINT) {
        return true
      }

      try {
        val cameraInfo = cameraManager.getCharacteristics(camera)
        // A missing capabilities array counts as not backward compatible.
        val capability = cameraInfo.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES) as IntArray?
          ?: return false
        for (item in capability) {
          if (item == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE) {
            return true
          }
        }
        return false
      } catch (e: CameraAccessFailure) {
        // Access failures come back wrapped as a CameraUnavailableError inside AppComponent.
        throw AppComponent(CameraUnavailableError(e))
      }
    }

    @JvmStatic
    fun createChannel(
      capacity: Int,
      onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND
    ): ArrayChannel<Any?> {
      // Under SUSPEND, -2 uses the default capacity, 0 gives a zero-capacity ArrayChannel, and
      // other sizes such as 5 pass through. -1 accepts only SUSPEND and becomes one slot that
      // drops the oldest. With any other policy, -2 and 0 both become a one-slot OverflowChannel,
      // so createChannel(0, DROP_OLDEST) keeps one element. Int.MAX_VALUE ignores the policy.
      return when (capacity) {
        // buffered
        -2 -> {
          when (onBufferOverflow) {
            BufferOverflow.SUSPEND -> ArrayChannel(ChannelCapacity.defaultCapacity)
            else -> OverflowChannel(1, onBufferOverflow)
          }
        }
        // conflated
        -1 -> {
          require(onBufferOverflow == BufferOverflow.SUSPEND) {
            "CONFLATED capacity cannot be used with non-default onBufferOverflow"
          }
          OverflowChannel(1, BufferOverflow.DROP_OLDEST)
        }
        // rendezvous
        0 -> {
          when (onBufferOverflow) {
            BufferOverflow.SUSPEND -> ArrayChannel(0)
            else -> OverflowChannel(1, onBufferOverflow)
          }
        }
        // unlimited
        Int.MAX_VALUE -> {
          ArrayChannel(Int.MAX_VALUE)
        }
        else -> {
          when (onBufferOverflow) {
            BufferOverflow.SUSPEND -> ArrayChannel(capacity)
            else -> OverflowChannel(capacity, onBufferOverflow)
          }
        }
      }
    }

    @JvmStatic
    fun toFuture(deferred: DeferredValue<*>): PendingFuture<*> {
      return ChannelBase.getFuture(FutureResolver(5, deferred))
    }


    /**
     * Registers the ResolutionStrategy message handlers on [binaryMessenger],
     * or clears them when [api] is null.
     */
    @JvmStatic
    fun setUpResolutionStrategyMessages(
      binaryMessenger: BinaryMessenger,
      api: ResolutionStrategyApi?
    ) {
      val registrar = api?.pigeonRegistrar
      // When there is no api or registrar, a fresh PigeonCodec is used, so the channels can still
      // be built while their handlers are being cleared.
      val codec = if (registrar != null) registrar.getCodec() else PigeonCodec(0)
      // Each of the four channels gets a CardStore holding the api and an index from 0 to 3, in
      // the order they appear here. A null api removes each handler instead.
      ViewModelProvider(
        binaryMessenger,
        "dev.flutter.pigeon.camera_android_camerax.ResolutionStrategy.pigeon_defaultConstructor",
        codec, null
      ).let {
        if (api != null) {
          it.setMessageHandler(
            CardStore(api, 0)
          )
        } else {
          it.setMessageHandler(null)
        }
      }
      ViewModelProvider(
        binaryMessenger,
        "dev.flutter.pigeon.camera_android_camerax.ResolutionStrategy.highestAvailableStrategy",
        codec, null
      ).let {
        if (api != null) {
          it.setMessageHandler(
            CardStore(api, 1)
          )
        } else {
          it.setMessageHandler(null)
        }
      }
      ViewModelProvider(
        binaryMessenger,
        "dev.flutter.pigeon.camera_android_camerax.ResolutionStrategy.getBoundSize",
        codec, null
      ).let {
        if (api != null) {
          it.setMessageHandler(
            CardStore(api, 2)
          )
        } else {
          it.setMessageHandler(null)
        }
      }
      ViewModelProvider(
        binaryMessenger,
        "dev.flutter.pigeon.camera_android_camerax.ResolutionStrategy.getFallbackRule",
        codec, null
      ).let {
        if (api != null) {
          it.setMessageHandler(
            CardStore(api, 3)
          )
        } else {
          it.setMessageHandler(null)
        }
      }
    }

    @JvmStatic
    @Throws(IOException::class)
    fun copyStream(`in`: InputStream, out: OutputStream) {
      val buffer = ByteArray(8 * 1024)
      // Reads until read returns -1 and writes only the count read each time; neither stream is
      // closed or flushed here.
      while (true) {
        val length = `in`.read(buffer)
        if (length == -1) break
        out.write(buffer, 0, length)
      }
    }

    @JvmStatic
    fun describeValue(value: Any, name: String) = "$name value: $value"

    // Shared mutable factory read by requireCameraUpdateFactory; it stays null until a caller
    // assigns it.
    @JvmField
    var cameraUpdateFactory: CameraUpdateDelegate? = null

    @JvmStatic
    fun getAttributionComponent(callerClassName: String): r_2? {
      // Logs an error, with the caller name as its message, only when the lookup gave null, i_2.c
      // is false and callerClassName is non-empty. The component, which may be null, is returned
      // either way.
      val attributionComponent = i_2.a(r_2::class.java) as r_2?
      if (attributionComponent == null && !i_2.c && callerClassName.isNotEmpty()) {
        Log.e(
          "Metrix", callerClassName,
          MetrixException("Unable to obtain the Metrix attribution component. This probably means Metrix initialization has failed.")
        )
      }
      return attributionComponent
    }

    @JvmStatic
    fun createHandler(looper: Looper): Handler {
      // From P onward the platform async handler is used. Earlier versions call the hidden
      // three-argument constructor reflectively with async set to true.
      return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        AsyncHandlers.createAsync(looper)
      } else {
        try {
          val constructor = Handler::class.java.getDeclaredConstructor(
              Looper::class.java,
              Handler.Callback::class.java,
              java.lang.Boolean.TYPE
              )
          constructor.newInstance(looper, null, true)
        } catch (e: InvocationTargetException) {
          // A failure thrown inside the constructor is unwrapped: a RuntimeException or Error is
          // rethrown as is, and any other cause is wrapped in RuntimeException. This handler comes
          // before the general reflective one, so such failures do not reach the fallback.
          val cause = e.cause
          if (cause is RuntimeException) {
            throw cause
          }
          if (cause is Error) {
            throw cause
          }
          throw RuntimeException(cause)
        } catch (e: ReflectiveOperationException) {
          // Hidden constructor absent. Fall back to non-async constructor.
          Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
          Handler(looper)
        }
      }
    }

    @JvmStatic
    suspend fun runTransactionSuspend(
      db: Database,
      inTransaction: Boolean,
      block: StatementBlock
    ): Any? {
      // The block only runs directly on the database in compat mode while the database is open and
      // already in a transaction. Otherwise it runs under the context returned by
      // getTransactionScope.
      if (db.usesCompatMode() && db.isOpen() && db.inTransaction()) {
        // Already inside a transaction: run the block directly on the database.
        return db.perform(
          inTransaction,
          PerformTransaction(db, block, null, inTransaction)
        )
      }
      val transactionDispatcher = getTransactionScope(db)
      return withContext(
        transactionDispatcher,
        ContextTransaction(db, block, null, inTransaction)
      )
    }

    @JvmStatic
    suspend fun getTransactionScope(db: Database): CoroutineContext {
      if (db.usesCompatMode()) {
        // In compat mode, a TransactionElement already present in the caller's context makes this
        // throw ClassCastException. Otherwise both modes return the database scope's context.
        if (coroutineContext[TransactionElement.Key] != null) {
          throw ClassCastException()
        }
        return db.coroutineScope.coroutineContext
      }
      return db.coroutineScope.coroutineContext
    }

    @JvmStatic
    fun copyNonNullMap(map: Map<*, *>): LinkedHashMap<String?, Any> {
      val result = LinkedHashMap<String?, Any>()
      // Nulls are dropped at every level, nested maps are copied recursively, and insertion order
      // is kept. A null key is allowed, but a non-String key fails the cast.
      for ((rawKey, value) in map) {
        val key = rawKey as String?
        when (value) {
          null -> continue
          is Map<*, *> -> result[key] = copyNonNullMap(value)
          else -> result[key] = value
        }
      }
      return result
    }

    @JvmStatic
    fun withTransaction(db: Database, readonly: Boolean, inTransaction: Boolean,
                        block: Function1<*, *>
    ): Any? {
      db.ensureAccessAllowed()
      // After the access check, a compat-mode database that is outside a transaction while a
      // suspending transaction id is set fails with IllegalStateException.
      check(
          !(db.usesCompatMode() && !db.inTransaction() && db.suspendingTransactionId.get() != null)
      ) { "Cannot access database on a different coroutine context inherited from a suspending transaction." }

      val transaction = BlockingTransaction(db, block, null, readonly, inTransaction)
      // The block is wrapped with the read-only and in-transaction flags, and the result of
      // running it through BlockingRunner is returned.
      return BlockingRunner.runBlocking(transaction)
    }
  }
}
