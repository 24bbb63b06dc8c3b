/*
 * Exercises the module's photo library scan, Drive sign-in and file transfer, and key-value cloud
 * store through the React host. PhotoLibrary stands in for MediaStore: the photo helper writes a
 * JPEG, optionally with GPS EXIF, and inserts a row pointing at it, and the module then queries
 * rows and opens files by content URI. The Drive and cloud tests chain calls so that later results
 * depend on what earlier uploads, writes and watches left behind, and progress or change events
 * are read back from the host's event log. The last test calls the async function bodies directly
 * with a JsPromise and checks what each resolves to.
 */
package com.welnenex.memopin

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.net.Uri
import android.os.ParcelFileDescriptor
import expo.modules.kotlin.JsPromise
import expo.modules.kotlin.Promise
import expo.modules.memopinshared.AsyncFunctionWithPromiseBody34
import expo.modules.memopinshared.AsyncFunctionWithPromiseBody37
import expo.modules.memopinshared.AsyncFunctionWithPromiseBody40
import expo.modules.memopinshared.AsyncFunctionWithPromiseBody46
import expo.modules.memopinshared.AsyncFunctionWithPromiseBody49
import expo.modules.memopinshared.AsyncFunctionWithPromiseBody52
import java.io.File
import java.security.MessageDigest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The device's photo library, as MediaStore serves it: rows in SQLite, each with its file. */
class PhotoLibrary : ContentProvider() {
  /**
   * An in-memory database created lazily on first use, so every provider instance starts with an
   * empty images table.
   */
  private val db by lazy {
    SQLiteDatabase.create(null).apply { execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, datetaken INTEGER, width INTEGER, height INTEGER, _data TEXT)") }
  }

  override fun onCreate() = true
  /**
   * The URI is ignored; projection, selection, arguments and sort order go straight to the images
   * table.
   */
  override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
    db.query("images", projection, selection, args, null, null, sort)
  /**
   * The returned URI ends in the new row id, which equals the explicit _id the photo helper
   * supplies.
   */
  override fun insert(uri: Uri, values: ContentValues?) = Uri.withAppendedPath(uri, db.insert("images", null, values).toString())
  override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
    db.rawQuery("SELECT _data FROM images WHERE _id = ?", arrayOf(uri.lastPathSegment)).use {
      it.moveToFirst()
      ParcelFileDescriptor.open(File(it.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY)
    }
  /**
   * Every entry is reported as a JPEG.
   */
  override fun getType(uri: Uri) = "image/jpeg"
  override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
  override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class SharedServicesTest {
  /**
   * Lowercase hex, two digits per byte, which is the form the Drive calls are given as the
   * expected hash.
   */
  private fun md5(text: String) = MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

  private fun photo(id: Long, takenAt: Long, gps: Boolean) {
    val file = File(app.cacheDir, "p$id.jpg")
    file.outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    // The EXIF rationals give 37 degrees 30 minutes north, which is 37.5, and 127 degrees east.
    if (gps) ExifInterface(file.path).apply {
      setAttribute(ExifInterface.TAG_GPS_LATITUDE, "37/1,30/1,0/1"); setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N")
      setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "127/1,0/1,0/1"); setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E")
      saveAttributes()
    }
    // The explicit _id makes each photo's content URI end in its own id, which the location and
    // export checks depend on.
    val values = ContentValues().apply { put("_id", id); put("datetaken", takenAt); put("width", 300); put("height", 200); put("_data", file.path) }
    app.contentResolver.insert(Uri.parse("content://media/external/images/media"), values)
  }

  @Suppress("UNCHECKED_CAST")
  @Test
  fun foodPhotosScansTheRangeReportsProgressAndExports() {
    Robolectric.setupContentProvider(PhotoLibrary::class.java, "media")
    photo(1, 1_000, gps = true)
    photo(2, 2_000, gps = false)
    photo(3, 9_000, gps = true)
    // Without the image permissions the scan resolves to a denied map instead of rejecting.
    assertEquals(mapOf("denied" to true), call("findFoodPhotos", 0.0, 5_000.0).await())
    shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.ACCESS_MEDIA_LOCATION)
    // The range 500 to 5000 includes photos taken at 1000 and 2000 but not 9000, and the expected
    // order is newest first.
    val found = call("findFoodPhotos", 500.0, 5_000.0).await() as List<Map<String, Any>>
    assertEquals(listOf("2", "1"), found.map { it["id"] })
    assertEquals(listOf<Any>(2_000L, 300, 200), listOf("takenAt", "width", "height").map { found[0][it] })
    // One onFoodScan progress event per scanned photo: 1 of 2, then 2 of 2.
    assertEquals(listOf(1 to 2, 2 to 2), host.events.filter { it.first == "onFoodScan" }.map { it.second!!["done"] to it.second!!["total"] })
    // Only photo 1 has GPS data; photo 2 has none and 77 has no row, so both are left out rather
    // than failing the call.
    val places = call("photoLocations", listOf("1", "2", "77")).await() as List<Map<String, Any>>
    assertEquals(listOf("1"), places.map { it["id"] })
    assertEquals(37.5, places[0]["lat"] as Double, 0.001)
    assertEquals(127.0, places[0]["lng"] as Double, 0.001)
    // With a size argument of 10.0 the exported 300-pixel-wide photo is expected to come out 64
    // pixels wide.
    assertEquals(true, call("exportPhoto", found[1]["uri"], "food/1.jpg", 10.0).await())
    assertEquals(64, BitmapFactory.decodeFile(File(shared, "food/1.jpg").path).width)
    // There is no row for id 77, so the export resolves to false.
    assertEquals(false, call("exportPhoto", "content://media/external/images/media/77", "food/x.jpg", 100.0).await())
  }

