package expo.modules.memopinshared

/** 퀵 세팅 타일 — 탭하면 memopin://new 로 새 메모를 연다. */
class NewMemoTile : MemoTileBase(
  "memopin://new",
  7301,
)
