/*
 * Exposes an Expo module that cuts the main subject out of an image with ML Kit subject
 * segmentation. The "remove" function first checks that the segmenter's Play services module is
 * present and installs it if not. Only then does it run segmentation through processImage. Install
 * completion, failure, cancellation, task errors and a two-minute timeout all go through one
 * finish callback guarded by an atomic flag, so the promise is settled at most once. processImage
 * crops the foreground to its visible pixels, saves it as a PNG in the cache directory and
 * resolves with that file URI.
 */
package expo.modules.memopincutout

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.moduleinstall.InstallStatusListener
import com.google.android.gms.common.moduleinstall.ModuleInstall
import com.google.android.gms.common.moduleinstall.ModuleInstallRequest
import com.google.android.gms.common.moduleinstall.ModuleInstallStatusUpdate
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.segmentation.subject.SubjectSegmentation
import com.google.mlkit.vision.segmentation.subject.SubjectSegmenter
import com.google.mlkit.vision.segmentation.subject.SubjectSegmenterOptions
import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

class MemoPinCutoutModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("MemoPinCutout")

    // ML Kit Subject Segmentation 지원 여부 (Google Play 서비스 필요)
    Constant("available") {
      // Without a React context this reports false instead of throwing.
      val ctx = appContext.reactContext ?: return@Constant false
      GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ctx) == ConnectionResult.SUCCESS
    }

    AsyncFunction("remove") { uri: String, promise: Promise ->
      val ctx = requireNotNull(appContext.reactContext)
      val segmenter = SubjectSegmentation.getClient(
        SubjectSegmenterOptions.Builder().enableForegroundBitmap().build()
      )
      val installClient = ModuleInstall.getClient(ctx)
      // compareAndSet lets only the first caller of finish proceed, whether that is the listener,
      // a task callback or the timeout; later calls do nothing.
      val settled = AtomicBoolean(false)
      val mainHandler = Handler(Looper.getMainLooper())

      // JS(Promise)가 무한 대기하지 않도록 보장: 성공/실패/타임아웃 중 가장 먼저 도달한 하나만 처리
      lateinit var timeout: Runnable
      // Both are lateinit because finish captures them before they are assigned; both are set
      // before areModulesAvailable can trigger any finish call.
      lateinit var installListener: InstallStatusListener
      val finish: (Exception?) -> Unit = { err ->
        if (settled.compareAndSet(false, true)) {
          mainHandler.removeCallbacks(timeout)
          // Unregistering stops later install updates once the outcome is settled.
          installClient.unregisterListener(installListener)
          if (err == null) processImage(ctx, uri, segmenter, promise)
          else fail(segmenter, promise, err)
        }
      }

      // 설치 완료/실패/취소 상태를 받아 결과 처리
      installListener = InstallStatusListener { update ->
        when (update.installState) {
          ModuleInstallStatusUpdate.InstallState.STATE_COMPLETED -> finish(null)
          ModuleInstallStatusUpdate.InstallState.STATE_FAILED,
          ModuleInstallStatusUpdate.InstallState.STATE_CANCELED ->
            finish(IllegalStateException("모델 설치 실패: ${update.errorCode}"))
          else -> {}
        }
      }
      // 설치가 끝나지 않는 경우를 대비한 타임아웃
      timeout = Runnable { finish(IllegalStateException("모델 설치 시간이 초과됐어요")) }
      // 120_000 ms is two minutes, run on the main looper.
      mainHandler.postDelayed(timeout, 120_000)

      installClient.areModulesAvailable(segmenter)
        .addOnSuccessListener { response ->
          if (response.areModulesAvailable()) {
            finish(null)
          } else {
            val request = ModuleInstallRequest.newBuilder()
              .addApi(segmenter).setListener(installListener).build()
            installClient.installModules(request)
              .addOnSuccessListener { r ->
                // 이미 설치된 경우에도 진행 콜백이 안 올 수 있어 즉시 처리
                if (r.areModulesAlreadyInstalled()) finish(null)
              }
              .addOnFailureListener { finish(it) }
          }
        }
        .addOnFailureListener { finish(it) }
    }
  }

  /**
   * Closes the segmenter before rejecting with a fixed message that asks the user to check the
   * connection, keeping the original exception as the cause.
   */
  private fun fail(segmenter: SubjectSegmenter, promise: Promise, e: Exception) {
    segmenter.close()
    promise.reject("CUTOUT", "배경 지우기를 준비하지 못했어요. 인터넷 연결을 확인하고 다시 시도해 주세요.", e)
  }

  private fun processImage(
    ctx: Context, uri: String,
    segmenter: SubjectSegmenter, promise: Promise
  ) {
    try {
      val path = if (uri.startsWith("/")) "file://$uri" else uri
      val image = InputImage.fromFilePath(ctx, Uri.parse(path))
      segmenter.process(image)
        .addOnSuccessListener { result ->
          try {
            val fore = result.foregroundBitmap
              ?: throw IllegalStateException("남길 대상을 찾지 못했어요")
            try {
              // 알파 있는 픽셀의 바운딩 박스로 크롭
              var minX = fore.width; var minY = fore.height; var maxX = -1; var maxY = -1
              // One row buffer is reused for every line, so pixels are read a row at a time
              // instead of one call per pixel.
              val row = IntArray(fore.width)
              for (y in 0 until fore.height) {
                fore.getPixels(row, 0, fore.width, 0, y, fore.width, 1)
                for (x in 0 until fore.width) {
                  // Alpha above 8 out of 255 counts as subject; fainter edge pixels do not widen
                  // the box.
                  if (Color.alpha(row[x]) > 8) {
                    if (x < minX) minX = x
                    if (x > maxX) maxX = x
                    if (y < minY) minY = y
                    if (y > maxY) maxY = y
                  }
                }
              }
              // If no pixel passes, maxX stays -1 and minX stays the width, for example 100 > -1,
              // so the image is treated as having no subject.
              if (maxX < minX) throw IllegalStateException("남길 대상을 찾지 못했어요")
              // Bounds are inclusive, so pixels found from x 10 to x 19 give a width of 10.
              val cutBitmap = Bitmap.createBitmap(fore, minX, minY, maxX - minX + 1, maxY - minY + 1)

              // 파일로 저장해 URI 반환
              val outFile = File(ctx.cacheDir, "cutout-${UUID.randomUUID()}.png")
              try {
                FileOutputStream(outFile).use { out ->
                  cutBitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                }
              } finally {
                // createBitmap can return the source itself when the crop covers all of it; the
                // identity check keeps fore from being recycled here as well as below.
                if (cutBitmap !== fore) cutBitmap.recycle()
              }
              promise.resolve(Uri.fromFile(outFile).toString())
            } finally {
              fore.recycle()
            }
          } catch (e: Exception) {
            // Crop and save errors reject with their own message rather than the generic one from
            // fail.
            promise.reject("CUTOUT", e.message, e)
          } finally {
            segmenter.close()
          }
        }
        .addOnFailureListener { e -> fail(segmenter, promise, e) }
    } catch (e: Exception) {
      fail(segmenter, promise, e)
    }
  }
}
