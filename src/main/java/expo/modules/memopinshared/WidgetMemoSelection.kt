package expo.modules.memopinshared

import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/**
 * Which memo a stack widget should show right now. [fixed] sticks to [chosen],
 * but if that pin is no longer in [ids] it returns null so the caller can fall back.
 * Otherwise the widget cycles through memos via [index].
 */
fun widgetMemoId(ids: List<String>, fixed: Boolean, chosen: String?, index: Int): String? =
    if (fixed) chosen?.takeIf { it in ids }
    else ids.getOrNull(Math.floorMod(index, ids.size.coerceAtLeast(1)))

/**
 * How many "pile" backings to draw behind the front view.
 * A one-memo stack shows no pile; at most two backings are shown. A
 * pinned widget never shows a pile.
 */
fun memoStackBacks(fixed: Boolean, count: Int): Int =
    if (fixed) 0 else (count - 1).coerceIn(0, 2)

/**
 * Throws if data.json is missing or is not valid JSON. A missing "memos" array gives an empty
 * list.
 */
fun widgetMemos(root: File, includeLooks: Boolean): List<JSONObject> {
    val data = JSONObject(File(root, "data.json").readText())
    val memos = data.optJSONArray("memos")
    val pins = (0 until (memos?.length() ?: 0)).mapNotNull { memos?.optJSONObject(it) }
    if (!includeLooks) return pins
    val ids = pins.map { it.optString("id") }.toSet()
    // A missing or malformed looks file means no looks, not a failure.
    val looks = try { JSONArray(File(root, "widget-looks.json").readText()) } catch (e: Exception) { JSONArray() }
    val saved = (0 until looks.length()).mapNotNull { looks.optJSONObject(it) }
    // Looks whose sourceID matches no memo id are dropped, so looks never outlive their memo.
    return pins + saved.filter { look -> ids.contains(look.optString("sourceID")) }
}

/**
 * Zero sizes return false before dividing. For example, 300x200 gives 1.5, which counts as wide.
 */
fun widgetUsesWideSnapshot(width: Int, height: Int): Boolean =
    width > 0 && height > 0 && width.toDouble() / height >= 1.5
