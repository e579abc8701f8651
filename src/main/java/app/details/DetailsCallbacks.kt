package app.details

/**
 * Program-row callbacks that capture nothing, as (Any?) -> Unit: kinds 27 and 28 of the R8 bundle
 * LambdaDispatcher, whose bodies are empty (`27 -> Unit`, `28 -> Unit`). The channel preview's
 * rows (ChannelPreviewDialog) take them: a tap there opens nothing.
 */
class DetailsCallbacks(val kind: Int) : (Any?) -> Unit {
    override fun invoke(item: Any?) = Unit
}
