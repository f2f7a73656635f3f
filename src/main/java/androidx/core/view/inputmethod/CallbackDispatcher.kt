package androidx.core.view.inputmethod

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.view.accessibility.AccessibilityViewCommand
import androidx.credentials.playservices.controllers.CreateRestoreCredential.CredentialProviderCreateRestoreCredentialController
import com.android.volley.Response
import com.zaltedex.rp_exam.R
import com.zaltedex.rp_exam.alerts.NotificationClickActivity
import com.zaltedex.rp_exam.category.MainCategoryActivity
import com.google.android.datatransport.Transformer
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.google.android.material.canvas.CanvasCompat
import com.google.android.material.carousel.MaskableFrameLayout
import com.google.android.material.navigation.NavigationView
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy
import com.google.firebase.crashlytics.internal.CrashlyticsRemoteConfigListener
import com.google.firebase.crashlytics.internal.RemoteConfigDeferredProxy
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator
import com.google.firebase.crashlytics.internal.common.Utils
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorker
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import com.google.firebase.sessions.EventGDTLogger
import com.google.firebase.sessions.SessionEvent
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.CountDownLatch
import okhttp3.Call
import okhttp3.EventListener
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Shared callback object for several interfaces; where one interface has more than
 * one possible action, [kind] selects it and [target] is the object it acts on.
 */
