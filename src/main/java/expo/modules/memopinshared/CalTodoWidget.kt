/*
 * Empty CalendarWidget subclass; its name selects the CalTodo layouts in CalendarDashboard.
 */
package expo.modules.memopinshared

class CalTodoWidget : CalendarWidget()
