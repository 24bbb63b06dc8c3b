/*
 * Exposes an Expo native module that bridges the JavaScript side to Android services: a sandboxed
 * file store under the app's files directory, image import, resize, rotate and crop, Google Drive
 * authorization, ML Kit Korean OCR, ongoing notifications, widgets and cloud helpers. Most
 * functions that take stored names resolve them through file(), which roots them under "shared"
 * and rejects unsafe names. Image sources go through open(), which accepts resource names, content
 * or file URIs, or raw paths. Drive authorization is two-step: a promise is parked in drivePending
 * and the OnActivityResult handler settles and clears it, while OnDestroy rejects any promise
 * still waiting.
 */
package expo.modules.memopinshared

import android.accounts.Account
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.android.gms.auth.api.identity.RevokeAccessRequest
import com.google.android.gms.common.api.Scope
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.korean.KoreanTextRecognizerOptions
import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.util.UUID
import java.util.concurrent.Executors

class MemoPinSharedModule : Module() {
  /**
   * Only the OnActivityResult and OnDestroy handlers here read this, and both null it when they
   * settle it, so a parked promise is resolved or rejected at most once.
   */
  internal var drivePending: Promise? = null
  /**
   * The same list is requested, checked against the granted scopes on result, and revoked on
   * disconnect; the result check requires every entry.
   */
  internal val driveScopes = listOf(
    Scope("https://www.googleapis.com/auth/drive.appdata"),
    Scope("https://www.googleapis.com/auth/userinfo.email"),
  )
  /**
   * OnActivityResult compares this against the incoming request code so results meant for other
   * activities are ignored.
   */
  internal val driveRequestCode = 4617

  // ─── app-local file store (internal only) ────────────
  internal val ctx: Context get() = requireNotNull(appContext.reactContext)
  /**
   * All stored names resolve under filesDir/shared; mkdirs runs on every call, so the folder
   * exists even after the app data is cleared.
   */
  private fun root(): File = File(ctx.filesDir, "shared").apply { mkdirs() }
  /**
   * A name is accepted only when it is non-empty, contains no "..", and is not absolute; e.g.
   * "snap/a.png" passes, while "../x" and "/etc/x" fail.
   */
  private fun safe(name: String) = name.isNotEmpty() && !name.contains("..") && !name.startsWith("/")
  /**
   * Returns null for rejected names so callers can bail out early; parent folders are created so
   * nested names like "snap/a.png" can be written directly.
   */
  private fun file(name: String): File? = if (safe(name)) File(root(), name).also { it.parentFile?.mkdirs() } else null

  /**
   * Returns null on any exception or unknown resource; the caller owns the returned stream and
   * must close it.
   */
  private fun open(from: String): InputStream? = try {
    when {
      // Bare lowercase names such as "memopin_ic_note" are treated as bundled resource names
      // rather than paths.
      Regex("[a-z0-9_]+").matches(from) -> {
        // bundled asset in the APK (res/drawable or res/raw)
        var id = ctx.resources.getIdentifier(from, "drawable", ctx.packageName)
        // getIdentifier returns 0 when nothing matches, so drawable is tried first and raw second.
        if (id == 0) id = ctx.resources.getIdentifier(from, "raw", ctx.packageName)
        if (id != 0) ctx.resources.openRawResource(id) else null
      }
      // URI schemes go through the content resolver; anything else is opened as a filesystem path.
      from.startsWith("content://") || from.startsWith("file://") -> ctx.contentResolver.openInputStream(Uri.parse(from))
      else -> FileInputStream(File(from))
    }
  } catch (_: Exception) { null }

  // ─── app-private cloud folder ──────────────
  private fun driveFiles() = DriveFiles(root(), ::safe)

