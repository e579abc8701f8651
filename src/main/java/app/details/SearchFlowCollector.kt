package app.details

/** The collector of ChannelsSearch's results: SuspendAction state 5 (receiver the fragment). */
typealias SearchFlowCollector<T> = SuspendAction<T>
