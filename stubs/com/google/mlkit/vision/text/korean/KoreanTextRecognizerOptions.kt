// Stand-in for ML Kit's Korean recognizer options: the replacement recognizer always reads kor+eng.
package com.google.mlkit.vision.text.korean

class KoreanTextRecognizerOptions private constructor() {
  class Builder {
    fun build() = KoreanTextRecognizerOptions()
  }
}