  override fun definition() = ModuleDefinition {
    Name("MemoPinShared")

    // The parked promise is detached before any work, so neither a repeated result nor OnDestroy
    // can settle it a second time.
    OnActivityResult { _, payload ->
      if (payload.requestCode != driveRequestCode) return@OnActivityResult
      val p = drivePending
      drivePending = null
      try {
        val result = com.google.android.gms.auth.api.identity.Identity.getAuthorizationClient(ctx)
          .getAuthorizationResultFromIntent(payload.data)
        // A missing token, a partial scope grant or a parse error all end in the DRIVE_AUTH
        // rejection below.
        val token = result.accessToken ?: throw IllegalStateException("권한이 허용되지 않았습니다")
        val granted = result.grantedScopes
        val required = driveScopes.map { it.scopeUri }
        // The user can grant only some scopes; e.g. granting email alone leaves the Drive scope
        // missing, and the call rejects.
        if (!granted.containsAll(required)) throw IllegalStateException("Drive 권한을 허용해 주세요")
        p?.resolve(token)
      } catch (e: Exception) {
        p?.reject("DRIVE_AUTH", "Google Drive 연결이 취소되었거나 실패했어요. 다시 연결해 주세요.", e)
      }
    }

    OnDestroy {
      // Rejects an authorization that is still waiting so the JavaScript caller is not left
      // hanging when the module is torn down.
      drivePending?.reject("DRIVE_AUTH", "연결이 중단됐어요.", null)
      drivePending = null
    }

    AsyncFunction("driveAuthorize") { interactive: Boolean, accountName: String, promise: Promise ->
      val activity = appContext.currentActivity
      // The authorization flow needs a live activity, so without one the call fails at once
      // instead of parking the promise.
      if (activity == null) {
        promise.reject("DRIVE_AUTH", "앱 화면에서 다시 연결해 주세요.", null)
        return@AsyncFunction
      }
      // The runnable runs on the UI thread and is given the module, the promise, the account name,
      // the activity and the interactive flag.
      activity.runOnUiThread(DriveAuthTask(this@MemoPinSharedModule, promise, accountName, activity, interactive))
    }

    AsyncFunction("driveDisconnect") { accountName: String, promise: Promise ->
      val builder = RevokeAccessRequest.builder().setScopes(driveScopes)
      // An empty account name means no specific account is set on the revoke request.
      if (accountName.isNotEmpty()) {
        builder.setAccount(Account(accountName, "com.google"))
      }
      com.google.android.gms.auth.api.identity.Identity.getAuthorizationClient(ctx)
        .revokeAccess(builder.build())
        .addOnSuccessListener(ResolveTrueHandler(promise))
        .addOnFailureListener(DisconnectFailureListener(promise))
    }

    AsyncFunction("driveDeviceId") {
      // Per-install device id, created on first use.
      val f = File(ctx.noBackupFilesDir, "memopin-drive-device-id")
      // Locks on the module so two concurrent first calls cannot both create the file;
      // noBackupFilesDir keeps the id out of backups, so a restore does not copy it to another
      // install.
      synchronized(this@MemoPinSharedModule) {
        if (!f.exists()) f.writeText(UUID.randomUUID().toString())
        f.readText()
      }
    }

    // driveFiles() builds a fresh DriveFiles over the shared root for each call.
    AsyncFunction("driveHash") { rel: String -> driveFiles().hash(rel) }
    AsyncFunction("driveUpload") { rel: String, data: String, expected: String -> driveFiles().upload(rel, data, expected) }
    AsyncFunction("driveDownload") { folder: String, rel: String, dst: String, expected: String -> driveFiles().download(folder, rel, dst, expected) }

    Events("onStartToken", "onCloudChange", "onFoodScan")

    // Returns null for rejected names and missing files instead of throwing.
    Function("readText") { name: String -> file(name)?.takeIf { it.exists() }?.readText() }
    Function("writeText") { name: String, text: String ->
      val f = file(name) ?: return@Function false
      try {
        // Writes to a sibling .tmp file and then renames it, so a failed write leaves the old file
        // intact; the result is whether the rename succeeded.
        val tmp = File(f.path + ".tmp")
        tmp.writeText(text)
        return@Function tmp.renameTo(f)
      } catch (_: Exception) {
        return@Function false
      }
    }

    Function("copyIn") { from: String, name: String ->
      val dst = file(name) ?: return@Function null
      try {
        // The destination is opened only after the source opens, so an unknown source leaves no
        // empty file behind.
        open(from)?.use { s -> FileOutputStream(dst).use { s.copyTo(it) } } ?: return@Function null
        Uri.fromFile(dst).toString()
      } catch (_: Exception) {
        null
      }
    }

    // Stores the image with its long edge at most maxSize and EXIF rotation applied; the source is
    // opened three times because each decode consumes its stream.
    AsyncFunction("copyImage") { from: String, name: String, maxSize: Double ->
      val dst = file(name) ?: return@AsyncFunction null
      val bmp = scaledBitmap({ open(from) }, maxSize) ?: return@AsyncFunction null
      // Bitmaps with alpha stay PNG to keep their transparency; all others become JPEG at quality
      // 85.
      FileOutputStream(dst).use { bmp.compress(if (bmp.hasAlpha()) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, 85, it) }
      Uri.fromFile(dst).toString()
    }

    AsyncFunction("rotateImage") { src: String, dst: String ->
      val s = file(src) ?: return@AsyncFunction false
      val d = file(dst) ?: return@AsyncFunction false
      // The whole bitmap is decoded before the output is opened, so src and dst may name the same
      // file; the output is always JPEG.
      val bmp = BitmapFactory.decodeFile(s.path) ?: return@AsyncFunction false
      val m = Matrix()
      m.postRotate(90f)
      val out = Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, m, true)
      FileOutputStream(d).use { out.compress(Bitmap.CompressFormat.JPEG, 90, it) }
      true
    }

