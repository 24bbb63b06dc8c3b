package expo.modules.memopinshared

import android.Manifest
import android.content.ContentUris
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.provider.MediaStore

/** 사진 보관함(MediaStore)에서 음식 사진 후보를 찾고 읽는다. */
internal object FoodPhotos {
  private val images: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

  private fun granted(ctx: Context, permission: String) = ctx.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

  /**
   * The photos taken (DATE_TAKEN, ms) from [from] to [to], newest first, as {id, uri, takenAt,
   * width, height}; progress(done, total) follows each one. Throws SecurityException without
   * permission to read the photos.
   */
  fun scan(ctx: Context, from: Long, to: Long, progress: (Int, Int) -> Unit): List<Map<String, Any>> {
    val readable = (Build.VERSION.SDK_INT >= 33 && granted(ctx, Manifest.permission.READ_MEDIA_IMAGES)) ||
      granted(ctx, Manifest.permission.READ_EXTERNAL_STORAGE)
    if (!readable) throw SecurityException("사진 접근 권한이 없어요")
    val rows = mutableListOf<Array<Long>>()
    ctx.contentResolver.query(
      images,
      arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT),
      "${MediaStore.Images.Media.DATE_TAKEN} >= ? AND ${MediaStore.Images.Media.DATE_TAKEN} <= ?",
      arrayOf(from.toString(), to.toString()),
      "${MediaStore.Images.Media.DATE_TAKEN} DESC",
    )?.use { c -> while (c.moveToNext()) rows.add(Array(4) { c.getLong(it) }) }
    return rows.mapIndexed { i, (id, takenAt, width, height) ->
      val photo = mapOf(
        "id" to id.toString(),
        "uri" to ContentUris.withAppendedId(images, id).toString(),
        "takenAt" to takenAt,
        "width" to width.toInt(),
        "height" to height.toInt(),
      )
      progress(i + 1, rows.size)
      photo
    }
  }

  /** Each image's GPS position from its EXIF as {id, lat, lng}; ids without one are left out. */
  fun locations(ctx: Context, ids: List<String>): List<Map<String, Any>> = ids.mapNotNull { id ->
    try {
      var uri = ContentUris.withAppendedId(images, id.toLong())
      if (Build.VERSION.SDK_INT >= 29 && granted(ctx, Manifest.permission.ACCESS_MEDIA_LOCATION)) uri = MediaStore.setRequireOriginal(uri)
      val latLng = FloatArray(2)
      val found = ctx.contentResolver.openInputStream(uri)?.use { ExifInterface(it).getLatLong(latLng) } == true
      if (found) mapOf("id" to id, "lat" to latLng[0].toDouble(), "lng" to latLng[1].toDouble()) else null
    } catch (_: Exception) {
      null
    }
  }

  /** The image with its long edge at most [longEdge] and its EXIF rotation applied; null when unreadable. */
  fun bitmap(ctx: Context, uri: Uri, longEdge: Int): Bitmap? = try {
    scaledBitmap({ ctx.contentResolver.openInputStream(uri) }, longEdge.toDouble())
  } catch (_: Exception) {
    null
  }
}
