package expo.modules.memopinshared

// 래퍼
class CalendarWidgetWide : CalendarWidget()