    AsyncFunction("cropImage") { from: String, x: Int, y: Int, w: Int, h: Int, name: String ->
      val dst = file(name) ?: return@AsyncFunction false
      val bmp = open(from)?.use { BitmapFactory.decodeStream(it) } ?: return@AsyncFunction false
      try {
        // createBitmap throws when the rectangle falls outside the image or w or h is zero or
        // less; the catch turns that into false.
        FileOutputStream(dst).use { Bitmap.createBitmap(bmp, x, y, w, h).compress(Bitmap.CompressFormat.PNG, 100, it) }
        true
      } catch (_: Exception) {
        false
      }
    }

    // ─── food photo library scan ────
    AsyncFunction("findFoodPhotos") { from: Double, to: Double, promise: Promise ->
      val executor = Executors.newSingleThreadExecutor()
      // Each call gets its own single-thread executor, which is handed to the task along with the
      // promise.
      executor.execute(FoodScanTask(promise, this@MemoPinSharedModule, from, to, executor))
    }
    AsyncFunction("photoLocations") { ids: List<String> ->
      FoodPhotos.locations(appContext.reactContext ?: throw IllegalStateException("앱을 다시 열어 주세요"), ids)
    }
    // Decode + downsample, write one local JPEG.
    AsyncFunction("exportPhoto") { uri: String, dst: String, longEdge: Double ->
      val f = file(dst) ?: return@AsyncFunction false
      try {
        // The requested long edge is clamped to 64..2000; e.g. 5000 becomes 2000 and 10 becomes
        // 64.
        val bmp = FoodPhotos.bitmap(ctx, Uri.parse(uri), longEdge.toInt().coerceIn(64, 2000)) ?: return@AsyncFunction false
        // recycle in finally frees the pixels even when compress throws, and the outer catch then
        // returns false.
        try { FileOutputStream(f).use { bmp.compress(Bitmap.CompressFormat.JPEG, 90, it) } }
        finally { bmp.recycle() }
      } catch (_: Exception) { false }
    }

