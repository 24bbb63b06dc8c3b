/*
 * Empty subclass that reuses all of CalendarWidget under a separate receiver class.
 */
package expo.modules.memopinshared

class DateTodoWidgetWide : CalendarWidget()
