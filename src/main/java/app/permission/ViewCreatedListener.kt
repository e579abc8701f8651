package app.permission

/**
 * Marks the fragments that set up their own screen (toolbar, lists) in onViewCreated: the tags
 * page, the today settings and the premium screen. It declares no members.
 */
interface ViewCreatedListener