    // ─── on-device Korean OCR (ML Kit) ────────────────────────────────
    // path: local file path or file:// URI → recognized text ("" if the image can't be loaded)
    AsyncFunction("recognizeText") { path: String, promise: Promise ->
      try {
        val image = InputImage.fromFilePath(
          ctx,
          Uri.parse(if (path.startsWith("/")) "file://$path" else path),
        )
        // A recognizer is created on every call and closed once processing finishes; the listeners
        // settle the promise.
        val recognizer = TextRecognition.getClient(KoreanTextRecognizerOptions.Builder().build())
        recognizer.process(image)
          .addOnSuccessListener(OcrResultHandler(promise))
          .addOnFailureListener(OcrFailureListener(promise))
          .addOnCompleteListener { recognizer.close() }
      } catch (_: Exception) {
        promise.resolve("")
      }
    }

    AsyncFunction("findPinkRects") { path: String -> findPinkRects(path) }

    // Missing or rejected names are ignored, and the caller gets nothing back either way.
    Function("removeFile") { name: String ->
      file(name)?.delete()
      Unit
    }
    // Builds the URI without checking that the file exists.
    Function("fileURL") { name: String -> file(name)?.let { Uri.fromFile(it).toString() } }

    // ─── cloud change notifications ──
    Function("cloudDone") { cloudDone() }
    Function("watchStartToken") { watchStartToken() }

    // ─── cloud key-value store ──────
    AsyncFunction("cloudStatus") { cloudStatus() }
    AsyncFunction("cloudList") { prefix: String -> cloudList(prefix) }
    AsyncFunction("cloudRead") { key: String -> cloudRead(key) }
    AsyncFunction("cloudWrite") { key: String, value: String -> cloudWrite(key, value) }
    AsyncFunction("cloudRemove") { key: String -> cloudRemove(key) }
    AsyncFunction("cloudPut") { name: String -> cloudPut(name) }
    AsyncFunction("cloudGet") { name: String -> cloudGet(name) }

    // ─── morning question alarm ──
    AsyncFunction("scheduleMorning") {
      MorningAlarm.schedule(ctx)
      true
    }

    // ─── home-screen widget ↔ app ──────────────────────────────────────────
    Function("reloadWidgets") {
      MemoWidget.reloadAll(ctx)
      reloadMoreWidgets(ctx)
    }
    // Sums the counts for both widget families.
    AsyncFunction("widgetCount") { MemoWidget.count(ctx) + moreWidgetCount(ctx) }

    // ─── ongoing notification ───
    Function("activitiesEnabled") { activitiesEnabled() }

