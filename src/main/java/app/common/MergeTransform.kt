package app.common

/** The combine transform CombinedFlow kind 7 runs (PremiumViewModel's state). */
typealias MergeTransform = app.premium.PremiumStateTransform
