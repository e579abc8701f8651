package app.ui

internal class ModelGetter(private val fragment: WelcomeFragment, private val which: Int) : () -> Any? {
    override fun invoke(): Any? {
        // Any value other than 0 or 1 falls through to a().
        return when(which) {
            0 -> {
                fragment.X().f()
            }
            1 -> {
                fragment.X().b()
            }
            else -> {
                fragment.X().a()
            }
        }
    }
}
