package expo.modules.memopinshared

import android.content.Context
import java.io.File
import org.json.JSONException
import org.json.JSONObject

/**
 * "모두 완료" 문구 풀과 하루 단위 색인 관리자.
 *
 * <p>front 20개 × back 20개 = 400개 조합. 완료 상태가 새로 시작될 때(날이 바뀌었거나
 * 직전 상태가 비활성일 때) 색인을 1 전진시키고, 같은 날 계속 완료 상태면 그대로 유지한다.</p>
 *
 * <p>색인은 completion-message.json 에 {day,index,active}로 둔다.</p>
 */
object CompletionMessage {

    private val front = listOf(
        "참 잘했어요.",
        "오늘도 진짜 수고 많이 했어요.",
        "오늘 할 일을 모두 마쳤어요.",
        "하나씩 끝내느라 수고했어요.",
        "오늘도 끝까지 해냈어요.",
        "차근차근 잘 해냈어요.",
        "할 일 목록을 모두 비웠어요.",
        "오늘의 할 일, 전부 완료했어요.",
        "마지막 할 일까지 끝냈어요.",
        "오늘도 애썼어요.",
        "해야 할 일을 다 해냈어요.",
        "하나하나 해낸 하루였어요.",
        "끝까지 마무리해서 멋져요.",
        "오늘도 한 걸음 나아갔어요.",
        "오늘의 수고에 박수를 보내요.",
        "잘 마무리했어요.",
        "할 일을 모두 체크했어요.",
        "오늘의 목표를 다 채웠어요.",
        "바빴던 손길을 잠시 멈춰도 돼요.",
        "오늘 몫을 든든하게 해냈어요."
    )

    private val back = listOf(
        "이제 푹 쉬어요!",
        "편안한 시간 보내요.",
        "잠깐 숨을 돌려요.",
        "좋아하는 걸 하며 쉬어요.",
        "따뜻한 차 한 잔 어때요?",
        "스스로에게 칭찬 한마디 해 줘요.",
        "이제 나를 위한 시간을 보내요.",
        "어깨에 힘을 빼고 쉬어요.",
        "편한 자세로 잠시 쉬어 가요.",
        "기분 좋은 여유를 누려요.",
        "작은 보상을 하나 줘도 좋아요.",
        "좋아하는 음악을 들어 봐요.",
        "가볍게 기지개를 켜 봐요.",
        "물 한 잔 마시며 쉬어 가요.",
        "남은 시간은 편하게 보내요.",
        "아무것도 안 하는 시간도 좋아요.",
        "마음 편히 쉬어도 괜찮아요.",
        "좋아하는 간식을 챙겨도 좋아요.",
        "잠깐 창밖을 바라봐요.",
        "오늘 할 일은 이제 없어요. 푹 쉬어요!"
    )

    /**
     * 오늘의 완료 문구를 돌려준다.
     *
     * @param complete 할 일을 모두 체크한 상태일 때만 true.
     *                 false면 색인 전진을 건너뛰고 상태만 비활성으로 기록한다.
     *
     * 동시 호출은 synchronized로 막는다.
     */
    @Synchronized
    @Throws(JSONException::class)
    fun text(ctx: Context, complete: Boolean): String {
        val file = File(root(ctx), "completion-message.json")
        // With no stored state this starts from an empty object, so index reads as -1.
        val cur = json(file) ?: JSONObject()
        val today = dayKey()
        var index = cur.optInt("index", -1)

        if (complete) {
            // 새 날이거나 직전이 비활성일 때만 전진한다. 하루에 여러 번 체크해도 같은 문구를 유지.
            val sameDay = cur.optString("day") == today && cur.optBoolean("active")
            if (!sameDay) {
                // From -1 the first completion yields 0, and the index wraps after 399, covering
                // all 20 × 20 pairs.
                index = (index + 1) % 400
            }
        }

        val next = JSONObject()
            .put("day", today)
            .put("index", index)
            .put("active", complete)
        // Skips the write when the serialized state matches what was read.
        if (next.toString() != cur.toString()) {
            // 임시 파일에 쓴 뒤 이름을 바꿔 교체
            val tmp = File(file.path + ".tmp")
            tmp.parentFile?.mkdirs()
            tmp.writeText(next.toString())
            tmp.renameTo(file)
        }

        // The index stays -1 until the first completion; clamping maps that case to the first
        // pair.
        val coerced = index.coerceAtLeast(0)
        // Index 47 gives front[7] and back[2]. Since index < 400, index / 20 stays within back's
        // 20 entries.
        val f = front[coerced % 20]
        val b = back[coerced / 20]
        return "$f\n$b"
    }
}
