/*
 * Empty CalendarWidget subclass; the Large suffix makes the default height 250 dp.
 */
package expo.modules.memopinshared

class CalTodoWidgetLarge : CalendarWidget()
