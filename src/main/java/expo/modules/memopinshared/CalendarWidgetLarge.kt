package expo.modules.memopinshared

// 래퍼
class CalendarWidgetLarge : CalendarWidget()
