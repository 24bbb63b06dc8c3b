/*
 * Wide widget size that reuses all of MemoWidget's drawing and handling.
 */
package expo.modules.memopinshared

class MemoWidgetWide : MemoWidget()