    // Posts the ongoing notification: "today" is handed to postTodayNotif, while any other kind
    // builds a pin notification from the first snapshot path.
    AsyncFunction("showActivity") { kind: String, title: String, body: String, color: String, verseDate: String, snapPaths: String?, memoId: String? ->
      fun pendingViewIntent(uri: String, requestCode: Int): PendingIntent =
        PendingIntent.getActivity(
          ctx,
          requestCode,
          Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(ctx.packageName),
          PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )

      // user-visible POST_NOTIFICATIONS prompt (API33+)
      if (android.os.Build.VERSION.SDK_INT >= 33) {
        // The permission result is ignored; the code goes on to post whether or not it is granted.
        appContext.permissions?.askForPermissions({}, android.Manifest.permission.POST_NOTIFICATIONS)
      }
      val nm = ctx.getSystemService(NotificationManager::class.java)
      // Channels exist only on API 26+; recreating "lock2" on every call is allowed, but an
      // existing channel keeps the sound and vibration settings it was created with.
      if (android.os.Build.VERSION.SDK_INT >= 26) {
        val ch = NotificationChannel("lock2", "오늘 할 일 알림", NotificationManager.IMPORTANCE_DEFAULT)
        ch.setSound(null, null); ch.enableVibration(false)
        ch.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        ch.setShowBadge(false)
        nm.createNotificationChannel(ch)
      }
      val b = NotificationCompat.Builder(ctx, "lock2")
        .setSmallIcon(R.drawable.memopin_ic_note)
        .setOngoing(true).setSilent(true).setOnlyAlertOnce(true)
        .setShowWhen(false).setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        .setCategory(NotificationCompat.CATEGORY_STATUS)
      // Only the first 7 characters are parsed, e.g. "#ff8800cc" becomes "#ff8800"; an invalid
      // colour keeps the default.
      try { b.setColor(Color.parseColor(color.take(7))) } catch (_: Exception) {}

      if (kind == "today") {
        postTodayNotif(ctx)
        return@AsyncFunction null
      }
      // snapshot pin: BigPictureStyle + actions
      val firstSq = snapPaths?.split("|")?.firstOrNull { it.isNotBlank() }
      // For "snap/abc-sq.png" the id is "abc", and the picture prefers "snap/abc-wide.png" over
      // the square file when it exists.
      val id = firstSq?.removePrefix("snap/")?.removeSuffix("-sq.png") ?: ""
      val photo = listOfNotNull(firstSq?.replace("-sq.png", "-wide.png"), firstSq)
        .map { File(root(), it) }.firstOrNull { it.exists() }
      val pic = photo?.let { BitmapFactory.decodeFile(it.path) }
      // The title is the first non-blank line of the body, with a fixed fallback when the body is
      // blank.
      val short = body.lineSequence().firstOrNull { it.isNotBlank() }.orEmpty()
      b.setContentTitle(short.ifEmpty { "메모핀" })
        .setContentIntent(pendingViewIntent("memopin://memo/$id", 2))
      if (pic != null) {
        b.setLargeIcon(pic).setStyle(
          NotificationCompat.BigPictureStyle().bigPicture(pic).bigLargeIcon(null as Bitmap?),
        )
      }
      // The dictation action is offered only when a memo id was found.
      if (id.isNotEmpty()) {
        b.addAction(android.R.drawable.ic_btn_speak_now, "말로 이어 쓰기", pendingViewIntent("memopin://dictate/$id", 3))
      }
      val web = memoLink(ctx, id)
      if (web != null) b.addAction(android.R.drawable.ic_menu_view, "사이트 열기", webIntent(ctx, web, 4))
      // Ids 7001 and 7002 are shared with endActivity and activityKinds.
      nm.notify(if (kind == "today") 7001 else 7002, b.build())
    }

    AsyncFunction("endActivity") { kind: String? ->
      val nm = ctx.getSystemService(NotificationManager::class.java)
      // A null kind cancels both notifications.
      if (kind == null || kind == "today") nm.cancel(7001)
      if (kind == null || kind != "today") nm.cancel(7002)
      Unit
    }

    Function("lockNotifHidden") {
      val cr = ctx.contentResolver
      // True when the device hides either all lock-screen notifications or their private content;
      // a missing setting counts as 1, meaning shown.
      android.provider.Settings.Secure.getInt(cr, "lock_screen_show_notifications", 1) == 0 ||
        android.provider.Settings.Secure.getInt(cr, "lock_screen_allow_private_notifications", 1) == 0
    }