  @Test
  fun driveAuthorizesDirectlyOrThroughTheConsentResult() {
    // A running MainActivity is needed so the consent flow has an activity whose result can be
    // delivered.
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val token = call("driveAuthorize", false, "me@example.com").await() as String
    // Two direct authorizations for the same account are expected to give different tokens.
    assertNotEquals(token, call("driveAuthorize", false, "me@example.com").await())
    // A non-interactive request with no account is rejected with DRIVE_AUTH.
    assertEquals("DRIVE_AUTH", call("driveAuthorize", false, "").rejection())
    // Without an account the consent screen answers through the activity's result.
    val waiting = call("driveAuthorize", true, "")
    // Idling lets the consent request start; while it waits, a second interactive request is
    // rejected with DRIVE_BUSY.
    idle()
    assertEquals("DRIVE_BUSY", call("driveAuthorize", true, "").rejection())
    // Delivering an OK result under the request code the consent flow waits on settles the waiting
    // call with a token.
    shadowOf(activity).callOnActivityResult(4617, Activity.RESULT_OK, Intent())
    assertTrue((waiting.await() as String).isNotEmpty())
    val refused = call("driveAuthorize", true, "")
    idle()
    // A cancelled result with no data rejects the waiting call with DRIVE_AUTH.
    shadowOf(activity).callOnActivityResult(4617, Activity.RESULT_CANCELED, null)
    assertEquals("DRIVE_AUTH", refused.rejection())
    val torn = call("driveAuthorize", true, "")
    idle()
    // Destroying the host while consent is pending also rejects with DRIVE_AUTH, so the promise
    // does not stay open.
    host.destroy()
    assertEquals("DRIVE_AUTH", torn.rejection())
    assertEquals(true, call("driveDisconnect", "me@example.com").await())
    // The device id is expected to be the same on every call.
    assertEquals(call("driveDeviceId").await(), call("driveDeviceId").await())
  }