class CallbackDispatcher(
  @JvmField val target: Any,
  @JvmField val kind: Int,
) : InputConnectionCompat.OnCommitContentListener, OnSuccessListener<Any>,
  SynchronizationGuard.CriticalSection<Any?>, AccessibilityViewCommand, CanvasCompat.CanvasOperation,
  Deferred.DeferredHandler<Any>, Continuation<Any, Any?>, Transformer<Any?, Any>,
  Response.Listener<JSONArray>, EventListener.Factory {

  /**
   * kind picks the action and the type that target is cast to: 2 Uploader, 3
   * ClientHealthMetricsStore, 4 EventStore, and any other value WorkInitializer.
   */
  override fun execute(): Any? = when (kind) {
    2 -> {
      (target as Uploader).i.b()
      null
    }

    3 -> (target as ClientHealthMetricsStore).g()

    4 -> (target as EventStore).cleanUp()

    else -> {
      val initializer = target as WorkInitializer
      // Passes 1 with each context that initializer.b.d() returns; nothing is returned, so the
      // guard gets null.
      for (transportContext in initializer.b.d()) {
        initializer.c.a(transportContext, 1)
      }
      null
    }
  }

  /**
   * kinds 11 to 13 each cast target to a different type; any other kind expects a
   * SuccessContinuation.
   */
  override fun then(task: Task<Any>): Any? = when (kind) {
    11 -> SessionReportingCoordinator.b(target as SessionReportingCoordinator, task)
    12 -> Utils.a(target as CountDownLatch, task)
    13 -> CrashlyticsWorker.d(target as java.lang.Runnable, task)
    else -> CrashlyticsWorker.e(target as SuccessContinuation<Any, Any>, task)
  }

  override fun onCommitContent(
    inputContentInfo: InputContentInfoCompat,
    flags: Int,
    opts: Bundle?,
  ): Boolean {
    // The listener interfaces with a single action ignore kind and only cast target, so a target
    // of the wrong type throws ClassCastException.
    return InputConnectionCompat.a(
      target as View,
      inputContentInfo,
      flags,
      opts,
    )
  }

  override fun onSuccess(result: Any?) {
    CredentialProviderCreateRestoreCredentialController.a(result, target as Function1<Any?, *>)
  }

  override fun run(canvas: Canvas) {
    // Only kind 7 expects a MaskableFrameLayout; every other kind expects a NavigationView.
    when (kind) {
      7 -> MaskableFrameLayout.b(target as MaskableFrameLayout, canvas)
      else -> NavigationView.a(target as NavigationView, canvas)
    }
  }

  override fun onResponse(response: JSONArray) {
    val out = target as NotificationClickActivity
    var i: Int
    var response_size: Int

    try {
      // Set before the loop, so the index check below still opens the category screen when a later
      // entry fails to parse.
      out.index = response.length()
      response_size = response.length()

      i = 0
      while (i < response_size) {
        val u = response[i] as JSONObject

        val question_id = u.getString("id")
        val question_question = u.getString("question")
        val question_option_a = u.getString("opta")
        val question_option_b = u.getString("optb")
        val question_option_c = u.getString("optc")
        val question_option_d = u.getString("optd")
        val question_answer = u.getString("ans")
        val question_category_id = u.getString("catid")
        val question_explanation = u.getString("explanation")
        val question_image = u.getString("img")
        val question_your_answer = u.getString("yourans")

        val newEntry = ContentValues()
        newEntry.put("_id", question_id)
        newEntry.put("question", question_question)
        newEntry.put("opta", question_option_a)
        newEntry.put("optb", question_option_b)
        newEntry.put("optc", question_option_c)
        newEntry.put("optd", question_option_d)
        newEntry.put("ans", question_answer)
        newEntry.put("catid", question_category_id)
        // Every inserted row starts with status 0, whatever the response holds.
        newEntry.put("status", 0)
        newEntry.put("explanation", question_explanation)
        newEntry.put("img", question_image)
        newEntry.put("yourans", question_your_answer)
        // Each object becomes one row; an object missing any of these keys throws JSONException,
        // and rows already inserted stay.
        out.database!!.insertOrThrow("questions", null, newEntry)

        i++
      }

      val updateDate = Date()
      // Stored as day-month-year with dashes, in the default locale, and written only to the row
      // whose id is 1.
      val today = SimpleDateFormat("dd-MM-yyyy").format(updateDate)
      val updater = ContentValues()
      updater.put("updationdate", today)
      out.database!!.update("updation_info", updater, "id=1", null)

      // Defaults to 1200 when the key was never written. Example: counter 1200 and maxid 1250
      // store lastquid = 1200 and lastquidnow = 1250; when counter is at least maxid, both keys
      // are left unchanged.
      out.counter = out.baseContext.getSharedPreferences("allGK_prefs", Context.MODE_PRIVATE)
        .getInt("lastquidnow", 1200)
      if (out.counter < out.maxid) {
        val currentId = out.counter
        out.baseContext.getSharedPreferences("allGK_prefs", Context.MODE_PRIVATE)
          .edit().putInt("lastquid", currentId).apply()
        val latestId = out.maxid
        out.baseContext.getSharedPreferences("allGK_prefs", Context.MODE_PRIVATE)
          .edit().putInt("lastquidnow", latestId).apply()
      }
    } catch (e: JSONException) {
      Toast.makeText(
        out.applicationContext,
        out.getString(R.string.something_went_wrong),
        Toast.LENGTH_LONG
      ).show()
    }
    // Runs outside the try, so it also runs after a JSONException; an empty array leaves index at
    // 0 and stays on this screen.
    if (out.index > 0) {
      val activityOpen = Intent(out.baseContext, MainCategoryActivity::class.java)
      out.startActivity(activityOpen)
    }
  }

  override fun perform(
    viewgiven: View,
    arguments: AccessibilityViewCommand.CommandArguments?,
  ): Boolean {
    return BottomSheetDragHandleView.a(
      target as BottomSheetDragHandleView,
      viewgiven,
      arguments,
    )
  }

  override fun create(call: Call): EventListener {
    return EventListener.a(
      target as EventListener,
      call,
    )
  }

  override fun apply(sessionEvent: Any?): Any {
    return EventGDTLogger.a(
      target as EventGDTLogger,
      sessionEvent as SessionEvent,
    )
  }

  override fun handle(provider: Provider<Any>) {
    // Only kind 9 expects the native component proxy; every other kind expects a remote config
    // listener.
    when (kind) {
      9 -> {
        CrashlyticsNativeComponentDeferredProxy.b(target as CrashlyticsNativeComponentDeferredProxy, provider)
      }
      else -> {
        RemoteConfigDeferredProxy.a(target as CrashlyticsRemoteConfigListener, provider)
      }
    }
  }
}
