package expo.modules.memopinshared

/**
 * 오늘 할 일 위젯의 큰 크기 변형 — 동작은 TodayWidget 과 동일.
 */
class TodayWidgetLarge : TodayWidget()