  @Test
  fun driveFilesMoveOnlyWhatTheHashVouchesFor() {
    val text = "{\"memos\":[]}"
    // A hash that does not match the text makes the upload fail, and nothing is stored for
    // driveHash to report.
    assertEquals(false, call("driveUpload", "sync/data.json", text, md5("other")).await())
    assertNull(call("driveHash", "sync/data.json").await())
    assertEquals(true, call("driveUpload", "sync/data.json", text, md5(text)).await())
    assertEquals(md5(text), call("driveHash", "sync/data.json").await())
    // A name that climbs out of the shared directory gives null rather than a hash.
    assertNull(call("driveHash", "../sync/data.json").await())
    val landed = File(app.cacheDir, "dl").apply { mkdirs() }
    File(landed, "remote.json").writeText("새 내용")
    // The landed file's content does not match the given hash, so the download is refused and the
    // local file keeps the old text.
    assertEquals(false, call("driveDownload", landed.path, "remote.json", "sync/data.json", md5(text)).await())
    assertEquals(text, call("readText", "sync/data.json"))
    // The landed directory may also be given as a file URI; with a matching hash its file replaces
    // the local one.
    assertEquals(true, call("driveDownload", Uri.fromFile(landed).toString(), "remote.json", "sync/data.json", md5("새 내용")).await())
    assertEquals("새 내용", call("readText", "sync/data.json"))
    // An absolute destination is refused even when the hash matches.
    assertEquals(false, call("driveDownload", landed.path, "remote.json", "/etc/x", md5("새 내용")).await())
  }

  @Test
  fun cloudStoreKeepsKeysCopiesFilesAndTellsOfChanges() {
    assertEquals(true, call("cloudWrite", "memo/1", "가").await())
    call("cloudWrite", "memo/2", "나").await()
    call("cloudWrite", "settings", "{}").await()
    // Listing by prefix returns only keys under memo/, so settings is left out.
    assertEquals(listOf("memo/1", "memo/2"), call("cloudList", "memo/").await())
    assertEquals("가", call("cloudRead", "memo/1").await())
    call("cloudRemove", "settings").await()
    assertNull(call("cloudRead", "settings").await())
    // The count reflects the removal of settings, leaving the two memo keys.
    assertEquals(mapOf("available" to true, "count" to 2), call("cloudStatus").await())
    write("data.json", "{\"v\":1}")
    assertEquals(true, call("cloudPut", "data.json").await())
    write("data.json", "{\"v\":2}")
    // Getting restores the copy stored by the earlier put, overwriting the local edit with the
    // first version.
    assertEquals(true, call("cloudGet", "data.json").await())
    assertEquals("{\"v\":1}", call("readText", "data.json"))
    assertEquals(false, call("cloudPut", "missing.json").await())
    // A missing local file for put and a name outside shared for get both give false.
    assertEquals(false, call("cloudGet", "../data.json").await())
    call("watchStartToken")
    call("watchStartToken")
    call("cloudWrite", "memo/3", "다").await()
    // Watching twice still yields exactly one onCloudChange event for the write made after it, and
    // the writes made before watching yield none.
    assertEquals(listOf(mapOf("key" to "memo/3")), host.events.filter { it.first == "onCloudChange" }.map { it.second })
    call("cloudDone")
    // cloudDone is expected to mark the backup data as changed.
    assertTrue(shadowOf(android.app.backup.BackupManager(app)).isDataChanged)
    assertFalse(host.events.any { it.first == "onStartToken" })
  }

  @Test
  fun asyncFunctionBodiesWithAPromiseReadTheirArgumentAndSettleIt() {
    // Each body is paired with the value it should resolve to when given the single argument
    // memo/1.
    val bodies = listOf<Pair<(Array<Any?>, Promise) -> Unit, Any?>>(
      AsyncFunctionWithPromiseBody34() to emptyMap<String, Any?>(),
      AsyncFunctionWithPromiseBody37() to emptyList<Any?>(),
      AsyncFunctionWithPromiseBody40() to null,
      AsyncFunctionWithPromiseBody46() to Unit,
      AsyncFunctionWithPromiseBody49() to false,
      AsyncFunctionWithPromiseBody52() to false,
    )
    for ((body, result) in bodies) {
      val promise = JsPromise()
      body(arrayOf("memo/1"), promise)
      assertEquals(result, promise.await())
    }
  }
}
