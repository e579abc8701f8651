/*
 * Preformatted display strings for one program row in the widget list.
 */
package app.widget2

data class WidgetProgramLite(
    val programId: String,
    val name: String,
    val time: String,
    val endTime: String,
    val header: String,
)
