package expo.modules.memopinshared

/** 음성 메모 타일 — 탭하면 memopin://dictate 로 앱을 연다. */
class VoiceMemoTile : MemoTileBase("memopin://dictate", 7302)
