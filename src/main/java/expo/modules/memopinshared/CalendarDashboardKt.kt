@file:JvmName("CalendarDashboardKt")

package expo.modules.memopinshared

import kotlin.collections.listOf

/**
 * draw tells these variants apart only by "DateTodo", "CalTodo", "Wide" and "Large" in their class
 * names.
 */
val calendarWidgetClasses: List<Class<out CalendarWidget>> = listOf(
  CalendarWidget::class.java,
  CalendarWidgetWide::class.java,
  CalendarWidgetLarge::class.java,
  DateTodoWidget::class.java,
  DateTodoWidgetWide::class.java,
  DateTodoWidgetLarge::class.java,

  CalTodoWidget::class.java,
  CalTodoWidgetLarge::class.java,
)