    Function("openNotifSettings") {
      val i = Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS)
        .putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, ctx.packageName)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      // NEW_TASK is required because the activity is started from the application context, not
      // from an activity.
      ctx.startActivity(i)
    }

    // which of our lock2 notifications are still posted
    Function("activityKinds") {
      val nm = ctx.getSystemService(NotificationManager::class.java)
      // Maps the posted notification ids back to kind names and drops any other ids.
      nm.activeNotifications.mapNotNull {
        when (it.id) { 7001 -> "today"; 7002 -> "pins"; else -> null }
      }
    }
  }

  // ─── cloud key-value store: a SharedPreferences file of its own, which Android's backup carries
  // to the user's cloud; store files are copied into a cloud folder beside the shared one ──
  private var cloudWatch: SharedPreferences.OnSharedPreferenceChangeListener? = null
  private fun cloud() = ctx.getSharedPreferences("memopin_cloud", Context.MODE_PRIVATE)
  private fun cloudFile(name: String): File? = if (safe(name)) File(File(ctx.filesDir, "cloud"), name) else null
  private fun copyFile(from: File?, to: File?): Boolean = try {
    if (from == null || to == null || !from.isFile) false
    else { to.parentFile?.mkdirs(); from.copyTo(to, overwrite = true); true }
  } catch (_: Exception) { false }

  private fun cloudStatus() = mapOf("available" to true, "count" to cloud().all.size)
  private fun cloudList(prefix: String) = cloud().all.keys.filter { it.startsWith(prefix) }.sorted()
  private fun cloudRead(key: String) = cloud().getString(key, null)
  private fun cloudWrite(key: String, value: String) = cloud().edit().putString(key, value).commit()
  private fun cloudRemove(key: String) { cloud().edit().remove(key).commit() }
  private fun cloudPut(name: String) = copyFile(file(name), cloudFile(name))
  private fun cloudGet(name: String) = copyFile(cloudFile(name), file(name))
  private fun cloudDone() = BackupManager(ctx).dataChanged()
  // Watches once; the listener is kept here because SharedPreferences holds listeners weakly.
  private fun watchStartToken() {
    if (cloudWatch != null) return
    val watch = SharedPreferences.OnSharedPreferenceChangeListener { _, key -> sendEvent("onCloudChange", mapOf("key" to key)) }
    cloudWatch = watch
    cloud().registerOnSharedPreferenceChangeListener(watch)
  }

  private fun activitiesEnabled() = NotificationManagerCompat.from(ctx).areNotificationsEnabled()
}

/**
 * Decodes the image that [open] streams with its long edge at most [maxSize] and its EXIF rotation
 * applied, as copyImage and exportPhoto store it; null when it is unreadable or not an image.
 */
internal fun scaledBitmap(open: () -> InputStream?, maxSize: Double): Bitmap? {
  // A bounds-only decode reads the dimensions without allocating pixels; zero sizes mean the
  // source is unreadable or not an image.
  val info = BitmapFactory.Options().apply { inJustDecodeBounds = true }
  open()?.use { BitmapFactory.decodeStream(it, null, info) }
  if (info.outWidth <= 0 || info.outHeight <= 0) return null

  var sample = 1
  // Picks the largest power-of-two sample that keeps the long edge at or above maxSize; e.g.
  // 4000 px with maxSize 1000: 2000≥1000 gives 2, 1000≥1000 gives 4, and 500 stops, so the
  // decode is 1000 px.
  while (Math.max(info.outWidth, info.outHeight) / (sample * 2) >= maxSize) sample *= 2
  var bmp = open()?.use { BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample }) }
    ?: return null

  // Exact scaling covers what sampling leaves; e.g. 3000 px samples to 1500, and a scale of
  // 0.667 brings it to 1000. coerceAtLeast(1) stops very thin images from reaching zero width.
  val scale = maxSize / Math.max(bmp.width, bmp.height)
  if (scale < 1.0) {
    bmp = Bitmap.createScaledBitmap(bmp, (bmp.width * scale).toInt().coerceAtLeast(1), (bmp.height * scale).toInt().coerceAtLeast(1), true)
  }
  // Orientation read failures fall back to normal; flipped or transposed EXIF values map to 0
  // and are not corrected.
  var deg = when (
    try {
      open()?.use { ExifInterface(it) }?.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        ?: ExifInterface.ORIENTATION_NORMAL
    } catch (_: Exception) {
      ExifInterface.ORIENTATION_NORMAL
    }
  ) {
    ExifInterface.ORIENTATION_ROTATE_90 -> 90f
    ExifInterface.ORIENTATION_ROTATE_180 -> 180f
    ExifInterface.ORIENTATION_ROTATE_270 -> 270f
    else -> 0f
  }
  if (deg != 0f) {
    bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, Matrix().apply { postRotate(deg) }, true)
  }
  return bmp
}
