package app.ui

class OwnerStoreGetter(val owner: ChannelSetAddFragment, val kind: Int) : () -> Any {
    /**
     * ChannelSetAddFragment uses kind 0 as the store, 2 as the factory and 1 as the extras
     * producer.
     */
    override fun invoke(): Any = when (kind) {
        0 -> owner.X().f()
        1 -> owner.X().b()
        else -> owner.X().a()
    }
}
