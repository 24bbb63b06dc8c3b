package expo.modules.memopinshared

/**
 * 고정 메모 위젯 — 사용자가 고른 메모 하나만 보여준다(FixedMemoConfigureActivity 에서 선택).
 * MemoWidget.isFixed 가 이 클래스로 알아보고 회전하지 않는다.
 */
class FixedMemoWidget : MemoWidget()
