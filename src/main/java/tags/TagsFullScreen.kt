package tags

import app.permission.BaseViewModelFragment
import obvirel.TVGuide.R

/**
 * The tags page as an overlay screen (added to fullscreen_container as "TagsFullScreen"): its
 * layout holds a Tags child, which gives its toolbar a back arrow that closes this screen.
 */
class TagsFullScreen : BaseViewModelFragment(R.layout.fragment_tags_fullscreen)
