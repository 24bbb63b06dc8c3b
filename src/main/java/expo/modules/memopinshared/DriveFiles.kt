package expo.modules.memopinshared

import android.net.Uri
import java.io.File
import java.security.MessageDigest

/**
 * The local end of the Google Drive app-folder sync. The JavaScript holds the token and does the
 * HTTP; this side checks MD5 sums (the form of Drive's md5Checksum) and writes only what matches.
 * Each name is checked by the module's safe-name rule, [safe].
 */
internal class DriveFiles(private val root: File, private val safe: (String) -> Boolean) {
  private fun md5(bytes: ByteArray) = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

  /** Writes through a .tmp file and a rename, so a failed write leaves the old file as it was. */
  private fun put(rel: String, bytes: ByteArray): Boolean {
    val f = File(root, rel)
    f.parentFile?.mkdirs()
    val tmp = File(f.path + ".tmp")
    tmp.writeBytes(bytes)
    return tmp.renameTo(f)
  }

  fun hash(rel: String): String? = File(root, rel).takeIf { safe(rel) && it.isFile }?.let { md5(it.readBytes()) }

  fun upload(rel: String, data: String, expected: String): Boolean {
    val bytes = data.toByteArray(Charsets.UTF_8)
    return safe(rel) && md5(bytes).equals(expected, ignoreCase = true) && put(rel, bytes)
  }

  /** folder is where a download landed, as a path or a file:// URI. */
  fun download(folder: String, rel: String, dst: String, expected: String): Boolean {
    if (!safe(rel) || !safe(dst)) return false
    val dir = if (folder.startsWith("file://")) File(Uri.parse(folder).path ?: return false) else File(folder)
    val src = File(dir, rel)
    if (!src.isFile) return false
    val bytes = src.readBytes()
    return md5(bytes).equals(expected, ignoreCase = true) && put(dst, bytes)
  }
}
