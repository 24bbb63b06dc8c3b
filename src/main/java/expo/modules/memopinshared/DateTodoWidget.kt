package expo.modules.memopinshared

// 래퍼: Android 가 각 위젯마다 정적 receiver 클래스를 하나씩 요구
class DateTodoWidget : CalendarWidget()
