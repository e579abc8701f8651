package filters

/** The time window of a time filter is app.time.KTimeInterval. */
typealias ProtoOutput = app.time.KTimeInterval
