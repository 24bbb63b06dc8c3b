// Stand-in for ML Kit's InputImage: the picture that a file or content URI holds, decoded.
package com.google.mlkit.vision.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.IOException

class InputImage private constructor(val bitmap: Bitmap) {
  companion object {
    @JvmStatic
    @Throws(IOException::class)
    fun fromFilePath(context: Context, uri: Uri): InputImage {
      val bitmap = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
      return InputImage(bitmap ?: throw IOException("No image at $uri"))
    }
  }
}
